package com.google.firebase.firestore;

/**
 * Stand-in for Firestore's error (see FirebaseFirestore), with the codes that are used.
 */
public class FirebaseFirestoreException extends Exception {

    public enum Code {
        ABORTED, NOT_FOUND
    }

    public FirebaseFirestoreException(String detailMessage, Code code) {
        // The message starts with the code here; Firestore keeps the detail message as given and
        // offers getCode().
        super(code + ": " + detailMessage);
    }
}
