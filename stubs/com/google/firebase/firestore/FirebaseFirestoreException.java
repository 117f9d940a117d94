package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

/** Stand-in (see FirebaseFirestore). */
public class FirebaseFirestoreException extends FirebaseException {

    /**
     * This takes only a message, whereas Firestore's constructors also take a Code.
     */
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
