/*
 * Times how long the user spends in a web game opened in a browser tab, then turns that time into
 * a coin reward tier and lets the user claim it through the API. onResume drives the flow: with no
 * time counted yet it opens the game URL after five seconds, and once time exists it asks
 * calculateCoins for a tier and shows either a progress card or a claim card. The play button
 * restarts the timer and shows an interstitial ad, and closing the ad reopens the tab. All timing
 * state lives in sessionSeconds, which the CountDownTimer increments. The adPending and
 * exitRequested flags decide what onResume shows.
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
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dortara.AdsListener;
import com.dortara.AppConstants;
import com.dortara.Helpers;
import com.dortara.InterstitialManager;
import com.model.GameModel;
import com.model.GameSessionModel;
import com.repository.APIManager;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Handles its own clicks, and the back key is disabled, so the exit and back views are the only
 * in-screen ways out.
 */
public class ProGameActivity extends AppCompatActivity implements AppConstants, View.OnClickListener {

    // UI Components
    private LinearLayout gameLayout;
    private LinearLayout homeLayout;
    private LinearLayout resultLayout;
    private LinearLayout coinsLayout;
    private TextView coinsText;
    private TextView messageText;
    private TextView titleText;
    private CardView claimCard;
    private CardView playCard;
    private LottieAnimationView animationView;
    private RoundCornerProgressBar progressBar;
    /**
     * Only one timer is meant to run at a time; resumeSession cancels the old one before starting
     * another.
     */
    private CountDownTimer sessionTimer;
    private InterstitialManager adManager;

    // Data
    private APIManager apiManager;
    private GameModel game;
    private double coinRate;
    /**
     * Compared against the stored session count when a claim is made.
     */
    private long maxSessions;
    /**
     * Read from the same app-data getter as maxSessions, and used in calculateCoins to pick the
     * level 6 limit tier.
     */
    private long totalSessionMinutes;
    /**
     * Minutes from app data converted to seconds; 5 minutes gives 300. It is the threshold below
     * which nothing is claimable.
     */
    private long timeLimitSeconds;
    /**
     * Extra minutes beyond timeLimitSeconds that the timer keeps counting for.
     */
    private long bonusMinutes;
    /**
     * Counts timer ticks, not wall-clock time, so it only grows while a timer is running and stays
     * put while paused.
     */
    private long sessionSeconds = 0L;

    /**
     * Set by the exit and back views; onResume then shows the home layout instead of computing a
     * reward.
     */
    private boolean exitRequested = false;
    /**
     * True from the moment the interstitial is requested until it closes, so a resume during the
     * ad shows no result card.
     */
    private boolean adPending = false;

    /**
     * The completion callback does nothing, so the refreshed profile is not acted on here.
     */
    private void refreshUser() {
        apiManager.loadUserProfile(task -> onRefreshComplete(task));
    }

    /**
     * Picks a tier from sessionSeconds in one-minute bands past timeLimitSeconds, with amounts
     * scaled from coinRate. For example, with a 300 second limit, a coinRate of 10 and 430 seconds
     * played, 430 falls in [420, 480), which gives level 3 with amount 15 and next amount 19.
     * Level 0 is below the limit and not claimable. Level 5 is 240 seconds or more past the limit
     * and has no next amount. Level 6 is returned only when the stored session is from the same
     * UTC day and its count has reached totalSessionMinutes.
     */
    private GameCoins calculateCoins() {
        GameCoins coins = null;
        if (apiManager.getUserData().getProSession() != null) {
            GameSessionModel session = apiManager.getUserData().getProSession();
            long lastUserSessionDate = session.getTime();
            int lastUserSession = session.getSession();

            Log.d("lastUserSessionDate", "" + lastUserSessionDate);
            Log.d("lastUserSession", "" + lastUserSession);
            Log.d("totalSessionInMinutes", "" + totalSessionMinutes);

            // A stored session from an earlier UTC day is ignored, so the counter limit applies
            // only within one day.
            if (isSameDay(new Date().getTime(), lastUserSessionDate)) {
                if (lastUserSession < totalSessionMinutes) {
                    if (sessionSeconds < timeLimitSeconds) {
                        coins = new GameCoins(0, false, 0.f, coinRate);
                    } else if (sessionSeconds < (timeLimitSeconds + 60)) {
                        coins = new GameCoins(1, true, coinRate, coinRate * 1.2);
                    } else if (sessionSeconds >= (timeLimitSeconds + 60) && sessionSeconds < (timeLimitSeconds + 120)) {
                        coins = new GameCoins(2, true, coinRate * 1.2, coinRate * 1.5);
                    } else if (sessionSeconds >= (timeLimitSeconds + 120) && sessionSeconds < (timeLimitSeconds + 180)) {
                        coins = new GameCoins(3, true, coinRate * 1.5, coinRate * 1.9);
                    } else if (sessionSeconds >= (timeLimitSeconds + 180) && sessionSeconds < (timeLimitSeconds + 240)) {
                        coins = new GameCoins(4, true, coinRate * 1.9, coinRate * 2.2);
                    } else {
                        coins = new GameCoins(5, true, coinRate * 2.2, 0.f);
                    }
                } else {
                    coins = new GameCoins(6, false, 0.f, 0.f);
                }
            } else {
                if (sessionSeconds < timeLimitSeconds) {
                    coins = new GameCoins(0, false, 0.f, coinRate);
                } else if (sessionSeconds < (timeLimitSeconds + 60)) {
                    coins = new GameCoins(1, true, coinRate, coinRate * 1.2);
                } else if (sessionSeconds >= (timeLimitSeconds + 60) && sessionSeconds < (timeLimitSeconds + 120)) {
                    coins = new GameCoins(2, true, coinRate * 1.2, coinRate * 1.5);
                } else if (sessionSeconds >= (timeLimitSeconds + 120) && sessionSeconds < (timeLimitSeconds + 180)) {
                    coins = new GameCoins(3, true, coinRate * 1.5, coinRate * 1.9);
                } else if (sessionSeconds >= (timeLimitSeconds + 180) && sessionSeconds < (timeLimitSeconds + 240)) {
                    coins = new GameCoins(4, true, coinRate * 1.9, coinRate * 2.2);
                } else {
                    coins = new GameCoins(5, true, coinRate * 2.2, 0.f);
                }
            }
        } else {
            // With no stored session, the user is treated as having no sessions yet today.
            if (sessionSeconds < timeLimitSeconds) {
                coins = new GameCoins(0, false, 0.f, coinRate);
            } else if (sessionSeconds < (timeLimitSeconds + 60)) {
                coins = new GameCoins(1, true, coinRate, coinRate * 1.2);
            } else if (sessionSeconds >= (timeLimitSeconds + 60) && sessionSeconds < (timeLimitSeconds + 120)) {
                coins = new GameCoins(2, true, coinRate * 1.2, coinRate * 1.5);
            } else if (sessionSeconds >= (timeLimitSeconds + 120) && sessionSeconds < (timeLimitSeconds + 180)) {
                coins = new GameCoins(3, true, coinRate * 1.5, coinRate * 1.9);
            } else if (sessionSeconds >= (timeLimitSeconds + 180) && sessionSeconds < (timeLimitSeconds + 240)) {
                coins = new GameCoins(4, true, coinRate * 1.9, coinRate * 2.2);
            } else {
                coins = new GameCoins(5, true, coinRate * 2.2, 0.f);
            }
        }

        return coins;
    }

    /**
     * Shows the spinner, then sends a check-in only when coins is above zero and at least 60
     * seconds have passed since the stored session time. When coins is zero or less, no request is
     * sent. With no stored session, the date is 0, so sec is very large and the different-day
     * branch sends the request.
     */
    private void claimCoins(String title, double coins) {
        showLoading();
        long lastUserSessionDate = 0L;
        int lastUserSession = 0;
        GameSessionModel session = apiManager.getUserData().getProSession();
        if (session != null) {
            lastUserSession = session.getSession();
            lastUserSessionDate = session.getTime();
        }
        long currentDate = new Date().getTime();
        long sec = secondsBetween(currentDate, lastUserSessionDate);
        if (coins > 0) {
            // Same UTC day with sessions left routes the result to handleClaimResponse. Same day
            // with no sessions left stops with the limit message. Any other day goes to
            // handleRetryResponse.
            if (isSameDay(lastUserSessionDate, currentDate) && lastUserSession < maxSessions) {
                if (sec >= 60) {
                    // Arguments to isSameDay may come in either order, because the comparison is
                    // symmetric.
                    apiManager.applyProCheckin(title, coins, result -> handleClaimResponse(result), e -> handleClaimError(e));
                } else {
                    showMessageAndExit(2, "Daily Game Play Limit Reached");
                }
            } else if (isSameDay(currentDate, lastUserSessionDate) && lastUserSession >= maxSessions) {
                showMessageAndExit(2, "Daily Game Play Limit Reached");
            } else {
                if (sec >= 60) {
                    apiManager.applyProCheckin(title, coins, rewardResp -> handleRetryResponse(rewardResp), e -> handleRetryError(e));
                } else {
                    showMessageAndExit(2, "Daily Game Play Limit Reached");
                }
            }
        }
    }

    /**
     * Clears the result and home layouts, restarts the timer and shows the game layout. Two
     * seconds later it shows the interstitial, whose close handler opens the game tab.
     */
    private void beginPlay() {
        resumeSession();
        resultLayout.setVisibility(View.GONE);
        homeLayout.setVisibility(View.GONE);
        gameLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(() -> showInterstitialAd(), 2000);
    }

    /**
     * Left empty so the system back key cannot leave the screen mid-session.
     */
    @Override
    public void onBackPressed() {
        // Do Nothing
    }

    private void loadAds() {
        FrameLayout bannerLayout = findViewById(R.id.fl_adplaceholder);
        ShimmerFrameLayout bannerShimmerView = findViewById(R.id.shimmer_container);
        // The banner loads into the placeholder frame, with the shimmer view shown while it loads.
        adManager.loadBannerAd(2, bannerLayout, bannerShimmerView);
    }

    /**
     * Leaves two seconds for the toast to be seen before the activity closes.
     */
    private void finishDelayed() {
        new Handler().postDelayed(() -> finish(), 2000);
    }

    /**
     * The server answers with the strings "limit" or "frequent" for refusals. Any other string
     * counts as success: it refreshes app data and the user profile, then closes.
     */
    private void handleClaimResponse(String result) {
        if (result.contentEquals("limit")) {
            showMessageAndExit(0, "Daily Game Play Limit Reached");
        } else if (result.contentEquals("frequent")) {
            showMessageAndExit(0, "Too Frequent Requests");
        } else {
            apiManager.getAppData().refresh(this);
            refreshUser();
            showMessageAndExit(1, "Success");
        }
    }

    private void handleClaimError(Exception e) {
        showMessageAndExit(2, getString(R.string.fail_message));
    }

    /**
     * Buttons are disabled before claiming so a second tap cannot send another claim while the
     * request is running. A restricted state only shows a dialog and leaves the buttons enabled.
     */
    private void onClaimClicked(GameCoins coins, View v) {
        if (Helpers.isRestricted(this)) {
            Helpers.showRestrictedDialog(this);
        } else {
            setButtonsEnabled(false);
            claimCoins(game.getTitle(), coins.amount);
        }
    }

    /**
     * Compares year and day-of-year in UTC, not local time. So 23:59 UTC and 00:01 UTC the next
     * day count as different days, even when they share a local date.
     */
    public static boolean isSameDay(long date1, long date2) {
        Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        cal1.setTimeInMillis(date1);
        cal2.setTimeInMillis(date2);

        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Handles the different-day claim path and gives the same outcomes as handleClaimResponse.
     */
    private void handleRetryResponse(String rewardResp) {
        if (rewardResp.contentEquals("limit")) {
            showMessageAndExit(0, "Daily Game Play Limit Reached");
        } else if (rewardResp.contentEquals("frequent")) {
            showMessageAndExit(0, "Too Frequent Requests");
        } else {
            apiManager.getAppData().refresh(this);
            refreshUser();
            showMessageAndExit(1, "Success");
        }
    }

    private void handleRetryError(Exception e) {
        showMessageAndExit(2, getString(R.string.fail_message));
    }

    private static void onRefreshComplete(Task task) {
    }

    /**
     * Starts counting before the tab opens, so time spent in the tab is what gets measured.
     */
    private void openGameUrl() {
        resumeSession();
        openCustomTab(Uri.parse(game.getUrl()));
    }

    /**
     * Called from onResume while nothing has been counted yet, so the game opens automatically
     * five seconds after the screen first appears.
     */
    private void scheduleOpenUrl() {
        new Handler().postDelayed(() -> openGameUrl(), 5000);
    }

    /**
     * Needs a timer to have been started first, because stopSessionTimer cancels sessionTimer
     * directly.
     */
    private void pauseSession() {
        stopSessionTimer();
    }

    private void resumeSession() {
        if (sessionTimer != null) stopSessionTimer();
        startSessionTimer();
    }

    /**
     * Enables or disables the claim and play cards together.
     */
    private void setButtonsEnabled(boolean enabled) {
        claimCard.setEnabled(enabled);
        playCard.setEnabled(enabled);
    }

    /**
     * The claim card is also registered here, but it has no branch, so taps on it do nothing until
     * showResult gives it its own listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_back) {
            resultLayout.setVisibility(View.GONE);
            exitRequested = true;
            if (!isFinishing()) {
                finish();
            }
        } else if (v.getId() == R.id.cv_play) {
            setButtonsEnabled(false);
            beginPlay();
        } else if (v.getId() == R.id.cv_exit) {
            resultLayout.setVisibility(View.GONE);
            exitRequested = true;
            if (!isFinishing()) {
                finish();
            }
        }
    }

    /**
     * Reads the reward configuration from app data once, wires up the views and starts the banner.
     * The game comes from the "intentData" extra and must be a GameModel, because it is cast
     * directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_game);

        Helpers helpers = new Helpers(this);
        Window window = getWindow();
        helpers.applyWindowColor(window, R.color.colorPrimary);
        // Needed so the status bar color set on the next line is actually drawn.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));

        apiManager = new APIManager(this);
        game = (GameModel) getIntent().getSerializableExtra("intentData");
        adManager = new InterstitialManager(this, this);
        gameLayout = findViewById(R.id.gamelayout);
        homeLayout = findViewById(R.id.homelayout);
        // Coins for the first tier; every later tier is a multiple of this.
        coinRate = apiManager.getAppData().getGameCoins();
        maxSessions = apiManager.getAppData().getGameSessionLimit();
        totalSessionMinutes = apiManager.getAppData().getGameSessionLimit();
        timeLimitSeconds = apiManager.getAppData().getGameSessionMinutes() * 60L;
        bonusMinutes = apiManager.getAppData().getGameExtraMinutes();
        LinearLayout backBtnView = findViewById(R.id.ll_back);
        animationView = findViewById(R.id.av_progress);
        titleText = findViewById(R.id.tv_result_title);
        coinsLayout = findViewById(R.id.ll_coins);
        coinsText = findViewById(R.id.tv_earn);
        progressBar = findViewById(R.id.progressBar);
        messageText = findViewById(R.id.tv_msg);
        claimCard = findViewById(R.id.cv_collect);
        playCard = findViewById(R.id.cv_play);
        CardView exitCard = findViewById(R.id.cv_exit);
        resultLayout = findViewById(R.id.ll_result);
        LottieAnimationView loadingProgressView = findViewById(R.id.av_loading);
        // Only the loading animation resource is set here; the result animation is chosen later by
        // showProgress or showResult.
        loadingProgressView.setAnimation(R.raw.progress);
        backBtnView.setOnClickListener(this);
        claimCard.setOnClickListener(this);
        exitCard.setOnClickListener(this);
        playCard.setOnClickListener(this);
        loadAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The toolbar home button finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * On returning from the tab with time counted, it shows one of three outcomes: the claim card
     * for claimable tiers, the limit message for level 6, or the progress card for level 0. With
     * no time counted, it schedules the game to open. After an exit request, it shows the home
     * layout.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!exitRequested) {
            if (sessionSeconds > 0) {
                GameCoins coins = calculateCoins();
                // While an ad is showing, the computed tier is discarded, and the next resume
                // after the ad computes it again.
                if (!adPending) {
                    if (coins.claimable) {
                        showResult(coins);
                    } else if (coins.level == 6) {
                        showMessageAndExit(0, "Daily Game Play Limit Reached");
                    } else {
                        showProgress();
                    }
                } else {
                    Log.d("Claim", "Coins Not Enough");
                }
            } else {
                scheduleOpenUrl();
            }
        } else {
            homeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Integer division drops partial seconds, so 59,999 ms gives 59. The result is negative when
     * date2 is later than date1.
     */
    private Long secondsBetween(long date1, long date2) {
        long diff = date1 - date2;
        return diff / 1000;
    }

    /**
     * The game tab opens only from the ad close callback, so it does not open on this path until
     * the ad is closed.
     */
    private void showInterstitialAd() {
        adPending = true;
        adManager.showInterstitial(new AdsListener() {
            @Override
            public void onAdClosed() {
                adPending = false;
                openCustomTab(Uri.parse(game.getUrl()));
            }
        });
    }

    private void showLoading() {
        CircularProgressIndicator spinnerProgress = findViewById(R.id.pb_loading);
        spinnerProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses counting and fills a progress bar of sessionSeconds out of timeLimitSeconds. For
     * example, 120 out of 300 shows 40 percent. The claim card is hidden because level 0 has
     * nothing to claim.
     */
    private void showProgress() {
        setButtonsEnabled(true);
        pauseSession();
        gameLayout.setVisibility(View.GONE);
        animationView.setAnimation(R.raw.progress);
        titleText.setText(R.string.progress);
        coinsLayout.setVisibility(View.GONE);
        progressBar.setMax(timeLimitSeconds);
        progressBar.setProgress(sessionSeconds);
        messageText.setText(R.string.complete_task_collect_reward);
        claimCard.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Code 0 and code 1 use their own toast styles, and any other code uses the third style. Every
     * code hides the spinner and closes after two seconds unless the activity is already
     * finishing.
     */
    private void showMessageAndExit(int code, String msg) {
        CircularProgressIndicator spinnerProgress = findViewById(R.id.pb_loading);
        spinnerProgress.setVisibility(View.GONE);

        if (code == 0) {
            Helpers.showToast(msg, this, 4);
            if (!isFinishing()) {
                finishDelayed();
            }
        } else if (code == 1) {
            Helpers.showToast(msg, this, 1);
            if (!isFinishing()) {
                finishDelayed();
            }
        } else {
            Helpers.showToast(msg, this, 3);
            if (!isFinishing()) {
                finishDelayed();
            }
        }
    }

    /**
     * Pauses counting and shows the current amount. Levels below 5 also show the next tier's
     * amount as an incentive to keep playing, and level 5 has no higher tier. The claim listener
     * captures this GameCoins, so a claim uses the tier shown, not a tier recomputed later.
     */
    private void showResult(GameCoins coins) {
        setButtonsEnabled(true);
        pauseSession();
        gameLayout.setVisibility(View.GONE);
        animationView.setAnimation(R.raw.trophy);
        titleText.setText(R.string.congratulations);
        if (coins.level < 5) {
            coinsText.setText(String.valueOf(coins.amount));
            messageText.setText(String.format(getResources().getString(R.string.complete_task_collect_more_reward), coins.nextAmount));
        } else {
            coinsText.setText(String.valueOf(coins.amount));
            messageText.setText(getResources().getString(R.string.collect_your_rewards_now));
        }
        coinsLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        claimCard.setVisibility(View.VISIBLE);
        claimCard.setOnClickListener(v -> onClaimClicked(coins, v));
        resultLayout.setVisibility(View.VISIBLE);
    }

    private void startSessionTimer() {
        // Total countable time in milliseconds: for example, (300 + 4 × 60) × 1000 = 540,000.
        long goal = (timeLimitSeconds + (bonusMinutes * 60)) * 1000;
        long begin = sessionSeconds * 1000;
        // When resuming partway, only the remaining time is run, so 100 seconds already counted
        // gives 440,000 ms. At exactly the total, the else branch runs a full new timer.
        if (sessionSeconds > 0 && sessionSeconds < (timeLimitSeconds + (bonusMinutes * 60))) {
            sessionTimer = new CountDownTimer((goal - begin), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Each tick adds one second; onFinish adds one more. The count therefore
                    // follows the ticks delivered, not the elapsed time.
                    sessionSeconds++;
                    Log.d("CurrentSession", String.valueOf(sessionSeconds));
                }

                @Override
                public void onFinish() {
                    sessionSeconds++;
                }
            }.start();
        } else if (sessionSeconds > (timeLimitSeconds + (bonusMinutes * 60))) {
            sessionTimer = new CountDownTimer((goal - begin), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    sessionSeconds++;
                    Log.d("CurrentSession", String.valueOf(sessionSeconds));
                }

                @Override
                public void onFinish() {
                    sessionSeconds++;
                }
            }.start();
        } else {
            sessionTimer = new CountDownTimer(goal, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    sessionSeconds++;
                    Log.d("CurrentSession", String.valueOf(sessionSeconds));
                }

                @Override
                public void onFinish() {
                    sessionSeconds++;
                }
            }.start();
        }
    }

    private void stopSessionTimer() {
        sessionTimer.cancel();
    }

    /**
     * Holds one reward tier. level runs from 0 to 6, claimable says whether the claim card is
     * offered, and amount and nextAmount are stored truncated to two decimals.
     */
    public static class GameCoins {
        final int level;
        final boolean claimable;
        final double amount;
        final double nextAmount;

        public GameCoins(int level, boolean claimable, double amount, double nextAmount) {
            this.level = level;
            this.claimable = claimable;
            // Truncate to two decimal places
            this.amount = ((int) (amount * 100)) / 100.0;
            this.nextAmount = ((int) (nextAmount * 100)) / 100.0;
        }
    }

    /**
     * Opens the URL in a Custom Tab whose toolbar matches the app's primary color. If no activity
     * can handle the intent, it shows a toast instead of crashing.
     */
    public void openCustomTab(Uri uri) {
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabColorSchemeParams params = new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary)).build();
            builder.setDefaultColorSchemeParams(params);
            CustomTabsIntent customTabsIntent = builder.build();
            CustomTabActivityHelper.openCustomTab(this, customTabsIntent, uri, null);
        } catch (ActivityNotFoundException e) {
            Helpers.showToast("You don't have any browser to open web page", this, 3);
        }
    }
}
