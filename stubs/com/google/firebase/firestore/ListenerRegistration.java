package com.google.firebase.firestore;

/** Stand-in (see FirebaseFirestore). */
public interface ListenerRegistration {
    void remove();
}
