/*
 * Runs a timed browse-for-coins session. On the first resume the counter is zero, so after five
 * seconds a one-second counter starts and the URL from the intent opens in a custom tab. Each
 * later resume re-evaluates the counter, after an interstitial when it comes back from the tab.
 * getGameCoins maps the counter and the stored session record onto a reward level, and the screen
 * then shows a wait view with a progress bar, a claimable amount or a daily-limit message.
 * Claiming goes through requestCoins, which checks the UTC day and a 60-second gap before calling
 * the check-in API. currentSessionSeconds, claimInProgress, userFinished and returningFromBrowser
 * are shared by the timer, click handlers and onResume.
 */
package com.lantarel.app;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.customtab.CustomTabActivityHelper;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.Task;
import com.dortara.AdsListener;
import com.dortara.AppConstants;
import com.dortara.Helpers;
import com.dortara.InterstitialManager;
import com.model.GameSessionModel;
import com.repository.APIManager;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Acts as its own click listener for the close controls and both cards, until showCoinsAvailable
 * rebinds the claim card to onClaimClicked.
 */
public class PerMinuteGameActivityNew extends AppCompatActivity
        implements AppConstants, View.OnClickListener {

    private LottieAnimationView claimAnimation, waitAnimation;
    private TextView coinsText, bonusText, titleText;

    private CardView claimCard, browseCard;
    private LinearLayout claimLayout, coinsLayout, loadingLayout, sessionLayout;

    private RoundCornerProgressBar progressBar;

    /**
     * Grows only inside the CountDownTimer callbacks, one per tick. So a positive value implies
     * sessionTimer has been assigned.
     */
    private long currentSessionSeconds = 0;

    /**
     * Base amount per level; getGameCoins multiplies it by factors from 1.2 up to 2.2.
     */
    private double coinRate;
    /**
     * Used as a daily cap: it is compared against the session count stored in the user's session
     * record.
     */
    private long totalSessionMinutes;
    /**
     * Seconds the counter must reach before any reward level becomes claimable.
     */
    private long sessionLimitSeconds;
    private long sessionMinutes;

    private APIManager apiManager;

    private CountDownTimer sessionTimer;

    /**
     * Set by either close control; afterwards onResume only re-shows sessionLayout and skips the
     * session check.
     */
    private boolean userFinished = false;
    /**
     * True while the interstitial from showInterstitialThenOpen is showing, so a session check in
     * that window does nothing but log.
     */
    private boolean claimInProgress = false;

    private Uri pageUrl;
    private String activityTitle;

    private InterstitialManager interstitialManager;
    /**
     * Set when the tab is launched so the next onResume shows an interstitial before checking the
     * session.
     */
    private boolean returningFromBrowser = false;

    /* ================= TIMER ================= */

    private void startTimer() {

        // Cancelling first keeps a single timer alive, so ticks from an old timer never add to the
        // count twice.
        if (sessionTimer != null) cancelTimer();
        startCountdownTimer();
    }

    private void cancelTimer() {
        // Assumes sessionTimer is set. stopTimer's callers run only with a positive count, which
        // only a started timer produces.
        sessionTimer.cancel();
    }

    private void stopTimer() {
        cancelTimer();
    }

    /* ================= TIME UTILS ================= */

    private Long secondsBetween(long date1, long date2) {
        // Integer division truncates, so 59,999 ms gives 59 and fails the 60-second checks in
        // requestCoins. It is negative when date2 is later.
        return (date1 - date2) / 1000;
    }

    /* ================= SESSION DATA ================= */

    private void loadSessionData() {

        // Reloads the profile so getUserData can reflect the latest session record; the static
        // no-op callback ignores the task result.
        apiManager.loadUserProfile(PerMinuteGameActivityNew::onTaskResult);

    }

    /* ================= GAME LEVEL ================= */

    private GameCoins getGameCoins() {

        GameCoins gameCoins;

        // With no stored record this falls to the last branch, which uses the same ladder as the
        // new-day branch and never yields level 6.
        if(apiManager.getUserData().getPpmSession() != null){
            GameSessionModel gameSessionModel =
                    apiManager.getUserData().getPpmSession();

            long lastUserSessionMillis = gameSessionModel.getTime();
            int lastUserSession = gameSessionModel.getSession();

            Log.d("lastUserSessionDate", ""+lastUserSessionMillis);
            Log.d("lastUserSession", ""+lastUserSession);
            Log.d("totalSessionInMinutes", ""+totalSessionMinutes);

            long timeMillis = new Date().getTime();

            // Only a record from the current UTC day can trigger the daily cap.
            if(isSameUtcDay(timeMillis, lastUserSessionMillis)){

                // At or above the cap the result is level 6 whatever the counter says.
                if(lastUserSession < totalSessionMinutes){

                    // Example with sessionLimitSeconds 120 and coinRate 1.0: 90 s gives level 0,
                    // not rewardable, with 1.0 as the hint. 150 s gives level 1 with 1.0 coins and
                    // 1.2 bonus. 250 s lies in [240, 300) and gives level 3 with 1.5 and 1.9. 360
                    // s or more gives level 5 with 2.2 and bonus 0.
                    if (currentSessionSeconds < sessionLimitSeconds) {
                        gameCoins = new GameCoins(0, false, 0, coinRate);
                    }
                    else if (currentSessionSeconds <
                            sessionLimitSeconds + 60) {
                        gameCoins = new GameCoins(1, true,
                                coinRate, coinRate * 1.2);
                    }
                    else if (currentSessionSeconds >=
                            sessionLimitSeconds + 60 &&
                            currentSessionSeconds <
                                    sessionLimitSeconds + 120) {
                        gameCoins = new GameCoins(2, true,
                                coinRate * 1.2, coinRate * 1.5);
                    }
                    else if(currentSessionSeconds >=
                            sessionLimitSeconds + 120 &&
                            currentSessionSeconds <
                                    sessionLimitSeconds + 180){
                        gameCoins = new GameCoins(3, true,
                                coinRate * 1.5, coinRate * 1.9);
                    }
                    else if(currentSessionSeconds >=
                            sessionLimitSeconds + 180 &&
                            currentSessionSeconds <
                                    sessionLimitSeconds + 240){
                        gameCoins = new GameCoins(4, true,
                                coinRate * 1.9, coinRate * 2.2);
                    }
                    else {
                        gameCoins = new GameCoins(5, true,
                                coinRate * 2.2, 0);
                    }

                }else{
                    // Level 6 is the only non-rewardable level other than 0, and onSessionChecked
                    // turns it into the daily-limit message.
                    gameCoins = new GameCoins(6, false,
                            0, 0);
                }

            }else{


                // The record is from an earlier UTC day, so the stored count is not compared with
                // the cap.
                if (currentSessionSeconds < sessionLimitSeconds) {
                    gameCoins = new GameCoins(0, false, 0, coinRate);
                }
                else if (currentSessionSeconds <
                        sessionLimitSeconds + 60) {
                    gameCoins = new GameCoins(1, true,
                            coinRate, coinRate * 1.2);
                }
                else if (currentSessionSeconds >=
                        sessionLimitSeconds + 60 &&
                        currentSessionSeconds <
                                sessionLimitSeconds + 120) {
                    gameCoins = new GameCoins(2, true,
                            coinRate * 1.2, coinRate * 1.5);
                }
                else if(currentSessionSeconds >=
                        sessionLimitSeconds + 120 &&
                        currentSessionSeconds <
                                sessionLimitSeconds + 180){
                    gameCoins = new GameCoins(3, true,
                            coinRate * 1.5, coinRate * 1.9);
                }
                else if(currentSessionSeconds >=
                        sessionLimitSeconds + 180 &&
                        currentSessionSeconds <
                                sessionLimitSeconds + 240){
                    gameCoins = new GameCoins(4, true,
                            coinRate * 1.9, coinRate * 2.2);
                }
                else {
                    gameCoins = new GameCoins(5, true,
                            coinRate * 2.2, 0);
                }

            }


        }else{

            // No session record exists yet, so only the counter decides the level.
            if (currentSessionSeconds < sessionLimitSeconds) {
                gameCoins = new GameCoins(0, false, 0, coinRate);
            }
            else if (currentSessionSeconds <
                    sessionLimitSeconds + 60) {
                gameCoins = new GameCoins(1, true,
                        coinRate, coinRate * 1.2);
            }
            else if (currentSessionSeconds >=
                    sessionLimitSeconds + 60 &&
                    currentSessionSeconds <
                            sessionLimitSeconds + 120) {
                gameCoins = new GameCoins(2, true,
                        coinRate * 1.2, coinRate * 1.5);
            }
            else if(currentSessionSeconds >=
                    sessionLimitSeconds + 120 &&
                    currentSessionSeconds <
                            sessionLimitSeconds + 180){
                gameCoins = new GameCoins(3, true,
                        coinRate * 1.5, coinRate * 1.9);
            }
            else if(currentSessionSeconds >=
                    sessionLimitSeconds + 180 &&
                    currentSessionSeconds <
                            sessionLimitSeconds + 240){
                gameCoins = new GameCoins(4, true,
                        coinRate * 1.9, coinRate * 2.2);
            }
            else {
                gameCoins = new GameCoins(5, true,
                        coinRate * 2.2, 0);
            }

        }

        return gameCoins;
    }

    /* ================= CLAIM COINS ================= */

    private void requestCoins(String title, double coins) {

        // The progress indicator is hidden again by showMessageAndFinish on every branch that
        // sends or rejects.
        showProgress();

        GameSessionModel gameSessionModel =
                apiManager.getUserData().getPpmSession();

        int lastUserSession = 0;
        long lastUserSessionMillis = 0;

        // Without a record the count and time stay 0. The epoch time then reads as an earlier day
        // with a very large gap, so the check-in is sent.
        if(gameSessionModel != null){
            lastUserSession = gameSessionModel.getSession();
            lastUserSessionMillis = gameSessionModel.getTime();
        }

        long timeMillis = new Date().getTime();

        // Example: a record stored 30 s ago gives 30, which is below 60 and is rejected with the
        // limit message.
        Long elapsedSeconds = secondsBetween(timeMillis,
                lastUserSessionMillis);

        // When coins is zero or below, no request is sent and no message is shown.
        if(coins>0){

            // Same UTC day and still under the cap: the check-in reports to onClaimSuccess or
            // onClaimFailed.
            if(isSameUtcDay(lastUserSessionMillis ,
                    timeMillis) &&
                    lastUserSession<totalSessionMinutes){

                if(elapsedSeconds>=60){
                    apiManager.applySessionCheckin(title,
                            coins,
                            this::onClaimSuccess,
                            this::onClaimFailed);
                }else{
                    showMessageAndFinish(2,
                            "Daily Game Play Limit Reached");
                }

            }else{

                // Reached when the day differs or the cap is met. Only the same-day, at-cap case
                // is rejected here.
                if(isSameUtcDay(
                        timeMillis,
                        lastUserSessionMillis) &&
                        lastUserSession>=totalSessionMinutes){

                    showMessageAndFinish(2,
                            "Daily Game Play Limit Reached");

                }else{

                    // Earlier day or no record: the same 60-second gap check applies, and results
                    // go to onClaimResult or onClaimError, which behave like the first pair.
                    if(elapsedSeconds>=60){
                        apiManager.applySessionCheckin(title,
                                coins,
                                this::onClaimResult,
                                this::onClaimError);
                    }else{
                        showMessageAndFinish(2,
                                "Daily Game Play Limit Reached");
                    }

                }

            }

        }
    }

    /* ================= LOADING FLOW ================= */

    private void showLoadingThenAd() {

        // The timer starts or restarts from the current count before the loading screen, so the
        // two-second delay and the ad time are counted.
        startTimer();

        claimLayout.setVisibility(View.GONE);
        sessionLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        // After 2000 ms on the calling thread's looper, the interstitial is shown and then the tab
        // opens.
        new Handler().postDelayed(
                this::showInterstitialThenOpen, 2000);
    }

    private void setButtonsEnabled(boolean enabled) {
        claimCard.setEnabled(enabled);
        browseCard.setEnabled(enabled);
    }

    /**
     * The two-second delay leaves time for the toast to appear before the activity closes.
     */
    private void finishDelayed() {
        new Handler().postDelayed(this::finish, 2000);
    }

    /* ================= FLOW ================= */

    private void onSessionChecked() {

        // Zero means the timer has never ticked, which is the first entry, so the URL is scheduled
        // to open instead of evaluating a reward.
        if (currentSessionSeconds > 0) {

            GameCoins gameCoins = getGameCoins();

            if (!claimInProgress) {

                if (gameCoins.rewardable) {

                    showCoinsAvailable(gameCoins);

                } else {

                    // Any other non-rewardable level is level 0, meaning the counter has not
                    // reached sessionLimitSeconds yet.
                    if(gameCoins.rewardLevel == 6){

                        showMessageAndFinish(0,
                                "Daily Game Play Limit Reached");

                    }else{

                        showSessionWait();

                    }
                }

            } else {
                Log.d("Claim", "Coins Not Enough");
            }

        }  else {
            // Taken on the first resume, and again on any resume before the timer's first tick.
            scheduleOpenUrl();
        }
    }

    /* ================= UI ================= */

    private void showMessageAndFinish(int type, String message){

        findViewById(R.id.loadingProgress)
                .setVisibility(View.GONE);

        // Type 0 passes toast code 4, type 1 passes 1 and any other type passes 3 to
        // Helpers.showToast. Every type then finishes after the delay.
        if (type == 0) {

            Helpers.showToast(
                    message,
                    this,
                    4);

            // When the activity is already finishing, no second delayed finish is scheduled.
            if (!isFinishing()) {
                finishDelayed();
            }

        } else if(type == 1) {

            Helpers.showToast(
                    message,
                    this,
                    1);

            if (!isFinishing()) {
                finishDelayed();
            }


        }else {

            Helpers.showToast(
                    message,
                    this,
                    3);

            if (!isFinishing()) {
                finishDelayed();
            }
        }
    }

    /**
     * Compares the calendar year and day-of-year of both instants in UTC rather than the device
     * zone.
     */
    public static boolean isSameUtcDay(long date1, long date2) {
        Calendar c1 =
                Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar c2 =
                Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        c1.setTimeInMillis(date1);
        c2.setTimeInMillis(date2);

        // Example: 23:59 UTC and 00:01 UTC on the next day count as different days, even where
        // both fall on the same local date. YEAR keeps the same day number in different years
        // apart.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) ==
                c2.get(Calendar.DAY_OF_YEAR);
    }

    /* ================= BUTTONS ================= */

    @Override
    public void onClick(View v) {

        // Both close controls behave the same: they hide the claim layout, mark the user finished
        // and close the screen.
        if (v.getId() == R.id.close_layout) {

            claimLayout.setVisibility(View.GONE);
            userFinished = true;
            if (!isFinishing()) finish();

        } else if (v.getId() == R.id.claimNow || v.getId() == R.id.browseNow) {

            // Both cards are disabled before the two-second delay so a second tap cannot start
            // another loading and ad sequence. showCoinsAvailable or showSessionWait enables them
            // again.
            setButtonsEnabled(false);
            showLoadingThenAd();

        } else if (v.getId() == R.id.close_btn) {

            claimLayout.setVisibility(View.GONE);
            userFinished = true;
            if (!isFinishing()) finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_game_new);

        Helpers helpers = new Helpers(this);
        Window window = this.getWindow();

        helpers.applyWindowColor(
                window,
                R.color.appTheme
        );

        window.addFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        );

        window.setStatusBarColor(
                ContextCompat.getColor(this, R.color.appTheme)
        );

        apiManager = new APIManager(this);

        activityTitle =
                getIntent().getStringExtra("title");
        // The URL extra is parsed once here and reused by every later tab launch.
        pageUrl =
                Uri.parse(getIntent()
                        .getStringExtra("url"));

        interstitialManager =
                new InterstitialManager(this, this);

        loadingLayout =
                findViewById(R.id.loadingLayout);
        sessionLayout =
                findViewById(R.id.sessionLayout);

        coinRate = apiManager.getAppData().getGameCoins();
        totalSessionMinutes = apiManager.getAppData().getGameSessionLimit();
        // Both this value and sessionMinutes come from the same setting, so sessionLimitSeconds
        // equals sessionMinutes × 60, and the timer window in startCountdownTimer is twice that.
        sessionLimitSeconds = apiManager.getAppData().getGameSessionMinutes() * 60;
        sessionMinutes = apiManager.getAppData().getGameSessionMinutes();

        View closeLayout =
                findViewById(R.id.close_layout);

        claimAnimation =
                findViewById(R.id.claimAnimation);

        waitAnimation =
                findViewById(R.id.waitAnimation);

        titleText = findViewById(R.id.title);
        coinsLayout = findViewById(R.id.coinsLayout);
        coinsText = findViewById(R.id.coins);
        progressBar = findViewById(R.id.progressBar);
        bonusText = findViewById(R.id.bonus);

        claimCard = findViewById(R.id.claimNow);
        browseCard = findViewById(R.id.browseNow);
        View closeCard = findViewById(R.id.close_btn);

        claimLayout =
                findViewById(R.id.claimLayout);
        LottieAnimationView loadingAnimation =
                findViewById(R.id.loadingAnimation);

        loadingAnimation.setAnimation(R.raw.loader);

        closeLayout.setOnClickListener(this);
        claimCard.setOnClickListener(this);
        closeCard.setOnClickListener(this);
        browseCard.setOnClickListener(this);

        // Loads the native ad into the layout's ad frame while the rest of the flow waits for
        // onResume.
        setupAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With an empty body and no super call, back presses are ignored. The screen closes only
     * through the close controls, a finish after a message, or the home item.
     */
    @Override
    public void onBackPressed() {

    }

    /* ================= LIFECYCLE ================= */

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before the ad is shown, so a later resume takes the direct path
        // below.
        if (returningFromBrowser) {
            returningFromBrowser = false;
            interstitialManager.showInterstitial(
                    new AdsListener() {
                        @Override
                        public void onAdClosed() {
                            if (!userFinished) {
                                onSessionChecked();
                            } else {
                                sessionLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
            );

        } else {
            // This branch is also the first entry: with a zero count, onSessionChecked schedules
            // the URL.
            if (!userFinished) {
                onSessionChecked();
            } else {
                sessionLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /* ================= CUSTOM TAB ================= */

    public void openCustomTab(Uri url) {

        try {
            // Set before launching, so it stays true even if the launch throws.
            returningFromBrowser = true;

            CustomTabsIntent.Builder builder =
                    new CustomTabsIntent.Builder();

            builder.setDefaultColorSchemeParams(
                    new CustomTabColorSchemeParams.Builder()
                            .setToolbarColor(ContextCompat.getColor(
                                    this, R.color.appTheme))
                            .setSecondaryToolbarColor(ContextCompat.getColor(
                                    this, R.color.appTheme))
                            .build()
            );

            CustomTabsIntent customTabsIntent =
                    builder.build();

            CustomTabActivityHelper.openCustomTab(this,
                    customTabsIntent,
                    url,
                    null);

        } catch (ActivityNotFoundException e) {

            // Shown only when no activity can handle the tab intent. In that case the timer keeps
            // running.
            Helpers.showToast(
                    "You don't have any browser to open web page",
                    this,
                    3);
        }
    }

    /* ================= HELPERS ================= */

    private static void onTaskResult(
            Task task) { }

    /**
     * The timer starts just before the tab opens, so the counter measures time spent away on the
     * page. onPause does not cancel it.
     */
    private void openPendingUrl() {
        startTimer();
        openCustomTab(pageUrl);
    }

    private void setupAds() {

        ShimmerFrameLayout shimmer =
                findViewById(R.id.shimmer);
        FrameLayout adFrame =
                findViewById(R.id.adFrame);
        CardView adCard =
                findViewById(R.id.ad_card);

        // Toast and interstitial calls reuse this same manager instance.
        interstitialManager.loadNativeAd(
                2,
                adFrame,
                adCard,
                shimmer);
    }

    /* ================= COIN AVAILABLE ================= */

    private void showCoinsAvailable(GameCoins gameCoins) {

        setButtonsEnabled(true);
        // Stopping the timer freezes the count at the value getGameCoins just used. The claim then
        // uses that captured GameCoins.
        stopTimer();

        loadingLayout.setVisibility(View.GONE);
        claimAnimation.setVisibility(View.VISIBLE);
        waitAnimation.setVisibility(View.GONE);

        titleText.setText(
                R.string.coins_are_now_available);

        // Levels 1–4 carry a next-level bonus to show. Level 5 has bonus 0, so a fixed text
        // replaces it.
        if (gameCoins.rewardLevel < 5) {

            coinsText.setText(
                    String.valueOf(gameCoins.coins));

            bonusText.setText(
                    String.format(
                            getResources()
                                    .getString(R.string.more),
                            gameCoins.bonusCoins));

        } else {

            coinsText.setText(
                    String.valueOf(gameCoins.coins));

            bonusText.setText(
                    getResources()
                            .getString(R.string.minute_or_more));
        }

        coinsLayout.setVisibility(View.VISIBLE);

        progressBar.setVisibility(View.GONE);

        claimCard.setVisibility(View.VISIBLE);

        // Replaces the listener set in onCreate, so later taps claim instead of restarting the
        // browse flow. The lambda keeps the GameCoins computed for this display.
        claimCard.setOnClickListener(
                v -> onClaimClicked(
                        gameCoins, v));

        claimLayout.setVisibility(View.VISIBLE);
    }

    private void onClaimClicked(GameCoins gameCoins,
                                View v) {

        // Restricted users get a dialog. The cards stay enabled and no claim is attempted.
        if (Helpers.isRestricted(this)) {

            Helpers.showRestrictedDialog(this);

        } else {

            setButtonsEnabled(false);

            requestCoins(
                    activityTitle,
                    gameCoins.coins);
        }
    }

    /* ================= CLAIM CALLBACKS ================= */

    private void onClaimSuccess(String response) {

        // The server answers "limit" or "frequent" as rejections. Any other response is treated as
        // a successful claim.
        if(response.contentEquals("limit")){

            showMessageAndFinish(0,
                    "Daily Game Play Limit Reached");

        }else if(response.contentEquals("frequent")){

            showMessageAndFinish(0,
                    "Too Frequent Requests");

        }else{

            // App data and the user profile are refreshed after a credit, so the next entry sees
            // the new session record.
            apiManager.getAppData().refresh(this);

            loadSessionData();

            showMessageAndFinish(1,
                    "Success");

        }
    }

    private void onClaimFailed(Exception e) {

        showMessageAndFinish(2,
                getString(R.string.fail_message));
    }

    /**
     * Identical to onClaimSuccess; it serves the earlier-day or no-record branch of requestCoins.
     */
    private void onClaimResult(String response) {

        if(response.contentEquals("limit")){

            showMessageAndFinish(0,
                    "Daily Game Play Limit Reached");

        }else if(response.contentEquals("frequent")){

            showMessageAndFinish(0,
                    "Too Frequent Requests");

        }else{

            apiManager.getAppData().refresh(this);

            loadSessionData();

            showMessageAndFinish(1,
                    "Success");

        }
    }

    private void onClaimError(Exception exception) {

        showMessageAndFinish(2,
                getString(R.string.fail_message));
    }

    /* ================= PROGRESS ================= */

    private void showProgress() {

        findViewById(R.id.loadingProgress)
                .setVisibility(View.VISIBLE);
    }

    /* ================= ADS FLOW ================= */

    private void showInterstitialThenOpen() {

        // Set before the ad is shown so that a session check in the meantime does not replace the
        // screen.
        claimInProgress = true;

        interstitialManager.showInterstitial(
                new AdsListener() {
                    @Override
                    public void onAdClosed() {
                        // Cleared only on the ad's close callback, just before returning to the
                        // page. openCustomTab then arms the interstitial for the next resume.
                        claimInProgress = false;
                        openCustomTab(pageUrl);
                    }
                }
        );
    }

    /* ================= WAIT ================= */

    private void showSessionWait() {

        setButtonsEnabled(true);
        stopTimer();

        loadingLayout.setVisibility(View.GONE);
        claimAnimation.setVisibility(View.GONE);
        waitAnimation.setVisibility(View.VISIBLE);

        titleText.setText(
                R.string.coins_will_be_available_t);

        coinsLayout.setVisibility(View.GONE);

        // Example: with a 120-second limit and 90 s counted, the bar shows three quarters full.
        // This view appears only while the count is below the limit.
        progressBar.setMax(sessionLimitSeconds);
        progressBar.setProgress(currentSessionSeconds);

        bonusText.setText(
                R.string.please_wait_so_we_may_validate);

        // The claim card is hidden but the browse card stays enabled. Tapping it resumes browsing
        // through onClick, and the timer continues from the current count.
        claimCard.setVisibility(View.GONE);

        claimLayout.setVisibility(View.VISIBLE);
    }

    /* ================= TIMER ================= */

    private void startCountdownTimer() {

        // Example: sessionMinutes 2 gives (120 + 120) × 1000 = 240000 ms, so a full run adds about
        // 240 ticks.
        long totalDurationMillis =
                (sessionMinutes * 60 + sessionLimitSeconds) * 1000;

        long elapsedMillis =
                currentSessionSeconds * 1000;

        // Partway through, only the remainder runs. For example, 100 s already counted leaves
        // 240000 − 100000 = 140000 ms.
        if (currentSessionSeconds > 0 &&
                currentSessionSeconds <
                        (sessionMinutes * 60 + sessionLimitSeconds)) {

            sessionTimer =
                    new CountDownTimer(
                            totalDurationMillis - elapsedMillis, 1000) {

                        public void onTick(long millisUntilFinished) {
                            currentSessionSeconds++;
                            Log.d("CurrentSession",
                                    String.valueOf(currentSessionSeconds));
                        }

                        // onFinish adds one more count on top of the ticks.
                        public void onFinish() {
                            currentSessionSeconds++;
                        }

                    }.start();

        } else if (currentSessionSeconds >
                (sessionMinutes * 60 + sessionLimitSeconds)) {

            sessionTimer =
                    new CountDownTimer(
                            totalDurationMillis - elapsedMillis, 1000) {

                        public void onTick(long millisUntilFinished) {
                            currentSessionSeconds++;
                            Log.d("CurrentSession",
                                    String.valueOf(currentSessionSeconds));
                        }

                        public void onFinish() {
                            currentSessionSeconds++;
                        }

                    }.start();

        } else {

            // Reached with a zero count and also when the count exactly equals the window. Both
            // cases start the full duration.
            sessionTimer =
                    new CountDownTimer(totalDurationMillis, 1000) {

                        public void onTick(long millisUntilFinished) {
                            currentSessionSeconds++;
                            Log.d("CurrentSession",
                                    String.valueOf(currentSessionSeconds));
                        }

                        public void onFinish() {
                            currentSessionSeconds++;
                        }

                    }.start();
        }
    }

    private void scheduleOpenUrl() {

        // The URL opens after 5000 ms on the calling thread's looper.
        new Handler().postDelayed(
                this::openPendingUrl, 5000);
    }

    /* ================= GAME MODEL ================= */

    public static class GameCoins {

        /**
         * rewardLevel runs from 0 to 6 as set by getGameCoins. Levels 1 to 5 are rewardable, and 0
         * and 6 are not.
         */
        final int rewardLevel;
        final boolean rewardable;
        final double coins;
        final double bonusCoins;

        public GameCoins(
                int rewardLevel,
                boolean rewardable,
                double coins,
                double bonusCoins) {

            this.rewardLevel = rewardLevel;
            this.rewardable = rewardable;

            // Both amounts are cut to two decimals by truncation, not rounding: 0.456 → 45.6 → 45
            // → 0.45. The int cast rounds toward zero and saturates for values beyond the int
            // range.
            this.coins =
                    (int) (coins * 100) / 100.0;
            this.bonusCoins =
                    (int) (bonusCoins * 100) / 100.0;
        }
    }
}
