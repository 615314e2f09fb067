/*
 * Reads and updates the current user's Firestore document, keyed by the user id stored in shared
 * preferences. The welcome bonus is a chain: grantWelcomeBonus sets the welcome_bonus flag,
 * addCredits raises points in a transaction, and recordWelcomeBonus writes a transaction record.
 * saveTransaction then posts a notification before calling the caller's success listener. A
 * failure at any step is logged and passed to the same failure listener, and the later steps do
 * not run. checkMobileRegistered separately reports whether any user has a given mobile number.
 */
package com.repository;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.dortara.NotificationUtils;
import com.dortara.SharedPreference;
import com.model.TransactionModel;

public class UserRepository {

    private final String userId;
    private final FirebaseFirestore firestore;
    private final NotificationUtils notifier;

    public UserRepository(Context context) {
        userId = SharedPreference.getString(context, "user_id", "");
        firestore = FirebaseFirestore.getInstance();
        notifier = new NotificationUtils(context);
    }


    /**
     * Adds the model under users/{id}/transactions. On success it shows the welcome-bonus text,
     * with the model's credits in the message, for every record saved through this method, then
     * passes the new document reference on.
     */
    public void saveTransaction(TransactionModel model, OnSuccessListener onSuccessListener, OnFailureListener onFailureListener) {
        firestore.collection("users").document(userId).collection("transactions").add(model).
                addOnSuccessListener(documentReference -> onWelcomeBonusCredited(model, onSuccessListener, documentReference)).addOnFailureListener(e -> onTransactionError(onFailureListener, e));
    }

    private void onWelcomeBonusCredited(TransactionModel model, OnSuccessListener onSuccessListener, DocumentReference documentReference) {
        showNotification("Welcome to Example App", model.getCredits() + " Coins have been credited to your account as Welcome Bonus. Have a nice day!");
        onSuccessListener.onSuccess(documentReference);
    }

    private static void onTransactionError(OnFailureListener onFailureListener, Exception e) {
        Log.w("UserRepo", "Error creating transaction", e);
        onFailureListener.onFailure(e);

    }

    public void addCredits(int credits, OnSuccessListener onSuccessListener, OnFailureListener onFailureListener) {
        DocumentReference userReference = firestore.collection("users").document(userId);
        firestore.runTransaction(transaction -> incrementPoints(userReference, credits, transaction))
                .addOnSuccessListener(aVoid -> recordWelcomeBonus(credits, onSuccessListener, onFailureListener, aVoid)).addOnFailureListener(e -> onTransactionFailure(onFailureListener, e));
    }

    /**
     * Reads the current points and writes points plus credits inside one Firestore transaction.
     * Firestore reruns the function on contention, so concurrent increments are not lost. For
     * example, 120 points plus 50 credits stores 170.0 as a double.
     */
    private static Void incrementPoints(DocumentReference userReference, int credits, Transaction transaction) throws FirebaseFirestoreException {
        DocumentSnapshot snapshot = transaction.get(userReference);
        double newTotal = snapshot.getDouble("points") + credits;
        transaction.update(userReference, "points", newTotal);
        return null;
    }

    /**
     * Runs only after the points update has committed, so the record is written only for credits
     * that were applied.
     */
    private void recordWelcomeBonus(int credits, OnSuccessListener onSuccessListener, OnFailureListener onFailureListener, Void aVoid) {
        TransactionModel transaction = new TransactionModel();
        transaction.setType(4);
        transaction.setStatus(1);
        transaction.setSdk_name("Welcome Bonus");
        transaction.setCredits(credits);
        saveTransaction(transaction, onSuccessListener, onFailureListener);
    }

    private static void onTransactionFailure(OnFailureListener onFailureListener, Exception e) {
        Log.w("UserRepo", "Transaction failure.", e);
        onFailureListener.onFailure(e);
    }

    public void showNotification(String title, String body) {
        notifier.showNotification(title, body, null);
    }

    /**
     * The flag is set first, so it stays set even if the later credit or record step fails.
     */
    public void grantWelcomeBonus(int credits, OnSuccessListener onSuccessListener, OnFailureListener onFailureListener) {
        firestore.collection("users").document(userId).update("welcome_bonus", true).addOnSuccessListener(aVoid -> onWelcomeBonusFlagged(credits, onSuccessListener, onFailureListener, aVoid)).addOnFailureListener(e -> onWelcomeFlagError(onFailureListener, e));
    }

    private void onWelcomeBonusFlagged(int credits, OnSuccessListener onSuccessListener, OnFailureListener onFailureListener, Void aVoid) {
        addCredits(credits, onSuccessListener, onFailureListener);
    }

    private static void onWelcomeFlagError(OnFailureListener onFailureListener, Exception e) {
        Log.w("UserRepo", "Error updating document", e);
        onFailureListener.onFailure(e);
    }

    public void checkMobileRegistered(String msisdn, OnSuccessListener<Object> onSuccessListener) {
        firestore.collection("users").whereEqualTo("mobile", msisdn).
                get().addOnCompleteListener(task -> handleUserExistsResult(onSuccessListener, task)).addOnFailureListener(e -> onUserCheckFailure(onSuccessListener, e));
    }

    /**
     * A success with one or more matches reports true, and a success with none reports false. A
     * failed task takes neither branch; the failure listener reports it instead.
     */
    private static void handleUserExistsResult(OnSuccessListener<Object> onSuccessListener, Task<QuerySnapshot> task) {
        if (task.isSuccessful() && task.getResult().size() > 0) {
            onSuccessListener.onSuccess(true);
        } else if (task.isSuccessful()) {
            onSuccessListener.onSuccess(false);
        }
    }

    /**
     * Callers receive a Boolean or an Exception through the same listener, so they must check the
     * type of the value.
     */
    private static void onUserCheckFailure(OnSuccessListener<Object> onSuccessListener, Exception e) {
        // A failed lookup answers with its error, not as a number that is free
        onSuccessListener.onSuccess(e);
        e.printStackTrace();
    }

}
