package com.google.firebase.firestore;

import java.util.Map;

/** Stand-in (see FirebaseFirestore): a copy of one document's fields; dotted paths reach into maps. */
public class DocumentSnapshot {

    private static final Object MISSING = new Object();
    private final String id;
    final Map<?, ?> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = (Map<?, ?>) FirebaseFirestore.copy(data);
    }

    public String getId() {
        return id;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return (Map<String, Object>) FirebaseFirestore.copy(data);
    }

    private Object find(String field) {
        Object v = data;
        // An empty or malformed path such as "a." or "a..b" is simply looked up here; Firestore
        // throws IllegalArgumentException for it.
        for (String part : field.split("\\.")) {
            if (!(v instanceof Map) || !((Map<?, ?>) v).containsKey(part)) return MISSING;
            v = ((Map<?, ?>) v).get(part);
        }
        return v;
    }

    public boolean contains(String field) {
        return find(field) != MISSING;
    }

    public Object get(String field) {
        Object v = find(field);
        return v == MISSING ? null : FirebaseFirestore.copy(v);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    public Long getLong(String field) {
        Number n = (Number) get(field);
        return n == null ? null : n.longValue();
    }
}
