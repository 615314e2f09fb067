package com.google.firebase.functions;

/**
 * Stand-in for Cloud Functions, whose server can't be reached here: the app's one callable
 * function, creditReferralNew, runs here against the Firestore stand-in.
 */
public class FirebaseFunctions {

    private static final FirebaseFunctions INSTANCE = new FirebaseFunctions();

    public static FirebaseFunctions getInstance() {
        return INSTANCE;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
