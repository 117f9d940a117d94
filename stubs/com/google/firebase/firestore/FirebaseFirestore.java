package com.google.firebase.firestore;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Cloud Firestore (firebase-firestore is served by no registry): an in-memory store,
 * one per application, with only the calls this app makes. Writes apply at once and reach live
 * snapshot listeners; queries filter, order and limit as Firestore does. Snapshot listeners and
 * task callbacks run on the main looper.
 */
public class FirebaseFirestore {

    private static FirebaseFirestore instance;
    private final Application app;
    private final TreeMap<String, Map<String, Object>> docs = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private FirebaseFirestore(Application app) {
        this.app = app;
    }

    public static synchronized FirebaseFirestore getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) instance = new FirebaseFirestore(app);
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    synchronized void set(String path, Map<?, ?> data, boolean merge) {
        Map<String, Object> doc = merge ? docs.get(path) : null;
        if (doc == null) docs.put(path, doc = new HashMap<>());
        merge(doc, data);
        changed();
    }

    synchronized Task<Void> update(String path, String field, Object value) {
        Map<String, Object> doc = docs.get(path);
        if (doc == null) {
            return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
        }
        // A dotted field name is stored here as one literal key, whereas Firestore's update treats
        // it as a path into nested maps.
        doc.put(field, value instanceof FieldValue ? ((FieldValue) value).applyTo(doc.get(field)) : copy(value));
        changed();
        return Tasks.forResult(null);
    }

    synchronized List<QueryDocumentSnapshot> documents(String collection) {
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) {
            int cut = e.getKey().lastIndexOf('/');
            if (e.getKey().substring(0, cut).equals(collection)) {
                out.add(new QueryDocumentSnapshot(e.getKey().substring(cut + 1), e.getValue()));
            }
        }
        return out;
    }

    synchronized ListenerRegistration listen(Query query, EventListener<QuerySnapshot> listener) {
        Registration r = new Registration(query, listener);
        registrations.add(r);
        r.refresh();
        return r;
    }

    private void changed() {
        for (Registration r : registrations) r.refresh();
    }

    /** Copies a value the way Firestore stores it: whole numbers as Long, maps and lists copied. */
    @SuppressWarnings("unchecked")
    static Object copy(Object v) {
        if (v instanceof Map) {
            Map<String, Object> m = new HashMap<>();
            merge(m, (Map<?, ?>) v);
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<Object>) v) l.add(copy(o));
            return l;
        }
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        return v;
    }

    /** set(..., SetOptions.merge()): nested maps are merged field by field. */
    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> into, Map<?, ?> data) {
        for (Map.Entry<?, ?> e : data.entrySet()) {
            String key = (String) e.getKey();
            Object v = e.getValue(), old = into.get(key);
            if (v instanceof Map && old instanceof Map) merge((Map<String, Object>) old, (Map<?, ?>) v);
            else into.put(key, v instanceof FieldValue ? ((FieldValue) v).applyTo(old) : copy(v));
        }
    }

    private class Registration implements ListenerRegistration {
        private final Query query;
        private final EventListener<QuerySnapshot> listener;
        private List<QueryDocumentSnapshot> last;
        private boolean removed;

        Registration(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        void refresh() {
            List<QueryDocumentSnapshot> now = query.run();
            Map<String, QueryDocumentSnapshot> old = new HashMap<>();
            if (last != null) for (QueryDocumentSnapshot d : last) old.put(d.getId(), d);
            List<DocumentChange> changes = new ArrayList<>();
            for (QueryDocumentSnapshot d : now) {
                QueryDocumentSnapshot o = old.remove(d.getId());
                if (o == null) changes.add(new DocumentChange(DocumentChange.Type.ADDED, d));
                else if (!o.data.equals(d.data)) changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, d));
            }
            // A document that leaves the query gives no change here, and if nothing else changed
            // there is no event at all; Firestore reports it as a REMOVED change.
            if (last != null && changes.isEmpty()) return;
            last = now;
            QuerySnapshot snapshot = new QuerySnapshot(now, changes);
            main.post(() -> {
                if (!removed) listener.onEvent(snapshot, null);
            });
        }

        @Override
        public void remove() {
            synchronized (FirebaseFirestore.this) {
                removed = true;
                registrations.remove(this);
            }
        }
    }
}
