/*
 * Reads and writes one path of the in-memory store at once, under the store's lock, and returns an
 * already-completed task, unlike Firestore, whose tasks complete asynchronously.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a reference to one Firestore document (see FirebaseFirestore).
 */
public class DocumentReference {

    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(firestore, path + "/" + name);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (firestore) {
            return Tasks.forResult(snapshot());
        }
    }

    DocumentSnapshot snapshot() {
        Map<String, Object> data = firestore.documents.get(path);
        return new DocumentSnapshot(this, data == null ? null : Mapper.copy(data));
    }

    /** Replaces the document with the fields of the given object or map. */
    public Task<Void> set(Object data) {
        synchronized (firestore) {
            firestore.documents.put(path, Mapper.toMap(data));
            return Tasks.forResult(null);
        }
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return update(Mapper.fields(field, value, moreFieldsAndValues));
    }

    /** Sets each field, a dotted path reaching into maps; the document must exist. */
    public Task<Void> update(Map<String, Object> fields) {
        synchronized (firestore) {
            try {
                apply(fields);
                return Tasks.forResult(null);
            } catch (FirebaseFirestoreException e) {
                return Tasks.forException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    void apply(Map<String, Object> fields) throws FirebaseFirestoreException {
        Map<String, Object> data = firestore.documents.get(path);
        if (data == null) {
            throw new FirebaseFirestoreException("No document to update: " + path,
                    FirebaseFirestoreException.Code.NOT_FOUND);
        }
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            String[] keys = field.getKey().split("\\.");
            Map<String, Object> target = data;
            for (int i = 0; i < keys.length - 1; i++) {
                Object inner = target.get(keys[i]);
                if (!(inner instanceof Map)) {
                    inner = new LinkedHashMap<String, Object>();
                    target.put(keys[i], inner);
                }
                target = (Map<String, Object>) inner;
            }
            target.put(keys[keys.length - 1], Mapper.toValue(field.getValue()));
        }
    }
}
