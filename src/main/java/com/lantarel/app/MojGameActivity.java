/*
 * Hosts a web-based game in a WebView, times how long the user plays, and turns that play time
 * into a coin reward claimed through the API manager. When the screen opens with no play counted,
 * the game URL loads after five seconds, and a countdown timer then increments
 * currentSessionSeconds while the game is shown. Tapping the overlay, or the page calling
 * exitGame, pauses the game and computes a reward tier from the played seconds and the stored
 * daily session. The result is a claim card, a no-reward screen or a limit message. Playing on
 * after an interstitial resumes the same session, and every claim outcome ends with a toast and a
 * delayed finish.
 */
package com.lantarel.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.Task;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dortara.AdShownListener;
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
 * Implements AppConstants and handles clicks for the play and close cards itself, while the claim
 * card's listener is replaced for each reward in showReward.
 */
public class MojGameActivity extends AppCompatActivity implements AppConstants, View.OnClickListener {
    private RoundCornerProgressBar sessionProgress;
    private LottieAnimationView idleAnimation;
    private RelativeLayout gameLayout;
    private LinearLayout limitLayout,bottomLayout;
    private LinearLayout playLayout;
    private LinearLayout rewardLayout;
    private double coinRate;
    private APIManager apiManager;
    private GameModel gameModel;
    private InterstitialManager interstitialManager;
    /**
     * Daily limit from app data, compared against the count in the stored game session in
     * computeCoins and requestCoins.
     */
    private long totalSessionMinutes;
    private LinearLayout coinsLayout, tapLayout;
    private WebView gameWebView;
    private LottieAnimationView claimAnimation;
    private TextView titleText,coinsText,subtitleText;
    private CountDownTimer sessionTimer;
    /**
     * baseSessionSeconds is the app data's session minutes times 60, and bonusMinutes only
     * lengthens the countdown, not the reward ladder.
     */
    private long baseSessionSeconds, bonusMinutes;

    /**
     * Seconds of play counted by the session timer. The value survives pauses and ad breaks, so
     * the timer resumes from it and computeCoins picks a tier from it.
     */
    private long currentSessionSeconds = 0;
    /**
     * True while an interstitial is up, and handleExit then only logs, so no result screen is
     * built over the ad.
     */
    private boolean adInProgress = false;
    /**
     * Chooses what onResume does: false sends it to handleExit, while true restarts the timer and
     * shows the game again.
     */
    private boolean gameRunning = false;
    private CardView claimCard,playCard;

    /**
     * The ad is marked in progress before it is shown, so an exitGame or tap during it is ignored.
     * When the ad closes, the timer restarts from currentSessionSeconds and the game view returns
     * without reloading the URL.
     */
    private void showInterstitial() {
        adInProgress = true;
        interstitialManager.showInterstitial(new AdsListener() {
            @Override
            public void onAdClosed() {
                adInProgress = false;
                resumeGameState();
            }
        });
    }

    /**
     * Pauses the WebView and the timer, then shows the result screen for a play shorter than the
     * base session. The progress bar shows currentSessionSeconds out of baseSessionSeconds, e.g.
     * 120 of 300. The cards are re-enabled but the claim card is hidden.
     */
    private void showNoReward() {
        gameWebView.onPause();
        gameRunning = false;
        setCardsEnabled(true);
        stopSessionTimer();
        playLayout.setVisibility(View.GONE);
        claimAnimation.setVisibility(View.GONE);
        idleAnimation.setVisibility(View.VISIBLE);
        titleText.setText(R.string.no_reward);
        coinsLayout.setVisibility(View.GONE);
        sessionProgress.setMax(baseSessionSeconds);
        sessionProgress.setProgress(currentSessionSeconds);
        subtitleText.setText(R.string.win_coins);
        claimCard.setVisibility(View.GONE);
        rewardLayout.setVisibility(View.VISIBLE);
        gameLayout.setVisibility(View.GONE);
        tapLayout.setVisibility(View.GONE);
    }

    /**
     * Only one timer is held in sessionTimer, and this is reached through restartSessionTimer,
     * which cancels the previous one first.
     */
    private void startSessionTimer() {
        // total session play time in seconds
        final long totalSeconds = baseSessionSeconds + (bonusMinutes * 60);
        long totalMillis = totalSeconds * 1000;

        // time already played (resume case)
        long elapsedMillis = currentSessionSeconds * 1000;

        // Resuming part-way: with 540 s in total and 100 s already played, the countdown runs
        // 440000 ms, so play ends near 540 s instead of adding a full session.
        if (currentSessionSeconds > 0 && currentSessionSeconds < totalSeconds) {
            // 🟢 Resume: start timer only for remaining time
            sessionTimer = new CountDownTimer(totalMillis - elapsedMillis, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Each tick adds one second of play, and onFinish adds one more for the final
                    // interval, which ends in onFinish rather than in onTick.
                    currentSessionSeconds++;
                    Log.d("CurrentSession", String.valueOf(currentSessionSeconds));
                }

                @Override
                public void onFinish() {
                    currentSessionSeconds++;

                }
            }.start();
        }else if (currentSessionSeconds>totalSeconds){
            sessionTimer = new CountDownTimer(totalMillis-elapsedMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    currentSessionSeconds++;
                    Log.d("CurrentSession",String.valueOf(currentSessionSeconds));
                }

                @Override
                public void onFinish() {

                    currentSessionSeconds++;

                }
            }.start();

        }else {
            // 🟢 First start: run full session time
            sessionTimer = new CountDownTimer(totalMillis, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    currentSessionSeconds++;
                    Log.d("CurrentSession", String.valueOf(currentSessionSeconds));
                }

                @Override
                public void onFinish() {
                    currentSessionSeconds++;
                }
            }.start();

        }
    }

    /**
     * Used when nothing has been played yet: after five seconds, resumeGame starts the timer and
     * loads the game URL. The Handler binds to the calling thread's looper, so this must be called
     * on the UI thread.
     */
    private void scheduleResume() {
        new Handler().postDelayed(
                this::resumeGame,
                5000
        );
    }

    /**
     * Cancelling first stops two timers from both incrementing currentSessionSeconds.
     */
    private void restartSessionTimer() {
        cancelSessionTimer();
        startSessionTimer();
    }

    private void cancelSessionTimer() {
        if (sessionTimer != null) {
            sessionTimer.cancel();
        }
    }

    private void stopSessionTimer() {
        cancelSessionTimer();
    }

    /**
     * Model orientation 0 means landscape and any other value means portrait. A mismatch only
     * shows a toast and does not rotate the screen.
     */
    private void checkOrientation() {
        int orientation = gameModel.getOrientation() == 0
                ? Configuration.ORIENTATION_LANDSCAPE
                : Configuration.ORIENTATION_PORTRAIT;

        if (getResources().getConfiguration().orientation != orientation) {

            Toast.makeText(
                    this,
                    "Rotate Device",
                    Toast.LENGTH_SHORT
            ).show();

        } else {
            Log.d("or","same");
        }
    }


    /**
     * Integer division truncates, e.g. 59999 ms gives 59 s, which fails the one-minute check in
     * requestCoins.
     */
    private Long elapsedSeconds(long currentDate, long lastDate) {
        return (currentDate - lastDate) / 1000;
    }

    /**
     * Reloads the user profile after a successful claim, and the callback does nothing with the
     * result.
     */
    private void refreshUserData() {
        apiManager.loadUserProfile(task -> onUserDataLoaded(task));
    }

    /**
     * Maps currentSessionSeconds to a reward tier, in steps of 60 s past baseSessionSeconds, where
     * each tier pays the previous tier's nextCoins. The same ladder applies when there is no
     * stored session or it is from another UTC day. Level 6 comes only from a stored session dated
     * today whose count is at or above totalSessionMinutes.
     */
    private GameCoins computeCoins() {
        if (apiManager.getUserData().getGameSession() != null){
            GameSessionModel sessionModel = apiManager.getUserData().getGameSession();
            long lastSessionDate = sessionModel.getTime();
            int session = sessionModel.getSession();

            Log.d("lastUserSessionDate",""+lastSessionDate);
            Log.d("lastUserSession",""+session);
            Log.d("totalSessionInMinutes",""+totalSessionMinutes);

            long currentDate = new Date().getTime();
            boolean sameDay = isSameDay(currentDate,lastSessionDate);

            // Same UTC day as the last stored session, so the daily count decides whether any tier
            // can be reached.
            if (sameDay){
                if (session<totalSessionMinutes){
                    // Example with a 300 s base and coinRate 10: 299 s gives level 0, 300–359 s
                    // level 1 paying 10 (next 12), 360–419 s level 2 paying 12 (next 15). Then
                    // 420–479 s gives level 3 paying 15, 480–539 s level 4 paying 19, and 540 s or
                    // more level 5 paying 22.
                    if (currentSessionSeconds < baseSessionSeconds) {

                        return new GameCoins(0, false, 0.00, coinRate);

                    } else if (currentSessionSeconds < baseSessionSeconds + 60) {
                        return new GameCoins(1, true, coinRate, coinRate * 1.2);

                    } else if (currentSessionSeconds >= baseSessionSeconds + 60 &&
                            currentSessionSeconds < baseSessionSeconds + 120) {
                        return new GameCoins(2, true, coinRate * 1.2, coinRate * 1.5);

                    } else if (currentSessionSeconds >= baseSessionSeconds + 120 &&
                            currentSessionSeconds < baseSessionSeconds + 180) {
                        return new GameCoins(3, true, coinRate * 1.5, coinRate * 1.9);

                    } else if (currentSessionSeconds >= baseSessionSeconds + 180 &&
                            currentSessionSeconds < baseSessionSeconds + 240) {
                        return new GameCoins(4, true, coinRate * 1.9, coinRate * 2.2);

                    } else {
                        return new GameCoins(5, true, coinRate * 2.2, 0);
                    }
                }else{
                    // Level 6 marks the daily limit, which handleExit turns into a limit message
                    // and a delayed finish.
                    return new GameCoins(6, false, 0, 0);
                }
            }else {
                // Different day from the last stored session, so the count is not checked and the
                // full ladder applies.
                if (currentSessionSeconds < baseSessionSeconds) {

                    return new GameCoins(0, false, 0.00, coinRate);

                } else if (currentSessionSeconds < baseSessionSeconds + 60) {
                    return new GameCoins(1, true, coinRate, coinRate * 1.2);

                } else if (currentSessionSeconds >= baseSessionSeconds + 60 &&
                        currentSessionSeconds < baseSessionSeconds + 120) {
                    return new GameCoins(2, true, coinRate * 1.2, coinRate * 1.5);

                } else if (currentSessionSeconds >= baseSessionSeconds + 120 &&
                        currentSessionSeconds < baseSessionSeconds + 180) {
                    return new GameCoins(3, true, coinRate * 1.5, coinRate * 1.9);

                } else if (currentSessionSeconds >= baseSessionSeconds + 180 &&
                        currentSessionSeconds < baseSessionSeconds + 240) {
                    return new GameCoins(4, true, coinRate * 1.9, coinRate * 2.2);

                } else {
                    return new GameCoins(5, true, coinRate * 2.2, 0);
                }
            }
        }else {

            // No stored session at all, and the same ladder applies.
            if (currentSessionSeconds < baseSessionSeconds) {

                return new GameCoins(0, false, 0.00, coinRate);

            } else if (currentSessionSeconds < baseSessionSeconds + 60) {
                return new GameCoins(1, true, coinRate, coinRate * 1.2);

            } else if (currentSessionSeconds >= baseSessionSeconds + 60 &&
                    currentSessionSeconds < baseSessionSeconds + 120) {
                return new GameCoins(2, true, coinRate * 1.2, coinRate * 1.5);

            } else if (currentSessionSeconds >= baseSessionSeconds + 120 &&
                    currentSessionSeconds < baseSessionSeconds + 180) {
                return new GameCoins(3, true, coinRate * 1.5, coinRate * 1.9);

            } else if (currentSessionSeconds >= baseSessionSeconds + 180 &&
                    currentSessionSeconds < baseSessionSeconds + 240) {
                return new GameCoins(4, true, coinRate * 1.9, coinRate * 2.2);

            } else {
                return new GameCoins(5, true, coinRate * 2.2, 0);
            }
        }
    }

    /**
     * Sends a claim for a positive amount, gated on the stored session. At least 60 s must have
     * passed since its timestamp, and on the same UTC day its count must be below
     * totalSessionMinutes. Each refusal goes through showMessageAndExit, which hides the spinner
     * shown here and closes the screen.
     */
    private void requestCoins(String title, double coins) {
        showProgress();
        int dailySession = 0;
        GameSessionModel sessionModel = apiManager.getUserData().getGameSession();

        if (sessionModel != null){
            dailySession = sessionModel.getSession();
        }

        // With no stored session the timestamp is 0, so the elapsed time spans the whole epoch and
        // the different-day branch is taken unless today is the epoch's first day.
        long lastSessionTime = (sessionModel != null) ? sessionModel.getTime() : 0;
        long currentDate = new Date().getTime();

        long sessionElapsedSeconds = elapsedSeconds(currentDate, lastSessionTime);

        if (coins > 0) {
            // Same day and under the limit: the claim is sent only if a minute has passed since
            // the last stored session, so a claim 45 s after it is refused.
            if (isSameDay(lastSessionTime, currentDate) && dailySession < totalSessionMinutes) {
                if (sessionElapsedSeconds >= 1 * 60) {
                    apiManager.applyGameCheckin(title,coins,  s -> onCoinsSuccess(s),  e -> onCoinsFailure(e));
                } else {
                    showMessageAndExit(2,"Daily Game Play Limit Reached");
                }
            } else {
                // isSameDay is symmetric, so swapping its arguments here still selects exactly the
                // same-day case, now at or over the limit.
                if (isSameDay(currentDate, lastSessionTime) && (dailySession >= totalSessionMinutes)) {
                    showMessageAndExit(2,"Daily Game Play Limit Reached");
                } else {
                    // New day or no prior session, so only the one-minute spacing is checked
                    // before calling the server.
                    if (sessionElapsedSeconds >= 1 * 60) {
                        apiManager.applyGameCheckin(title, coins,s -> onCoinsSuccessAlt(s), e -> onCoinsFailureAlt(e));
                    } else {
                        showMessageAndExit(2,"Daily Game Play Limit Reached");
                    }
                }
            }
        }
    }


    /**
     * Swaps the result screen for the loading view and shows the interstitial two seconds later.
     * The game restarts from onAdClosed, not from here.
     */
    private void startAdFlow() {
        rewardLayout.setVisibility(View.GONE);
        limitLayout.setVisibility(View.GONE);
        playLayout.setVisibility(View.VISIBLE);

        new Handler().postDelayed(
                this::showInterstitial,
                2000
        );
    }

    /**
     * Both cards are disabled while a claim or ad is pending, so further taps on them are not
     * handled. showReward and showNoReward enable them again.
     */
    private void setCardsEnabled(boolean enabled) {
        claimCard.setEnabled(enabled);
        playCard.setEnabled(enabled);
    }

    /**
     * Finishes two seconds after the call, so the toast from showMessageAndExit appears while the
     * screen is still up.
     */
    private void finishDelayed() {
        new Handler().postDelayed(
                this::finish,
                2000
        );
    }

    /**
     * Called from the tap overlay, from the page's exitGame and from onResume when no game is
     * running. With zero seconds counted, as on first open, it schedules the game start instead of
     * showing a result.
     */
    private void handleExit() {
        if (currentSessionSeconds > 0) {

            GameCoins gameCoins = computeCoins();

            // While an ad is showing nothing is displayed, and play continues when the ad closes.
            if (!adInProgress) {
                if (gameCoins.claimable) {
                    showReward(gameCoins);
                } else {
                    // The unclaimable levels are 0 (too short) and 6 (daily limit), and only level
                    // 6 closes the screen.
                    if (gameCoins.level==6){
                        showMessageAndExit(0,"Daily Game Play Limit Reached");
                    } else{
                        showNoReward();
                    }
                }
            }else {
                Log.d("Claim","Coins Not Enough");
            }
        } else {

            scheduleResume();
        }
    }


    /**
     * Callers pass 0 for limit or frequency refusals and 1 for success. requestCoins' own refusals
     * and request failures pass 2. Each status picks a toast style in Helpers, then the screen
     * finishes after the delay unless it is already finishing.
     */
    private void showMessageAndExit(int status,String message) {
        CircularProgressIndicator progressIndicator = findViewById(R.id.progress_bar);
        progressIndicator.setVisibility(View.GONE);
        if (status == 0) {
            Helpers.showToast(message, this, 4);
            if (!isFinishing()) {
                finishDelayed();
            }
        } else if (status == 1) {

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
     * JavaScript is on and the page can call the AndroidInterface methods. Console messages are
     * consumed by returning true, and cookies and DOM storage are enabled so the page can keep its
     * own state.
     */
    private void setupWebView(){
        gameWebView = findViewById(R.id.web_view);

        WebViewClient webViewClient = new WebViewClient();
        gameWebView.setWebViewClient(webViewClient);
        gameWebView.setSoundEffectsEnabled(true);
        gameWebView.getSettings().setJavaScriptEnabled(true);
        MyJavaScriptInterface myJavaScriptInterface = new MyJavaScriptInterface(this);
        // The page's JavaScript uses this name to call exitGame and showAd.
        gameWebView.addJavascriptInterface(myJavaScriptInterface, "AndroidInterface");
        gameWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return true;
            }
        });

        gameWebView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        gameWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        gameWebView.getSettings().setGeolocationEnabled(true);
        gameWebView.getSettings().setDatabaseEnabled(false);
        gameWebView.getSettings().setLoadsImagesAutomatically(true);

        /* Use this to Enable Cookies */
        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.setAcceptCookie(true);

        gameWebView.getSettings().setDomStorageEnabled(true);

        gameWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        gameWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        gameWebView.getSettings().setUseWideViewPort(true);
        gameWebView.getSettings().setSaveFormData(true);
    }

    /**
     * Both timestamps are read in UTC, so the day changes at midnight UTC, e.g. 23:30 and 00:30
     * UTC count as different days.
     */
    public static boolean isSameDay(long timestamp1, long timestamp2) {
        Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal1.setTimeInMillis(timestamp1);
        cal2.setTimeInMillis(timestamp2);

        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    private static void onUserDataLoaded(Task task){
    }

    /**
     * The server replies with a plain string. "limit" and "frequent" are refusals, and any other
     * value counts as a credited claim, after which app data is refreshed and the profile
     * reloaded.
     */
    private void onCoinsSuccess(String s){
        if (s.contentEquals("limit")){
            showMessageAndExit(0,"Daily Game Play Limit Reached") ;
        }else if (s.contentEquals("frequent")){
            showMessageAndExit(0,"Too Frequent Requests") ;
        }else{
            apiManager.getAppData().refresh(this);
            refreshUserData();
            showMessageAndExit(1,"Success");
        }

    }

    /**
     * Any request error shows the generic failure message and closes the screen.
     */
    private void onCoinsFailure(Exception e){
        showMessageAndExit(2, getString(R.string.fail_message));
    }

    /**
     * Same handling as onCoinsSuccess, used for the new-day and no-prior-session path of
     * requestCoins.
     */
    private void onCoinsSuccessAlt(String s){
        if (s.contentEquals("limit")){

            showMessageAndExit(0,"Daily Game Play Limit Reached") ;

        }else if (s.contentEquals("frequent")){

            showMessageAndExit(0,"Too Frequent Requests") ;
        }else{
            apiManager.getAppData().refresh(this);
            refreshUserData();
            showMessageAndExit(1,"Success");
        }

    }

    private void onCoinsFailureAlt(Exception e){
        showMessageAndExit(2, getString(R.string.fail_message));
    }


    /**
     * Continues the current session after an ad or a return to the activity. The timer restarts
     * from currentSessionSeconds and the already loaded page is resumed.
     */
    public void resumeGameState() {
        restartSessionTimer();
        startGame();
    }


    /**
     * A restricted user gets a dialog and no request is sent. Otherwise both cards are disabled
     * before the claim is sent with this tier's coin amount.
     */
    private void onCardClick(GameCoins gameCoins, View v) {
        if (Helpers.isRestricted(this))
            Helpers.showRestrictedDialog(this);
        else {
            setCardsEnabled(false);
            requestCoins(gameModel.getTitle(), gameCoins.coins);
        }
    }

    private void onTapLayoutClick(View v){
        handleExit();
    }

    /**
     * Below level 5 the subtitle shows the next tier's amount, and at level 5 it says no coins are
     * left. The claim listener captures this GameCoins, so a claim sends the amount computed at
     * this exit.
     */
    private void showReward(GameCoins gameCoins) {
        gameWebView.onPause();
        gameRunning = false;
        setCardsEnabled(true);
        stopSessionTimer();
        playLayout.setVisibility(View.GONE);
        claimAnimation.setVisibility(View.VISIBLE);
        idleAnimation.setVisibility(View.GONE);
        titleText.setText(R.string.congratulations);
        if (gameCoins.level < 5) {
            coinsText.setText(String.valueOf(gameCoins.coins));
            subtitleText.setText(String.format(getResources().getString(R.string.claim_next_coins), gameCoins.nextCoins));
        } else {
            coinsText.setText(String.valueOf(gameCoins.coins));
            subtitleText.setText(getResources().getString(R.string.no_coins_left));
        }
        coinsLayout.setVisibility(View.VISIBLE);
        sessionProgress.setVisibility(View.GONE);
        claimCard.setVisibility(View.VISIBLE);
        claimCard.setOnClickListener(v -> onCardClick(gameCoins, v));
        rewardLayout.setVisibility(View.VISIBLE);
        gameLayout.setVisibility(View.GONE);
        tapLayout.setVisibility(View.GONE);
    }

    private void showProgress() {
        CircularProgressIndicator progressIndicator = findViewById(R.id.progress_bar);
        progressIndicator.setVisibility(View.VISIBLE);
    }

    private void loadGameUrl() {
        gameWebView.loadUrl(gameModel.getUrl());
    }

    /**
     * Unlike resumeGameState, this reloads the game URL, so the page starts over while the counted
     * seconds carry on.
     */
    private void resumeGame() {
        restartSessionTimer();
        loadGameUrl();
        startGame();
    }

    /**
     * Shows only the game and the tap overlay, hiding the result, loading, limit and bottom views.
     * Touching the overlay ends play through handleExit, and a toast appears if the device is held
     * the wrong way.
     */
    private void startGame() {
        gameWebView.onResume();
        gameRunning=true;
        gameLayout.setVisibility(View.VISIBLE);
        rewardLayout.setVisibility(View.GONE);
        playLayout.setVisibility(View.GONE);
        limitLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        tapLayout.setVisibility(View.VISIBLE);
        tapLayout.setOnClickListener(this::onTapLayoutClick);
        checkOrientation();
    }

    /**
     * Loads a native ad into this screen's ad card through InterstitialManager, passing the
     * shimmer container along with it.
     */
    private void setupAds() {
        CardView adCard = findViewById(R.id.card_ad);
        FrameLayout adContainer = findViewById(R.id.container_ad);
        ShimmerFrameLayout shimmerAd = findViewById(R.id.shimmerViewContainer);
        interstitialManager.loadNativeAd(2,adContainer,adCard,shimmerAd);
    }

    /**
     * Handles the play and close cards. The claim card is registered here too, but it only acts
     * through the listener that showReward sets.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.card_play_reward) {
            setCardsEnabled(false);
            startAdFlow();
        } else if (v.getId() == R.id.card_close_reward) {
            rewardLayout.setVisibility(View.GONE);
            if (!isFinishing()) {
                finish();
            }
        }
    }

    /**
     * Reads the coin rate and session limits from app data once and takes the game from the
     * "intentData" extra. Play does not start here: onResume follows and, with nothing counted,
     * schedules it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moj_game);
        Helpers helpers = new Helpers(this);
        Window window = getWindow();
        helpers.applyWindowColor(window, R.color.white);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        apiManager = new APIManager(this);
        gameModel = (GameModel) getIntent().getSerializableExtra("intentData");
        interstitialManager = new InterstitialManager(this,this);

        playLayout = findViewById(R.id.view_loading);
        limitLayout = findViewById(R.id.view_function_limit);
        coinRate = apiManager.getAppData().getGameCoins();
        totalSessionMinutes = apiManager.getAppData().getGameSessionLimit();
        // Session length is stored in minutes, so 5 becomes 300 s.
        baseSessionSeconds =  apiManager.getAppData().getGameSessionMinutes() * 60L;
        bonusMinutes =  apiManager.getAppData().getGameExtraMinutes();
        tapLayout = findViewById(R.id.tap_view);
        claimAnimation = findViewById(R.id.anim_coins_reward);
        idleAnimation = findViewById(R.id.anim_idle_reward);
        titleText = findViewById(R.id.text_reward_title);
        coinsLayout = findViewById(R.id.layout_coins_reward);
        coinsText = findViewById(R.id.text_coins_reward);
        sessionProgress = findViewById(R.id.app_progress);
        subtitleText = findViewById(R.id.text_subtitle_reward);
        claimCard = findViewById(R.id.card_claim_reward);
        playCard = findViewById(R.id.card_play_reward);
        CardView exitCard = findViewById(R.id.card_close_reward);
        rewardLayout = findViewById(R.id.view_result);
        gameLayout = findViewById(R.id.layout_game);
        bottomLayout = findViewById(R.id.bottom_layout);

        setupWebView();

        claimCard.setOnClickListener(this);
        exitCard.setOnClickListener(this);
        playCard.setOnClickListener(this);

        setupAds();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Result of computeCoins: level 0 to 6, whether it can be claimed, the amount now and the next
     * tier's amount.
     */
    public static class GameCoins {
        final int level;
        final boolean claimable;
        final double coins;
        final double nextCoins;

        public GameCoins(int level, boolean claimable, double coins, double nextCoins) {
            this.level = level;
            this.claimable = claimable;
            // Amounts are cut, not rounded, to two decimals, e.g. 1.4808 becomes 1.48 and 1.239
            // becomes 1.23.
            this.coins = ((int) (coins * 100)) / 100.00;
            this.nextCoins = ((int) (nextCoins * 100)) / 100.00;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back is swallowed, so the screen is left through the close card, the home item or the
     * delayed finish after a claim.
     */
    @Override
    public void onBackPressed() {
    }


    /**
     * Stops counting whenever the activity is paused, so time spent away from it adds no seconds.
     */
    @Override
    protected void onPause() {
        gameWebView.onPause();
        stopSessionTimer();
        super.onPause();
    }

    /**
     * Also runs on first open: gameRunning is false then, so handleExit sees zero seconds and
     * schedules the game start.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!gameRunning) {
            handleExit();
        } else {
            resumeGameState();
        }
    }

    /**
     * Bridge registered as AndroidInterface. The page calls its methods on a WebView background
     * thread, so each one hops to the UI thread before touching views or timers.
     */
    public class MyJavaScriptInterface {
        private final Context context;
        public MyJavaScriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void exitGame(){
            runOnUiThread(() -> handleExit());



        }
        /**
         * Lets the page request an ad mid-game. Counting stops first and play resumes only if the
         * ad was shown. Otherwise adInProgress is cleared but the timer stays stopped until
         * another resume.
         */
        @JavascriptInterface
        public void showAd(){
            runOnUiThread(() -> {
                adInProgress = true;
                stopSessionTimer();
                interstitialManager.showAd(new AdShownListener() {
                    @Override
                    public void onAdShown(boolean isShown) {
                        adInProgress = false;
                        if (isShown){
                            resumeGameState();
                        }
                    }
                });
            });
        }




    }
}
