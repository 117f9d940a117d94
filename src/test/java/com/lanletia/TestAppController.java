package com.lanletia;

import com.google.firebase.FirebaseApp;

/**
 * The app under Robolectric, which makes an application per test in one process: the previous
 * test's Firebase apps are deleted first, so that each application initializes its own; the
 * stored user, whose table outlives the application (DBHelper is one per process), is cleared, so
 * that each test starts as a new install; and the calls a test leaves on their way are finished
 * when it ends (Robolectric terminates its app).
 */
public class TestAppController extends AppController {

    @Override
    public void onCreate() {
        for (FirebaseApp previous : FirebaseApp.getApps(this)) {
            previous.delete();
        }
        super.onCreate();
        getDBAccess().clearUser();
    }

    @Override
    public void onTerminate() {
        TestBackend.settle();
        super.onTerminate();
    }
}
