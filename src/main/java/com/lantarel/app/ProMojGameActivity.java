/*
 * Hosts a web game in a WebView, counts how many seconds the player spends in it, and turns that
 * count into a coin reward posted through APIManager. On the first resume the count is zero, so
 * tryClaimCoins waits five seconds and then starts the timer, loads the game URL and shows the
 * game frame. The page calls back through the AndroidInterface bridge to show an ad or to exit.
 * Exiting, or tapping the play overlay, runs calculateCoins against the configured base session,
 * bonus minutes and daily session count, then shows the ready state, the claim state or a limit
 * message. Claiming posts the coins and closes the activity after a toast, while the start button
 * shows an interstitial and then resumes the same count.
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

public class ProMojGameActivity extends AppCompatActivity implements AppConstants, View.OnClickListener {

    private WebView mWebView;
    private RoundCornerProgressBar rpbProgressBar;
    private LottieAnimationView animationViewCharging, animationViewWaiting;
    private LinearLayout layoutAdStart, readyLayout, layoutBonusCoinsInGame, layoutViewResult, hintLayout, layoutPlayGame;
    private TextView tvBonusAmount, tvTimerMessage, tvTimerSubMessage;
    private CardView cvCollectReward, cvStartGameBtn;
    /**
     * Elapsed play seconds, raised by one on each timer tick. It is kept across pauses and ad
     * breaks, so a resumed timer continues from here instead of restarting at zero.
     */
    private long timerSeconds = 0;
    private CountDownTimer downTimer;
    /**
     * Extra minutes added after the base session to size the timer window; it is read from app
     * data in onCreate.
     */
    private long bonusMinutes;
    private APIManager apiManager;
    private GameModel gameModel;
    private double coinRate;
    /**
     * Set while an ad is on screen. tryClaimCoins refuses to show any result state while it is
     * true.
     */
    private boolean adInProgress = false;
    private InterstitialManager interstitialManager;
    /**
     * Daily limit that calculateCoins and submitResultAndGoBack compare against the stored session
     * count.
     */
    private long totalSessionInMinutes;
    /**
     * Tells onResume whether to continue the running game (true) or to evaluate a result (false).
     */
    private boolean isGameVisible = false;
    private RelativeLayout rLGameframe;
    /**
     * Base session length in seconds, taken from the configured minutes times 60. For example, 5
     * minutes gives 300, which is the threshold for the first reward level.
     */
    private long baseSessionSeconds;

    private static void onSessionLoaded(Task task) {
    }

    /**
     * Marks an ad as in progress and resumes the game timer and view only after the interstitial
     * reports that it has closed.
     */
    private void showInterstitialAd() {
        adInProgress = true;
        interstitialManager.showInterstitial(new AdsListener() {
            @Override
            public void onAdClosed() {
                adInProgress = false;
                resumeSession();
            }
        });
    }

    /**
     * Result screen for a session still below baseSessionSeconds: the game is paused and hidden,
     * the timer stops, and the progress bar shows how far the count has got toward the base.
     */
    private void showReadyState() {
        mWebView.onPause();
        isGameVisible = false;
        setButtonsEnabled(true);
        stopTimer();
        layoutAdStart.setVisibility(View.GONE);
        animationViewCharging.setVisibility(View.GONE);
        animationViewWaiting.setVisibility(View.VISIBLE);
        tvTimerMessage.setText(R.string.sub_title_main);
        layoutBonusCoinsInGame.setVisibility(View.GONE);
        // The bar's maximum is the base only, not the bonus window. At 300 base and 120 elapsed it
        // shows 40 percent.
        rpbProgressBar.setMax(baseSessionSeconds);
        rpbProgressBar.setProgress(timerSeconds);
        tvTimerSubMessage.setText(R.string.game_title_main);
        cvCollectReward.setVisibility(View.GONE);
        layoutViewResult.setVisibility(View.VISIBLE);
        rLGameframe.setVisibility(View.GONE);
        layoutPlayGame.setVisibility(View.GONE);
    }

    /**
     * Starts a one-second CountDownTimer that counts timerSeconds up. Its length is the time left
     * in the window of base plus bonus minutes.
     */
    private void startTimer() {
        // With base 300 and 3 bonus minutes this is 480 seconds, or 480 000 ms.
        long endTimeInSeconds = (baseSessionSeconds) + (bonusMinutes * 60);
        long endTimeInMilis = endTimeInSeconds * 1000;
        long currentTimeInMilis = timerSeconds * 1000;
        // A partly played session gets only the remaining time. At timerSeconds 200 the timer runs
        // for 280 000 ms, or 280 ticks.
        if (timerSeconds > 0 && timerSeconds < endTimeInSeconds) {
            downTimer = new CountDownTimer(endTimeInMilis - currentTimeInMilis, 1000) {
                @Override
                public void onFinish() {
                    // The final callback also adds one second, so a full run adds the tick count
                    // plus one.
                    timerSeconds++;
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    timerSeconds++;
                    Log.d("CurrentSession", String.valueOf(timerSeconds));
                }
            }.start();
        } else if (timerSeconds > endTimeInSeconds) {
            downTimer = new CountDownTimer(endTimeInMilis - currentTimeInMilis, 1000) {
                @Override
                public void onFinish() {
                    timerSeconds++;
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    timerSeconds++;
                    Log.d("CurrentSession", String.valueOf(timerSeconds));
                }
            }.start();
        } else {
            // The remaining cases, including a zero count and a count exactly at the window end,
            // run a timer as long as the whole window.
            downTimer = new CountDownTimer(endTimeInMilis, 1000) {
                @Override
                public void onFinish() {
                    timerSeconds++;
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    timerSeconds++;
                    Log.d("CurrentSession", String.valueOf(timerSeconds));
                }
            }.start();
        }
    }

    /**
     * Delays game start by five seconds after the first result check, while the ready screen is
     * visible.
     */
    private void startGameAfterDelay() {
        new Handler().postDelayed(() -> resumeGame(), 5000);
    }

    /**
     * Cancelling first ensures that only one CountDownTimer is adding to timerSeconds at a time.
     */
    private void resumeTimer() {
        cancelTimer();
        startTimer();
    }

    private void cancelTimer() {
        if (downTimer != null) {
            downTimer.cancel();
        }
    }

    private void stopTimer() {
        cancelTimer();
    }

    @Override
    public void onBackPressed() {
        // Disabling Back Button for Game
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promoj_game);
        Helpers helpers = new Helpers(this);
        Window w = this.getWindow();
        helpers.applyWindowColor(w, R.color.destructiveThemeColor);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(ContextCompat.getColor(this, R.color.destructiveThemeColor));
        apiManager = new APIManager(this);
        // The GameModel supplies the URL, title and orientation used later. It is expected under
        // the "intentData" extra.
        gameModel = (GameModel) getIntent().getSerializableExtra("intentData");
        interstitialManager = new InterstitialManager(this, this);
        layoutAdStart = findViewById(R.id.layoutAdStart);
        readyLayout = findViewById(R.id.readyLayout);
        coinRate = apiManager.getAppData().getGameCoins();
        totalSessionInMinutes = apiManager.getAppData().getGameSessionLimit();
        baseSessionSeconds = (apiManager.getAppData().getGameSessionMinutes() * 60);
        bonusMinutes = (apiManager.getAppData().getGameExtraMinutes());

        layoutPlayGame = findViewById(R.id.layoutPlayGame);
        animationViewCharging = findViewById(R.id.animationViewCharging);
        animationViewWaiting = findViewById(R.id.animationViewWaiting);
        tvTimerMessage = findViewById(R.id.tvTimerMessage);
        layoutBonusCoinsInGame = findViewById(R.id.layoutBonusCoinsInGame);
        tvBonusAmount = findViewById(R.id.tvBonusAmount);
        rpbProgressBar = findViewById(R.id.roundCornerProgressBar);
        tvTimerSubMessage = findViewById(R.id.tvTimerSubMessage);
        cvCollectReward = findViewById(R.id.cvCollectReward);
        cvStartGameBtn = findViewById(R.id.cvStartGameBtn);
        CardView cvBack = findViewById(R.id.cvBack);
        layoutViewResult = findViewById(R.id.layoutViewResult);
        rLGameframe = findViewById(R.id.rLGameframe);
        hintLayout = findViewById(R.id.hintLayout);
        // The bridge and settings are registered here, before any URL is loaded in resumeGame.
        setupWebView();

        // The collect-reward listener set here is replaced with a lambda each time showClaimState
        // runs.
        cvCollectReward.setOnClickListener(this);
        cvBack.setOnClickListener(this);
        cvStartGameBtn.setOnClickListener(this);
        loadAdViews();
    }

    private void loadAdViews() {
        CardView cardBanner = findViewById(R.id.cardBanner);
        FrameLayout ad_frame = findViewById(R.id.ad_frame);
        ShimmerFrameLayout cardShimmer = findViewById(R.id.shimmer_view_container);
        interstitialManager.loadBannerAd(2, ad_frame, cardBanner, cardShimmer);
    }

    /**
     * Object exposed to page JavaScript as AndroidInterface. Bridge methods run off the UI thread,
     * so each one hops to it with runOnUiThread before touching views or timers.
     */
    public class MyJavaScriptInterface {
        private final Context ctx;

        public MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        @JavascriptInterface
        public void showAd() {
            // The timer stops before the ad so the time spent in the ad is not counted as play.
            runOnUiThread(() -> {
                adInProgress = true;
                stopTimer();
                interstitialManager.showAd(new AdShownListener() {
                    @Override
                    public void onAdShown(boolean isShown) {
                        adInProgress = false;
                        // The session is resumed only when the ad was actually shown. Otherwise
                        // adInProgress is cleared but the timer stays stopped.
                        if (isShown) {
                            resumeSession();
                        }
                    }
                });
            });
        }

        @JavascriptInterface
        public void exitGame() {
            // The page's exit request goes through the same evaluation as tapping the play
            // overlay.
            runOnUiThread(() -> tryClaimCoins());
        }
    }

    private void setupWebView() {
        mWebView = findViewById(R.id.webView);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setSoundEffectsEnabled(true);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        MyJavaScriptInterface myJavaScriptInterface = new MyJavaScriptInterface(this);
        // The name "AndroidInterface" is the global object that the game page uses to call showAd
        // and exitGame.
        mWebView.addJavascriptInterface(myJavaScriptInterface, "AndroidInterface");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks console messages as handled, so the WebView does not log
                // them itself.
                return true;
            }
        });
        mWebView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(false);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        CookieManager.getInstance().setAcceptCookie(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSaveFormData(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Path used after the start delay. The timer starts before the URL loads, so loading time
     * counts toward the session.
     */
    private void resumeGame() {
        resumeTimer();
        loadGameUrl();
        showGameView();
    }

    private void loadGameUrl() {
        mWebView.loadUrl(gameModel.getUrl());
    }

    /**
     * Result screen for a claimable session: it shows the coins for the reached level and binds
     * the collect button to claim exactly this GameCoins value.
     */
    private void showClaimState(GameCoins gameCoins) {
        mWebView.onPause();
        isGameVisible = false;
        setButtonsEnabled(true);
        stopTimer();
        layoutAdStart.setVisibility(View.GONE);
        animationViewCharging.setVisibility(View.VISIBLE);
        animationViewWaiting.setVisibility(View.GONE);
        tvTimerMessage.setText(R.string.title_ready);
        // Below level 5 the subtitle is formatted with the next level's bonus. Level 5 has no
        // higher level, so a constant message is shown.
        if (gameCoins.level < 5) {
            tvBonusAmount.setText(String.valueOf(gameCoins.coins));
            tvTimerSubMessage.setText(String.format(getResources().getString(R.string.game_title_extra), gameCoins.bonus));
        } else {
            tvBonusAmount.setText(String.valueOf(gameCoins.coins));
            tvTimerSubMessage.setText(getResources().getString(R.string.game_title_constant));

        }
        layoutBonusCoinsInGame.setVisibility(View.VISIBLE);
        rpbProgressBar.setVisibility(View.GONE);
        cvCollectReward.setVisibility(View.VISIBLE);
        // Rebinding here means a later claim screen always submits its own, newer coin value.
        cvCollectReward.setOnClickListener(view -> onClaimClicked(gameCoins, view));
        layoutViewResult.setVisibility(View.VISIBLE);
        rLGameframe.setVisibility(View.GONE);
        layoutPlayGame.setVisibility(View.GONE);
    }

    /**
     * Resumes the paused WebView and makes the game frame the only visible panel. Tapping the play
     * overlay triggers a result check.
     */
    private void showGameView() {
        mWebView.onResume();
        isGameVisible = true;
        rLGameframe.setVisibility(View.VISIBLE);
        layoutViewResult.setVisibility(View.GONE);
        layoutAdStart.setVisibility(View.GONE);
        readyLayout.setVisibility(View.GONE);
        hintLayout.setVisibility(View.GONE);
        layoutPlayGame.setVisibility(View.VISIBLE);
        layoutPlayGame.setOnClickListener(view -> onCollectClicked(view));
        checkOrientation();
    }

    /**
     * Maps timerSeconds to a reward level in 60-second bands above the base. With base 300 and
     * coinRate 10, a count of 410 falls in 360 to 419, which is level 2 with 12 coins and a
     * 15-coin next bonus. A count of 540 or more is level 5 with 22 coins.
     */
    private GameCoins calculateCoins() {
        GameCoins gameCoins;
        if (apiManager.getUserData().getProSession() != null) {
            GameSessionModel gameSessionModel = apiManager.getUserData().getProSession();
            long sessionTime = gameSessionModel.getTime();
            int session = gameSessionModel.getSession();
            Log.d("lastUserSessionDate", "" + sessionTime);
            Log.d("lastUserSession", "" + session);
            Log.d("totalSessionInMinutes", "" + totalSessionInMinutes);
            // The daily limit is checked only when the stored session time falls on today's UTC
            // date. A session from another day uses the same ladder without the limit.
            if (isSameDay(new Date().getTime(), sessionTime)) {
                // Level 0 (below the base) is not claimable, and its bonus field carries the base
                // coinRate.
                if (session < totalSessionInMinutes) {
                    if (timerSeconds < baseSessionSeconds) {
                        gameCoins = new GameCoins(0, false, 0, coinRate);
                    } else if (timerSeconds < (baseSessionSeconds + 60)) {
                        gameCoins = new GameCoins(1, true, coinRate, (coinRate * 1.2));
                    } else if (timerSeconds >= (baseSessionSeconds + 60) && timerSeconds < (baseSessionSeconds + 120)) {
                        gameCoins = new GameCoins(2, true, (coinRate * 1.2), (coinRate * 1.5));
                    } else if (timerSeconds >= (baseSessionSeconds + 120) && timerSeconds < (baseSessionSeconds + 180)) {
                        gameCoins = new GameCoins(3, true, (coinRate * 1.5), (coinRate * 1.9));
                    } else if (timerSeconds >= (baseSessionSeconds + 180) && timerSeconds < (baseSessionSeconds + 240)) {
                        gameCoins = new GameCoins(4, true, (coinRate * 1.9), (coinRate * 2.2));
                    } else {
                        gameCoins = new GameCoins(5, true, (coinRate * 2.2), 0);
                    }
                } else {
                    // Level 6 means today's session count has reached the limit. tryClaimCoins
                    // treats it as an exit with a limit message.
                    gameCoins = new GameCoins(6, false, 0, 0);
                }
            } else {
                if (timerSeconds < baseSessionSeconds) {
                    gameCoins = new GameCoins(0, false, 0, coinRate);
                } else if (timerSeconds < (baseSessionSeconds + 60)) {
                    gameCoins = new GameCoins(1, true, coinRate, (coinRate * 1.2));
                } else if (timerSeconds >= (baseSessionSeconds + 60) && timerSeconds < (baseSessionSeconds + 120)) {
                    gameCoins = new GameCoins(2, true, (coinRate * 1.2), (coinRate * 1.5));
                } else if (timerSeconds >= (baseSessionSeconds + 120) && timerSeconds < (baseSessionSeconds + 180)) {
                    gameCoins = new GameCoins(3, true, (coinRate * 1.5), (coinRate * 1.9));
                } else if (timerSeconds >= (baseSessionSeconds + 180) && timerSeconds < (baseSessionSeconds + 240)) {
                    gameCoins = new GameCoins(4, true, (coinRate * 1.9), (coinRate * 2.2));
                } else {
                    gameCoins = new GameCoins(5, true, (coinRate * 2.2), 0);
                }
            }
        } else {
            if (timerSeconds < baseSessionSeconds) {
                gameCoins = new GameCoins(0, false, 0, coinRate);
            } else if (timerSeconds < (baseSessionSeconds + 60)) {
                gameCoins = new GameCoins(1, true, coinRate, (coinRate * 1.2));
            } else if (timerSeconds >= (baseSessionSeconds + 60) && timerSeconds < (baseSessionSeconds + 120)) {
                gameCoins = new GameCoins(2, true, (coinRate * 1.2), (coinRate * 1.5));
            } else if (timerSeconds >= (baseSessionSeconds + 120) && timerSeconds < (baseSessionSeconds + 180)) {
                gameCoins = new GameCoins(3, true, (coinRate * 1.5), (coinRate * 1.9));
            } else if (timerSeconds >= (baseSessionSeconds + 180) && timerSeconds < (baseSessionSeconds + 240)) {
                gameCoins = new GameCoins(4, true, (coinRate * 1.9), (coinRate * 2.2));
            } else {
                gameCoins = new GameCoins(5, true, (coinRate * 2.2), 0);
            }
        }
        return gameCoins;
    }

    /**
     * Decides whether to post the claim, based on the stored session count and the seconds since
     * the stored session time, then shows a message and finishes. It shows the progress indicator
     * first; showMessageAndExit hides it again.
     */
    private void submitResultAndGoBack(String logTitle, double coinsEarned) {
        showProgress();
        GameSessionModel gameSessionModel = apiManager.getUserData().getProSession();
        int lastUserSession = 0;
        long lastUserSessionDate = 0;
        // Without a stored session both values stay 0. An epoch-zero date is not today, so the
        // code falls through to the final branch.
        if (gameSessionModel != null) {
            lastUserSession = gameSessionModel.getSession();
            lastUserSessionDate = gameSessionModel.getTime();
        }

        long currenttime = new Date().getTime();
        // With a zero stored time this is the number of seconds since the epoch, which clears the
        // 60-second check.
        long timediff = secondsBetween(currenttime, lastUserSessionDate);
        // When coinsEarned is zero or less, no request is made and no message is shown.
        if (coinsEarned > 0) {
            // Same UTC day and under the limit: the claim is posted only if at least 60 seconds
            // have passed since the stored session time.
            if (isSameDay(lastUserSessionDate, currenttime) && lastUserSession < totalSessionInMinutes) {

                if (timediff >= 60) {
                    apiManager.applyProCheckin(logTitle, coinsEarned, s -> onScoreSubmitted(s), e -> onSubmitFailed(e));
                } else {
                    showMessageAndExit(2, "Daily Game Play Limit Reached");
                }
            } else {
                // Same day with the count at or above the limit ends with the limit message
                // without posting.
                if (isSameDay(currenttime, lastUserSessionDate) && lastUserSession >= totalSessionInMinutes) {
                    showMessageAndExit(2, "Daily Game Play Limit Reached");
                } else {
                    // For a different day or no stored session, the same 60-second check applies
                    // before posting with the after-wait callbacks.
                    if (timediff >= 60) {
                        apiManager.applyProCheckin(logTitle, coinsEarned, s -> onScoreSubmittedAfterWait(s), e -> onSubmitFailedAfterWait(e));
                    } else {
                        showMessageAndExit(2, "Daily Game Play Limit Reached");
                    }
                }
            }
        }
    }

    /**
     * Hides the result panels, shows the ad-start layout, and opens the interstitial after two
     * seconds. showInterstitialAd resumes the session when the ad closes.
     */
    private void showLoadingAndAd() {
        layoutViewResult.setVisibility(View.GONE);
        readyLayout.setVisibility(View.GONE);
        layoutAdStart.setVisibility(View.VISIBLE);
        new Handler().postDelayed(() -> showInterstitialAd(), 2000);
    }

    private void setButtonsEnabled(boolean isEnabled) {
        cvCollectReward.setEnabled(isEnabled);
        cvStartGameBtn.setEnabled(isEnabled);
    }

    private void finishAfterDelay() {
        new Handler().postDelayed(this::finish, 2000);
    }

    /**
     * Central result check, reached from onResume, the JavaScript exit call and the play overlay.
     * A zero count means nothing has been played yet, so the game is started instead of evaluated.
     */
    private void tryClaimCoins() {
        if (timerSeconds > 0) {
            GameCoins gameCoins = calculateCoins();
            // While an ad is showing, no state change happens and only a log line is written.
            if (!adInProgress) {
                if (gameCoins.claimable) {
                    showClaimState(gameCoins);
                } else {
                    if (gameCoins.level == 6) {
                        showMessageAndExit(0, "Daily Game Play Limit Reached");
                    } else {
                        showReadyState();
                    }
                }
            } else {
                Log.d("Claim", "Coins Not Enough");
            }
        } else {
            startGameAfterDelay();
        }
    }

    /**
     * Hides the progress indicator, shows a toast whose style depends on messageType (0, 1 or
     * other), and finishes the activity two seconds later unless it is already finishing.
     */
    private void showMessageAndExit(int messageType, String message) {
        findViewById(R.id.progressIndicator).setVisibility(View.GONE);
        if (messageType == 0) {
            Helpers.showToast(message, this, 4);
            if (!isFinishing()) {
                finishAfterDelay();
            }
        } else if (messageType == 1) {
            Helpers.showToast(message, this, 1);
            if (!isFinishing()) {
                finishAfterDelay();
            }
        } else {
            Helpers.showToast(message, this, 3);
            if (!isFinishing()) {
                finishAfterDelay();
            }
        }
    }

    private void showProgress() {
        findViewById(R.id.progressIndicator).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pausing stops the count, so time spent outside the activity is not rewarded. timerSeconds
     * keeps its value for the next resume.
     */
    @Override
    protected void onPause() {
        mWebView.onPause();
        stopTimer();
        super.onPause();
    }

    private void checkOrientation() {
        // A game orientation of 0 expects landscape and any other value expects portrait. A
        // mismatch only shows a toast and does not rotate the screen.
        if (getResources().getConfiguration().orientation != (gameModel.getOrientation() == 0 ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT)) {
            Toast.makeText(this, "Rotate Device", Toast.LENGTH_SHORT).show();
        } else {
            Log.d("", "same");
        }
    }

    /**
     * The first resume, with no game visible and a zero count, leads to the delayed game start.
     * Later resumes either continue the game or re-evaluate the result.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isGameVisible) {
            tryClaimCoins();
        } else {
            resumeSession();
        }
    }

    public void resumeSession() {
        resumeTimer();
        showGameView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cvStartGameBtn) {
            setButtonsEnabled(false);
            showLoadingAndAd();
        } else if (v.getId() == R.id.cvBack) {
            layoutViewResult.setVisibility(View.GONE);
            if (!isFinishing()) {
                finish();
            }
        }
    }

    /**
     * Server replies "limit" and "frequent" end with their messages. Any other reply counts as
     * success, refreshes app data and reloads the user profile before exiting.
     */
    private void onScoreSubmitted(String s) {
        if (s.contentEquals("limit")) {
            showMessageAndExit(0, "Daily Game Play Limit Reached");
        } else if (s.contentEquals("frequent")) {
            showMessageAndExit(0, "Too Frequent Requests");
        } else {
            apiManager.getAppData().refresh(ProMojGameActivity.this);
            syncSession();
            showMessageAndExit(1, "Success");
        }
    }

    private void onSubmitFailed(Exception e) {
        showMessageAndExit(2, getString(R.string.fail_message));
    }

    /**
     * Same handling as onScoreSubmitted, used for claims posted from the different-day or
     * no-session branch.
     */
    private void onScoreSubmittedAfterWait(String s) {
        if (s.contentEquals("limit")) {
            showMessageAndExit(0, "Daily Game Play Limit Reached");
        } else if (s.contentEquals("frequent")) {
            showMessageAndExit(0, "Too Frequent Requests");
        } else {
            apiManager.getAppData().refresh(ProMojGameActivity.this);
            syncSession();
            showMessageAndExit(1, "Success");
        }
    }

    private void onSubmitFailedAfterWait(Exception e) {
        showMessageAndExit(2, getString(R.string.fail_message));
    }

    /**
     * A restricted state only shows a dialog. Otherwise the buttons are disabled so the claim
     * cannot be sent twice while the request runs.
     */
    private void onClaimClicked(GameCoins gameCoins, View v) {
        if (Helpers.isRestricted(this)) {
            Helpers.showRestrictedDialog(this);
        } else {
            setButtonsEnabled(false);
            submitResultAndGoBack(gameModel.getTitle(), gameCoins.coins);
        }
    }

    private void onCollectClicked(View v) {
        tryClaimCoins();
    }

    private void syncSession() {
        apiManager.loadUserProfile(task -> {
            onSessionLoaded(task);
        });
    }

    /**
     * Compares calendar dates in UTC, not local time. For example, 23:30 UTC and 00:30 UTC the
     * next day are different days even if they share a local date.
     */
    public static boolean isSameDay(long date1, long date2) {
        Calendar calendar1 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar calendar2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar1.setTimeInMillis(date1);
        calendar2.setTimeInMillis(date2);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Integer division truncates, so 59 999 ms gives 59 seconds, just under the 60-second
     * threshold.
     */
    private Long secondsBetween(long dateOne, long dateTwo) {
        return (dateOne - dateTwo) / 1000;
    }

    /**
     * Immutable result of calculateCoins: the level from 0 to 6, whether it can be claimed, the
     * coins for this level, and the bonus shown for the next level.
     */
    public static class GameCoins {
        final int level;
        final boolean claimable;
        final double coins, bonus;

        public GameCoins(int level, boolean claimable, double coins, double bonus) {
            this.level = level;
            this.claimable = claimable;
            // Truncates to two decimals rather than rounding. For example, 0.37 × 1.2 = 0.444
            // becomes 44 after the int cast, then 0.44.
            this.coins = (int) (coins * 100.0) / 100.0;
            this.bonus = (int) (bonus * 100.0) / 100.0;
        }
    }
}
