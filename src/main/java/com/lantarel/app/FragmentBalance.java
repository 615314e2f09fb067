/*
 * Shows the signed-in user's coin and cashback balances and lets them request a payout of their
 * whole withdrawable cashback. onViewCreated does the one-time setup: it fills the labels from the
 * APIManager user data and wires the buttons. A payout request goes through onAddFundsClicked,
 * showConfirmSheet, validateAndTransfer and fillContactDetails, then a Firestore transaction that
 * lowers cashback_approved on the user's document. Only after that transaction succeeds does
 * recordTransfer write a "transfers" document, and a successful write reloads the profile and
 * relabels the screen. The bottom sheet and its loading indicator are stored in fields that the
 * later callbacks use, so a sheet must have been shown before any transfer callback runs.
 */
package com.lantarel.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;
import com.dortara.AdsListener;
import com.dortara.AppConstants;
import com.dortara.Helpers;
import com.dortara.NotificationUtils;
import com.dortara.SharedPreference;
import com.model.TransferModel;
import com.repository.APIManager;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

public class FragmentBalance extends Fragment implements AppConstants {

    /**
     * Set in onViewCreated to the host activity and cast to MainActivity wherever navigation, ads
     * or transaction logging are needed.
     */
    Context context;

    private View rootView = null;
    /**
     * Guards the setup in onViewCreated so that it runs once, because rootView is kept and reused
     * when the view is created again.
     */
    private boolean initialized = false;
    /**
     * MainActivity's session token, used as the document id in the "users" collection for the
     * deduction and the refund.
     */
    private String userId;

    private FirebaseFirestore firestore;
    /**
     * progressIndicator sits on the main layout and covers profile reloads; loadingIndicator is
     * looked up again each time a confirmation sheet is built.
     */
    private CircularProgressIndicator progressIndicator, loadingIndicator;
    /**
     * Holds only the most recent sheet, which is the one that dismissSheet and onTransferResult
     * close.
     */
    private BottomSheetDialog bottomSheet;
    private APIManager apiManager;

    private void setupHeader(){
        LinearLayout firstButton = rootView.findViewById(R.id.firstButton);
        LinearLayout secondButton = rootView.findViewById(R.id.secondButton);
        TextView titleView = rootView.findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.token_balance));
        firstButton.setOnClickListener(this::onMenuClicked);
        secondButton.setOnClickListener(this::onFaqClicked);
        ((MainActivity) context).setNavigationVisibility(true);
    }

    private void setupClickListeners(){
        LinearLayout transactions = rootView.findViewById(R.id.transactions_button);
        LinearLayout orders = rootView.findViewById(R.id.order_button);
        LinearLayout transferHistory = rootView.findViewById(R.id.transfer_history);
        LinearLayout addFunds = rootView.findViewById(R.id.add_money_button);
        // Users at level 3 never see the add-funds button; every other level sees it.
        if(apiManager.getUserData().getUserLevel() == 3){
            addFunds.setVisibility(View.GONE);
        }else{
            addFunds.setVisibility(View.VISIBLE);
        }
        LinearLayout openWallet = rootView.findViewById(R.id.wallet_button);

        addFunds.setOnClickListener(this::onAddFundsClicked);
        openWallet.setOnClickListener(this::openWalletTab);
        transactions.setOnClickListener(this::openTransactions);
        orders.setOnClickListener(this::openOrders);
        transferHistory.setOnClickListener(this::openTransferHistory);
    }

    private void dismissSheet(View v){
        bottomSheet.dismiss();
    }

    private void loadAds() {
        ShimmerFrameLayout shimmerFrameLayout = rootView.findViewById(R.id.shimmer_tool_bar);
        FrameLayout adContainer = rootView.findViewById(R.id.ad_tool_bar);
        ((MainActivity)context).interstitialManager.loadBannerAd(shimmerFrameLayout,adContainer);
    }

    public void hideIndicator(CircularProgressIndicator indicator){
        indicator.setVisibility(View.GONE);
    }

    public void showIndicator(CircularProgressIndicator indicator){
        // Only a GONE indicator is made visible, so an INVISIBLE one stays hidden.
        if(indicator.getVisibility() == View.GONE){
            indicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Type 1 is the INR/UPI route and type 2 the PayPal route. Any other type leaves the icon,
     * title and model title unset. The same title string goes to the view and to the model, so it
     * is saved later as the transfer title.
     */
    private void showConfirmSheet(int type, float amount){
        bottomSheet = new BottomSheetDialog(context);
        bottomSheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bottomSheet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bottomSheet.setContentView(R.layout.layout_confirm_payment);

        TextView title = bottomSheet.findViewById(R.id.title);
        TextView info = bottomSheet.findViewById(R.id.info);
        TextView error = bottomSheet.findViewById(R.id.error);
        LinearLayout closeButton = bottomSheet.findViewById(R.id.firstButton);
        CardView confirmButton = bottomSheet.findViewById(R.id.confirm_button);
        ImageView icon = bottomSheet.findViewById(R.id.icon);
        loadingIndicator = bottomSheet.findViewById(R.id.progress_bar);
        // One model per sheet, captured by the confirm listener, so repeated taps refill and
        // resubmit this same object.
        TransferModel model = new TransferModel();

        closeButton.setOnClickListener(this::dismissSheet);
        switch(type){
            case 1:
                Picasso.get().load(R.drawable.upi).into(icon);
                title.setText(String.format(context.getResources().getString(R.string.add_coins_title), String.valueOf(amount)));
                info.setText(context.getResources().getString(R.string.confirm_general_info));
                model.setTitle(String.format(context.getResources().getString(R.string.add_coins_title), String.valueOf(amount)));
                break;
            case 2:
                Picasso.get().load(R.drawable.paypal).into(icon);
                title.setText(String.format(context.getResources().getString(R.string.pay_pal_coins_title), String.valueOf(amount)));
                info.setText(context.getResources().getString(R.string.confirm_general_info_pp));
                model.setTitle(String.format(context.getResources().getString(R.string.pay_pal_coins_title), String.valueOf(amount)));
                break;
        }

        confirmButton.setOnClickListener(v -> {
            validateAndTransfer(model,amount,error,type,v);
        });

        // The sheet is shown only while the fragment is attached to its activity.
        if(isAdded()){
            bottomSheet.show();
        }
    }

    /**
     * Chooses between starting the transfer and showing an inline error. Type 1 with an empty UPI
     * id shows valid_details. Type 2 with an invalid PayPal email, or any type other than 1 or 2,
     * falls to the last branch and shows paypal_sub_title.
     */
    private void validateAndTransfer(TransferModel model, float amount, TextView error,int type,View v){
        model.setCoins(amount);
        if(type == 1 && hasUpiId()){
            error.setVisibility(View.GONE);
            fillContactDetails(1,model);
        }else if(type == 1){
            error.setText(context.getResources().getString(R.string.valid_details));
            error.setVisibility(View.VISIBLE);
        }else if (type == 2 && isPaypalValid()) {
            error.setVisibility(View.GONE);
            fillContactDetails(2,model);
        }else{
            error.setText(context.getResources().getString(R.string.paypal_sub_title));
            error.setVisibility(View.VISIBLE);
        }
    }

    private Boolean isPaypalValid(){
        return Helpers.isValidEmail(apiManager.getUserData().getPaypal());
    }

    /**
     * Any non-empty UPI id passes; its format is not checked here.
     */
    private Boolean hasUpiId(){
        return !apiManager.getUserData().getUpiId().isEmpty();
    }

    private void onMenuClicked(View v){
        MainActivity mainActivity = (MainActivity) context;
        mainActivity.handleBackNavigation();
    }

    /**
     * The FAQ screen opens only from the ad listener's onAdClosed callback.
     */
    private void onFaqClicked(View v){
        ((MainActivity)context).interstitialManager.showInterstitial(new AdsListener() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(context, FAQActivity.class));
            }
        });
    }

    private void showLoading(){
        if(loadingIndicator.getVisibility() == View.GONE){
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void onAddFundsClicked(View v){
        // INR accounts use route 1 with a minimum of 100, and all other currencies use route 2
        // with a minimum of 5. The full withdrawable amount is requested. For example, an INR
        // balance of 99.5 only shows a toast naming ₹100.
        if(apiManager.getUserData().getCurrency().contentEquals("INR")){
            if(apiManager.getUserData().getWithdrawableAmount() >= 100){
                showConfirmSheet(1,apiManager.getUserData().getWithdrawableAmount());
            }else{
                Helpers.showToast(String.format(context.getResources().getString(R.string.min_cash_transfer),"\u20b9100"),context,3);
            }
        }else{
            if(apiManager.getUserData().getWithdrawableAmount() >= 5){
                showConfirmSheet(2,apiManager.getUserData().getWithdrawableAmount());
            }else{
                Helpers.showToast(String.format(context.getResources().getString(R.string.min_cash_transfer),"$5"),context,3);
            }
        }
    }

    private void openWalletTab(View v){
        MainActivity mainActivity = (MainActivity) context;
        mainActivity.handleBackNavigation();
        // Back navigation runs first, then the main pager moves to page 2.
        mainActivity.viewPager.setCurrentItem(2);
    }

    private void openTransactions(View v){
        ((MainActivity)context).showFragment(new FragmentTransactions(),"FragmentTransactions");
    }

    private void openOrders(View v){
        ((MainActivity)context).showFragment(new FragmentOrders(),"FragmentOrders");
    }

    private void openTransferHistory(View v){
        ((MainActivity)context).showFragment(new FragmentTransferHistory(),"FragmentTransferHistory");
    }

    /**
     * Route 1 sends the account email and puts the UPI id in the mobile field. Route 2 uses the
     * PayPal address as the email and leaves mobile empty. Both then start the same deduction.
     */
    private void fillContactDetails(int type,TransferModel model){
        String email = apiManager.getUserData().getEmail();
        switch(type){
            case 1:
                String upiId = apiManager.getUserData().getUpiId();
                model.setEmail(email);
                model.setMobile(upiId);
                runDeductionTransaction(model);
                break;
            case 2:
                model.setEmail(apiManager.getUserData().getPaypal());
                model.setMobile("");
                runDeductionTransaction(model);
                break;
        }
    }

    /**
     * The balance is deducted first, so a transfer record is only written for cashback that was
     * actually taken off.
     */
    private void runDeductionTransaction(TransferModel model){
        showLoading();
        DocumentReference userRef = firestore.collection("users").document(userId);
        firestore.runTransaction(transaction -> deductCashback(userRef, model, transaction))
                .addOnSuccessListener(v -> recordTransfer(model, v))
                .addOnFailureListener(this::onTransactionFailure);
    }

    /**
     * Logs the transaction under code 7 with the coins cast to int, so 12.75 is logged as 12.
     * document() creates a fresh id, which is copied into the model and reused for the write. New
     * transfers start with status "N" and country "XX" when no country_code is stored.
     */
    private void recordTransfer(TransferModel model, Void result){
        ((MainActivity)context).saveTransaction(7,model.getTitle(),(int)model.getCoins());
        DocumentReference transferRef = firestore.collection("transfers").document();
        model.setId(transferRef.getId());
        model.setCountry(SharedPreference.getString(context, "country_code","XX"));
        model.setStatus("N");
        model.setRemarks(context.getResources().getString(R.string.auto_debit_remark));
        model.setName(apiManager.getUserData().getFirstName());
        model.setUser_id(apiManager.getUserData().getUid());
        firestore.collection("transfers").document(transferRef.getId()).set(model)
                .addOnSuccessListener(this::onTransferSuccess)
                .addOnFailureListener(e -> onWriteFailure(model, e));
    }

    /**
     * The profile reload after the notification lets the labels show the lowered balance.
     */
    private void onTransferSuccess(Void none){
        onTransferResult(1);
        showNotification(context.getResources().getString(R.string.auto_debet_title),
                context.getResources().getString(R.string.auto_debet_body));
        waitForRefresh();
    }

    private void onWriteFailure(TransferModel model, Exception e){
        // The transfer was not recorded, so the deducted cashback is given back.
        DocumentReference userRef = firestore.collection("users").document(userId);
        firestore.runTransaction(transaction -> refundCashback(userRef, model, transaction));
        onTransferResult(0);
        Log.w("User Balance", "Error writing document", e);
    }

    /**
     * Status 0 shows the error toast and any other value the success toast. Both cases hide the
     * sheet's spinner and dismiss the sheet.
     */
    private void onTransferResult(int status){
        if(status == 0){
            Toasty.error(context, "Request Failed", Toast.LENGTH_SHORT).show();
        }else{
            Toasty.success(context, "Request Success", Toast.LENGTH_SHORT).show();
        }
        loadingIndicator.setVisibility(View.GONE);
        bottomSheet.dismiss();
    }

    private void onTransactionFailure(Exception e){
        onTransferResult(0);
        Log.w("User Balance", "Transaction failure.", e);
    }

    /**
     * Runs inside a Firestore transaction, which may execute it more than once, so it only reads
     * and writes through the transaction. If approved cashback is below the request, it aborts
     * with ABORTED and the failure listener reports an error. Otherwise it stores the difference,
     * for example 150 − 120 = 30.
     */
    private static Void deductCashback(DocumentReference userRef, TransferModel model, Transaction transaction) throws FirebaseFirestoreException{
        DocumentSnapshot snapshot = transaction.get(userRef);
        if (!(snapshot.getDouble("cashback_approved") >= model.getCoins())) {
            throw new FirebaseFirestoreException("Population too high",
                    FirebaseFirestoreException.Code.ABORTED);
        }
        transaction.update(userRef, "cashback_approved",
                snapshot.getDouble("cashback_approved") - model.getCoins());
        return null;
    }

    /**
     * Reverses the deduction by adding the coins back, so 30 + 120 restores 150.
     */
    private static Void refundCashback(DocumentReference userRef, TransferModel model, Transaction transaction) throws FirebaseFirestoreException{
        DocumentSnapshot snapshot = transaction.get(userRef);
        transaction.update(userRef, "cashback_approved",
                snapshot.getDouble("cashback_approved") + model.getCoins());
        return null;
    }

    private void showNotification(String title, String body){
        NotificationUtils notificationUtils = new NotificationUtils(context);
        notificationUtils.showNotification(title, body, null);
    }

    /**
     * Shows the main spinner while APIManager reloads the profile; onTaskComplete hides it again.
     */
    private void waitForRefresh(){
        showIndicator(progressIndicator);
        apiManager.loadUserProfile(this::onTaskComplete);
    }

    /**
     * Runs whether or not the task succeeded, relabelling from whatever user data APIManager now
     * holds.
     */
    private void onTaskComplete(Task<Void> task) {
        updateBalanceLabels();
        hideIndicator(progressIndicator);
    }

    /**
     * The view with id cashback_approved shows the pending amount, cashback_pending shows the
     * processing amount, and cashback_total shows the withdrawable amount. Each value passes
     * through String.valueOf, so a withdrawable amount of 120.5 fills the currency template as
     * "120.5".
     */
    private void updateBalanceLabels(){
        TextView tokenCount = rootView.findViewById(R.id.token_count);
        TextView pendingAmount = rootView.findViewById(R.id.cashback_approved);
        TextView processingAmount = rootView.findViewById(R.id.cashback_pending);
        TextView totalAmount = rootView.findViewById(R.id.cashback_total);

        tokenCount.setText(String.format("%s Coins", String.valueOf(apiManager.getUserData().getBalance())));

        String  amountText = apiManager.getUserData().getCurrency().contentEquals("INR")
                    ? context.getResources().getString(R.string.cashback_inr_text) :
                    context.getResources().getString(R.string.cashback_usd_text);

        pendingAmount.setText(String.format(amountText, String.valueOf(apiManager.getUserData().getPendingAmount())));
        processingAmount.setText(String.format(amountText, String.valueOf(apiManager.getUserData().getProcessingAmount())));
        totalAmount.setText(String.format(amountText, String.valueOf(apiManager.getUserData().getWithdrawableAmount())));
    }

    /**
     * The layout is inflated only once; later calls return the same rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_user_balance, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: context, firestore, userId and apiManager must exist before
        // setupHeader and updateBalanceLabels use them, and progressIndicator must exist before
        // any refresh shows it.
        if(!initialized){
            initialized = true;
            rootView = getView();
            context = getActivity();
            firestore = FirebaseFirestore.getInstance();
            userId = ((MainActivity)context).sessionToken;
            apiManager = new APIManager(context);
            setupHeader();
            progressIndicator = rootView.findViewById(R.id.progress_indicator);
            updateBalanceLabels();
            setupClickListeners();
            loadAds();
        }
    }
}
