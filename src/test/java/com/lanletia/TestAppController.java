package com.lanletia;

import com.google.firebase.FirebaseApp;

/**
 * The app under Robolectric, which makes an application per test in one process: the previous
 * test's Firebase apps are deleted first, so that each application initializes its own.
 */
public class TestAppController extends AppController {

    @Override
    public void onCreate() {
        for (FirebaseApp previous : FirebaseApp.getApps(this)) {
            previous.delete();
        }
        super.onCreate();
    }
}
