package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in (see FirebaseFirestore): only arrayUnion. */
public final class FieldValue {

    private final List<Object> elements;

    private FieldValue(List<Object> elements) {
        this.elements = elements;
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue(Arrays.asList(elements));
    }

    /** Adds each element the array does not hold yet; a field that is not an array is replaced. */
    @SuppressWarnings("unchecked")
    Object applyTo(Object old) {
        List<Object> list = old instanceof List ? (List<Object>) FirebaseFirestore.copy(old) : new ArrayList<>();
        for (Object e : elements) {
            Object v = FirebaseFirestore.copy(e);
            if (!list.contains(v)) list.add(v);
        }
        return list;
    }
}
