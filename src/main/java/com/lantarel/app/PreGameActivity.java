/*
 * Runs one play session of a web game and rewards it in coins. The user watches an interstitial
 * ad, the game URL opens in a Custom Tab, and a CountDownTimer counts the seconds played. On each
 * return to the activity, onResume decides whether to open the game, show another ad, or turn the
 * elapsed seconds into a GameCoins tier through calculateCoins. Claiming a reward calls
 * APIManager.applyGameCheckin and then finishes the activity after a toast. elapsedSeconds,
 * adInProgress, browserOpened and dismissed are the state these callbacks share, and each one
 * checks them to pick its next step.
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
 * The activity is also passed to InterstitialManager as the AppConstants listener argument, and it
 * handles clicks for the close, claim and ad views.
 */
public class PreGameActivity extends AppCompatActivity implements AppConstants, View.OnClickListener {

    /**
     * Seconds counted by the timer across every run in this activity; it is never reset, so later
     * timer runs carry on from it.
     */
    private long elapsedSeconds = 0;
    private double baseCoins;
    /**
     * threshold is in seconds: 60 times the configured session minutes, so 2 minutes gives 120.
     * totalSessionMinutes is compared with the stored session count in calculateCoins and
     * requestGameReward.
     */
    private long totalSessionMinutes, threshold, extraMinutes;
    private APIManager apiManager;
    private GameModel game;
    private CountDownTimer timer;
    /**
     * Set when the user closes the panel; from then on onResume only shows resultLayout instead of
     * working out a reward.
     */
    private boolean dismissed = false;
    private LinearLayout waitLayout, panelLayout, resultLayout;
    private RoundCornerProgressBar progressBar;
    private TextView titleText, detailText, coinsText;
    private CardView claimCard, adCard;
    private LinearLayout coinsLayout;
    private LottieAnimationView coinsAnimation, timerAnimation;
    private InterstitialManager interstitialManager;
    /**
     * True while the interstitial from showInterstitial is on screen, so the onResume that follows
     * that ad does not work out a reward too early.
     */
    private boolean adInProgress = false;
    /**
     * Set just before the Custom Tab is launched and cleared by the next onResume, which uses it
     * to show an interstitial on return.
     */
    private boolean browserOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the reward settings once from the app data, so later changes to it do not reach an
        // activity that is already open.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gameplay);
        Helpers helpers = new Helpers(this);
        Window window = getWindow();
        helpers.applyWindowColor(window, R.color.white);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        apiManager = new APIManager(this);
        // The GameModel sent by the caller; its URL and title are read later with no null check.
        game = (GameModel) getIntent().getSerializableExtra("intentData");
        interstitialManager = new InterstitialManager(this, this);
        waitLayout = findViewById(R.id.wait_layout);
        resultLayout = findViewById(R.id.result_layout);
        baseCoins = apiManager.getAppData().getGameCoins();
        totalSessionMinutes = apiManager.getAppData().getGameSessionLimit();
        threshold = 60L * apiManager.getAppData().getGameSessionMinutes();
        extraMinutes = apiManager.getAppData().getGameExtraMinutes();
        LinearLayout closeLayout = findViewById(R.id.close_layout);
        coinsAnimation = findViewById(R.id.coins_animation);
        timerAnimation = findViewById(R.id.timer_animation);
        titleText = findViewById(R.id.title_text);
        coinsLayout = findViewById(R.id.coins_layout);
        coinsText = findViewById(R.id.coins_text);
        progressBar = findViewById(R.id.progressBar);
        detailText = findViewById(R.id.detail_text);
        claimCard = findViewById(R.id.claim_card);
        adCard = findViewById(R.id.ad_card);
        CardView closeCard = findViewById(R.id.close_card);
        panelLayout = findViewById(R.id.panel_layout);
        closeLayout.setOnClickListener(this);
        claimCard.setOnClickListener(this);
        closeCard.setOnClickListener(this);
        adCard.setOnClickListener(this);
        // claimCard is registered here, but onClick has no branch for it; it only responds after
        // showRewardReady sets its own listener.
        loadNativeAd();
    }

    /**
     * Both close controls hide the panel, set dismissed and finish. The ad card turns off both
     * buttons so the ad flow cannot start twice.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_layout) {
            panelLayout.setVisibility(View.GONE);
            dismissed = true;
            if (!isFinishing()) { finish(); }
        } else if (v.getId() == R.id.ad_card) {
            setButtonsEnabled(false);
            showLoadingThenAd();
        } else if (v.getId() == R.id.close_card) {
            panelLayout.setVisibility(View.GONE);
            dismissed = true;
            if (!isFinishing()) { finish(); }
        }
    }

    /**
     * Starts counting before the ad, shows the wait layout, then waits 2 seconds before the
     * interstitial; the ad's close callback opens the game.
     */
    private void showLoadingThenAd() {
        beginSession();
        panelLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        waitLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(this::showInterstitial, 2000);
    }

    /**
     * Cancels any running timer first, so two timers never both add to elapsedSeconds.
     */
    private void beginSession() {
        if (timer != null) cancelTimer();
        startTimer();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the Custom Tab: one interstitial is shown first, and the reward is worked
        // out only after it closes.
        if (browserOpened) {
            browserOpened = false;
            interstitialManager.showInterstitial(new AdsListener() {
                @Override
                public void onAdClosed() {
                    if (!dismissed) { resolveCoins(); } else { resultLayout.setVisibility(View.VISIBLE); }
                }
            });
        } else if (!dismissed) {
            resolveCoins();
        } else {
            resultLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no seconds counted yet the game is opened after a delay. Otherwise the tier picks the
     * screen: a claimable tier shows the reward, level 6 ends with the limit toast, and anything
     * else shows the waiting panel.
     */
    private void resolveCoins() {
        if (elapsedSeconds > 0) {
            GameCoins coins = calculateCoins();
            // While an interstitial is up, the resume it causes only logs; the ad's close callback
            // moves the flow on.
            if (!adInProgress) {
                if (coins.claimable) { showRewardReady(coins); } else if (coins.level == 6) {
                    showMessageAndExit(0, "Daily Game Play Limit Reached");
                } else { showWaitingState(); }
            } else { Log.d("Claim", "Coins Not Enough"); }
        } else { scheduleOpenGame(); }
    }

    /**
     * Reached on the first resume; the game opens in the browser 5 seconds later.
     */
    private void scheduleOpenGame() {
        new Handler().postDelayed(this::openGameUrl, 5000);
    }

    // Reward tiers rise with each further minute played past the threshold.
    private GameCoins calculateCoins() {
        // Uses the same minute bands in all three branches. With baseCoins 10 and threshold 120:
        // at 100 s it is level 0, not claimable, next 10. At 130 s it is level 1, 10 coins, next
        // 12. At 200 s it is level 2, 12 coins, next 15. From 360 s it is level 5, 22 coins.
        GameCoins gameCoins;
        if (apiManager.getUserData().getGameSession() != null) {
            GameSessionModel sessionModel = apiManager.getUserData().getGameSession();
            long lastSessionTime = sessionModel.getTime();
            int lastSession = sessionModel.getSession();
            Log.d("lastUserSessionDate", lastSessionTime + "");
            Log.d("lastUserSession", lastSession + "");
            Log.d("totalSessionInMinutes", totalSessionMinutes + "");
            // Level 6 can only happen here: the stored session falls on the current UTC day and
            // its count has reached the limit. A session from an earlier day uses the normal
            // bands.
            if (isSameDay(new Date().getTime(), lastSessionTime)) {
                if (lastSession < totalSessionMinutes) {
                    if (elapsedSeconds < threshold) { gameCoins = new GameCoins(0, false, 0, baseCoins); } else if (elapsedSeconds < threshold + 60) {
                        gameCoins = new GameCoins(1, true, baseCoins, baseCoins * 1.2);
                    } else if (elapsedSeconds >= threshold + 60 && elapsedSeconds < threshold + 120) {
                        gameCoins = new GameCoins(2, true, baseCoins * 1.2, baseCoins * 1.5);
                    } else if (elapsedSeconds >= threshold + 120 && elapsedSeconds < threshold + 180) {
                        gameCoins = new GameCoins(3, true, baseCoins * 1.5, baseCoins * 1.9);
                    } else if (elapsedSeconds >= threshold + 180 && elapsedSeconds < threshold + 240) {
                        gameCoins = new GameCoins(4, true, baseCoins * 1.9, baseCoins * 2.2);
                    } else { gameCoins = new GameCoins(5, true, baseCoins * 2.2, 0); }
                } else { gameCoins = new GameCoins(6, false, 0, 0); }
            } else {
                if (elapsedSeconds < threshold) { gameCoins = new GameCoins(0, false, 0, baseCoins); } else if (elapsedSeconds < threshold + 60) {
                    gameCoins = new GameCoins(1, true, baseCoins, baseCoins * 1.2);
                } else if (elapsedSeconds >= threshold + 60 && elapsedSeconds < threshold + 120) {
                    gameCoins = new GameCoins(2, true, baseCoins * 1.2, baseCoins * 1.5);
                } else if (elapsedSeconds >= threshold + 120 && elapsedSeconds < threshold + 180) {
                    gameCoins = new GameCoins(3, true, baseCoins * 1.5, baseCoins * 1.9);
                } else if (elapsedSeconds >= threshold + 180 && elapsedSeconds < threshold + 240) {
                    gameCoins = new GameCoins(4, true, baseCoins * 1.9, baseCoins * 2.2);
                } else { gameCoins = new GameCoins(5, true, baseCoins * 2.2, 0); }
            }
        } else {
            if (elapsedSeconds < threshold) { gameCoins = new GameCoins(0, false, 0, baseCoins); } else if (elapsedSeconds < threshold + 60) {
                gameCoins = new GameCoins(1, true, baseCoins, baseCoins * 1.2);
            } else if (elapsedSeconds >= threshold + 60 && elapsedSeconds < threshold + 120) {
                gameCoins = new GameCoins(2, true, baseCoins * 1.2, baseCoins * 1.5);
            } else if (elapsedSeconds >= threshold + 120 && elapsedSeconds < threshold + 180) {
                gameCoins = new GameCoins(3, true, baseCoins * 1.5, baseCoins * 1.9);
            } else if (elapsedSeconds >= threshold + 180 && elapsedSeconds < threshold + 240) {
                gameCoins = new GameCoins(4, true, baseCoins * 1.9, baseCoins * 2.2);
            } else { gameCoins = new GameCoins(5, true, baseCoins * 2.2, 0); }
        }
        return gameCoins;
    }

    /**
     * After the ad closes the flag is cleared before the browser opens, so the next resume is
     * taken as a return from the game.
     */
    private void showInterstitial() {
        adInProgress = true;
        interstitialManager.showInterstitial(new AdsListener() {
            @Override
            public void onAdClosed() {
                adInProgress = false;
                openInBrowser(Uri.parse(game.getUrl()));
            }
        });
    }

    /**
     * Fills the ad frame and stops the shimmer placeholder through InterstitialManager; the
     * numeric argument is passed through as is.
     */
    private void loadNativeAd() {
        CardView adCardView = findViewById(R.id.ad_card_view);
        FrameLayout adFrame = findViewById(R.id.ad_frame);
        ShimmerFrameLayout shimmerLayout = findViewById(R.id.shimmer_layout);
        interstitialManager.loadNativeAd(2, adFrame, adCardView, shimmerLayout);
    }

    /**
     * Stops counting and shows progress toward the threshold; for example, 45 s with a 120 s
     * threshold fills the bar to 45/120. The ad card stays enabled so the user can play again and
     * keep adding seconds.
     */
    private void showWaitingState() {
        setButtonsEnabled(true);
        stopTimer();
        waitLayout.setVisibility(View.GONE);
        coinsAnimation.setVisibility(View.GONE);
        timerAnimation.setVisibility(View.VISIBLE);
        titleText.setText(R.string.ad_click_instruction);
        coinsLayout.setVisibility(View.GONE);
        progressBar.setMax(threshold);
        progressBar.setProgress(elapsedSeconds);
        detailText.setText(R.string.started);
        claimCard.setVisibility(View.GONE);
        panelLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Level 5 is the top tier, so no next amount is shown. The claim listener captures this
     * GameCoins, so a tap claims the amount shown here.
     */
    private void showRewardReady(final GameCoins gameCoins) {
        setButtonsEnabled(true);
        stopTimer();
        waitLayout.setVisibility(View.GONE);
        coinsAnimation.setVisibility(View.VISIBLE);
        timerAnimation.setVisibility(View.GONE);
        titleText.setText(R.string.congrats);
        if (gameCoins.level < 5) {
            coinsText.setText(String.valueOf(gameCoins.coins));
            detailText.setText(String.format(getResources().getString(R.string.next_coin_earning), gameCoins.nextCoins));
        } else {
            coinsText.setText(String.valueOf(gameCoins.coins));
            detailText.setText(getResources().getString(R.string.max_coin_earning));
        }
        coinsLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        claimCard.setVisibility(View.VISIBLE);
        claimCard.setOnClickListener(v -> onClaimClicked(gameCoins, v));
        panelLayout.setVisibility(View.VISIBLE);
    }

    private void setButtonsEnabled(boolean enabled) {
        claimCard.setEnabled(enabled);
        adCard.setEnabled(enabled);
    }

    /**
     * When Helpers.isRestricted returns true, only the dialog is shown and the buttons stay
     * enabled.
     */
    private void onClaimClicked(final GameCoins gameCoins, final View view) {
        if (Helpers.isRestricted(this)) { Helpers.showRestrictedDialog(this); } else {
            setButtonsEnabled(false);
            requestGameReward(game.getTitle(), gameCoins.coins);
        }
    }

    /**
     * The spinner stays on until showMessageAndExit hides it. With zero coins, nothing runs after
     * showProgress.
     */
    private void requestGameReward(String gameName, double coins) {
        showProgress();
        GameSessionModel sessionModel = apiManager.getUserData().getGameSession();
        int lastSession = (sessionModel != null) ? sessionModel.getSession() : 0;
        // With no stored session, time 0 and count 0 are used. That is not the same UTC day as
        // now, so the claim takes the last branch, and the gap since then is far above 60 s.
        long lastSessionTime = (sessionModel != null) ? sessionModel.getTime() : 0;
        long currentTime = new Date().getTime();
        long secondsSinceLastSession = secondsBetween(currentTime, lastSessionTime);
        if (coins > 0) {
            // A same-day claim under the limit also needs at least 60 s since the last stored
            // session; a gap of 59,999 ms truncates to 59 s and is refused.
            if (isSameDay(lastSessionTime, currentTime) && lastSession < totalSessionMinutes) {
                if (secondsSinceLastSession >= 60) {
                    apiManager.applyGameCheckin(gameName, coins, this::onRewardResponse, this::onRewardFailure);
                } else { showMessageAndExit(2, "Daily Game Play Limit Reached"); }
            } else if (isSameDay(currentTime, lastSessionTime) && lastSession >= totalSessionMinutes) {
                showMessageAndExit(2, "Daily Game Play Limit Reached");
            } else {
                if (secondsSinceLastSession >= 60) {
                    apiManager.applyGameCheckin(gameName, coins, this::onClaimResponse, this::onClaimFailure);
                } else { showMessageAndExit(2, "Daily Game Play Limit Reached"); }
            }
        }
    }

    /**
     * Whole seconds between the two millisecond times, truncated by integer division; the result
     * is negative if the stored time is later than now.
     */
    private Long secondsBetween(long currentTime, long lastSessionTime) {
        long diff = currentTime - lastSessionTime;
        return diff / 1000L;
    }

    /**
     * Two response strings are treated as refusals; any other string counts as success, which
     * refreshes the app and profile data and ends with a success toast.
     */
    private void onClaimResponse(String response) {
        if (response.contentEquals("limit")) {
            showMessageAndExit(0, "Daily Game Play Limit Reached");
        } else if (response.contentEquals("frequent")) {
            showMessageAndExit(0, "Too Frequent Requests");
        } else {
            apiManager.getAppData().refresh(this);
            refreshSessionData();
            showMessageAndExit(1, "Success");
        }
    }

    private void onClaimFailure(Exception e) {
        showMessageAndExit(2, getString(R.string.fail_message));
    }

    /**
     * Handles the same-day claim; its results are the same as onClaimResponse.
     */
    private void onRewardResponse(String response) {
        if (response.contentEquals("limit")) {
            showMessageAndExit(0, "Daily Game Play Limit Reached");
        } else if (response.contentEquals("frequent")) {
            showMessageAndExit(0, "Too Frequent Requests");
        } else {
            apiManager.getAppData().refresh(this);
            refreshSessionData();
            showMessageAndExit(1, "Success");
        }
    }

    private void onRewardFailure(Exception e) {
        showMessageAndExit(2, getString(R.string.fail_message));
    }

    /**
     * The profile is reloaded after a claim, and the callback does nothing with the returned Task.
     */
    private void refreshSessionData() {
        apiManager.loadUserProfile(PreGameActivity::onSessionFetched);
    }

    private static void onSessionFetched(Task task) { }

    /**
     * The second argument is the toast text. Types 0 and 1 and any other value choose different
     * Helpers toast styles, and every type hides the spinner and finishes 2 seconds later.
     */
    private void showMessageAndExit(final int messageType, final String className) {
        CircularProgressIndicator progressView = findViewById(R.id.progress);
        progressView.setVisibility(View.GONE);
        if (messageType == 0) {
            Helpers.showToast(className, this, 4);
            if (!isFinishing()) { finishAfterDelay(); }
        } else if (messageType == 1) {
            Helpers.showToast(className, this, 1);
            if (!isFinishing()) { finishAfterDelay(); }
        } else {
            Helpers.showToast(className, this, 3);
            if (!isFinishing()) { finishAfterDelay(); }
        }
    }

    private void finishAfterDelay() {
        new Handler().postDelayed(this::finish, 2000);
    }

    private void showProgress() {
        CircularProgressIndicator progressView = findViewById(R.id.progress);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the timer just before the Custom Tab opens, so the time spent in the game is counted.
     */
    private void openGameUrl() {
        beginSession();
        openInBrowser(Uri.parse(game.getUrl()));
    }

    // Counts played seconds, continuing from the seconds already counted.
    private void startTimer() {
        // Total length in ms is threshold plus extraMinutes, all in seconds, times 1000. With
        // threshold 120 and 5 extra minutes that is 420,000 ms; at 150 s already counted, the
        // first branch runs for 270,000 ms more.
        long totalDuration = (threshold + (extraMinutes * 60)) * 1000;
        long consumed = elapsedSeconds * 1000;
        // The first branch only runs for counts strictly between zero and the total. The second
        // branch handles counts above the total. A count of zero, or exactly equal to the total,
        // uses the full length in the last branch.
        if (elapsedSeconds > 0 && elapsedSeconds < threshold + (extraMinutes * 60)) {
            timer = new CountDownTimer(totalDuration - consumed, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    elapsedSeconds += 1;
                    Log.d("CurrentSession", String.valueOf(elapsedSeconds));
                }

                @Override
                public void onFinish() {
                    elapsedSeconds += 1;
                }
            }.start();
        } else if (elapsedSeconds > threshold + (extraMinutes * 60)) {
            // The length here is worked out as in the first branch, from the total minus the
            // seconds already counted.
            timer = new CountDownTimer(totalDuration - consumed, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    elapsedSeconds += 1;
                    Log.d("CurrentSession", String.valueOf(elapsedSeconds));
                }

                @Override
                public void onFinish() {
                    elapsedSeconds += 1;
                }
            }.start();
        } else {
            timer = new CountDownTimer(totalDuration, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    elapsedSeconds += 1;
                    Log.d("CurrentSession", String.valueOf(elapsedSeconds));
                }

                @Override
                public void onFinish() {
                    elapsedSeconds += 1;
                }
            }.start();
        }
    }

    /**
     * timer must be non-null; every caller either checks for null first or runs after beginSession
     * has set it.
     */
    private void cancelTimer() { timer.cancel(); }

    private void stopTimer() { cancelTimer(); }

    /**
     * Compares the UTC calendar year and day of year, so 23:59 UTC and 00:01 UTC on the next day
     * count as different days even if they fall on the same local date.
     */
    public static boolean isSameDay(final long timestamp, final long lastSessionTime) {
        Calendar calendar1 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar calendar2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar1.setTimeInMillis(timestamp);
        calendar2.setTimeInMillis(lastSessionTime);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Back is ignored, so the activity can only be left through the close controls, the home item
     * or a finish call.
     */
    @Override
    public void onBackPressed() { }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The timer is not cancelled here, so it keeps counting while the Custom Tab is in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * browserOpened is set before the launch, so it is already true if ActivityNotFoundException
     * is thrown and only the toast appears.
     */
    public void openInBrowser(Uri url) {
        try {
            browserOpened = true;
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
            CustomTabColorSchemeParams colorSchemeParams = new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(ContextCompat.getColor(this, R.color.white))
                    .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.white))
                    .build();
            intentBuilder.setDefaultColorSchemeParams(colorSchemeParams);
            CustomTabsIntent customTabsIntents = intentBuilder.build();
            CustomTabActivityHelper.openCustomTab(this, customTabsIntents, url, null);
        } catch (ActivityNotFoundException e) {
            Helpers.showToast("You don't have any browser to open web page", this, 3);
        }
    }

    /**
     * One reward tier: level 0–6, whether it can be claimed, the amount for this tier, and the
     * amount for the next tier.
     */
    public static class GameCoins {
        final int level;
        final boolean claimable;
        final double coins;
        final double nextCoins;

        public GameCoins(int level, boolean claimable, double coins, double nextCoins) {
            this.level = level;
            this.claimable = claimable;
            // Truncates to two decimals through an int cast, so a value of 4.9995 is stored as
            // 4.99 rather than being rounded.
            this.coins = ((int) (coins * 100) / 100.0);
            this.nextCoins = ((int) (nextCoins * 100) / 100.0);
        }
    }
}
