package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for a Firestore query over one collection (see FirebaseFirestore): filters, orders
 * and a limit, each call making a new query. As in Firestore, ordering on a field leaves out the
 * documents that lack it, and documents otherwise come in id order.
 */
public class Query {

    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path;
    private final List<Predicate<DocumentSnapshot>> filters;
    private final List<Comparator<DocumentSnapshot>> orders;
    private final long limit;

    Query(FirebaseFirestore firestore, String path) {
        this(firestore, path, new ArrayList<>(), new ArrayList<>(), Long.MAX_VALUE);
    }

    private Query(FirebaseFirestore firestore, String path, List<Predicate<DocumentSnapshot>> filters,
                  List<Comparator<DocumentSnapshot>> orders, long limit) {
        this.firestore = firestore;
        this.path = path;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
    }

    private Query where(Predicate<DocumentSnapshot> filter) {
        List<Predicate<DocumentSnapshot>> more = new ArrayList<>(filters);
        more.add(filter);
        return new Query(firestore, path, more, orders, limit);
    }

    public Query whereEqualTo(String field, Object value) {
        Object wanted = Mapper.toValue(value);
        // With a null value, documents lacking the field match too, whereas Firestore matches only
        // fields set to null.
        return where(doc -> Mapper.same(doc.get(field), wanted));
    }

    public Query whereArrayContains(String field, Object value) {
        Object wanted = Mapper.toValue(value);
        return where(doc -> doc.get(field) instanceof List
                && ((List<?>) doc.get(field)).stream().anyMatch(item -> Mapper.same(item, wanted)));
    }

    public Query whereIn(String field, List<?> values) {
        // Firestore rejects an empty values list when the query is built, but here it just matches
        // nothing.
        return where(doc -> values.stream().anyMatch(value -> Mapper.same(doc.get(field), Mapper.toValue(value))));
    }

    public Query whereGreaterThan(String field, Object value) {
        Object bound = Mapper.toValue(value);
        return where(doc -> Mapper.comparable(doc.get(field), bound) && Mapper.compare(doc.get(field), bound) > 0);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Comparator<DocumentSnapshot> order = (a, b) -> Mapper.compare(a.get(field), b.get(field));
        List<Comparator<DocumentSnapshot>> more = new ArrayList<>(orders);
        more.add(direction == Direction.DESCENDING ? order.reversed() : order);
        // Explicit nulls are dropped here too, while Firestore drops only documents lacking the
        // field.
        return new Query(firestore, path, filters, more, limit).where(doc -> doc.get(field) != null);
    }

    /**
     * Firestore rejects a limit below one at this call, but this stub accepts any value.
     */
    public Query limit(long limit) {
        return new Query(firestore, path, filters, orders, limit);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        synchronized (firestore) {
            for (Map.Entry<String, Map<String, Object>> doc : firestore.documents.entrySet()) {
                String docPath = doc.getKey();
                if (docPath.startsWith(path + "/") && docPath.indexOf('/', path.length() + 1) < 0) {
                    QueryDocumentSnapshot snapshot = new QueryDocumentSnapshot(
                            new DocumentReference(firestore, docPath), Mapper.copy(doc.getValue()));
                    if (filters.stream().allMatch(filter -> filter.test(snapshot))) {
                        found.add(snapshot);
                    }
                }
            }
        }
        for (int i = orders.size() - 1; i >= 0; i--) {
            found.sort(orders.get(i));
        }
        return Tasks.forResult(new QuerySnapshot(new ArrayList<>(found.subList(0, (int) Math.min(limit, found.size())))));
    }
}
