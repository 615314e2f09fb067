/*
 * Runs a timed play session for a game opened in a browser custom tab, then offers a coin reward
 * scaled by how long the session lasted. onCreate reads the coin base and session limits from the
 * app data. The play button shows an interstitial before opening the game URL, while a countdown
 * timer adds one to sessionSeconds on each tick. Each onResume, after another interstitial if the
 * browser was opened, calls refreshState. refreshState maps sessionSeconds through calculateCoins
 * to a claim screen, a wait screen with progress, or a daily-limit exit. A claim goes through
 * requestClaim, which checks the stored pro session's day and count before calling the API, and
 * every response from that call ends in a toast and a delayed finish.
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
 * Screen for one game passed in the intent, holding the session counter and the UI state shared by
 * the timer, ad and claim callbacks.
 */
public class ProGameActivityNew extends AppCompatActivity implements AppConstants, View.OnClickListener {

    /**
     * Source of the user profile, the app settings read in onCreate, and the check-in call used by
     * requestClaim.
     */
    private APIManager apiManager;

    private GameModel game;

    private LinearLayout gameLayout;
    private LinearLayout finishedLayout;

    /**
     * Reward for tier 1; every higher tier in calculateCoins multiplies this value.
     */
    private double baseCoins;

    /**
     * Compared with the stored pro session count, not with a time; once today's count reaches it,
     * calculateCoins returns tier 6 and requestClaim refuses the claim.
     */
    private long totalSessionMinutes;
    /**
     * Seconds of play needed before a claim is enabled; onCreate converts it from the minutes
     * setting.
     */
    private long sessionLimit;
    /**
     * Minutes added to sessionLimit to size the countdown in startTimer.
     */
    private long refillMinutes;

    /**
     * Play time counted by timer ticks; zero means the game has not been opened yet, which makes
     * refreshState schedule it.
     */
    private long sessionSeconds = 0;

    private TextView titleText;
    private TextView detailText;
    private TextView coinsText;

    private LottieAnimationView claimAnimation;
    private LottieAnimationView waitAnimation;

    private RoundCornerProgressBar progressBar;
    private LinearLayout claimLayout;
    private LinearLayout coinsLayout;
    private CardView claimCard;
    private CardView playCard;

    private InterstitialManager adManager;
    /**
     * True while the interstitial from showAdAndOpenGame is on screen; refreshState changes no UI
     * meanwhile.
     */
    private boolean adInProgress = false;
    /**
     * Set by either close button, so a later onResume shows the finished layout instead of
     * recomputing the reward.
     */
    private boolean closed = false;
    /**
     * Set when the custom tab is launched and cleared by the next onResume, which then shows an
     * interstitial before refreshing.
     */
    private boolean browserOpened = false;

    private CountDownTimer timer;

    /**
     * Cancels any running countdown before starting another, so two timers never add to
     * sessionSeconds at once; the counter itself is not reset, so the new countdown continues from
     * it.
     */
    private void restartTimer() {
        if (timer != null) cancelTimer();
        startTimer();
    }

    /**
     * Stops ticking but keeps sessionSeconds, so a later startTimer resumes from the same count.
     */
    private void cancelTimer() {
        timer.cancel();
    }

    private void stopTimer() {
        cancelTimer();
    }

    /**
     * Whole seconds, truncated by integer division; a gap of 125,900 ms gives 125.
     */
    private Long secondsBetween(long currentTimeStamp, long lastUserSession) {
        return (currentTimeStamp - lastUserSession) / 1000;
    }

    /**
     * Reloads the user profile after a successful claim; the callback ignores the returned task.
     */
    private void refreshSessionData() {
        apiManager.loadUserProfile(ProGameActivityNew::onDataRefreshed);
    }

    /**
     * Chooses the screen after a return from the browser or an ad. With sessionSeconds at 0, as on
     * the first resume after onCreate, it opens the game after a delay. Otherwise an enabled tier
     * shows the claim screen, tier 6 exits with the daily limit message, and tiers below the limit
     * show the wait screen.
     */
    private void refreshState() {
        if (sessionSeconds > 0) {
            final GameCoins gameCoins = calculateCoins();
            if (!adInProgress) {
                if (gameCoins.enabled) {
                    showClaimState(gameCoins);
                } else if (gameCoins.level == 6) {
                    showMessageAndExit(0, "Daily Game Play Limit Reached");
                } else {
                    showWaitState();
                }
            } else {
                Log.d("Claim", "Coins Not Enough");
            }
        } else {
            openGameLater();
        }
    }

    /**
     * Hides the spinner, shows the message with a toast style picked by type (0, 1, or anything
     * else), and schedules finishing unless the activity is already finishing.
     */
    private void showMessageAndExit(int type, String message) {
        CircularProgressIndicator circularProgressIndicator = findViewById(R.id.circular_progress_indicator);
        circularProgressIndicator.setVisibility(View.GONE);
        if (type == 0) {
            Helpers.showToast(message, ProGameActivityNew.this, 4);
            if (!isFinishing()) {
                finishLater();
            }
        } else if (type == 1) {
            Helpers.showToast(message, ProGameActivityNew.this, 1);
            if (!isFinishing()) {
                finishLater();
            }
        } else {
            Helpers.showToast(message, ProGameActivityNew.this, 3);
            if (!isFinishing()) {
                finishLater();
            }
        }
    }

    // The reward tier rises with each further minute played past the session limit.
    private GameCoins calculateCoins() {
        // Tier 0 covers play shorter than sessionLimit and is not claimable. Tiers 1 to 4 each
        // cover one further 60 seconds, and tier 5 applies from sessionLimit + 240 on. Each tier's
        // bonus is the next tier's amount. Example: sessionLimit 300, baseCoins 10, sessionSeconds
        // 370 falls in [360, 420), giving tier 2 with coins 12 and bonus 15.
        GameCoins gameCoins;

        // Without a stored pro session there is no daily count to check, so only the time ladder
        // applies.
        if (apiManager.getUserData().getProSession() != null) {
            GameSessionModel todaySession = apiManager.getUserData().getProSession();
            long sessionDate = todaySession.getTime();
            int totalTodaysSession = todaySession.getSession();

            Log.d("lastUserSessionDate", "" + sessionDate);
            Log.d("lastUserSession", "" + totalTodaysSession);
            Log.d("totalSessionInMinutes", "" + totalSessionMinutes);

            // Only a session stored on the current UTC day counts toward the daily cap; an older
            // one falls through to the same ladder without the tier 6 check.
            if (isSameDay(new Date().getTime(), sessionDate)) {
                if (totalTodaysSession < totalSessionMinutes) {
                    if (sessionSeconds < sessionLimit) {
                        gameCoins = new GameCoins(0, false, 0, baseCoins);
                    } else if (sessionSeconds < (sessionLimit + 60)) {
                        gameCoins = new GameCoins(1, true, baseCoins, baseCoins * 1.2);
                    } else if (sessionSeconds >= (sessionLimit + 60) && sessionSeconds < (sessionLimit + 120)) {
                        gameCoins = new GameCoins(2, true, baseCoins * 1.2, baseCoins * 1.5);
                    } else if (sessionSeconds >= (sessionLimit + 120) && sessionSeconds < (sessionLimit + 180)) {
                        gameCoins = new GameCoins(3, true, baseCoins * 1.5, baseCoins * 1.9);
                    } else if (sessionSeconds >= (sessionLimit + 180) && sessionSeconds < (sessionLimit + 240)) {
                        gameCoins = new GameCoins(4, true, baseCoins * 1.9, baseCoins * 2.2);
                    } else {
                        gameCoins = new GameCoins(5, true, baseCoins * 2.2, 0);
                    }
                } else {
                    gameCoins = new GameCoins(6, false, 0, 0);
                }
            } else {
                if (sessionSeconds < sessionLimit) {
                    gameCoins = new GameCoins(0, false, 0, baseCoins);

                } else if (sessionSeconds < (sessionLimit + 60)) {
                    gameCoins = new GameCoins(1, true, baseCoins, baseCoins * 1.2);
                } else if (sessionSeconds >= (sessionLimit + 60) && sessionSeconds < (sessionLimit + 120)) {
                    gameCoins = new GameCoins(2, true, baseCoins * 1.2, baseCoins * 1.5);
                } else if (sessionSeconds >= (sessionLimit + 120) && sessionSeconds < (sessionLimit + 180)) {
                    gameCoins = new GameCoins(3, true, baseCoins * 1.5, baseCoins * 1.9);
                } else if (sessionSeconds >= (sessionLimit + 180) && sessionSeconds < (sessionLimit + 240)) {
                    gameCoins = new GameCoins(4, true, baseCoins * 1.9, baseCoins * 2.2);
                } else {
                    gameCoins = new GameCoins(5, true, baseCoins * 2.2, 0);
                }
            }
        } else {
            if (sessionSeconds < sessionLimit) {
                gameCoins = new GameCoins(0, false, 0, baseCoins);
            } else if (sessionSeconds < (sessionLimit + 60)) {
                gameCoins = new GameCoins(1, true, baseCoins, baseCoins * 1.2);
            } else if (sessionSeconds >= (sessionLimit + 60) && sessionSeconds < (sessionLimit + 120)) {
                gameCoins = new GameCoins(2, true, baseCoins * 1.2, baseCoins * 1.5);
            } else if (sessionSeconds >= (sessionLimit + 120) && sessionSeconds < (sessionLimit + 180)) {
                gameCoins = new GameCoins(3, true, baseCoins * 1.5, baseCoins * 1.9);
            } else if (sessionSeconds >= (sessionLimit + 180) && sessionSeconds < (sessionLimit + 240)) {
                gameCoins = new GameCoins(4, true, baseCoins * 1.9, baseCoins * 2.2);
            } else {
                gameCoins = new GameCoins(5, true, baseCoins * 2.2, 0);
            }
        }

        return gameCoins;
    }

    /**
     * Shows the spinner, then reads the last pro session. Without a session the count and
     * timestamp stay 0, so the epoch timestamp is not the same UTC day as now, elapsedSeconds is
     * very large, and the last branch sends the check-in. Only a positive amount reaches any
     * branch.
     */
    private void requestClaim(String gameTitle, double coins) {
        showProgress();
        GameSessionModel lastSession = apiManager.getUserData().getProSession();
        int lastSessionCount = 0;
        if (lastSession != null) {
            lastSessionCount = lastSession.getSession();
        }
        long sessionTimestamp = 0;
        if (lastSession != null) {
            sessionTimestamp = lastSession.getTime();
        }
        long currentTimeStamp = new Date().getTime();
        Long elapsedSeconds = secondsBetween(currentTimeStamp, sessionTimestamp);
        if (coins > 0) {
            // Same UTC day and still under the cap: the claim is sent only if at least 60 seconds
            // have passed since the stored session time.
            if (isSameDay(sessionTimestamp, currentTimeStamp) && lastSessionCount < totalSessionMinutes) {
                if (elapsedSeconds >= 60) {
                    apiManager.applyProCheckin(gameTitle, coins, this::onClaimSuccess, this::onClaimFailure);
                } else {
                    showMessageAndExit(2, "Daily Game Play Limit Reached");
                }
            } else if (isSameDay(currentTimeStamp, sessionTimestamp) && lastSessionCount >= totalSessionMinutes) {
                showMessageAndExit(2, "Daily Game Play Limit Reached");
            } else {
                // A session from another day also needs 60 seconds since its time, and it reports
                // through the second pair of callbacks.
                if (elapsedSeconds >= 60) {
                    apiManager.applyProCheckin(gameTitle, coins, this::onOtherClaimSuccess, this::onOtherClaimFailure);
                } else {
                    showMessageAndExit(2, "Daily Game Play Limit Reached");
                }
            }
        }
    }

    /**
     * The countdown covers sessionLimit plus the refill minutes in seconds, less time already
     * counted. Example: sessionLimit 300 and refillMinutes 2 give 420 seconds; with sessionSeconds
     * at 100 the countdown lasts 320,000 ms. Nothing in onPause cancels it, so it keeps counting
     * while the custom tab is in front. sessionSeconds counts ticks rather than reading a clock.
     */
    private void startTimer() {
        long totalSeconds = sessionLimit + (refillMinutes * 60);
        long millisInFuture = totalSeconds * 1000;
        long timeElapsed = sessionSeconds * 1000;
        // A count strictly between zero and the total resumes with only the remaining time.
        if (sessionSeconds > 0 && sessionSeconds < totalSeconds) {
            timer = new CountDownTimer(millisInFuture - timeElapsed, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    sessionSeconds++;
                    Log.d("CurrentSession", "" + sessionSeconds);
                }

                @Override
                public void onFinish() {
                    sessionSeconds++;
                }
            }.start();
        } else if (sessionSeconds > totalSeconds) {
            timer = new CountDownTimer(millisInFuture - timeElapsed, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    sessionSeconds++;
                    Log.d("CurrentSession", "" + sessionSeconds);
                }

                @Override
                public void onFinish() {
                    sessionSeconds++;
                }
            }.start();
        } else {
            timer = new CountDownTimer(millisInFuture, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    sessionSeconds++;
                    Log.d("CurrentSession", "" + sessionSeconds);
                }

                @Override
                public void onFinish() {
                    sessionSeconds++;
                }
            }.start();
        }
    }

    /**
     * Compares calendar days in UTC, not the device zone; 23:59 UTC and 00:01 UTC the next day are
     * different days even if they are the same local date.
     */
    public static boolean isSameDay(long millisecond1, long millisecond2) {
        Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal1.setTimeInMillis(millisecond1);
        cal2.setTimeInMillis(millisecond2);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Receives the profile reload result and takes no action on it.
     */
    private static void onDataRefreshed(Task task) {
    }

    /**
     * Handles the check-in for a same-day session. The server status "limit" or "frequent" ends
     * with that message. Any other status counts as success, refreshing app data and the profile
     * before the success toast.
     */
    private void onClaimSuccess(String status) {
        if (status.contentEquals("limit")) {
            showMessageAndExit(0, "Daily Game Play Limit Reached");
        } else if (status.contentEquals("frequent")) {
            showMessageAndExit(0, "Too Frequent Requests");
        } else {
            apiManager.getAppData().refresh(this);
            refreshSessionData();
            showMessageAndExit(1, "Success");
        }
    }

    /**
     * Any error from the same-day check-in shows the generic failure string and finishes.
     */
    private void onClaimFailure(Exception e) {
        showMessageAndExit(2, getString(R.string.fail_message));
    }

    /**
     * Same status handling as onClaimSuccess, used for check-ins whose stored session is from
     * another day or missing.
     */
    private void onOtherClaimSuccess(String status) {
        if (status.contentEquals("limit")) {
            showMessageAndExit(0, "Daily Game Play Limit Reached");
        } else if (status.contentEquals("frequent")) {
            showMessageAndExit(0, "Too Frequent Requests");
        } else {
            apiManager.getAppData().refresh(this);
            refreshSessionData();
            showMessageAndExit(1, "Success");
        }
    }

    /**
     * Failure path for the other-day check-in, identical to onClaimFailure.
     */
    private void onOtherClaimFailure(Exception e) {
        showMessageAndExit(2, getString(R.string.fail_message));
    }

    /**
     * A blocked user gets the restriction dialog and no request. Otherwise both buttons are
     * disabled before the request, so a second tap cannot send another claim.
     */
    private void onClaimClicked(GameCoins gameCoins, View view) {
        if (Helpers.isBlocked(ProGameActivityNew.this)) {
            Helpers.showRestrictedDialog(this);
        } else {
            setButtonsEnabled(false);
            requestClaim(game.getTitle(), gameCoins.coins);
        }
    }

    /**
     * Finishes two seconds later, keeping the current screen and toast visible meanwhile.
     */
    private void finishLater() {
        new Handler().postDelayed(this::finish, 2000);
    }

    /**
     * Resumes counting from the current sessionSeconds, switches to the game layout, then shows
     * the interstitial after two seconds; the game opens only when that ad closes.
     */
    private void startPlaying() {
        restartTimer();
        claimLayout.setVisibility(View.GONE);
        finishedLayout.setVisibility(View.GONE);
        gameLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(this::showAdAndOpenGame, 2000);
    }

    /**
     * Loads a native ad into the shimmer placeholder and the two containers from the layout.
     */
    private void initAds() {
        CardView adContainer = findViewById(R.id.ad_container);
        FrameLayout facebookAdContainer = findViewById(R.id.facebook_ad_container);
        ShimmerFrameLayout facebookShimmerLayout = findViewById(R.id.shimmer_ad);
        adManager.loadNativeAd(2, facebookAdContainer, adContainer, facebookShimmerLayout);
    }

    /**
     * Used on the first visit; restarts the countdown, then launches the game page.
     */
    private void openGameUrl() {
        restartTimer();
        openCustomTab(Uri.parse(game.getUrl()));
    }

    /**
     * Delays the first game launch by five seconds after the screen appears.
     */
    private void openGameLater() {
        new Handler().postDelayed(this::openGameUrl, 5000);
    }

    /**
     * Sets adInProgress until the interstitial closes, and only then opens the game, so
     * refreshState does nothing while the ad covers the screen.
     */
    private void showAdAndOpenGame() {
        adInProgress = true;
        adManager.showInterstitial(new AdsListener() {
            @Override
            public void onAdClosed() {
                adInProgress = false;
                openCustomTab(Uri.parse(game.getUrl()));
            }
        });
    }

    /**
     * Shown during a claim request; showMessageAndExit hides it again.
     */
    private void showProgress() {
        CircularProgressIndicator circularProgressIndicator = findViewById(R.id.circular_progress_indicator);
        circularProgressIndicator.setVisibility(View.VISIBLE);
    }

    private void setButtonsEnabled(boolean enabled) {
        claimCard.setEnabled(enabled);
        playCard.setEnabled(enabled);
    }

    /**
     * Stops the timer, freezing sessionSeconds at this tier. Below tier 5 the detail text shows
     * the bonus, the next tier's amount; tier 5 has none. The claim card's listener is replaced
     * with one bound to this tier's amount.
     */
    private void showClaimState(GameCoins gameCoins) {
        setButtonsEnabled(true);
        stopTimer();
        gameLayout.setVisibility(View.GONE);
        claimAnimation.setVisibility(View.VISIBLE);
        waitAnimation.setVisibility(View.GONE);
        titleText.setText(R.string.reward_desc);
        if (gameCoins.level < 5) {
            coinsText.setText(String.valueOf(gameCoins.coins));
            detailText.setText(String.format(getResources().getString(R.string.reward_detail), gameCoins.bonus));
        } else {
            coinsText.setText(String.valueOf(gameCoins.coins));
            detailText.setText(getResources().getString(R.string.reward_detail_desc));
        }
        coinsLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        claimCard.setVisibility(View.VISIBLE);
        claimCard.setOnClickListener(view -> onClaimClicked(gameCoins, view));
        claimLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the timer and shows progress toward sessionLimit. Example: 120 of 300 seconds fills
     * the bar to 40 percent. The claim card is hidden, so only play, which resumes the timer, or
     * close remain.
     */
    private void showWaitState() {
        setButtonsEnabled(true);
        stopTimer();
        gameLayout.setVisibility(View.GONE);
        claimAnimation.setVisibility(View.GONE);
        waitAnimation.setVisibility(View.VISIBLE);
        titleText.setText(R.string.wait_state_desc);
        coinsLayout.setVisibility(View.GONE);
        progressBar.setMax(sessionLimit);
        progressBar.setProgress(sessionSeconds);
        detailText.setText(R.string.wait_desc);
        claimCard.setVisibility(View.GONE);
        claimLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_play_close) {
            claimLayout.setVisibility(View.GONE);
            closed = true;
            if (!isFinishing()) {
                finish();
            }
        } else if (view.getId() == R.id.btn_play) {
            setButtonsEnabled(false);
            startPlaying();
        } else if (view.getId() == R.id.btn_close) {
            claimLayout.setVisibility(View.GONE);
            closed = true;
            if (!isFinishing()) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_game);
        Helpers helpers = new Helpers(this);
        Window window = getWindow();
        helpers.applyWindowColor(window, R.color.colorPrimary);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        apiManager = new APIManager(this);
        game = (GameModel) getIntent().getSerializableExtra("intentData");
        adManager = new InterstitialManager(this, this);
        gameLayout = findViewById(R.id.layout_game);
        finishedLayout = findViewById(R.id.layout_finished);
        baseCoins = apiManager.getAppData().getGameCoins();
        totalSessionMinutes = apiManager.getAppData().getGameSessionLimit();
        // The long literal makes the minutes-to-seconds product a long, matching the seconds held
        // in sessionSeconds.
        sessionLimit = apiManager.getAppData().getGameSessionMinutes() * 60L;
        refillMinutes = apiManager.getAppData().getGameExtraMinutes();
        LinearLayout cancelButtonLayout = findViewById(R.id.btn_play_close);
        claimAnimation = findViewById(R.id.claim_animation);
        waitAnimation = findViewById(R.id.wait_animation);
        titleText = findViewById(R.id.text_desc);
        coinsLayout = findViewById(R.id.coins_desc_layout);
        coinsText = findViewById(R.id.text_score);
        progressBar = findViewById(R.id.circular_progress);
        detailText = findViewById(R.id.text_limit_desc);
        claimCard = findViewById(R.id.btn_claim);
        playCard = findViewById(R.id.btn_play);
        CardView closeButton = findViewById(R.id.btn_close);
        claimLayout = findViewById(R.id.wait_layout);
        LottieAnimationView animationView = findViewById(R.id.coins_animation);
        animationView.setAnimation(R.raw.earned_coins);
        cancelButtonLayout.setOnClickListener(this);
        claimCard.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        playCard.setOnClickListener(this);
        initAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (browserOpened) {
            browserOpened = false;
            adManager.showInterstitial(new AdsListener() {
                @Override
                public void onAdClosed() {
                    if (!closed) {
                        refreshState();
                    } else {
                        finishedLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else if (!closed) {
            refreshState();
        } else {
            finishedLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * browserOpened is set before the launch, so the next onResume takes the interstitial path. A
     * device with no browser gets a toast instead.
     */
    public void openCustomTab(Uri uri) {
        try {
            browserOpened = true;
            CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
            customTabsIntent.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .build());
            CustomTabActivityHelper.openCustomTab(this, customTabsIntent.build(), uri, null);
        } catch (ActivityNotFoundException exception) {
            Helpers.showToast("You don't have any browser to open web page", this, 3);
        }
    }

    /**
     * One reward tier: level runs from 0 to 6, enabled says whether it can be claimed, and the
     * amounts are stored truncated.
     */
    public static class GameCoins {

        final int level;
        final boolean enabled;
        final double coins;
        final double bonus;

        public GameCoins(int level, boolean enabled, double coins, double bonus) {
            this.level = level;
            this.enabled = enabled;
            // Truncates toward zero to two decimal places; 12.3456 becomes 12.34 and 9.999 becomes
            // 9.99.
            this.coins = ((int) (coins * 100)) / 100d;
            this.bonus = ((int) (bonus * 100)) / 100d;
        }
    }
}
