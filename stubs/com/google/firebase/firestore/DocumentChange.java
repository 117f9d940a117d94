package com.google.firebase.firestore;

/** Stand-in (see FirebaseFirestore). */
public class DocumentChange {

    /**
     * Firestore also has REMOVED, which this stub lacks.
     */
    public enum Type { ADDED, MODIFIED }

    private final Type type;
    private final QueryDocumentSnapshot document;

    DocumentChange(Type type, QueryDocumentSnapshot document) {
        this.type = type;
        this.document = document;
    }

    public Type getType() {
        return type;
    }

    public QueryDocumentSnapshot getDocument() {
        return document;
    }
}
