package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Map;

/** Stand-in (see FirebaseFirestore). */
public class CollectionReference extends Query {

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(FirebaseFirestore fs, String path) {
        super(fs, path);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(fs, path + "/" + id);
    }

    /** Stores the data under a new 20-character id, as Firestore does. */
    public Task<DocumentReference> add(Object data) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        DocumentReference ref = document(id.toString());
        // Only a Map is taken here, and any other object throws ClassCastException; Firestore also
        // converts a plain Java object.
        fs.set(ref.path, (Map<?, ?>) data, false);
        return Tasks.forResult(ref);
    }
}
