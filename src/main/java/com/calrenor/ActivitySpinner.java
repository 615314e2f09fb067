/*
 * Shows a prize wheel on which the user spends coins to spin for a coin reward, limited to a
 * number of spins per UTC day and framed by interstitial ads. onCreate builds the views, and after
 * a 2-second delay it asks APIManager for the prize values. onSpinItemsLoaded then fills and shows
 * the wheel, or hides it when no values come back. A tap on the card checks the balance and
 * canSpin, then shows an interstitial; when the ad closes, the wheel turns to a random segment.
 * The selection callback records the spin, reloads the profile, and refreshes the coin text and
 * spin count. canSpin and spinsAvailableText are shared state, written by refreshSpinState and
 * hideSpinsSection.
 */
package com.calrenor;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.lantarel.app.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.Task;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dortara.AdsListener;
import com.dortara.Helpers;
import com.dortara.InterstitialManager;
import com.dortara.SharedPreference;
import com.model.TransactionModel;
import com.model.VideoSessionModel;
import com.repository.APIManager;
import com.calrenor.model.SpinnerItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

public class ActivitySpinner extends AppCompatActivity implements View.OnClickListener {

    private CircularProgressIndicator progressIndicator;
    private LuckyWheelView wheelView;
    private TextView spinsAvailableText;

    public InterstitialManager interstitialManager;
    public APIManager apiManager;
    private LottieAnimationView spinAnimation;
    private CardView spinCard;
    private MediaPlayer mediaPlayer;
    private Context activityContext;
    /**
     * Raw list of SpinnerItem objects that setupWheel appends to. The same list is handed to the
     * wheel, so a segment index from the wheel, randomIndex or onWheelItemSelected addresses the
     * same entry here.
     */
    List items = new ArrayList<>();

    /**
     * Segments alternate by position: even indices get colorEven and odd indices get colorOdd, so
     * five prizes are coloured even, odd, even, odd, even.
     */
    int colorEven = 0xFF4587F4;
    int colorOdd = 0xFFC2B9F2;
    /**
     * Read by onClick to allow a spin. refreshSpinState sets it true when spins remain for the
     * current UTC day, and hideSpinsSection forces it back to false.
     */
    private boolean canSpin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spinner);

        activityContext = this;

        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so spin availability is recomputed from the cached
        // user data each time rather than only once.
        if (Helpers.isBlocked(activityContext)) {
            hideSpinsSection();
        } else {
            refreshSpinState();
        }

    }

    /**
     * Must run before anything that touches spinCard, progressIndicator or apiManager, because
     * they are assigned here. apiManager is created before setTitle because setTitle calls
     * updateCoinsText, which reads the user's balance through it.
     */
    protected void initViews() {
        interstitialManager = new InterstitialManager(this, activityContext);
        apiManager = new APIManager(activityContext);

        setTitle("Spin 2 Win");
        spinCard = findViewById(R.id.spinCard);
        spinAnimation = findViewById(R.id.spin_animation);
        progressIndicator = findViewById(R.id.progress_indicator);

        spinCard.setOnClickListener(this);

        startLoading();
    }

    /**
     * Writes the text into the layout's own title view rather than the window title, wires the
     * exit button to the ad-then-finish path, and refreshes the coin count.
     */
    public void setTitle(String title) {

        LinearLayout exitBtn = findViewById(R.id.exit_btn);
        TextView titleView = findViewById(R.id.title);
        exitBtn.setOnClickListener(v -> onExitClicked(v));
        titleView.setText(title);
        updateCoinsText();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; finish happens only in the interstitial's
        // onAdClosed callback.
        showInterstitialAndFinish();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.spinCard) {

            // A spin costs coins and is limited to a number of spins per day
            if (apiManager.getUserData().getBalance() >= apiManager.getConfig().getSpinCoins()) {
                // The card is disabled and greyed before the ad appears, so a second tap cannot
                // start another spin while one is running; playSpinEffects re-enables it once a
                // prize is picked.
                if (canSpin) {
                    spinCard.setEnabled(false);
                    spinCard.setCardBackgroundColor(activityContext.getResources().getColor(R.color.deactive));

                    showSpinAd();

                } else {
                    Helpers.showToast("Try Again Tomorrow", this, 4);
                }

            } else {
                Helpers.showToast("Insufficient Coins", this, 3);
            }

        }

    }

    private void onExitClicked(View v) {
        showInterstitialAndFinish();
    }

    private void hideProgress() {
        progressIndicator.setVisibility(View.GONE);
    }

    /**
     * Callback from fetchSpinReward. The progress indicator is hidden on both paths, and the
     * native ad is only requested when there are prizes to show.
     */
    private void onSpinItemsLoaded(ArrayList<Integer> arrayList) {

        if (arrayList.isEmpty()) {

            hideSpinsSection();
            setWheelVisible(false);
        } else {
            setupWheel(arrayList);
            setWheelVisible(true);
            // The order matters: setWheelVisible has just made the card and the spins text
            // visible. Hiding them afterwards lets a blocked user see the wheel but not spin it.
            if (Helpers.isBlocked(activityContext)) hideSpinsSection();

            showNativeAd();

        }

        hideProgress();

    }

    private void showNativeAd() {
        ShimmerFrameLayout shimmerFrameLayout = findViewById(R.id.shimmer_view_container);
        FrameLayout frameLayout = findViewById(R.id.native_ad_container);

        interstitialManager.loadNativeAd(shimmerFrameLayout, frameLayout);
    }

    /**
     * Shuffles the prize values so segment order varies per load, then makes one segment per
     * value. For example, [10, 50, 20] shuffled to [50, 10, 20] gives "50 Coins", "10 Coins" and
     * "20 Coins", coloured even, odd, even. Touch is turned off, so the wheel only moves through
     * rotateTo after the ad.
     */
    private void setupWheel(ArrayList<Integer> arrayList) {
        wheelView = findViewById(R.id.luckyWheel);

        if (!arrayList.isEmpty()) {

            Collections.shuffle(arrayList);

            for (int itemCount = 0; itemCount < arrayList.size(); itemCount++) {
                String item = String.valueOf(arrayList.get(itemCount));
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.label = String.format("%s Coins", item);
                spinnerItem.type = 1;
                // The value goes to a String and back with parseInt, so it ends up equal to the
                // original Integer.
                spinnerItem.value = Integer.parseInt(item);

                if (itemCount % 2 == 0) {
                    spinnerItem.color = colorEven;
                } else {
                    spinnerItem.color = colorOdd;
                }

                items.add(spinnerItem);
            }

        }

        wheelView.setData(items);
        wheelView.setRound(6);
        // The listener receives the index of the segment the wheel stopped on, which is the same
        // index into items.
        wheelView.setLuckyRoundItemSelectedListener(this::onWheelItemSelected);
        wheelView.setTouchEnabled(false);

        refreshSpinState();

    }

    /**
     * A prize of zero or less plays no effects and records no transaction.
     */
    private void onWheelItemSelected(int index) {
        SpinnerItem spinnerItem = (SpinnerItem) items.get(index);
        int prize = spinnerItem.value;

        if (prize > 0) {

            playSpinEffects();
            int spinCost = apiManager.getConfig().getSpinCoins();

            // The spin cost goes on the transaction record as its credits, and the prize travels
            // to deductAndApplySpin as a separate argument.
            saveSpinTransaction(spinCost, prize);
        }
    }

    private void setWheelVisible(boolean isVisible) {
        if (isVisible) {
            wheelView.setVisibility(View.VISIBLE);
            spinCard.setVisibility(View.VISIBLE);
            spinsAvailableText.setVisibility(View.VISIBLE);
        } else {
            wheelView.setVisibility(View.GONE);
            spinCard.setVisibility(View.GONE);
            spinsAvailableText.setVisibility(View.GONE);
        }
    }

    private void startLoading() {
        showProgress();
        // The no-argument Handler binds to the looper of the calling thread, which is the main
        // thread here because this runs from onCreate.
        new Handler().postDelayed(this::requestSpinItems, 2000);

    }

    private void hideSpinsSection() {
        // Looks up the view itself because it can run from onResume before refreshSpinState has
        // ever assigned spinsAvailableText.
        spinsAvailableText = findViewById(R.id.spinsAvailable);
        canSpin = false;
        spinsAvailableText.setVisibility(View.GONE);
        spinCard.setVisibility(View.GONE);

    }

    /**
     * Creates a new MediaPlayer for each prize won, then restores the card to enabled with the
     * success colour.
     */
    private void playSpinEffects() {
        mediaPlayer = MediaPlayer.create(this, R.raw.spin);
        mediaPlayer.start();

        spinAnimation.playAnimation();
        spinCard.setEnabled(true);
        spinCard.setCardBackgroundColor(activityContext.getResources().getColor(R.color.wallet_success));
    }

    private void requestSpinItems() {
        apiManager.fetchSpinReward(this::onSpinItemsLoaded);
    }

    private void showProgress() {
        if (progressIndicator.getVisibility() == View.GONE) {
            progressIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The wheel only starts turning when the interstitial is closed. The landing segment, and so
     * the prize, is picked on the device by randomIndex.
     */
    private void showSpinAd() {

        interstitialManager.showInterstitial(new AdsListener() {
            @Override
            public void onAdClosed() {
                int index = randomIndex();
                wheelView.rotateTo(index);

            }
        });

    }

    private int randomIndex() {
        Random random = new Random();
        // nextInt(n) returns a value from 0 to n-1 with equal chance, so each segment has
        // probability 1/items.size().
        return random.nextInt(items.size());

    }

    private void saveSpinTransaction(int spinCost, int prize) {

        TransactionModel transactionModel = new TransactionModel();
        transactionModel.setType(6);
        transactionModel.setOid("Spin2Win");
        transactionModel.setSdk_name("Spin2Win");
        transactionModel.setCredits(spinCost);
        // Stores null in the record if no IP was ever saved under that key.
        transactionModel.setIp(SharedPreference.getString(activityContext, "user_ip", null));
        transactionModel.setStatus(1);

        apiManager.deductAndApplySpin(prize, transactionModel, this::onSpinTransactionDone, Throwable::printStackTrace);
    }

    /**
     * The returned string is ignored; success only triggers a profile reload so the balance and
     * spin count reflect the spin.
     */
    private void onSpinTransactionDone(String s) {
        fetchCoinBalance();

    }

    private void fetchCoinBalance() {
        apiManager.loadUserProfile(this::onCoinsUpdated);
    }

    private void onCoinsUpdated(Task task) {
        // Only a successful reload updates the screen; on failure the coin text and spin count
        // keep their previous values.
        if (task.isSuccessful()) {
            updateCoinsText();
            refreshSpinState();
        }

    }

    public void showInterstitialAndFinish() {
        interstitialManager.showInterstitial(new AdsListener() {
            @Override
            public void onAdClosed() {
                finish();
            }

        });
    }

    public void updateCoinsText() {
        TextView coinsText = findViewById(R.id.coins);
        coinsText.setText(String.valueOf(apiManager.getUserData().getBalance()));
    }

    /**
     * Example with a spin limit of 5: if 3 sessions were used today (UTC), spinCount is 2, canSpin
     * is true and the text reads "2 Spins Available". With 5 used today, canSpin is false, the
     * text reads "0 Spins Available", and the card is disabled and greyed. If the last session
     * fell on another UTC day, the used count is treated as reset and the full 5 is shown.
     */
    private void refreshSpinState() {
        TextView spinsText = findViewById(R.id.spin_text);
        spinsAvailableText = findViewById(R.id.spinsAvailable);

        VideoSessionModel videoSessionModel = apiManager.getUserData().getSpinSession();

        int spinWinCoins = apiManager.getConfig().getSpinCoins();
        // A missing session counts as 0 used with time 0, the epoch, which is never the same UTC
        // day as now, so the full limit applies.
        int videoSession = videoSessionModel != null ? videoSessionModel.getSession() : 0;
        long videoSessionTime = videoSessionModel != null ? videoSessionModel.getTime() : 0;
        long currentTime = new Date().getTime();
        int videoSessionCount = apiManager.getConfig().getSpinLimit();

        int spinCount = videoSessionCount - videoSession;

        spinsText.setText(String.format("Spin for %s Coins", spinWinCoins));
        // Used spins only count when the last session was on the current UTC day
        if (isSameDay(videoSessionTime, currentTime)) {

            if (videoSession < videoSessionCount) {
                canSpin = true;
                spinsAvailableText.setText(String.format("%s Spins Available", spinCount));
            } else {
                canSpin = false;
                spinsAvailableText.setText(String.format("%s Spins Available", spinCount));
                spinCard.setEnabled(false);
                spinCard.setCardBackgroundColor(activityContext.getResources().getColor(R.color.deactive));

            }

        } else {
            canSpin = true;
            spinsAvailableText.setText(String.format("%s Spins Available", videoSessionCount));
        }

    }

    /**
     * Compares the year and the day of year in UTC, not local time. For example, 86,399,999 ms and
     * 0 ms fall on the same day, while 86,400,000 ms is the next day, even where the local date
     * would not change.
     */
    public static boolean isSameDay(long x, long y) {
        Calendar calendarX = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar calendarY = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        calendarX.setTimeInMillis(x);
        calendarY.setTimeInMillis(y);

        return calendarX.get(Calendar.YEAR) == calendarY.get(Calendar.YEAR)
                &&
                calendarX.get(Calendar.DAY_OF_YEAR) == calendarY.get(Calendar.DAY_OF_YEAR);

    }
}
