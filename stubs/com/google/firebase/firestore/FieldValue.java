package com.google.firebase.firestore;

/**
 * Stand-in for Firestore's special values (see FirebaseFirestore): the server's time at write.
 */
public class FieldValue {

    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    /**
     * Only this special value exists here; Firestore also has delete, increment, arrayUnion and
     * arrayRemove.
     */
    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
