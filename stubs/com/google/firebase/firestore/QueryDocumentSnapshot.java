package com.google.firebase.firestore;

import java.util.Map;

/**
 * Stand-in for a document that a Firestore query returned (see FirebaseFirestore).
 */
public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        super(reference, data);
    }
}
