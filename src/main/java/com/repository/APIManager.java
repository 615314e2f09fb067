/*
 * Wraps Firestore, Cloud Functions and Dynamic Links calls for one user, whose id is read from
 * shared preferences once when the object is built. Reward methods run a Firestore transaction on
 * the user document. The transaction checks a per-day session count and, for some methods, a
 * minimum gap between sessions, and writes new points. On "success" they chain into
 * recordTransaction, which appends a record under the user's transactions subcollection and may
 * show a notification; "limit" or "frequent" goes straight to the caller. Spending flows deduct
 * points in a transaction that aborts when the balance is short, then save a record, then apply
 * the effect. Device, package and referral flows chain existence checks into small integer result
 * codes, and every result arrives through listeners.
 */
package com.repository;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.APIListeners.APIResponse;
import com.APIListeners.PackageCreditAvailable;
import com.APIListeners.ReferralBonusAvailable;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dortara.AppConstants;
import com.dortara.AppDataManager;
import com.dortara.Helpers;
import com.dortara.NotificationUtils;
import com.dortara.SharedPreference;
import com.dortara.UserDataManager;
import com.model.APIResult;
import com.model.BattlePlayers;
import com.model.BidModel;
import com.model.BidderModel;
import com.model.ConfigData;
import com.model.DevModel;
import com.model.PackageModel;
import com.model.RedeemModel;
import com.model.TransactionModel;
import com.model.UserDeviceModel;
import com.model.UserModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class APIManager implements AppConstants {
    private final Context context;
    private final FirebaseFirestore firestore;
    private final FirebaseFunctions functions;
    private final AppDataManager appData;
    private final NotificationUtils notifications;
    /**
     * Set once from shared preferences in the constructor and never reassigned here, so every
     * user-document path below uses that id. A different stored id after construction is not seen
     * by this instance.
     */
    private String userId;

    /**
     * Creates its own NotificationUtils and AppDataManager, so each APIManager holds separate
     * helper instances built from the given context.
     */
    public APIManager(Context context) {
        this.context = context;
        functions = FirebaseFunctions.getInstance();
        firestore = FirebaseFirestore.getInstance();
        userId = SharedPreference.getString(context, "user_id", "");
        notifications = new NotificationUtils(context);
        appData = new AppDataManager(context);
    }

    /**
     * appData is final and assigned in the constructor, so the instance from construction is what
     * callers normally receive.
     */
    public AppDataManager getAppData() {
        if (appData != null) {
            return appData;
        } else {
            return new AppDataManager(context);
        }
    }

    /** The app's config as it was last loaded. */
    public ConfigData getConfig() {
        return getAppData().getConfig();
    }

    /**
     * Builds a new UserDataManager on every call. Methods that call it several times, such as
     * addIpToList, work with a separate instance each time.
     */
    public UserDataManager getUserData() {
        return new UserDataManager(context);
    }

    /**
     * Result codes passed to callback: 1 when the device id was not in "devices" and was just
     * saved, 2 when it already exists or the lookup failed, 3 when saving the new device failed.
     */
    public void checkDeviceThenRegister(OnSuccessListener<Integer> callback) {
        checkDeviceExists(Helpers.getDeviceId(context), isNew -> registerDeviceIfNew(callback, isNew));
    }

    // Daily session limit with a minimum interval between check-ins
    public void applySessionCheckin(String chTag, double coins, OnSuccessListener<String> callback,
                                     OnFailureListener failureListener) {
        // The time is captured once, before the transaction. Firestore may rerun the transaction
        // body on contention, and every attempt compares and writes this same timestamp.
        Date timeNow = new Date();
        long time = timeNow.getTime();
        // ctime is multiplied by 60 and compared with minutesBetween's result; limit caps the
        // sessions counted since the last UTC day change.
        long ctime = getAppData().getCheckinInterval();
        int limit = getAppData().getPpmCheckinLimit();
        // cr is the revenue credited per session; it is added to the stored revenue and also
        // passed on into the transaction record.
        double cr = getAppData().getRevenue(context);

        DocumentReference userRef = firestore.collection("users").document(userId);
        // The body only reads the user document and computes from it, so a rerun by Firestore
        // after a conflicting write recomputes everything from fresh data.
        firestore.runTransaction(transaction -> {
            DocumentSnapshot snapshot = transaction.get(userRef);
            long lastTime = 0;
            double revenue = 0;
            double points = 0;
            double session = 1;
            if (snapshot.getDouble("revenue") != null) {
                revenue = snapshot.getDouble("revenue");
            }
            // The new revenue is computed on every run but only written in the "success" branches;
            // "limit" and "frequent" leave the document untouched.
            revenue = revenue + cr;
            if (snapshot.getLong("ppmCheckin.time") != null) {
                lastTime = snapshot.getLong("ppmCheckin.time");
            }
            // points is read without a null check, so the user document must hold a numeric
            // "points" field; otherwise unboxing throws and the transaction fails through the
            // failure listeners.
            points = snapshot.getLong("points");
            points = points + coins;
            if (snapshot.getLong("ppmCheckin.session") != null) {
                session = snapshot.getLong("ppmCheckin.session");
            }
            // A first session of a new UTC day resets the count to 1 regardless of interval or
            // limit. With no stored time, lastTime stays 0, the epoch day, so a user's very first
            // check-in always takes this branch.
            if (!isSameDay(time, lastTime)) {
                transaction.update(userRef, "points", points, "ppmCheckin.time",
                        time, "revenue", revenue, "ppmCheckin.session", 1);
                return "success";
            }
            // Worked case: ctime 5 gives a threshold of 300. With lastTime 301000 ms before time,
            // minutesBetween returns 301, which is greater than 300, so the session may proceed.
            if (minutesBetween(time, lastTime) > (60 * ctime)) {
                // Worked case: limit 5 and stored session 4 writes session 5 and succeeds; the
                // next qualifying call on the same day sees 5 < 5 fail and returns "limit".
                if (session < limit) {
                    transaction.update(userRef, "points", points, "ppmCheckin.time",
                            time, "revenue", revenue, "ppmCheckin.session", session + 1);
                    return "success";
                } else {
                    return "limit";
                }
            } else {
                return "frequent";
            }
        }).addOnSuccessListener(s -> handleCheckinResult(chTag, coins, cr, callback, failureListener, s))
                .addOnFailureListener(APIManager::logVideoTransactionFailure)
                .addOnFailureListener(failureListener);
    }

    /**
     * Same flow as applySessionCheckin but on the gameCheckin fields. The game limit and interval
     * are read inside the transaction body, so a rerun picks up their current values.
     */
    public void applyGameCheckin(String gameTag, double coins, OnSuccessListener<String> callback,
                                 OnFailureListener failureListener) {
        Date timeNow = new Date();
        double cr = getAppData().getRevenue(context);

        DocumentReference userRef = firestore.collection("users").document(userId);
        firestore.runTransaction(transaction -> {
            DocumentSnapshot snapshot = transaction.get(userRef);
            int limit = getAppData().getGameCheckinLimit();
            long ctime = getAppData().getGameCheckinInterval();
            long lastTime = 0;
            double revenue = 0;
            double points = 0;
            double session = 1;
            if (snapshot.getDouble("revenue") != null) {
                revenue = snapshot.getDouble("revenue");
            }
            revenue = revenue + cr;
            if (snapshot.getLong("gameCheckin.time") != null) {
                lastTime = snapshot.getLong("gameCheckin.time");
            }
            points = snapshot.getLong("points");
            points = points + coins;
            if (snapshot.getLong("gameCheckin.session") != null) {
                session = snapshot.getLong("gameCheckin.session");
            }
            // The day and interval checks use a fresh new Date() on each evaluation, while the
            // written time is timeNow from before the transaction, so the two can differ by the
            // transaction's duration.
            if (!isSameDay(new Date().getTime(), lastTime)) {
                transaction.update(userRef, "points", points, "gameCheckin.time",
                        timeNow.getTime(), "revenue", revenue, "gameCheckin.session", 1);
                return "success";
            }
            if (minutesBetween(new Date().getTime(), lastTime) > (60 * ctime)) {
                if (session < limit) {
                    transaction.update(userRef, "points", points, "gameCheckin.time",
                            timeNow.getTime(), "revenue", revenue, "gameCheckin.session", session + 1);
                    return "success";
                } else {
                    return "limit";
                }
            } else {
                return "frequent";
            }
        }).addOnSuccessListener(s -> handleCheckinResult(gameTag, coins, cr, callback, failureListener, s))
                .addOnFailureListener(APIManager::logVideoTransactionFailure)
                .addOnFailureListener(failureListener);
    }

    /**
     * Records the reward as transaction type 9 under the given tag, and forwards "limit" or
     * "frequent" unchanged to the callback.
     */
    private void handleCheckinResult(String chTag, double coins, double cr, OnSuccessListener<String> callback,
                                      OnFailureListener failureListener, String s) {
        if (s.contentEquals("success")) {
            recordTransaction(9, chTag, coins, cr, callback, failureListener);
        } else {
            callback.onSuccess(s);
        }
    }

    private static void logVideoTransactionFailure(Exception e) {
        Log.w("APIManager", "Transaction failure.", e);
    }

    /**
     * Same flow as applySessionCheckin on the proCheckin fields. It shares getCheckinInterval with
     * the session check-in but uses its own pro session limit.
     */
    public void applyProCheckin(String prTag, double coins, OnSuccessListener<String> callback,
                                 OnFailureListener failureListener) {
        Date timeNow = new Date();
        long time = timeNow.getTime();
        long ctime = getAppData().getCheckinInterval();
        int limit = getAppData().getProCheckinLimit();
        double cr = getAppData().getRevenue(context);

        DocumentReference userRef = firestore.collection("users").document(userId);
        firestore.runTransaction(transaction -> {
            DocumentSnapshot snapshot = transaction.get(userRef);
            long lastTime = 0;
            double revenue = 0;
            double points = 0;
            double session = 1;
            if (snapshot.getDouble("revenue") != null) {
                revenue = snapshot.getDouble("revenue");
            }
            revenue = revenue + cr;
            if (snapshot.getLong("proCheckin.time") != null) {
                lastTime = snapshot.getLong("proCheckin.time");
            }
            points = snapshot.getLong("points");
            points = points + coins;
            if (snapshot.getLong("proCheckin.session") != null) {
                session = snapshot.getLong("proCheckin.session");
            }
            if (!isSameDay(time, lastTime)) {
                transaction.update(userRef, "points", points, "proCheckin.time",
                        time, "revenue", revenue, "proCheckin.session", 1);
                return "success";
            }
            if (minutesBetween(time, lastTime) > (60 * ctime)) {
                if (session < limit) {
                    transaction.update(userRef, "points", points, "proCheckin.time",
                            timeNow.getTime(), "revenue", revenue, "proCheckin.session", session + 1);
                    return "success";
                } else {
                    return "limit";
                }
            } else {
                return "frequent";
            }
        }).addOnSuccessListener(s -> handleProCheckinResult(prTag, coins, cr, callback, failureListener, s))
                .addOnFailureListener(APIManager::logProCheckinFailure)
                .addOnFailureListener(failureListener);
    }

    /**
     * The record's name gets a " (Pro)" suffix so pro rewards can be told apart from plain
     * check-ins that share type 9.
     */
    private void handleProCheckinResult(String prTag, double coins, double cr, OnSuccessListener<String> callback,
                                         OnFailureListener failureListener, String s) {
        if (s.contentEquals("success")) {
            recordTransaction(9, prTag + " (Pro)", coins, cr, callback, failureListener);
        } else {
            callback.onSuccess(s);
        }
    }

    private static void logProCheckinFailure(Exception e) {
        Log.w("APIManager", "Transaction failure.", e);
    }

    /**
     * Points come from the config's video points value, not from a parameter. The revenue argument
     * is not written to the user document; it only reaches the transaction record.
     */
    public void applyVideoCheckin(String vcTag, double revenue, OnSuccessListener<String> callback,
                                   OnFailureListener failureListener) {
        Date timeNow = new Date();
        long time = timeNow.getTime();
        int limit = getAppData().getVideoSessionLimit();
        double pointsNow = getAppData().getVideoPoints();

        DocumentReference userRef = firestore.collection("users").document(userId);
        firestore.runTransaction(transaction -> {
            DocumentSnapshot snapshot = transaction.get(userRef);
            long lastTime = 0;
            double points = 0;
            double session = 1;
            if (snapshot.getLong("videoSessionModel.time") != null) {
                lastTime = snapshot.getLong("videoSessionModel.time");
            }
            points = snapshot.getLong("points");
            points = points + pointsNow;
            if (snapshot.getLong("videoSessionModel.session") != null) {
                session = snapshot.getLong("videoSessionModel.session");
            }
            if (!isSameDay(time, lastTime)) {
                transaction.update(userRef, "points", points, "videoSessionModel.time",
                        time, "videoSessionModel.session", 1);
                return "success";
            }
            // Unlike the check-ins, the limit is tested before the interval. A user at the limit
            // gets "limit" even when the last session was also too recent.
            if (session < limit) {
                // The fixed threshold is 60 in minutesBetween's units. For example, sessions 61000
                // ms apart give 61 and pass, while 60000 ms apart give 60 and return "frequent".
                if (minutesBetween(time, lastTime) > 60) {
                    transaction.update(userRef, "points", points, "videoSessionModel.time",
                            time, "videoSessionModel.session", session + 1);
                    return "success";
                } else {
                    return "frequent";
                }
            } else {
                return "limit";
            }
        }).addOnSuccessListener(s -> handleVideoResult(vcTag, pointsNow, revenue, callback, failureListener, s))
                .addOnFailureListener(APIManager::logVideoTransactionFailure)
                .addOnFailureListener(failureListener);
    }

    private void handleVideoResult(String vcTag, double pointsNow, double revenue, OnSuccessListener<String> callback,
                                      OnFailureListener failureListener, String s) {
        if (s.contentEquals("success")) {
            recordTransaction(9, vcTag, pointsNow, revenue, callback, failureListener);
        } else {
            callback.onSuccess(s);
        }
    }

    /**
     * Only a per-UTC-day count is enforced, with no minimum gap, so consecutive spins succeed
     * until the count reaches getSpinLimit.
     */
    public void applySpinReward(int coins, OnSuccessListener<String> callback,
                                  OnFailureListener failureListener) {
        Date timeNow = new Date();
        long time = timeNow.getTime();
        int limit = getAppData().getSpinLimit();
        double cr = getAppData().getRevenue(context);

        DocumentReference userRef = firestore.collection("users").document(userId);
        firestore.runTransaction(transaction -> {
            DocumentSnapshot snapshot = transaction.get(userRef);
            long lastTime = 0;
            double points = 0;
            double session = 1;
            if (snapshot.getLong("spinSessionModel.time") != null) {
                lastTime = snapshot.getLong("spinSessionModel.time");
            }
            points = snapshot.getLong("points");
            points = points + coins;
            if (snapshot.getLong("spinSessionModel.session") != null) {
                session = snapshot.getLong("spinSessionModel.session");
            }
            if (!isSameDay(time, lastTime)) {
                transaction.update(userRef, "points", points, "spinSessionModel.time",
                        time, "spinSessionModel.session", 1);
                return "success";
            }
            // Worked case: limit 3 allows stored counts 1 and 2 to rise to 2 and 3; a fourth spin
            // on the same day sees 3 < 3 fail and returns "limit".
            if (session < limit) {
                transaction.update(userRef, "points", points, "spinSessionModel.time",
                        time, "spinSessionModel.session", session + 1);
                return "success";
            } else {
                return "limit";
            }
        }).addOnSuccessListener(s -> handleSpinResult(coins, cr, callback, failureListener, s))
                .addOnFailureListener(APIManager::logSpinFailure)
                .addOnFailureListener(failureListener);
    }

    /**
     * Spin rewards are always recorded under the fixed name "Spin2Win" as type 9, with the revenue
     * value cr read when the spin started.
     */
    private void handleSpinResult(int coins, double cr, OnSuccessListener<String> callback,
                                   OnFailureListener failureListener, String s) {
        if (s.contentEquals("success")) {
            recordTransaction(9, "Spin2Win", coins, cr, callback, failureListener);
        } else {
            callback.onSuccess(s);
        }
    }

    private static void logSpinFailure(Exception e) {
        Log.w("APIManager", "Transaction failure.", e);
    }

    // Deducts the transaction's credits, stores the transaction, then applies the spin reward
    public void deductAndApplySpin(int coins, TransactionModel transaction, OnSuccessListener<String> callback,
                                   OnFailureListener failureListener) {
        // Each stage runs only after the previous one succeeds. A short balance aborts at the
        // deduction, so nothing is recorded and no reward is applied.
        checkAndDeductCredits(transaction,
                aVoid -> recordSpinTransaction(transaction, coins, callback, failureListener, aVoid),
                e -> logDeductFailure(failureListener, e));
    }

    /**
     * The record is saved before applySpinReward runs. If the spin then returns "limit", the
     * deducted points and the saved record remain.
     */
    private void recordSpinTransaction(TransactionModel transaction, int coins, OnSuccessListener<String> callback,
                                       OnFailureListener failureListener, Void aVoid) {
        saveTransaction(transaction,
                reference -> applySpinReward(coins, callback, failureListener),
                e -> logTransactionCreateFailure(failureListener, e));
    }

    /**
     * Both calendars use UTC, so a day boundary falls at UTC midnight whatever the device's time
     * zone is.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal1.setTimeInMillis(time1);
        cal2.setTimeInMillis(time2);
        // Both year and day-of-year must match; the same day-of-year in different years counts as
        // a different day.
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    // Difference of two millisecond timestamps, in seconds
    private Long minutesBetween(long now, long previous) {
        return (now - previous) / (1000);
    }

    /**
     * Passes the raw user-document task to both listeners without parsing it. A failed read
     * reaches both completeListener and failureListener.
     */
    public void fetchUserSnapshot(OnCompleteListener completeListener,
                                   OnFailureListener failureListener) {
        firestore.collection("users").document(userId).get()
                .addOnCompleteListener(completeListener)
                .addOnFailureListener(failureListener);
    }

    /**
     * completeListener runs only when the read succeeds and the document exists. A failed read or
     * a missing user never calls back.
     */
    public void loadUserProfile(OnCompleteListener completeListener) {
        firestore.collection("users").document(userId).get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                if (task.getResult() != null) {
                    DocumentSnapshot snapshot = task.getResult();
                    if (snapshot.exists()) {
                        // The cached JSON uses this date pattern, so anything that reads the
                        // "user_data" preference back must parse dates with the same format.
                        Gson gson = new GsonBuilder().setDateFormat("MMM d, yyyy HH:mm:ss a")
                                .create();
                        UserModel model = snapshot.toObject(UserModel.class);
                        String modelSerialize = gson.toJson(model);
                        SharedPreference.setString(context, "user_data", modelSerialize);
                        completeListener.onComplete(task);
                    }
                }
            }
        });
    }

    /**
     * Uses the id from the passed context's preferences rather than the userId field, and the
     * update call fails when the user document does not yet exist.
     */
    public void saveUserInfo(Context context) {
        String uid = SharedPreference.getString(context, "user_id", "");
        String gId = SharedPreference.getString(context, "google_ad_id", "");
        // getPic is called twice; a null picture falls back to a fixed default icon address.
        String imageUrl = getUserData().getPic() != null ? getUserData().getPic() : "https://app.example/images/icons/icon_user.png";
        firestore.collection("users").document(uid)
                .update("uid", uid,
                        "pic", imageUrl,
                        "first_name", getUserData().getFirstName(),
                        "device_id", Helpers.getDeviceId(context),
                        "gaid", gId,
                        "last_login", FieldValue.serverTimestamp(),
                        "device_brand", Build.BRAND,
                        "device_model", Build.MODEL,
                        "device_os", Build.VERSION.SDK_INT,
                        "version", getAppPackageInfo(context) != null ? getAppPackageInfo(context).versionCode + "" : "#",
                        "country", SharedPreference.getString(context, "country_code", "XX"));
    }

    /**
     * Returns null when the package manager cannot find this app's own package name, so callers
     * must null-check the result.
     */
    public static PackageInfo getAppPackageInfo(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo;
    }

    /**
     * Appends an auto-id record of the given type to the user's transactions subcollection. The
     * caller receives the new document's reference after the notification check.
     */
    public void recordCreditTransaction(int creditType, String oName, int cr, OnSuccessListener<DocumentReference> callback, OnFailureListener failureListener) {
        TransactionModel transaction = new TransactionModel();
        transaction.setType(creditType);
        transaction.setSdk_name(oName);
        transaction.setCredits(cr);
        transaction.setIp(SharedPreference.getString(context, "user_ip", null));
        transaction.setStatus(1);
        firestore.collection("users").document(userId).collection("transactions").add(transaction)
                .addOnSuccessListener(reference -> showCoinsUpdateNotification(cr, creditType, callback, reference))
                .addOnFailureListener(failureListener);
    }

    /**
     * A notification is shown only for more than 1 coin and for types other than 3 and 12. For
     * example, 5 coins of type 9 notify, while 1 coin or type 12 do not.
     */
    private void showCoinsUpdateNotification(int cr, int oType, OnSuccessListener<DocumentReference> callback, DocumentReference reference) {
        if (cr > 1 && (oType != 3 && oType != 12)) {
            showNotification("Coins Update", "You have received " + cr + " Coins in your wallet.");
        }
        callback.onSuccess(reference);
    }

    /**
     * This double-valued variant also stores revenue, and it reports "success" as a string instead
     * of passing the document reference.
     */
    public void recordTransaction(int type, String oName, double coins, double cr, OnSuccessListener<String> callback, OnFailureListener failureListener) {
        TransactionModel transaction = new TransactionModel();
        transaction.setType(type);
        transaction.setSdk_name(oName);
        transaction.setRevenue(cr);
        transaction.setCredits(coins);
        transaction.setIp(SharedPreference.getString(context, "user_ip", null));
        transaction.setStatus(1);
        firestore.collection("users").document(userId).collection("transactions").add(transaction).addOnSuccessListener(reference -> showCoinsUpdateNotification(coins, type, callback, reference)).addOnFailureListener(failureListener);
    }

    /**
     * This overload mirrors the int version above but is picked for double coins. It ignores the
     * reference and always passes "success".
     */
    private void showCoinsUpdateNotification(double coins, int oType, OnSuccessListener<String> callback, DocumentReference reference) {
        if (coins > 1 && (oType != 3 && oType != 12)) {
            showNotification("Coins Update", "You have received " + coins + " Coins in your wallet.");
        }
        callback.onSuccess("success");
    }

    /**
     * add() gives each call a new auto id, so repeated calls with the same model create separate
     * records.
     */
    public void saveTransaction(TransactionModel transaction, OnSuccessListener<DocumentReference> reference, OnFailureListener failureListener) {
        firestore.collection("users").document(userId).collection("transactions").add(transaction)
                .addOnSuccessListener(reference)
                .addOnFailureListener(failureListener);
    }

    /**
     * Writes at the model's tid with set, which replaces any existing record of that id; the tid
     * must be non-null to form the path.
     */
    public void saveTransactionById(TransactionModel transaction, OnSuccessListener<Void> callback, OnFailureListener failureListener) {
        firestore.collection("users").document(userId).collection("transactions").document(transaction.getTid()).set(transaction)
                .addOnSuccessListener(callback)
                .addOnFailureListener(failureListener);
    }

    /**
     * A missing document is still a successful task. Callers must check exists() on the result
     * themselves.
     */
    public void checkTransactionExists(TransactionModel transaction, OnCompleteListener<DocumentSnapshot> callback, OnFailureListener failureListener) {
        firestore.collection("users").document(userId).collection("transactions")
                .document(transaction.getTid()).get()
                .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                callback.onComplete(task);
                            } else {
                                failureListener.onFailure(task.getException());
                            }
                        }
                ).addOnFailureListener(failureListener);
    }

    /**
     * When the stored referral id equals the user's own id, no write happens and neither callback
     * runs, so the chain started by linkReferralParent stops silently.
     */
    public void linkParentFromReferral(OnSuccessListener<String> callback, OnFailureListener failureListener) {
        String referralId = SharedPreference.getString(context, "referral_id", "");
        if (!userId.contentEquals(referralId)) {
            firestore.collection("users").document(userId).update("parent", referralId)
                    .addOnSuccessListener(aVoid -> saveParentId(referralId, callback, aVoid))
                    .addOnFailureListener(e -> logUpdateFailure(failureListener, e));
        }
    }

    /**
     * The parent id is cached locally only after the server update succeeds.
     */
    private void saveParentId(String referralId, OnSuccessListener<String> callback, Void aVoid) {
        SharedPreference.setString(context, "parent_id", referralId);
        callback.onSuccess("ok");
    }

    private static void logUpdateFailure(OnFailureListener failureListener, Exception e) {
        Log.w("APIManager", "Error updating document", e);
        failureListener.onFailure(e);
    }

    /**
     * Result codes to returnCB: 1 when the bonus record was created and points credited, 2 when a
     * bonus record for this code already existed.
     */
    public void linkReferralParent(String referralCode, OnSuccessListener<Integer> returnCB, OnFailureListener failureListener) {
        linkParentFromReferral(referralId -> createInviteBonus(referralCode, returnCB, failureListener, referralId), failureListener);
    }

    /**
     * The record id "refbonus" plus the code is deterministic, so the existence check allows one
     * invite bonus per code per user.
     */
    private void createInviteBonus(String referralCode, OnSuccessListener<Integer> returnCB, OnFailureListener failureListener, String referralId) {
        TransactionModel trAffCode = new TransactionModel();
        trAffCode.setTid("refbonus" + referralCode);
        trAffCode.setType(2);
        trAffCode.setOname(referralCode);
        trAffCode.setSdk_name("Invite Bonus");
        trAffCode.setCredits(getAppData().getReferralBonus());
        trAffCode.setIp(SharedPreference.getString(context, "user_ip", null));
        trAffCode.setStatus(1);
        // The credit amount is the configured referral bonus at the time of the call, stored in
        // the record before the existence check.
        checkTransactionExists(trAffCode, task -> onReferralTaskResult(returnCB, trAffCode, failureListener, task), e -> logParentUpdateFailure(failureListener, e));
    }

    private static void logParentUpdateFailure(OnFailureListener failureListener, Exception e) {
        Log.d("Link Referral", "Failed to update parent");
        failureListener.onFailure(e);
    }

    /**
     * Writing the record first and crediting afterwards means a crash in between leaves a record
     * without points; a retry then sees the record and returns 2.
     */
    private void onReferralTaskResult(OnSuccessListener<Integer> returnCB, TransactionModel trAffCode, OnFailureListener failureListener, Task<DocumentSnapshot> task) {
        DocumentSnapshot document = task.getResult();
        if (document != null && document.exists()) {
            Log.d("Link Referral", "Transaction Exists");
            returnCB.onSuccess(2);
        } else {
            saveTransactionById(trAffCode, aVoid -> creditReferralCoins(trAffCode, returnCB, failureListener, aVoid), e -> logReferralFailure(failureListener, e));
        }
    }

    private static void logReferralFailure(OnFailureListener failureListener, Exception e) {
        Log.d("Link Referral", "Failed to create transaction");
        failureListener.onFailure(e);
    }

    /**
     * Adds the record's own credit value, so the points granted always match what the saved record
     * shows.
     */
    private void creditReferralCoins(TransactionModel trAffCode, OnSuccessListener<Integer> returnCB, OnFailureListener failureListener, Void aVoid) {
        addCreditsToUser(trAffCode.getCredits(), aVoid1 -> onReferralCredited(returnCB, aVoid1), failureListener);
    }

    private static void onReferralCredited(OnSuccessListener<Integer> returnCB, Void aVoid) {
        returnCB.onSuccess(1);
    }

    /**
     * Fire-and-forget update with no listeners; a failure is not reported to anyone.
     */
    private void saveInviteLink(String url) {
        firestore.collection("users").document(userId).update("invitelink", url);
    }


    /**
     * The document id joins the package id and the device id, so the same package counts once per
     * device, whichever user registers it.
     */
    public void registerPackage(String package_id, OnSuccessListener<Integer> returnCB) {
        PackageModel packageModule = new PackageModel();
        packageModule.setPackage_id(package_id);
        packageModule.setUid(userId);
        packageModule.setUpid(package_id + Helpers.getDeviceId(context));
        checkPackageExists(packageModule, isNew -> registerPackageIfNew(packageModule, returnCB, isNew));
    }

    /**
     * Codes: 1 saved as new, 3 already present. A failed lookup also arrives as "not new", so it
     * reports 3 as well.
     */
    private void registerPackageIfNew(PackageModel packageModule, OnSuccessListener<Integer> returnCB, boolean isNew) {
        if (isNew) {
            savePackage(packageModule, aVoid -> onPackageRegistered(returnCB, aVoid), e -> logPackageRegisterFailure(returnCB, e));
        } else {
            returnCB.onSuccess(3);
        }
    }

    /**
     * A write failure is reported through the success callback with code 3, the same code as
     * "already exists".
     */
    private static void logPackageRegisterFailure(OnSuccessListener<Integer> returnCB, Exception e) {
        Log.w("APIManager", "Error registering package ", e);
        returnCB.onSuccess(3);
    }

    private static void onPackageRegistered(OnSuccessListener<Integer> returnCB, Void aVoid) {
        Log.d("APIManager", "Package registered successfully");
        returnCB.onSuccess(1);
    }

    public void savePackage(PackageModel packageModel, OnSuccessListener<Void> callback, OnFailureListener failureListener) {
        firestore.collection("package_modules").document(packageModel.getUpid()).set(packageModel)
                .addOnSuccessListener(callback)
                .addOnFailureListener(failureListener);
    }

    /**
     * Only adds logging around registerPackage and passes its code through unchanged.
     */
    public void registerPackageCoins(String package_id, OnSuccessListener<Integer> returnCB) {
        registerPackage(package_id, response -> handlePackageLinkResult(returnCB, response));
    }

    private static void handlePackageLinkResult(OnSuccessListener<Integer> returnCB, Integer response) {
        if (response == 1) {
            Log.d("Link package", "package credited");
        } else {
            Log.d("Link package", "package already exist");
        }
        returnCB.onSuccess(response);
    }

    /**
     * Only a freshly registered device (1) goes on to the referral link; codes 2 and 3 are
     * returned to the caller as the strings "2" and "3".
     */
    private void continueDeviceCheck(String referralCode, OnSuccessListener<String> returnCB, Integer response) {
        if (response == 1)
            linkReferralParent(referralCode, linkResult -> continueReferralCredit(referralCode, returnCB, linkResult), e -> returnCB.onSuccess("failed"));
        else {
            Log.d("Link Referral", "device already exist");
            returnCB.onSuccess(String.valueOf(response));
        }
    }

    /**
     * Only a newly created bonus record (1) triggers the server-side referral credit; an existing
     * record yields "duplicate".
     */
    private void continueReferralCredit(String referralCode, OnSuccessListener<String> returnCB, Integer linkResult) {
        if (linkResult == 1) {
            creditReferral(referralCode, r -> logReferralResult(returnCB, r));
        } else {
            Log.d("Link Referral", "duplicate transaction");
            returnCB.onSuccess("duplicate");
        }
    }

    private static void logReferralResult(OnSuccessListener<String> returnCB, String r) {
        Log.d("Link Referral", r);
        returnCB.onSuccess(r);
    }

    public void showNotification(String title, String body) {
        notifications.showNotification(title, body, null);
    }

    /**
     * Full chain: register the device, link the referral parent, create the invite bonus, then
     * call the referral function. returnCB receives "success", "failed", "duplicate", "2" or "3".
     */
    public void verifyAndRegisterDevice(String referralCode, OnSuccessListener<String> returnCB) {
        checkDeviceThenRegister(response -> continueDeviceCheck(referralCode, returnCB, response));
    }

    /**
     * Sends the cached IP, the referral code and the country code (defaulting to "XX") to the
     * "creditReferralNew" callable function.
     */
    public void creditReferral(String code, OnSuccessListener<String> returnCB) {
        Map<String, Object> addMessage = new HashMap<>();
        addMessage.put("ip", SharedPreference.getString(context, "user_ip", "NA"));
        addMessage.put("referral", code);
        addMessage.put("country", SharedPreference.getString(context, "country_code", "XX"));
        functions.getHttpsCallable("creditReferralNew").call(addMessage)
                .continueWith(task -> parseFunctionResponse(returnCB, task));
    }

    /**
     * The caller only gets "success" or "failed"; the server's data and the error message are only
     * logged and returned as the continuation's unused result.
     */
    private static String parseFunctionResponse(OnSuccessListener<String> returnCB, Task<HttpsCallableResult> task) {
        String result;
        if (task.isSuccessful()) {
            result = task.getResult().getData().toString();
            Log.d("Function response", result);
            returnCB.onSuccess("success");
            return result;
        } else {
            Exception e = task.getException();
            result = e.getMessage();
            Log.d("Function Error", result);
            returnCB.onSuccess("failed");
        }
        return result;
    }

    /**
     * A lookup failure also reports false, so callers treat an unreachable device record as an
     * existing device.
     */
    public void checkDeviceExists(String deviceId, ReferralBonusAvailable callback) {
        firestore.collection("devices").document(deviceId).get()
                .addOnCompleteListener(task -> onDeviceCheckResult(callback, task))
                .addOnFailureListener(e -> onDeviceCheckFailed(callback, e));
    }

    private static void onDeviceCheckFailed(ReferralBonusAvailable callback, Exception e) {
        Log.d("APIManager", "Failed to check Device");
        callback.onResult(false);
    }

    /**
     * An unsuccessful task does nothing here; the failure listener registered alongside supplies
     * the false result.
     */
    private static void onDeviceCheckResult(ReferralBonusAvailable callback, Task<DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            DocumentSnapshot document = task.getResult();
            if (document != null && document.exists()) {
                Log.d("APIManager", "Existing Device");
                callback.onResult(false);
            } else {
                Log.d("APIManager", "New Device");
                callback.onResult(true);
            }
        }
    }

    /**
     * Same true-means-new convention as checkDeviceExists, keyed by the package-plus-device id.
     */
    public void checkPackageExists(PackageModel packageModel, PackageCreditAvailable callback) {
        firestore.collection("package_modules").document(packageModel.getUpid()).get()
                .addOnCompleteListener(task -> onPackageCheckResult(callback, task))
                .addOnFailureListener(e -> onPackageCheckFailed(callback, e));
    }

    private static void onPackageCheckFailed(PackageCreditAvailable callback, Exception e) {
        Log.d("APIManager", "Failed to check Package" + e.getMessage());
        callback.onResult(false);
    }

    private static void onPackageCheckResult(PackageCreditAvailable callback, Task<DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            DocumentSnapshot document = task.getResult();
            if (document != null && document.exists()) {
                Log.d("APIManager", "Existing Package");
                callback.onResult(false);
            } else {
                Log.d("APIManager", "New Package Combo");
                callback.onResult(true);
            }
        }
    }

    /**
     * The player id joins userId and battleId, matching the key used by saveBattlePlayers and
     * fetchBattlePlayer.
     */
    public void checkPlayerExists(String battleId, ReferralBonusAvailable callback) {
        firestore.collection("battle_players").document(userId + battleId).get()
                .addOnCompleteListener(task -> onPlayerCheckResult(callback, task))
                .addOnFailureListener(e -> onPlayerCheckFailed(callback, e));
    }

    private static void onPlayerCheckResult(ReferralBonusAvailable callback, Task<DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            DocumentSnapshot document = task.getResult();
            if (document != null && document.exists()) {
                Log.d("APIManager", "Existing Player");
                callback.onResult(false);
            } else {
                Log.d("APIManager", "New Player");
                callback.onResult(true);
            }
        }
    }

    private static void onPlayerCheckFailed(ReferralBonusAvailable callback, Exception e) {
        e.printStackTrace();
        Log.d("APIManager", "Failed to check player");
        callback.onResult(false);
    }

    /**
     * Bidder ids join the auction id and userId, so each user has at most one bidder document per
     * auction.
     */
    public void saveNewBidder(BidderModel bidderModel, OnSuccessListener<Void> callback, OnFailureListener failureListener) {
        String id = bidderModel.getAuctionId() + userId;
        firestore.collection("bidders_new").document(id).set(bidderModel)
                .addOnSuccessListener(callback)
                .addOnFailureListener(failureListener);
    }

    /**
     * Builds the device record from the current build fields and userId, stored under the device
     * id so that later existence checks find it.
     */
    private void registerDeviceIfNew(OnSuccessListener<Integer> callback, boolean isNew) {
        if (isNew) {
            Log.d("APIManager", "Device Details " + Helpers.getDeviceId(context));
            DevModel devModel = new DevModel();
            devModel.setId(Helpers.getDeviceId(context));
            devModel.setUid(userId);
            devModel.setDevice_os(String.valueOf(Build.VERSION.SDK_INT));
            devModel.setDevice_brand(Build.BRAND);
            devModel.setDevice_model(Build.MODEL);
            saveDevice(devModel,
                    aVoid -> onDeviceRegistered(callback, aVoid),
                    e -> onDeviceRegisterFailed(callback, e));
        } else {
            Log.d("APIManager", "Device already registered");
            callback.onSuccess(2);
        }
    }

    private static void onDeviceRegisterFailed(OnSuccessListener<Integer> callback, Exception e) {
        Log.w("APIManager", "Error registering device ", e);
        callback.onSuccess(3);
    }

    private static void onDeviceRegistered(OnSuccessListener<Integer> callback, Void aVoid) {
        Log.d("APIManager", "Device registered successfully");
        callback.onSuccess(1);
    }

    public void saveDevice(DevModel devModel, OnSuccessListener<Void> callback, OnFailureListener failureListener) {
        firestore.collection("devices").document(devModel.getId()).set(devModel)
                .addOnSuccessListener(callback)
                .addOnFailureListener(failureListener);
    }

    /**
     * The deduction runs in a transaction, so two concurrent deductions cannot both spend the same
     * balance.
     */
    public void deductPointsAmount(int deductAmount, OnSuccessListener<Void> callback, OnFailureListener failureListener) {
        DocumentReference userRef = firestore.collection("users").document(userId);
        firestore.runTransaction(transaction -> deductPoints(userRef, deductAmount, transaction))
                .addOnSuccessListener(callback)
                .addOnFailureListener(failureListener);
    }

    /**
     * Worked case: points 500 and deductAmount 200 write 300. Points 150 or a missing field throw
     * ABORTED, which reaches the failure listener.
     */
    private static Void deductPoints(DocumentReference userRef, int deductAmount, Transaction transaction) throws FirebaseFirestoreException {
        Long backgroundPoint = transaction.get(userRef).getLong("points");
        if (backgroundPoint != null && backgroundPoint >= deductAmount) {
            // Besides deducting, this resets the user's revenue field to 0 in the same write.
            transaction.update(userRef, "points", backgroundPoint - deductAmount, "revenue", 0L);
            return null;
        } else {
            throw new FirebaseFirestoreException("Not enough points",
                    FirebaseFirestoreException.Code.ABORTED);
        }
    }

    /**
     * Order: deduct credits, save the record, look up the bidder, then create or update it. Any
     * failure stops the chain and reaches failureListener.
     */
    public void placeBid(TransactionModel transaction, BidModel auction, OnSuccessListener<Void> callback, OnFailureListener failureListener) {
        checkAndDeductCredits(transaction,
                aVoid -> recordBidTransaction(transaction, auction, callback, failureListener, aVoid),
                e -> logDeductFailure(failureListener, e));
    }

    private void recordBidTransaction(TransactionModel transaction, BidModel auction, OnSuccessListener<Void> callback, OnFailureListener failureListener, Void aVoid) {
        saveTransaction(transaction,
                reference -> checkBidderExists(transaction, auction, callback, failureListener, reference),
                e -> logTransactionCreateFailure(failureListener, e));
    }

    private static void logTransactionCreateFailure(OnFailureListener failureListener, Exception e) {
        Log.w("APIManager", "Error creating transaction", e);
        failureListener.onFailure(e);
    }

    /**
     * The bidder is looked up by the record's oid, which doubles as the auction id.
     */
    private void checkBidderExists(TransactionModel transaction, BidModel auction, OnSuccessListener<Void> callback, OnFailureListener failureListener, DocumentReference reference) {
        fetchBidder(transaction.getOid(),
                documentSnapshot -> createOrUpdateBidder(transaction, auction, callback, failureListener, documentSnapshot),
                failureListener);
    }

    /**
     * The full model is built in both cases, but an existing bidder only takes the auction image
     * and is_live from it, while a new one is saved with bids 1.
     */
    private void createOrUpdateBidder(TransactionModel transaction, BidModel auction, OnSuccessListener<Void> callback, OnFailureListener failureListener, DocumentSnapshot documentSnapshot) {
        BidderModel bidderModel = new BidderModel();
        bidderModel.setUid(userId);
        bidderModel.setPic(String.valueOf(getUserData().getPic() != null ? getUserData().getPic() : "https://app.example/images/icons/icon_user.png"));
        bidderModel.setAuctionId(transaction.getOid());
        bidderModel.setAuction_title(auction.getTitle());
        bidderModel.setAuction_image(auction.getImage());
        bidderModel.setName(getUserData().getFirstName());
        bidderModel.setBids(1);
        bidderModel.setDisqualify(false);
        bidderModel.setCreated(new Date());
        bidderModel.setIs_live(true);
        if (documentSnapshot.exists()) {
            updateBidderRecord(bidderModel, callback, failureListener);
        } else {
            saveNewBidder(bidderModel, callback, failureListener);
        }
    }

    private static void logDeductFailure(OnFailureListener failureListener, Exception e) {
        Log.w("APIManager", "Error deducting points", e);
        failureListener.onFailure(e);
    }

    /**
     * Increments the bid count inside a transaction so that concurrent bids from one user are not
     * lost.
     */
    public void updateBidderRecord(BidderModel bidderModel, OnSuccessListener<Void> callback,
                                    OnFailureListener failureListener) {
        String id = bidderModel.getAuctionId() + userId;
        DocumentReference bidderRef = firestore.collection("bidders_new").document(id);
        firestore.runTransaction(transaction -> updateBidder(bidderRef, bidderModel, transaction))
                .addOnSuccessListener(callback)
                .addOnFailureListener(failureListener);
    }

    private static Void updateBidder(DocumentReference bidderRef, BidderModel bidderModel,
                                      Transaction transaction) throws FirebaseFirestoreException {
        DocumentSnapshot bidderSnapShot = transaction.get(bidderRef);
        // The document must hold "bids", since the read is unboxed without a check. Worked case: 4
        // stored bids become 5.0.
        double currentBids = bidderSnapShot.getLong("bids");
        transaction.update(bidderRef, "bids", (currentBids + 1d), "auction_image",
                bidderModel.getAuction_image(), "is_live",
                true);
        return null;
    }

    public void fetchBidder(String auctionId, OnSuccessListener<DocumentSnapshot> callback, OnFailureListener failureListener) {
        String id = auctionId + userId;
        firestore.collection("bidders_new").document(id).get()
                .addOnSuccessListener(callback)
                .addOnFailureListener(failureListener);
    }

    /**
     * Adds one to the battle's players count transactionally. No capacity check is made here.
     */
    public void joinBattle(String battleId, OnSuccessListener<Void> callback, OnFailureListener failureListener) {
        DocumentReference battleRef = firestore.collection("battles").document(battleId);
        firestore.runTransaction(transaction -> incrementPlayers(battleRef, transaction))
                .addOnSuccessListener(aVoid -> {
                    Log.d("APIManager", "Battle Players updated successfully!");
                    callback.onSuccess(aVoid);
                })
                .addOnFailureListener(e -> logPlayersUpdateFailure(failureListener, e));
    }

    private static void logPlayersUpdateFailure(OnFailureListener failureListener, Exception e) {
        Log.d("APIManager", "Failed to update Players!" + e.getMessage());
        failureListener.onFailure(e);
    }

    private static Void incrementPlayers(DocumentReference battleRef, Transaction transaction) throws FirebaseFirestoreException {
        DocumentSnapshot battleSnapshot = transaction.get(battleRef);
        // The battle document must have a numeric "players" field, or the unboxing throws and the
        // transaction fails.
        long playerCount = battleSnapshot.getLong("players");
        playerCount++;
        transaction.update(battleRef, "players", playerCount);
        return null;
    }

    public void saveBattlePlayers(String battleId, BattlePlayers battlePlayers, OnSuccessListener<Void> callback, OnFailureListener failureListener) {
        firestore.collection("battle_players").document(userId + battleId).set(battlePlayers)
                .addOnSuccessListener(callback).addOnFailureListener(failureListener);
    }

    public void fetchAuction(String actionId, OnSuccessListener<BidModel> callback, OnFailureListener failureListener) {
        firestore.collection("auctions").document(actionId).get().addOnSuccessListener(snapshot -> parseBidSnapshot(callback, snapshot))
                .addOnFailureListener(failureListener);
    }

    /**
     * A missing auction is reported as success with null, so callers must null-check the model.
     */
    private static void parseBidSnapshot(OnSuccessListener<BidModel> callback, DocumentSnapshot snapshot) {
        if (snapshot.exists()) {
            BidModel bidModel = snapshot.toObject(BidModel.class);
            callback.onSuccess(bidModel);
        } else {
            callback.onSuccess(null);
        }
    }

    public void fetchBattlePlayer(String battleId, OnSuccessListener<DocumentSnapshot> callback, OnFailureListener failureListener) {
        String playerId = userId + battleId;
        firestore.collection("battle_players").document(playerId).get().addOnSuccessListener(callback).addOnFailureListener(failureListener);
    }

    /**
     * set without merge replaces the whole user document with the model's fields.
     */
    public void saveUserProfile(UserModel user, OnSuccessListener<Void> callback, OnFailureListener failureListener) {
        firestore.collection("users").document(userId).set(user)
                .addOnSuccessListener(callback)
                .addOnFailureListener(e -> logWriteFailure(failureListener, e));
    }

    private static void logWriteFailure(OnFailureListener failureListener, Exception e) {
        Log.w("APIManager", "Error writing document", e);
        failureListener.onFailure(e);
    }

    /**
     * The rewards come from the "v5" document of the "appconfig" collection. On a failed read or a
     * missing document the callback receives an empty list.
     */
    public void fetchSpinReward(OnSuccessListener<ArrayList<Integer>> loadSpinValueScale) {
        ArrayList<Integer> spinReward = new ArrayList<>();
        firestore.collection("appconfig").document("v5").get()
                .addOnCompleteListener(task -> loadSpinReward(loadSpinValueScale, spinReward, task))
                .addOnFailureListener(e -> onSpinRewardFailed(loadSpinValueScale, spinReward, e));
    }

    private static void onSpinRewardFailed(OnSuccessListener<ArrayList<Integer>> loadSpinValueScale, ArrayList<Integer> spinReward, Exception e) {
        loadSpinValueScale.onSuccess(spinReward);
    }

    private static void loadSpinReward(OnSuccessListener<ArrayList<Integer>> loadSpinValueScale, ArrayList<Integer> spinReward, Task<DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            DocumentSnapshot document = task.getResult();
            if (document != null && document.exists()) {
                ConfigData configData = document.toObject(ConfigData.class);
                loadSpinValueScale.onSuccess(configData.getSpinReward());
            } else {
                loadSpinValueScale.onSuccess(spinReward);
            }
        } else {
            loadSpinValueScale.onSuccess(spinReward);
        }
    }

    /**
     * Stamps the entry with the current time, then appends it through addDeviceToList.
     */
    public void saveDeviceInfo() {
        UserDeviceModel device = new UserDeviceModel();
        device.setDevice_brand(Build.BRAND);
        device.setDevice_model(Build.MODEL);
        device.setDevice_os(String.valueOf(Build.VERSION.SDK_INT));
        device.setUid(userId);
        device.setDevice_id(Helpers.getDeviceId(context));
        device.setLast_modified(new Date());
        addDeviceToList(device);
    }

    /**
     * Adds the points first and records the credit only after the transaction commits.
     */
    public void addPointsAndRecord(int cr, String soName, int type, OnSuccessListener<DocumentReference> callback, OnFailureListener failureListener) {
        DocumentReference userRef = firestore.collection("users").document(userId);
        firestore.runTransaction(transaction -> addWholePoints(userRef, cr, transaction))
                .addOnSuccessListener(aVoid -> recordCreditAfterAdd(type, soName, cr, callback, failureListener, aVoid))
                .addOnFailureListener(APIManager::logPointsFailure)
                .addOnFailureListener(failureListener);
    }

    private static Void addWholePoints(DocumentReference userRef, int cr, Transaction transaction) throws FirebaseFirestoreException {
        DocumentSnapshot snapshot = transaction.get(userRef);
        // The stored count is read as a long; adding cr and casting gives a double, so 100 plus 25
        // is written as 125.0.
        transaction.update(userRef, "points", (double) (snapshot.getLong("points") + cr));
        return null;
    }

    private void recordCreditAfterAdd(int type, String soName, int cr,
                                       OnSuccessListener<DocumentReference> callback, OnFailureListener failureListener, Void aVoid) {
        recordCreditTransaction(type, soName, cr, callback, failureListener);
    }

    private static void logPointsFailure(Exception e) {
        Log.w("APIManager", "Transaction failure.", e);
    }

    /**
     * Takes a fresh auto id, copies it into the model, then writes at that same id, so the stored
     * order carries its own id. The result data is that id.
     */
    public void createRedeemOrder(RedeemModel redeem, APIResponse callback, OnFailureListener failureListener) {
        DocumentReference orderRef = firestore.collection("orders").document();
        redeem.setId(orderRef.getId());
        firestore.collection("orders").document(orderRef.getId()).set(redeem)
                .addOnSuccessListener(aVoid -> {
                    APIResult result = new APIResult();
                    result.setError(false);
                    result.setData(orderRef.getId());
                    result.setMessage("success");
                    callback.onResponse(result);
                }).addOnFailureListener(failureListener);
    }

    public void fetchPendingOrders(String uid, OnSuccessListener<Boolean> callback) {
        // Orders in status "N" or "V" count as pending; whereIn matches either value.
        ArrayList<String> statuses = new ArrayList<String>(Arrays.asList("N", "V"));
        firestore.collection("orders").whereEqualTo("uid", uid).whereIn("status", statuses).get()
                .addOnCompleteListener(task -> checkQueryHasResults(callback, task))
                .addOnFailureListener(e -> onOrdersQueryFailed(callback, e));
    }

    private static void onOrdersQueryFailed(OnSuccessListener<Boolean> callback, Exception e) {
        callback.onSuccess(false);
        e.printStackTrace();
    }

    /**
     * Any matching order yields true. A failed query falls to false here, as it does in the
     * separate failure listener.
     */
    private static void checkQueryHasResults(OnSuccessListener<Boolean> callback, Task<QuerySnapshot> task) {
        if (task.isSuccessful() && task.getResult().size() > 0) {
            callback.onSuccess(true);
        } else {
            callback.onSuccess(false);
        }
    }

    /**
     * The parameter shadows the userId field, so the flag goes onto the document named by the
     * argument. Nothing is written when no VPN is detected.
     */
    public void flagVpnUser(String userId) {
        if (Helpers.isVpnActive()) {
            firestore.collection("users").document(userId)
                    .update("autoDisabled", true, "suspendReason",
                            "Using VPN", "status", false, "flagged", true, "vpn", true);
        }
    }

    /**
     * A null uid does nothing and calls neither listener.
     */
    public void verifyUserDevice(String uid, OnSuccessListener<UserModel> callback, OnFailureListener failureListener) {
        if (uid != null) {
            firestore.collection("users").document(uid).get()
                    .addOnSuccessListener(snapshot -> checkDeviceChanged(callback, snapshot))
                    .addOnFailureListener(failureListener);
        }
    }

    /**
     * Returns the stored model only when brand plus model differs from the running device. For
     * example, stored brand "A" with model "B" against a current "A" and "C" returns it; a match,
     * a missing brand or a missing user gives null.
     */
    private static void checkDeviceChanged(OnSuccessListener<UserModel> callback, DocumentSnapshot snapshot) {
        if (snapshot.exists()) {
            UserModel userModel = snapshot.toObject(UserModel.class);
            if (userModel.getDevice_brand() != null) {
                String brandModel = userModel.getDevice_brand() + userModel.getDevice_model();
                String activeModel = Build.BRAND + Build.MODEL;
                if (!brandModel.contentEquals(activeModel))
                    callback.onSuccess(userModel);
                else
                    callback.onSuccess(null);
            } else {
                callback.onSuccess(null);
            }
        } else {
            callback.onSuccess(null);
        }
    }

    /**
     * Adds a possibly fractional amount to the stored points inside a transaction. The field must
     * already exist.
     */
    public void addCreditsToUser(double creditAmount, OnSuccessListener<Void> callback, OnFailureListener failureListener) {
        DocumentReference userRef = firestore.collection("users").document(userId);
        firestore.runTransaction(transaction -> addCreditsInTransaction(userRef, creditAmount, transaction))
                .addOnSuccessListener(callback)
                .addOnFailureListener(failureListener);
    }

    private static Void addCreditsInTransaction(DocumentReference userRef, double creditAmount,
                                                 Transaction transaction) throws FirebaseFirestoreException {
        DocumentSnapshot snapshot = transaction.get(userRef);
        transaction.update(userRef, "points", snapshot.getLong("points") + creditAmount);
        return null;
    }


    /**
     * Uses the infinity revenue value. Transaction failures are only logged here, and
     * failureListener is reached only from recordTransaction.
     */
    public void addPointsBonus(String oname, double pm, OnSuccessListener<String> callback, OnFailureListener failureListener) {
        double cr = getAppData().getInfinityRevenue(context);
        DocumentReference userRef = firestore.collection("users").document(userId);
        firestore.runTransaction(transaction -> addPointsInTransaction(userRef, pm, transaction))
                .addOnSuccessListener(s -> handleInfinityResult(oname, pm, cr, callback, failureListener, s))
                .addOnFailureListener(APIManager::logBonusFailure);
    }

    private void handleInfinityResult(String oName, double pm, double cr, OnSuccessListener<String> callback, OnFailureListener failureListener, String s) {
        if (s.contentEquals("success")) {
            recordTransaction(9, oName + " (Infinity)", pm, cr, callback, failureListener);
        } else {
            callback.onSuccess(s);
        }
    }

    /**
     * Reaching the end always yields "success"; a missing "points" field throws during unboxing
     * and fails the transaction instead.
     */
    private static String addPointsInTransaction(DocumentReference userRef, double pm, Transaction transaction) throws FirebaseFirestoreException {
        DocumentSnapshot snapshot = transaction.get(userRef);
        double points = snapshot.getLong("points");
        points = points + pm;
        transaction.update(userRef, "points", points);
        return "success";
    }

    private static void logBonusFailure(Exception e) {
        Log.w("APIManager", "Transaction failure.", e);
    }

    /**
     * Works from the locally cached user data. When the IP is new, the write sets the current ip
     * and replaces the stored ip_list with the local list plus this IP.
     */
    public void addIpToList(String ip) {
        if (getUserData().getIpList() != null) {
            if (!getUserData().getIpList().contains(ip)) {
                ArrayList<String> ipList = getUserData().getIpList();
                ipList.add(ip);
                saveIpList(ipList, ip);
            }
        } else {
            ArrayList<String> ipList = new ArrayList<>();
            ipList.add(ip);
            saveIpList(ipList, ip);
        }
    }

    private void saveIpList(ArrayList<String> ipList, String ip) {
        firestore.collection("users").document(userId).update("ip", ip, "ip_list", ipList);
    }

    /**
     * Duplicates are found through the list's contains, so through UserDeviceModel's equals. The
     * update replaces the whole stored device_list.
     */
    public void addDeviceToList(UserDeviceModel deviceInfo) {
        if (getUserData().getDeviceList() != null) {
            if (!getUserData().getDeviceList().contains(deviceInfo)) {
                ArrayList<UserDeviceModel> deviceList = getUserData().getDeviceList();
                deviceList.add(deviceInfo);
                saveDeviceList(deviceList);
            }
        } else {
            ArrayList<UserDeviceModel> deviceList = new ArrayList<>();
            deviceList.add(deviceInfo);
            saveDeviceList(deviceList);
        }
    }

    private void saveDeviceList(ArrayList<UserDeviceModel> deviceList) {
        firestore.collection("users").document(userId).update("device_list", deviceList);
    }

    /**
     * Shared by the bid and spin flows; returnCB runs only after the deduction commits.
     */
    public void checkAndDeductCredits(TransactionModel transaction, OnSuccessListener<Void> returnCB, OnFailureListener failureListener) {
        DocumentReference userRef = firestore.collection("users").document(userId);
        firestore.runTransaction(firestoreTransaction -> deductCredits(userRef, transaction, firestoreTransaction))
                .addOnSuccessListener(returnCB)
                .addOnFailureListener(failureListener);
    }

    /**
     * Worked case: 100 points and a cost of 100 pass, since equality is allowed, leaving 0; a cost
     * of 101 throws ABORTED and nothing is written.
     */
    private static Void deductCredits(DocumentReference userRef, TransactionModel transaction,
                                       Transaction firestoreTransaction) throws FirebaseFirestoreException {
        DocumentSnapshot snapshot = firestoreTransaction.get(userRef);
        double points = snapshot.getLong("points");
        if (points >= transaction.getCredits()) {
            firestoreTransaction.update(userRef, "points", points - transaction.getCredits());
        } else {
            throw new FirebaseFirestoreException("Population too high",
                    FirebaseFirestoreException.Code.ABORTED);
        }
        return null;
    }

    /**
     * The success listener is bound to the activity, so Play services drops it when the activity
     * stops.
     */
    public void handleDynamicLinkIntent(Activity activity, OnSuccessListener<PendingDynamicLinkData> callback, OnFailureListener failureListener) {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(activity.getIntent())
                .addOnSuccessListener(activity, callback)
                .addOnFailureListener(failureListener);
    }

    /**
     * The deep link carries this user's id as the invitedby parameter. On success the short link
     * is saved to the user document; no failure listener is attached, so a failed build leaves the
     * stored link unchanged.
     */
    public void createInviteLink() {
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://www.app.example/?invitedby=" + userId))
                .setDomainUriPrefix("https://links.app.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle(context.getString(2131951713))
                        .setImageUrl(Uri.parse("https://images.app.example/invite.png"))
                        .setDescription(context.getString(2131951712)).build())
                .buildShortDynamicLink()
                .addOnSuccessListener(dynamicLink -> onInviteLinkCreated(dynamicLink));
    }

    /**
     * Stores the short form of the generated link through saveInviteLink.
     */
    private void onInviteLinkCreated(ShortDynamicLink dynamicLink) {
        saveInviteLink(dynamicLink.getShortLink().toString());
    }

}
