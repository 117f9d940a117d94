package com.google.firebase.firestore;

/** Stand-in (see FirebaseFirestore): only merge() is used, and set() always merges. */
public final class SetOptions {

    private SetOptions() {}

    public static SetOptions merge() {
        return new SetOptions();
    }
}
