/*
 * Keeps the process-wide objects that activities reach through the static getInstance. onCreate
 * first records the application, then builds the preference helper and the local database access,
 * and only then starts Firebase. Because Application.onCreate runs before any activity is created,
 * activities can rely on all three being ready.
 */
package com.lanletia;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanletia.database.DBAccess;
import com.lanletia.helpers.PreferenceHelper;

public class AppController extends Application {

    private static AppController instance;
    /** Set while TimeKeepingService uploads pending time entries. */
    public static boolean isTimeKeepingServiceRunning;
    public PreferenceHelper preferenceHelper;
    private DBAccess dbAccess;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferenceHelper = PreferenceHelper.getInstance(this);
        dbAccess = new DBAccess(this);
        // Firebase reads its options (google_app_id, google_api_key, ...) from the app's strings.
        FirebaseApp.initializeApp(this);
    }

    /**
     * Returns null until onCreate has run. After that it returns the single application object of
     * the process.
     */
    public static AppController getInstance() {
        return instance;
    }

    public DBAccess getDBAccess() {
        return dbAccess;
    }

    public void setCrashlyticsCustomKey(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
}
