/*
 * Unlike Firestore, set takes only a Map, no POJO, and returns an already completed task.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

/** Stand-in (see FirebaseFirestore). */
public class DocumentReference {

    private final FirebaseFirestore fs;
    final String path;

    DocumentReference(FirebaseFirestore fs, String path) {
        this.fs = fs;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(fs, path + "/" + collectionPath);
    }

    public Task<Void> set(Object data, SetOptions options) {
        fs.set(path, (Map<?, ?>) data, true);
        return Tasks.forResult(null);
    }

    /** Fails with NOT_FOUND when the document does not exist, as Firestore does. */
    public Task<Void> update(String field, Object value) {
        return fs.update(path, field, value);
    }
}
