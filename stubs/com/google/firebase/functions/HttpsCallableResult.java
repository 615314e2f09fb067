package com.google.firebase.functions;

/**
 * Part of the Cloud Functions stand-in (see FirebaseFunctions): what a function answered.
 */
public class HttpsCallableResult {

    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
