/*
 * Shows one freebie auction, received as a serialized BidModel, and lets the user spend coins to
 * bid on it. onViewCreated looks up the views once and calls showFreebie, which fills the screen
 * and then fetches the live bid count. Tapping the bid card checks the balance, disables the card
 * and opens a bottom sheet. Confirming in the sheet shows a rewarded ad, and once it closes
 * placeBid submits a transaction, after which the profile is reloaded and the count refreshed.
 * resetBidState is the shared exit that hides the sheet spinner, re-enables the card and dismisses
 * the sheet; the host must be a FreebiesActivity, since its adManager and navigation are cast and
 * called throughout.
 */
package com.lantarel.app;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.firestore.DocumentSnapshot;
import com.dortara.AdsListener;
import com.dortara.AppConstants;
import com.dortara.Helpers;
import com.dortara.SharedPreference;
import com.model.BidModel;
import com.model.BidderModel;
import com.model.TransactionModel;
import com.repository.APIManager;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Keeps its inflated view in rootView across reattachment, so the view fields looked up once in
 * onViewCreated stay valid for later callbacks.
 */
public class FragmentFreebieDetails extends Fragment implements AppConstants {

    private APIManager apiManager;
    Context context;
    /**
     * Set on the first onViewCreated so lookups, showFreebie and the leaderboard listener run once
     * per instance.
     */
    private boolean initialized = false;
    private View rootView = null;
    private NestedScrollView scrollView;
    private CircularProgressIndicator loadingIndicator;
    CircularProgressIndicator sheetProgress;
    private TextView endTimeView;
    private TextView countdownView;
    private CardView bidCard;
    /**
     * Only created when the auction has not ended, so it stays null otherwise and onDestroy checks
     * for that.
     */
    private CountDownTimer countDownTimer;
    private TextView statusView;
    private TextView descriptionView;
    private TextView costView;
    private ImageView imageView;
    private CardView linkCard;
    private CardView confirmCard;
    /**
     * Set from the arguments; confirmBid and openLeaderBoard read this field rather than a
     * parameter.
     */
    BidModel bid;
    private LinearLayout cancelLayout;
    /**
     * Replaced by a new sheet on every showBidDialog, so dismissBidDialog and resetBidState act on
     * the most recent one.
     */
    private Dialog bidDialog;

    /**
     * Formats epoch millis with the device's default time zone into a month-day part and a 24-hour
     * time part, then inserts them in that order into a two-placeholder string resource; for
     * example 14:05 on March 7 gives "Mar 07" and "14:05".
     */
    private String formatEndDate(Long endDate) {
        DateFormat dateFormat = new SimpleDateFormat("MMM dd",Locale.ENGLISH);
        DateFormat timeFormat = new SimpleDateFormat("HH:mm",Locale.ENGLISH);
        String date =  dateFormat.format(new Date(endDate));
        String time = timeFormat.format(new Date(endDate));
        return String.format(context.getResources().getString(2131951855),date,time);
    }

    /**
     * Builds a fresh bottom sheet for the auction; because it is not cancelable, back and outside
     * taps do nothing, and only the cancel row or resetBidState close it.
     */
    private void showBidDialog(BidModel auction){

        bidDialog = new BottomSheetDialog(context);
        bidDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bidDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bidDialog.setContentView(2131558488);
        bidDialog.setCancelable(false);

        ImageView icon = bidDialog.findViewById(R.id.icon);
        Picasso.get()
                .load(auction.getImage())
                .into(icon);

        TextView title = bidDialog.findViewById(R.id.title);
        TextView coin = bidDialog.findViewById(R.id.coins);
        TextView watchTv = bidDialog.findViewById(R.id.watch_tv);
        // Assigned only here, so showSheetProgress and resetBidState depend on a sheet having been
        // built first.
        sheetProgress = bidDialog.findViewById(2131362257);
        cancelLayout = bidDialog.findViewById(R.id.ln_cancel);
        confirmCard = bidDialog.findViewById(R.id.card_confirm);

        title.setText(auction.getTitle());
        coin.setText(String.valueOf(auction.getBid_cost()));

//        Ads
        FrameLayout bannerFrame = bidDialog.findViewById(R.id.banner_frame);
        ShimmerFrameLayout shimmerFrameLayout = bidDialog.findViewById(R.id.shimmer);
        ((FreebiesActivity)context).adManager.loadBannerAd(2, bannerFrame,shimmerFrameLayout);

        // watchTv is passed along so the hint can be hidden once the rewarded ad has closed.
        confirmCard.setOnClickListener(view -> confirmBid(watchTv,view));

        cancelLayout.setOnClickListener(view -> dismissBidDialog(view));
        // The sheet is shown only while the fragment is still attached.
        if(isAdded()){
            bidDialog.show();
        }
    }

    /**
     * Looks the status view up on each call; both callbacks write the count into it and hide the
     * page loader that showFreebie turned on.
     */
    private void refreshBidCount(BidModel bid) {
        TextView statusTv = rootView.findViewById(2131362558);
        apiManager.fetchBidder(bid.getId(), documentSnapshot -> onBidCountLoaded(statusTv, documentSnapshot), e -> onBidCountFailed(statusTv, e));
    }

    /**
     * In the page layout the ln_cancel row opens the store, unlike the sheet row with the same id,
     * which closes the sheet.
     */
    private void bindActions(BidModel bid) {
        TextView titleTv = rootView.findViewById(R.id.title);
        titleTv.setText(bid.getTitle());
        rootView.findViewById(R.id.ln_cancel).setOnClickListener(view -> openStore(view));
        rootView.findViewById(R.id.ln_help).setOnClickListener(view -> openFaq(view));
    }

    /**
     * Disables both sheet buttons before anything else so repeated taps cannot stack ads or bids,
     * then checks the balance again because it may have changed since the sheet opened. The bid is
     * placed only from onAdClosed; with too little balance, resetBidState dismisses the sheet and
     * re-enables the card before the toast.
     */
    private void confirmBid(TextView watchTv, View view) {
        cancelLayout.setEnabled(false);
        confirmCard.setEnabled(false);
        if (apiManager.getUserData().getBalance() >= bid.getBid_cost()) {
            ((FreebiesActivity) context).adManager.showRewardedAd(new AdsListener() {
                @Override
                public void onAdClosed() {
                    watchTv.setVisibility(View.GONE);
                    showSheetProgress();
                    placeBid(bid);
                }
            });
        } else {
            resetBidState();
            Helpers.showToast(context.getResources().getString(2131952082), context,3);
        }
    }

    /**
     * Re-enables the bid card that onBidClicked disabled, then closes the sheet without placing a
     * bid.
     */
    private void dismissBidDialog(View view) {
        bidCard.setEnabled(true);
        bidDialog.dismiss();
    }

    private void onBidCountLoaded(TextView statusTv, DocumentSnapshot documentSnapshot) {
        // A missing bidder document means nobody has bid yet, so the count shows "0".
        if (documentSnapshot.exists()) {
            BidderModel bidder = documentSnapshot.toObject(BidderModel.class);
            statusTv.setText(String.valueOf(bidder.getBids()));
        } else {
            statusTv.setText("0");
        }
        hideLoader();
    }

    /**
     * A failed lookup also shows "0" and hides the loader, so the page never stays in its loading
     * state.
     */
    private void onBidCountFailed(TextView statusTv, Exception e) {
        statusTv.setText("0");
        hideLoader();
    }

    private void openStore(View view) {
        ((FreebiesActivity) context).openStore();
    }

    /**
     * The FAQ screen opens only from the ad's close callback.
     */
    private void openFaq(View view) {
        ((FreebiesActivity) context).adManager.showInterstitial(new AdsListener() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(context, FAQActivity.class));
            }
        });
    }

    /**
     * The bid card is disabled while the sheet is open. resetBidState turns it back on after the
     * bid finishes, and the sheet's cancel row when it closes the sheet.
     */
    private void onBidClicked(BidModel bid, View v) {
        // First balance check, made before the sheet exists; with too little balance only a toast
        // appears and the card stays enabled.
        if (apiManager.getUserData().getBalance() >= bid.getBid_cost()) {
            bidCard.setEnabled(false);
            showBidDialog(bid);
        } else {
            Helpers.showToast(context.getResources().getString(2131952082), context,3);
        }
    }

    private void openLink(BidModel bid, View v) {
        openInChrome(bid.getLink());
    }

    /**
     * Passes the current bid under the key "auctionData" to FragmentLeaderBoard and opens it
     * through the activity, or shows a toast when bid is null.
     */
    private void openLeaderBoard(View v){
        Bundle bundle = new Bundle();
        bundle.putSerializable("auctionData", bid);
        FragmentLeaderBoard fragmentLeaderBoard = new FragmentLeaderBoard();
        fragmentLeaderBoard.setArguments(bundle);
        if (bid!=null){
            ((FreebiesActivity) context).openFragment(fragmentLeaderBoard,"FragmentLeaderBoard");
        }else {
            Helpers.showToast("Failed to fetch Auction Data", context,3);
        }
    }

    /**
     * Starts the profile reload and resets the sheet straight away, without waiting for the reload
     * to finish.
     */
    private void onBidSuccess(BidModel bid, Void aVoid) {
        verifyBalance(bid);
        resetBidState();
    }

    private void onBidFailure(Exception e) {
        resetBidState();
    }

    /**
     * The success toast and the refreshed count appear only when the profile reload succeeded; on
     * failure nothing more is shown.
     */
    private void onBidChecked(BidModel bid, Task task) {
        if (task.isSuccessful()) {
            Helpers.showToast(String.format(context.getResources().getString(2131952361), bid.getBid_cost()), context,4);
            refreshBidCount(bid);
        }
    }

    private void showFreebie(BidModel bid) {
        // The loader shown here is hidden by the bid-count callbacks started at the end of this
        // method.
        showLoader();
        bindActions(bid);

        // The end date is compared with the current time only once, so when the countdown
        // finishes, onFinish changes the text but the card and status are not switched to the
        // ended layout.
        if (bid.getEnd_date().after(new Date())) {  // bid not ended
            endTimeView.setText(formatEndDate(bid.getEnd_date().getTime()));
            bidCard.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.VISIBLE);
            // Shows bids placed against the bid size through a format resource, for example 20 of
            // 50.
            statusView.setText(String.format(context.getResources().getString(2131951758), bid.getBids(), bid.getBid_size()));
            startCountdown(countdownView, bid.getEnd_date().getTime());
        } else {  // bid ended
            countdownView.setVisibility(View.GONE);
            endTimeView.setText(formatEndDate(bid.getEnd_date().getTime()));
            bidCard.setVisibility(View.GONE);
            if (bid.getWinner() != null) {
                // The winner name is HTML-escaped before fromHtml, so any markup in the name shows
                // as plain text.
                statusView.setText(Html.fromHtml("Won by: <b>"+TextUtils.htmlEncode(bid.getWinner())+"<b> "));
                statusView.setVisibility(View.VISIBLE);
            } else {
                statusView.setText(context.getResources().getString(2131952256));
                statusView.setVisibility(View.VISIBLE);
            }
        }

        // The description is parsed as HTML, so its tags style the text.
        descriptionView.setText(Html.fromHtml(bid.getDescription()));
        costView.setText(String.format("Bid for %s Coins",String.valueOf(bid.getBid_cost())));
        Picasso.get()
                .load(bid.getImage())
                .placeholder(2131230995)
                .into(imageView);

        // Both listeners capture this bid, not the field, so they use the auction passed in.
        bidCard.setOnClickListener(view -> onBidClicked(bid, view));
        linkCard.setOnClickListener(view -> openLink(bid, view));

        scrollView.setVisibility(View.VISIBLE);

        refreshBidCount(bid);

        showAdPlaceholders();
    }

    /**
     * Loads the page banner into its frame and passes the native ad area to hideBanner.
     */
    private void showAdPlaceholders() {
        //        banner ad
        ShimmerFrameLayout shimmerFrameLayout = rootView.findViewById(2131362575);
        FrameLayout bannerFrame = rootView.findViewById(2131362569);
        ((FreebiesActivity)context).adManager.loadBannerAd(1, bannerFrame,shimmerFrameLayout);

//        native ad
        ShimmerFrameLayout shimmerAd = rootView.findViewById(R.id.shimmer_ad);
        FrameLayout frameAd = rootView.findViewById(R.id.native_frame);
        ((FreebiesActivity)context).adManager.hideBanner(shimmerAd,frameAd);
    }

    /**
     * Tries a VIEW intent bound to the package set by setPackage first. If no activity matches, it
     * retries without a package so the system picks any handler, and if that also fails it shows a
     * toast. NEW_TASK is added to both intents.
     */
    private void openInChrome(String url) {
        try {
            // Direct attempt to open Chrome
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.chrome");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Chrome not installed, fallback to default app
            try {
                Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(fallbackIntent);
            } catch (ActivityNotFoundException ex) {
                // No browser available
                Helpers.showToast(context.getResources().getString(2131952213), context,3);
            }
        }
    }

    /**
     * Records the bid as a transaction: the auction id, a "Bid - " label with the title, the bid
     * cost as credits and the stored user IP, which may be null. APIManager gets both the
     * transaction and the bid, and its callbacks go to onBidSuccess or onBidFailure.
     */
    final void placeBid(BidModel bid) {
        TransactionModel inappropriateBid = new TransactionModel();
        inappropriateBid.setType(6);
        inappropriateBid.setOid(bid.getId());
        inappropriateBid.setSdk_name("Bid - " + bid.getTitle());
        inappropriateBid.setCredits(bid.getBid_cost());
        inappropriateBid.setIp(SharedPreference.getString(context,"user_ip",null));
        inappropriateBid.setStatus(1);
        apiManager.placeBid(inappropriateBid, bid, aVoid -> onBidSuccess(bid, aVoid), e -> onBidFailure(e));
    }

    final void showSheetProgress() {
        if (sheetProgress.getVisibility() == View.GONE) {
            sheetProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs for the remaining time and ticks once a second, splitting the remaining millis into
     * whole days and the hours, minutes and seconds left over. For example, 90,061,000 ms gives 1
     * day, 25−24=1 hour, 1501−1500=1 minute and 90061−90060=1 second.
     */
    private void startCountdown(TextView countTv, long endDate) {
        countDownTimer = new CountDownTimer(getRemainingTime(endDate), 1000) {

            public void onTick(long millisUntilFinished) {
                countTv.setText(String.format(context.getResources().getString(2131952335),
                        TimeUnit.MILLISECONDS.toDays(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished) -
                                TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                ));
            }

            public void onFinish() {
                countTv.setText(context.getResources().getString(2131951800));
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops ticks from writing into the view after the fragment is destroyed.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Returns the end time minus now in millis; it is negative for past dates, but showFreebie
     * starts a countdown only for future end dates.
     */
    private long getRemainingTime(long endDate) {
        long todayMillis = Calendar.getInstance().getTimeInMillis();
        return endDate - todayMillis;
    }

    private void verifyBalance(BidModel bid) {
        apiManager.loadUserProfile(task -> onBidChecked(bid, task));
    }


    /**
     * Shared exit after bid success, bid failure or low balance; the sheet is dismissed only while
     * the fragment is attached.
     */
    private void resetBidState() {
        sheetProgress.setVisibility(View.GONE);
        bidCard.setEnabled(true);
        if(isAdded()){
            bidDialog.dismiss();
        }
    }

    public void hideLoader() {
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Makes the loader visible only when it is GONE, so a loader that is already showing is left
     * as it is.
     */
    public void showLoader() {
        if (loadingIndicator.getVisibility() == View.GONE) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates only once, so returning to this fragment reuses the same view and the state
        // already bound to it.
        if (rootView == null) {
            rootView = inflater.inflate(2131558512, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup runs only once per instance. The initialized flag stops
        // a second showFreebie when the cached view is attached again.
        if (!initialized) {
            initialized = true;
            rootView = getView();
            context = getActivity();
            apiManager = new APIManager(context);
            // Without arguments no view fields are looked up and nothing is shown.
            if (getArguments() != null) {

                // The key "auctiondata" matches the one FragmentFreebiesLive writes when opening
                // this fragment.
                bid = (BidModel) getArguments().getSerializable("auctiondata");
                scrollView = rootView.findViewById(R.id.scrollView);
                loadingIndicator = rootView.findViewById(R.id.progressBar);
                endTimeView = rootView.findViewById(R.id.end_date_tv);
                countdownView = rootView.findViewById(R.id.countdown_tv);
                bidCard = rootView.findViewById(R.id.card_bid);
                statusView = rootView.findViewById(R.id.status_tv);
                descriptionView = rootView.findViewById(R.id.description_tv);
                costView = rootView.findViewById(2131362909);
                imageView = rootView.findViewById(R.id.banner);
                linkCard = rootView.findViewById(R.id.card_link);
                CardView leaderBoardCard = rootView.findViewById(R.id.card_leaderboard);
                showFreebie(bid);
                leaderBoardCard.setOnClickListener(view1 -> openLeaderBoard(view1));
            }
        }
    }
}
