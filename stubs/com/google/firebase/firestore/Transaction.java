package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Firestore transaction (see FirebaseFirestore): reads see the store as it was,
 * and the writes are kept until the function returns.
 */
public class Transaction {

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private interface Write {
        void run() throws FirebaseFirestoreException;
    }

    private final List<Write> writes = new ArrayList<>();

    Transaction() {
    }

    /**
     * Firestore rejects a read after a write in one transaction, but here it is allowed and does
     * not see those writes.
     */
    public DocumentSnapshot get(DocumentReference reference) throws FirebaseFirestoreException {
        return reference.snapshot();
    }

    public Transaction set(DocumentReference reference, Object data) {
        Map<String, Object> fields = Mapper.toMap(data);
        writes.add(() -> reference.firestore.documents.put(reference.path, fields));
        return this;
    }

    public Transaction update(DocumentReference reference, String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> fields = Mapper.fields(field, value, moreFieldsAndValues);
        writes.add(() -> reference.apply(fields));
        return this;
    }

    void commit() throws FirebaseFirestoreException {
        for (Write write : writes) {
            write.run();
        }
    }
}
