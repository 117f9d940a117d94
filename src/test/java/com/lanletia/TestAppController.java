package com.lanletia;

import com.google.firebase.FirebaseApp;
import com.lanletia.database.room_db.RoomDb;

/**
 * The app under Robolectric, which makes an application per test in one process: the previous
 * test's Firebase apps are deleted first, so that each application initializes its own; the
 * stored user and Room's tables, which outlive the application (DBHelper and RoomDb are one per
 * process), are cleared, so that each test starts as a new install; and the calls a test leaves on
 * their way are finished when it ends (Robolectric terminates its app).
 */
public class TestAppController extends AppController {

    @Override
    public void onCreate() {
        for (FirebaseApp previous : FirebaseApp.getApps(this)) {
            previous.delete();
        }
        super.onCreate();
        getDBAccess().clearUser();
        try {
            RoomDb.databaseWriteExecutor.submit(() -> RoomDb.getDatabase(this).clearAllTables()).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onTerminate() {
        TestBackend.settle();
        super.onTerminate();
    }
}
