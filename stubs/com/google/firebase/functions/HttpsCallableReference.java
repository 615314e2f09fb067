package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;

import java.util.Collections;
import java.util.Map;

/**
 * Part of the Cloud Functions stand-in (see FirebaseFunctions). creditReferralNew credits the
 * user that "referral" names with the configured referral bonus (appconfig/v5 referralBonus) and
 * answers with the credit; an unknown referrer is an error, as is any other function name.
 */
public class HttpsCallableReference {

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    /**
     * The real call sends data to the deployed function over HTTPS. This one runs the referral
     * credit in a local transaction, and any other name fails with an IllegalArgumentException
     * rather than a FirebaseFunctionsException.
     */
    public Task<HttpsCallableResult> call(Object data) {
        if (!name.equals("creditReferralNew")) {
            return Tasks.forException(new IllegalArgumentException("NOT_FOUND: no function " + name));
        }
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        String referral = String.valueOf(((Map<?, ?>) data).get("referral"));
        DocumentReference config = firestore.collection("appconfig").document("v5");
        DocumentReference referrer = firestore.collection("users").document(referral);
        return firestore.runTransaction(transaction -> {
            DocumentSnapshot user = transaction.get(referrer);
            if (!user.exists()) {
                throw new FirebaseFirestoreException("No referrer " + referral,
                        FirebaseFirestoreException.Code.NOT_FOUND);
            }
            Double bonus = transaction.get(config).getDouble("referralBonus");
            double credit = bonus == null ? 0 : bonus;
            Long referrals = user.getLong("total_referrals");
            Double earned = user.getDouble("total_referral_bonus");
            transaction.update(referrer, "points", user.getDouble("points") + credit,
                    "total_referrals", (referrals == null ? 0 : referrals) + 1,
                    "total_referral_bonus", (earned == null ? 0 : earned) + credit);
            return new HttpsCallableResult(Collections.singletonMap("credited", credit));
        });
    }
}
