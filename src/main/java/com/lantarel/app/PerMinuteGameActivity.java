/*
 * Times how long the user spends on an external web page opened in a Custom Tab and turns that
 * time into a coin reward. onCreate reads the page title and URL from the launching intent and the
 * reward settings from app data. The first onResume opens the page after a delay and starts a
 * one-second CountDownTimer that increments elapsedSeconds. Later resumes stop the timer and
 * compute a reward tier from that count, then show either a claim screen or a progress screen.
 * Claiming posts a check-in through APIManager, playing again re-runs the ad and page flow, and
 * the closing and claimPending flags steer what onResume does.
 */
package com.lantarel.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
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
import com.model.GameSessionModel;
import com.repository.APIManager;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The activity is also its own click listener for the close, cancel and play cards.
 */
public class PerMinuteGameActivity extends AppCompatActivity implements AppConstants, View.OnClickListener {

    private APIManager apiManager;
    private LinearLayout loadingLayout;
    private LinearLayout completionLayout;
    private String gameTitle;
    private Uri pageUri;
    private CountDownTimer timer;
    /**
     * Seconds counted by the timer across all page visits in this activity instance; zero means
     * the page has not been opened yet, which onResume uses to tell the first resume apart.
     */
    private long elapsedSeconds = 0;
    /**
     * Same app-data setting as dailyLimitSeconds, kept in its raw unit; computeCoins and
     * submitCoinsClaim compare the stored session value against it.
     */
    private long dailyLimitMinutes;
    /**
     * Same app-data setting as sessionLengthSeconds, in minutes; startTimer adds both to get the
     * countdown length.
     */
    private long sessionLengthMinutes;
    private InterstitialManager interstitialManager;
    /**
     * Set by the close and cancel cards so that resumes during the closing ad skip reward
     * evaluation.
     */
    private boolean closing = false;
    /**
     * True between showing the play-again interstitial and its close callback; onResume then skips
     * reward evaluation.
     */
    private boolean claimPending = false;
    private LinearLayout rewardLayout;
    private LottieAnimationView animationView;
    private TextView titleText;
    private LinearLayout coinsLayout;
    private TextView coinsText;
    private TextView descriptionText;
    private CardView claimCard;
    private CardView playCard;
    /**
     * Points for reaching the first tier; each later tier adds one point to it.
     */
    private double baseCoins;
    private RoundCornerProgressBar progressBar;
    private long dailyLimitSeconds;
    private long sessionLengthSeconds;

    /**
     * One reward tier computed from elapsedSeconds: level 0 is below the session length and not
     * claimable, levels 1 to 5 are claimable, and level 6 means the daily limit is reached.
     * nextPoints is what the next tier would pay, or 0 at level 5 and 6.
     */
    public static class GameCoins {
        final int level;
        final boolean claimable;
        final double points;
        final double nextPoints;

        public GameCoins(int level, boolean claimable, double points, double nextPoints) {
            this.level = level;
            this.claimable = claimable;
            // Truncate to two decimal places
            this.points = (int) (points * 100) / 100D;
            // For example, 7.456 becomes 745.6, then (int) 745, then 7.45; the cast cuts the
            // digits off rather than rounding them.
            this.nextPoints = (int) (nextPoints * 100) / 100D;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_per_minute_game);

        Helpers helpers = new Helpers(this);
        Window window = getWindow();
        helpers.applyWindowColor(window, R.color.primary);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary));

        apiManager = new APIManager(this);

        Intent intent = getIntent();
        gameTitle = intent.getStringExtra("title");
        // Stored once here and reopened on every play-again cycle.
        pageUri = Uri.parse(intent.getStringExtra("url"));

        interstitialManager = new InterstitialManager(this, this);

        loadingLayout = findViewById(R.id.loading_layout);
        completionLayout = findViewById(R.id.completion_layout);

        baseCoins = apiManager.getAppData().getGameCoins();
        dailyLimitMinutes = apiManager.getAppData().getGameSessionLimit();
        // Setting values are multiplied by 60L, so a setting of 3 gives 180 seconds.
        dailyLimitSeconds = apiManager.getAppData().getGameSessionLimit() * 60L;
        sessionLengthSeconds = apiManager.getAppData().getGameSessionMinutes() * 60L;
        sessionLengthMinutes = apiManager.getAppData().getGameSessionMinutes();

        LinearLayout closeButton = findViewById(R.id.back_btn_layout);
        animationView = findViewById(R.id.completion_image);
        titleText = findViewById(R.id.txt_title);
        coinsLayout = findViewById(R.id.coins_layout);
        coinsText = findViewById(R.id.txt_coins);
        progressBar = findViewById(R.id.progress_bar);
        descriptionText = findViewById(R.id.txt_description);
        claimCard = findViewById(R.id.claim_card);
        playCard = findViewById(R.id.play_btn);
        CardView extendPlayCard = findViewById(R.id.cancel_btn);
        rewardLayout = findViewById(R.id.reward_layout);
        LottieAnimationView payoutAnimationView = findViewById(R.id.payout_animation);

        payoutAnimationView.setAnimation(R.raw.progress);

        // The claim card gets this listener here, but onClick has no branch for it, so claiming
        // only works after showReward replaces the listener.
        closeButton.setOnClickListener(this);
        claimCard.setOnClickListener(this);
        extendPlayCard.setOnClickListener(this);
        playCard.setOnClickListener(this);

        // Loads the native ad into the page's ad container once, at creation.
        loadInterstitial();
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

    /**
     * Back does nothing, so the screen is left only through the close or cancel cards, the toolbar
     * home item, or a message that finishes it.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The tracking timer is not stopped on pause, so it keeps counting while the Custom Tab is in
     * front, and this method reads the total when the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // When closing is set, the completion layout is shown and the tracking logic is skipped.
        if (!closing) {
            // A zero count means the page has not been opened yet, so the first resume opens it.
            if (elapsedSeconds > 0L) {
                GameCoins coins = computeCoins();

                // While claimPending is set, the play-again ad is still running and nothing is
                // re-evaluated.
                if (!claimPending) {
                    if (coins.claimable) {
                        showReward(coins);
                    } else {
                        // Level 6 is the only unclaimable level besides 0; it ends the activity
                        // with the daily-limit message.
                        if (coins.level == 6) {
                            showMessageAndFinish(0, "Daily Game Play Limit Reached");
                        } else {
                            showProgress();
                        }
                    }
                } else {
                    Log.d("Claim", "Coins Not Enough");
                }
            } else {
                openPageDelayed();
            }
        } else {
            completionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Waits 5 s, then opens the page and starts counting, so the timer starts with the page and
     * not with the resume.
     */
    private void openPageDelayed() {
        new Handler().postDelayed(() -> {
            openRewardPage();
        }, 5000L);
    }

    /**
     * Cancels any running countdown first so that only one timer ever increments elapsedSeconds.
     */
    private void restartTimer() {
        if (timer != null) cancelTimer();
        startTimer();
    }

    /**
     * All three branches count up by one per tick and one more on finish; only the countdown
     * length differs.
     */
    private void startTimer() {
        // Session length in seconds plus the minutes value times 60, which is twice the session
        // length: a 3-minute session gives (180 + 180) × 1000 = 360,000 ms.
        long expectedSessionLengthMillis = (sessionLengthSeconds + sessionLengthMinutes * 60L) * 1000L;
        long elapsedMillis = elapsedSeconds * 1000L;

        // On a resumed visit the countdown only runs for what is left; with 360 s total and 100 s
        // already counted it lasts 260,000 ms.
        if (elapsedSeconds > 0L && elapsedSeconds < sessionLengthSeconds + sessionLengthMinutes * 60L) {
            timer = new CountDownTimer(expectedSessionLengthMillis - elapsedMillis, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    elapsedSeconds += 1L;
                    Log.d("CurrentSession", String.valueOf(elapsedSeconds));
                }

                @Override
                public void onFinish() {
                    elapsedSeconds += 1L;
                }
            }.start();
        } else {
            // Taken only when the count is strictly above the total; a count exactly equal to the
            // total falls through to the full-length branch.
            if (elapsedSeconds > sessionLengthSeconds + sessionLengthMinutes * 60L) {
                timer = new CountDownTimer(expectedSessionLengthMillis - elapsedMillis, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        elapsedSeconds += 1L;
                        Log.d("CurrentSession", String.valueOf(elapsedSeconds));
                    }

                    @Override
                    public void onFinish() {
                        elapsedSeconds += 1L;
                    }
                }.start();
            } else {
                // First visit with elapsedSeconds at 0 runs the full length.
                timer = new CountDownTimer(expectedSessionLengthMillis, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        elapsedSeconds += 1L;
                        Log.d("CurrentSession", String.valueOf(elapsedSeconds));
                    }

                    @Override
                    public void onFinish() {
                        elapsedSeconds += 1L;
                    }
                }.start();
            }
        }
    }

    /**
     * Assumes timer is set; it is called from restartTimer after a null check and from stopTimer.
     */
    private void cancelTimer() {
        timer.cancel();
    }

    /**
     * Only reached through showReward and showProgress, which onResume calls only when
     * elapsedSeconds is above 0, and that count only grows from a timer that startTimer has
     * already assigned.
     */
    private void stopTimer() {
        cancelTimer();
    }

    /**
     * Re-enables the buttons that the claim and play handlers disable, and freezes the count while
     * the claim screen is up.
     */
    private void showReward(GameCoins coins) {
        setButtonsEnabled(true);
        stopTimer();
        loadingLayout.setVisibility(View.GONE);
        animationView.setAnimation(R.raw.trophy);
        titleText.setText(R.string.they_are_yours);

        // Levels 1 to 4 state what the next tier pays; level 5 has no next tier, so it shows the
        // full-reward text.
        if (coins.level < 5) {
            coinsText.setText(String.valueOf(coins.points));
            descriptionText.setText(String.format(getResources().getString(R.string.points_claim_success), coins.nextPoints));
        } else {
            coinsText.setText(String.valueOf(coins.points));
            descriptionText.setText(getResources().getString(R.string.points_claim_success_full));
        }

        coinsLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        claimCard.setVisibility(View.VISIBLE);
        // Replaces the listener set in onCreate with one that carries this tier, so a claim
        // submits the points shown on screen.
        claimCard.setOnClickListener(view -> onClaimClicked(coins, view));
        rewardLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shown for level 0: stops counting and shows how far the count is toward the session length.
     */
    private void showProgress() {
        setButtonsEnabled(true);
        stopTimer();
        loadingLayout.setVisibility(View.GONE);
        animationView.setAnimation(R.raw.progress);
        titleText.setText(R.string.almost_thereyou_are_at);
        coinsLayout.setVisibility(View.GONE);
        // The bar fills over the session length in seconds; with 300 s configured and 120 s
        // counted it shows 120 of 300.
        progressBar.setMax(sessionLengthSeconds);
        progressBar.setProgress(elapsedSeconds);
        descriptionText.setText(R.string.keep_playing_claim_reward_msg);
        claimCard.setVisibility(View.GONE);

        rewardLayout.setVisibility(View.VISIBLE);
    }

    // Each full minute played past the session length adds one point, up to four extra.
    private GameCoins computeCoins() {
        // The three ladders below use the same thresholds; only a stored session from the same UTC
        // day can lead to level 6.
        GameCoins gameCoins;

        if (apiManager.getUserData().getPpmSession() != null) {
            GameSessionModel lastGameSessionModel = apiManager.getUserData().getPpmSession();
            long lastUserSessionDate = lastGameSessionModel.getTime();
            int lastUserSession = lastGameSessionModel.getSession();
            Log.d("lastUserSessionDate", lastUserSessionDate + "");
            Log.d("lastUserSession", lastUserSession + "");
            Log.d("totalSessionInMinutes", dailyLimitSeconds + "");

            // For example, with sessionLengthSeconds 300 and baseCoins 5, a count of 430 falls in
            // [420, 480) and gives level 3 with 7 points and 8 next.
            if (isSameDay(new Date().getTime(), lastUserSessionDate)) {
                // Once the stored session value reaches dailyLimitMinutes on the same day, level 6
                // is returned whatever the count.
                if (lastUserSession < dailyLimitMinutes) {
                    if (elapsedSeconds < sessionLengthSeconds) {
                        gameCoins = new GameCoins(0, false, 0.0D, baseCoins);
                    } else if (elapsedSeconds < sessionLengthSeconds + 60L) {
                        gameCoins = new GameCoins(1, true, baseCoins, this.baseCoins + 1.0D);
                    } else if (elapsedSeconds >= sessionLengthSeconds + 60L && elapsedSeconds < sessionLengthSeconds + 120L) {
                        gameCoins = new GameCoins(2, true, baseCoins + 1.0D, baseCoins + 2.0D);
                    } else if (elapsedSeconds >= (120L + sessionLengthSeconds) && elapsedSeconds < sessionLengthSeconds + 180L) {
                        gameCoins = new GameCoins(3, true, baseCoins + 2.0D, baseCoins + 3.0D);
                    } else if (elapsedSeconds >= (180L + sessionLengthSeconds) && elapsedSeconds < sessionLengthSeconds + 240L) {
                        gameCoins = new GameCoins(4, true, baseCoins + 3.0D, baseCoins + 4.0D);
                    } else {
                        gameCoins = new GameCoins(5, true, baseCoins + 4.0D, 0.0D);
                    }
                } else {
                    gameCoins = new GameCoins(6, false, 0.0D, 0.0D);
                }
            } else {
                if (elapsedSeconds < sessionLengthSeconds) {
                    gameCoins = new GameCoins(0, false, 0.0D, baseCoins);
                } else if (elapsedSeconds < sessionLengthSeconds + 60L) {
                    gameCoins = new GameCoins(1, true, baseCoins, baseCoins + 1.0D);
                } else if (elapsedSeconds >= sessionLengthSeconds + 60L && elapsedSeconds < sessionLengthSeconds + 120L) {
                    gameCoins = new GameCoins(2, true, baseCoins + 1.0D, baseCoins + 2.0D);
                } else if (elapsedSeconds >= (120L + sessionLengthSeconds) && elapsedSeconds < sessionLengthSeconds + 180L) {
                    gameCoins = new GameCoins(3, true, baseCoins + 2.0D, baseCoins + 3.0D);
                } else if (elapsedSeconds >= (180L + sessionLengthSeconds) && elapsedSeconds < sessionLengthSeconds + 240L) {
                    gameCoins = new GameCoins(4, true, baseCoins + 3.0D, baseCoins + 4.0D);
                } else {
                    gameCoins = new GameCoins(5, true, baseCoins + 4.0D, 0.0D);
                }
            }
        } else {
            // Without a stored session, the limit check is skipped and only the count decides the
            // tier.
            if (elapsedSeconds < sessionLengthSeconds) {
                gameCoins = new GameCoins(0, false, 0.0D, baseCoins);
            } else if (elapsedSeconds < sessionLengthSeconds + 60L) {
                gameCoins = new GameCoins(1, true, baseCoins, baseCoins + 1.0D);
            } else if (elapsedSeconds >= sessionLengthSeconds + 60L && elapsedSeconds < sessionLengthSeconds + 120L) {
                gameCoins = new GameCoins(2, true, baseCoins + 1.0D, baseCoins + 2.0D);
            } else if (elapsedSeconds >= (120L + sessionLengthSeconds) && elapsedSeconds < sessionLengthSeconds + 180L) {
                gameCoins = new GameCoins(3, true, baseCoins + 2.0D, baseCoins + 3.0D);
            } else if (elapsedSeconds >= (180L + sessionLengthSeconds) && elapsedSeconds < sessionLengthSeconds + 240L) {
                gameCoins = new GameCoins(4, true, baseCoins + 3.0D, baseCoins + 4.0D);
            } else {
                gameCoins = new GameCoins(5, true, baseCoins + 4.0D, 0.0D);
            }
        }

        return gameCoins;
    }

    /**
     * Run after a successful claim; the callback ignores the result.
     */
    private void reloadSession() {
        apiManager.loadUserProfile(PerMinuteGameActivity::onSessionReloaded);
    }

    private static void onSessionReloaded(Task<?> task) {
        // Nothing to do with the result here.
    }

    /**
     * The timer is restarted before the tab opens so time on the page is counted from the start.
     */
    private void openRewardPage() {
        restartTimer();
        openCustomTab(pageUri);
    }

    /**
     * The constant 2 is passed through to the ad manager as it stands.
     */
    private void loadInterstitial() {
        FrameLayout adContainer = findViewById(R.id.ad_container_layout);
        ShimmerFrameLayout shimmerLayout = findViewById(R.id.parent_shimmer_layout);
        interstitialManager.showNativeAd(2, adContainer, shimmerLayout);
    }

    /**
     * Called 2 s after startAdFlow; the page is reopened only once the interstitial reports it has
     * closed.
     */
    private void showAdAndOpenPage() {
        claimPending = true;
        interstitialManager.showInterstitial(new AdsListener() {
            @Override
            public void onAdClosed() {
                claimPending = false;
                openCustomTab(pageUri);
            }
        });
    }

    /**
     * The close and cancel cards behave the same: they hide the reward panel, mark closing and
     * finish after the interstitial closes unless the activity is already finishing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn_layout) {
            rewardLayout.setVisibility(View.GONE);
            closing = true;
            interstitialManager.showInterstitial(new AdsListener() {
                @Override
                public void onAdClosed() {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            });
        } else if (view.getId() == R.id.play_btn) {
            // Buttons are disabled at once so a second tap cannot start another ad flow;
            // showReward or showProgress enable them again.
            setButtonsEnabled(false);
            startAdFlow();
        } else if (view.getId() == R.id.cancel_btn) {
            rewardLayout.setVisibility(View.GONE);
            closing = true;
            interstitialManager.showInterstitial(new AdsListener() {
                @Override
                public void onAdClosed() {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            });
        }
    }

    private void setButtonsEnabled(boolean b) {
        claimCard.setEnabled(b);
        playCard.setEnabled(b);
    }

    /**
     * Restarts counting before the ad, so time spent on the ad and the page is added to
     * elapsedSeconds.
     */
    private void startAdFlow() {
        restartTimer();
        rewardLayout.setVisibility(View.GONE);
        completionLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        // The loading layout stays on screen for 2 s before the interstitial is requested.
        new Handler().postDelayed(this::showAdAndOpenPage, 2000L);
    }

    /**
     * Integer division drops the part below a second, so 59,999 ms gives 59 and fails the
     * 60-second checks in submitCoinsClaim.
     */
    private Long secondsBetween(long currentTime, long prefTime) {
        long diff = currentTime - prefTime;
        return (diff / 1000);
    }

    /**
     * Checks the stored session locally before posting a check-in, and shows the spinner that
     * showMessageAndFinish later hides.
     */
    private void submitCoinsClaim(String pageTitle, double pointsEarned) {
        showSpinner();
        GameSessionModel lastGameSessionModel = apiManager.getUserData().getPpmSession();
        // Without a stored session the count is 0 and the time is 0, so isSameDay is false against
        // now and the elapsed seconds are very large, which leads to the second check-in call.
        int lastSession = 0;
        if (lastGameSessionModel != null) {
            lastSession = lastGameSessionModel.getSession();
        }

        long lastSessionDate = 0L;
        if (lastGameSessionModel != null) {
            lastSessionDate = lastGameSessionModel.getTime();
        }

        long currentDate = new Date().getTime();

        long elapsedInSeconds = secondsBetween(currentDate, lastSessionDate);

        // No request is sent and no message is shown when pointsEarned is zero or less.
        if (pointsEarned > 0) {
            // Same UTC day and under the limit: a check-in is posted only if at least 60 s have
            // passed since the stored session time, for example not if it was 30 s ago.
            if (isSameDay(lastSessionDate, currentDate) && lastSession < dailyLimitMinutes) {
                if (elapsedInSeconds >= 60) {
                    apiManager.applySessionCheckin(pageTitle, pointsEarned, this::onClaimSuccess, this::onClaimError);
                } else {
                    showMessageAndFinish(2, "Daily Game Play Limit Reached");
                }
            } else {
                // isSameDay is symmetric, so the swapped argument order still tests the same day;
                // this branch covers a same-day session at or above the limit.
                if (isSameDay(currentDate, lastSessionDate) && lastSession >= dailyLimitMinutes) {
                    showMessageAndFinish(2, "Daily Game Play Limit Reached");
                } else {
                    if (elapsedInSeconds >= 60) {
                        apiManager.applySessionCheckin(pageTitle, pointsEarned, this::onRetryClaimSuccess, this::onRetryClaimError);
                    } else {
                        showMessageAndFinish(2, "Daily Game Play Limit Reached");
                    }
                }
            }
        }
    }

    /**
     * The server result is compared as text: "limit" and "frequent" end with their messages, and
     * anything else counts as success, which refreshes app data and the user profile first.
     */
    private void onClaimSuccess(String result) {
        if (result.contentEquals("limit")) {
            showMessageAndFinish(0, "Daily Game Play Limit Reached");
        } else if (result.contentEquals("frequent")) {
            showMessageAndFinish(0, "Too Frequent Requests");
        } else {
            apiManager.getAppData().refresh(this);

            reloadSession();

            showMessageAndFinish(1, "Success");
        }
    }

    /**
     * Each case hides the full-screen spinner, shows a toast with its own type value (0 gives 4, 1
     * gives 1, anything else gives 3) and finishes after 2 s unless the activity is already
     * finishing.
     */
    private void showMessageAndFinish(int messageCase, String message) {
        CircularProgressIndicator spinner = findViewById(R.id.full_spinner);
        spinner.setVisibility(View.GONE);

        if (messageCase == 0) {
            Helpers.showToast(message, this, 4);

            if (!isFinishing()) {
                finishDelayed();
            }
        } else if (messageCase == 1) {
            Helpers.showToast(message, this, 1);

            if (!isFinishing()) {
                finishDelayed();
            }
        } else {
            Helpers.showToast(message, this, 3);

            if (!isFinishing()) {
                finishDelayed();
            }
        }
    }

    /**
     * The 2-second delay leaves the toast on screen before the activity closes.
     */
    private void finishDelayed() {
        new Handler().postDelayed(this::finish, 2000L);
    }

    /**
     * Any failure of the first check-in call shows the generic failure text and finishes.
     */
    private void onClaimError(Exception e) {
        showMessageAndFinish(2, getString(R.string.fail_message));
    }

    /**
     * Days are compared in UTC, so 23:30 and 00:30 UTC of the next day count as different days
     * even where local time is the same date.
     */
    public static boolean isSameDay(long date1, long date2) {
        Calendar calendar1 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar calendar2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar1.setTimeInMillis(date1);
        calendar2.setTimeInMillis(date2);

        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    private void showSpinner() {
        CircularProgressIndicator spinner = findViewById(R.id.full_spinner);
        spinner.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the second check-in call the same way as onClaimSuccess.
     */
    private void onRetryClaimSuccess(String result) {
        if (result.contentEquals("limit")) {
            showMessageAndFinish(0, "Daily Game Play Limit Reached");
        } else if (result.contentEquals("frequent")) {
            showMessageAndFinish(0, "Too Frequent Requests");
        } else {
            apiManager.getAppData().refresh(this);

            reloadSession();

            showMessageAndFinish(1, "Success");
        }
    }

    /**
     * Same failure handling as onClaimError, for the second check-in call.
     */
    private void onRetryClaimError(Exception e) {
        showMessageAndFinish(2, getString(R.string.fail_message));
    }

    /**
     * A restricted user only sees the dialog; the buttons stay enabled and nothing is submitted.
     */
    private void onClaimClicked(GameCoins coinInfo, View ignoredView) {
        if (Helpers.isRestricted(this)) {
            Helpers.showRestrictedDialog(this);
        } else {
            setButtonsEnabled(false);
            submitCoinsClaim(gameTitle, coinInfo.points);
        }
    }

    /**
     * Opens the URL with the primary color on both toolbars; the null fourth argument is passed to
     * the helper as it stands.
     */
    public void openCustomTab(Uri url) {
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabColorSchemeParams params = new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(ContextCompat.getColor(this, R.color.primary))
                    .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.primary))
                    .build();
            builder.setDefaultColorSchemeParams(params);
            CustomTabsIntent customTabsIntent = builder.build();
            CustomTabActivityHelper.openCustomTab(this, customTabsIntent, url, null);
        } catch (ActivityNotFoundException e) {
            Helpers.showToast("You don't have any browser to open web page", this, 3);
        }
    }
}
