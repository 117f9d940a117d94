package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/** Stand-in (see FirebaseFirestore): a query over one collection of the in-memory store. */
public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore fs;
    final String path;
    private final List<Predicate<DocumentSnapshot>> filters = new ArrayList<>();
    private String orderField;
    private Direction direction;
    private long limit = -1;

    Query(FirebaseFirestore fs, String path) {
        this.fs = fs;
        this.path = path;
    }

    private Query with(Predicate<DocumentSnapshot> filter) {
        Query q = new Query(fs, path);
        q.filters.addAll(filters);
        if (filter != null) q.filters.add(filter);
        q.orderField = orderField;
        q.direction = direction;
        q.limit = limit;
        return q;
    }

    public Query whereArrayContainsAny(String field, List<? extends Object> values) {
        if (values.size() > 10) {
            throw new IllegalArgumentException("Invalid Query. 'array_contains_any' filters support a maximum of 10 elements in the value array.");
        }
        List<?> wanted = (List<?>) FirebaseFirestore.copy(values);
        return with(d -> d.get(field) instanceof List && !Collections.disjoint((List<?>) d.get(field), wanted));
    }

    public Query whereLessThan(String field, Object value) {
        return with(d -> d.get(field) instanceof Number && compare(d.get(field), value) < 0);
    }

    public Query orderBy(String field, Direction direction) {
        Query q = with(null);
        q.orderField = field;
        q.direction = direction;
        return q;
    }

    /**
     * Any limit is accepted here: 0 gives an empty result and a negative one means no limit,
     * whereas Firestore throws IllegalArgumentException for a limit that is not positive.
     */
    public Query limit(long limit) {
        Query q = with(null);
        q.limit = limit;
        return q;
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(new QuerySnapshot(run(), null));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return fs.listen(this, listener);
    }

    List<QueryDocumentSnapshot> run() {
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        for (QueryDocumentSnapshot d : fs.documents(path)) {
            boolean keep = orderField == null || d.contains(orderField);
            for (Predicate<DocumentSnapshot> f : filters) keep &= f.test(d);
            if (keep) out.add(d);
        }
        if (orderField != null) {
            Comparator<DocumentSnapshot> order = (a, b) -> {
                int r = compare(a.get(orderField), b.get(orderField));
                return r != 0 ? r : a.getId().compareTo(b.getId());
            };
            out.sort(direction == Direction.DESCENDING ? order.reversed() : order);
        }
        return limit >= 0 && out.size() > limit ? new ArrayList<>(out.subList(0, (int) limit)) : out;
    }

    /** The app orders and bounds only numbers (dates in ms). */
    private static int compare(Object a, Object b) {
        // A value that is not a Number throws ClassCastException here, whereas Firestore compares
        // values of every type by its own ordering of types.
        return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    }
}
