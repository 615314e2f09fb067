/*
 * Rewarded-video screen: a tap on the watch card, after a clock check and a daily-limit check,
 * shows an AppLovin MAX rewarded ad. When the user is rewarded, a check-in carrying the ad revenue
 * is sent, and the result string picks which callback runs after the user profile reloads. Each
 * result callback re-enables the card, hides the progress indicator and calls checkLastWatch.
 * checkLastWatch compares the last session time with the cooldown minutes from app data, then
 * either shows the play button or runs a per-second countdown. The header, a native ad and a
 * banner ad are also set up once, when the view is first created.
 */
package com.lantarel.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.Task;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dortara.AdsListener;
import com.dortara.AppConstants;
import com.dortara.Helpers;
import com.model.VideoSessionModel;
import com.repository.APIManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own click listener for the watch card and its own listener for rewarded-ad
 * callbacks.
 */
public class FragmentVideos extends Fragment implements AppConstants, View.OnClickListener, MaxRewardedAdListener {
    Context context;
    private APIManager apiManager;

    private MaxRewardedAd rewardedAd;
    /**
     * Reset when an ad loads and incremented on each load failure to size the retry delay.
     */
    private int retryCount;

    private CardView watchCard;
    /**
     * Cooldown length in minutes, read once from app data during setup and shared by the cooldown
     * check, the remaining-time calculation and the countdown progress.
     */
    private int limitMinutes;
    private CircularProgressIndicator progressIndicator;

    private View rootView = null;
    private boolean initialized = false;

    private void setupHeader(){
        LinearLayout menuHolder = rootView.findViewById(R.id.menu_holder);
        LinearLayout faqHolder = rootView.findViewById(R.id.relFaq);
        TextView titleView = rootView.findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.title_videos));

        menuHolder.setOnClickListener(this::onMenuClicked);
        faqHolder.setOnClickListener(this::onFaqClicked);

        ((MainActivity) context).setNavigationVisibility(true);
    }

    /**
     * Runs after the user profile reloads, so checkLastWatch then sees the updated video session
     * time.
     */
    private void onCoinsCredited(Task<Void> task){
        Helpers.showToast("Coins Credited", context, 1);
        enableWatchButton();
        hideProgress();
        checkLastWatch();
    }

    private void onDailyLimitFinished(Task<Void> task){
        Helpers.showToast("Daily Limits Finished", context, 3);
        enableWatchButton();
        hideProgress();
        checkLastWatch();
    }

    private void onTooFrequentRequests(Task<Void> task){
        Helpers.showToast("Too Frequent Requests", context, 3);
        enableWatchButton();
        hideProgress();
        checkLastWatch();
    }

    /**
     * The match is exact and case-sensitive: "success" means credited, "limit" means the daily
     * limit was hit, and any other string is treated as too frequent.
     */
    private void onVideoOfferResult(String result){
        if(result.contentEquals("success")){
            apiManager.loadUserProfile(this::onCoinsCredited);
        }else if(result.contentEquals("limit")){
            apiManager.loadUserProfile(this::onDailyLimitFinished);
        }else{
            apiManager.loadUserProfile(this::onTooFrequentRequests);
        }
    }

    /**
     * No profile reload happens here, so the cooldown check uses the session data already loaded.
     */
    private void onVideoOfferFailed(Exception e){
        Helpers.showToast("Try Again", context, 3);
        enableWatchButton();
        hideProgress();
        checkLastWatch();
    }

    private void onMenuClicked(View v){
        ((MainActivity) context).handleBackNavigation();
    }

    private void onFaqClicked(View v){
        ((MainActivity) context).interstitialManager.showInterstitial(new AdsListener() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(
                        context,
                        FAQActivity.class
                ));
            }
        });
    }

    /**
     * Method reference target for the delayed retry in onAdLoadFailed.
     */
    private void loadRewardedAd(){
        rewardedAd.loadAd();
    }

    private void setupShimmer(){
        // Shimmer View Effect for Native Ad
        ShimmerFrameLayout adShimmerView = rootView.findViewById(2131362575);
        FrameLayout adContainerView = rootView.findViewById(R.id.flAdNative);
        ((MainActivity) context).interstitialManager.showNativeAd(1, adContainerView, adShimmerView);

        // Shimmer View Effect for Banner Ad
        ShimmerFrameLayout adShimmerViewBanner = rootView.findViewById(R.id.shimmer_view_container);
        FrameLayout adContainerViewBanner = rootView.findViewById(R.id.flAdHeader);
        ((MainActivity) context).interstitialManager.loadBannerAd(adShimmerViewBanner, adContainerViewBanner);
    }

    /**
     * The listener is set before the first load so its load result reaches this fragment's
     * callbacks.
     */
    private void initRewardedAd() {
        rewardedAd = MaxRewardedAd.getInstance("YOUR_AD_UNIT_ID", requireActivity());
        rewardedAd.setListener(this);
        rewardedAd.loadAd();
    }

    private void showPlayButton(){
        RelativeLayout coolDownHolder = rootView.findViewById(R.id.rel_cool_down);
        watchCard.setVisibility(View.VISIBLE);
        coolDownHolder.setVisibility(View.GONE);
    }

    /**
     * The card takes no clicks until one of the result callbacks calls enableWatchButton.
     */
    private void disableWatchButton() {
        showProgress();
        watchCard.setEnabled(false);
    }

    /**
     * The card stays hidden until the countdown's onFinish calls showPlayButton.
     */
    private void startCooldown(Date lastWatchAt){
        startCountdown(lastWatchAt);
        watchCard.setVisibility(View.GONE);
    }

    /**
     * Only reached when the elapsed whole minutes are below limitMinutes, so limitMinutes is
     * positive here and fullSeconds is never zero.
     */
    private void startCountdown (Date lastWatchAt){
        new CountDownTimer(remainingMillis(lastWatchAt), 1000) {
            @Override
            public void onTick (long remainingMillis) {
                float fullSeconds = limitMinutes * 60;
                float remainedSeconds = TimeUnit.MILLISECONDS.toSeconds(remainingMillis);
                // Percent of the cooldown already passed; with limitMinutes 5 (300 s) and 120 s
                // remaining, (300 - 120) / 300 * 100 = 60.
                float value = (fullSeconds - remainedSeconds)/fullSeconds * 100;
                RelativeLayout coolDownHolder = rootView.findViewById(R.id.rel_cool_down);
                TextView cooldownTimerTextView = rootView.findViewById(R.id.tv_cool_down);
                ProgressBar cooldownProgressBar = rootView.findViewById(R.id.cooldown);

                cooldownProgressBar.setProgress(Math.round(value));
                cooldownProgressBar.setSecondaryProgress(100);
                cooldownProgressBar.setMax(100);

                // Shows the remaining time as whole seconds, rounded down.
                cooldownTimerTextView.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(remainingMillis)));
                coolDownHolder.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish () {
                showPlayButton();
            }
        }.start();
    }

    private void enableWatchButton() {
        watchCard.setEnabled(true);
    }

    /**
     * Example: with limitMinutes 5 the cooldown is 300000 ms, and a watch 2 minutes ago leaves
     * 180000 ms; once the cooldown has passed the result is clamped to 0.
     */
    private long remainingMillis(Date lastWatchAt) {
        long elapsedMillis =  Calendar.getInstance().getTimeInMillis() - lastWatchAt.getTime();
        // The long literals make the multiplication run in long arithmetic.
        long cooldownMillis = limitMinutes * 60L * 1000L;
        long remainedMillis = cooldownMillis - elapsedMillis;
        return remainedMillis > 0 ? remainedMillis : 0;
    }

    private void checkCooldown (Date lastWatchAt){
        // Whole minutes, rounded down, of the absolute gap; with a 5-minute limit a watch 4 min 59
        // s ago gives 4 and starts the cooldown, while exactly 5 minutes gives 5 and shows the
        // play button.
        long difference = Math.abs((new Date()).getTime() - lastWatchAt.getTime())/(60 * 1000);
        Log.d("Diff", String.valueOf(difference));
        if (difference >= limitMinutes){
            showPlayButton();
        } else{
            startCooldown(lastWatchAt);
        }
    }

    /***
     * Override Methods for Rewards Video ADS
     */

    // MAX Ad Listener
    @Override
    public void onAdLoaded(final MaxAd ad) {
        // Rewarded ad is ready to be shown. rewardedAd.isReady() will now return 'true'

        // Reset retry attempt
        retryCount = 0;
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {

    }

    @Override
    public void onAdClicked(final MaxAd ad) {

    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        // Rewarded ad is hidden. Pre-load the next ad
        rewardedAd.loadAd();
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        // Rewarded ad failed to load
        // Retry with exponentially higher delays up to a maximum delay of 64 seconds
        retryCount++;
        // Delay in seconds is 2 to the power of min(6, retryCount), so failures one to three wait
        // 2, 4 and 8 seconds.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));

        // The no-argument Handler posts the retry to the looper of the thread running this
        // callback.
        new Handler().postDelayed(this::loadRewardedAd, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        // Rewarded ad failed to display. Load the next ad
        rewardedAd.loadAd();
    }

    // MAX Reward Ad Listener
    @Override
    public void onRewardedVideoStarted(final MaxAd ad) {

    }

    @Override
    public void onRewardedVideoCompleted(final MaxAd ad) {

    }

    @Override
    public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
        // Rewarded ad was displayed and user should receive the reward
        grantReward(ad.getRevenue());
    }

    /**
     * The card is disabled before the check-in request is sent, and the ad's reported revenue
     * travels with it.
     */
    private void grantReward(double revenue) {
        disableWatchButton();

        apiManager.applyVideoCheckin(
                "Video Offer",
                revenue,
                this::onVideoOfferResult,
                this::onVideoOfferFailed
        );
    }

    private void checkLastWatch () {
    if (apiManager.getUserData().getVideoSession() != null) {
            Date lastWatchAt = new Date(apiManager.getUserData().getVideoSession().getTime());
            checkCooldown(lastWatchAt);
        } else{
            // With no session, the epoch is used, so the gap is huge and the play button is shown.
            checkCooldown(new Date(0));
        }
    }

    /**
     * Returns 1 for an earlier session today under the session limit, 0 when today's session count
     * has reached the limit, 2 when the last session was on another day, and 3 when there is no
     * session; only 0 blocks a watch in onClick.
     */
    public int getWatchStatus(){
        VideoSessionModel videoSessionModel = apiManager.getUserData().getVideoSession();
        if(videoSessionModel != null){
            long lastWatchTime = videoSessionModel.getTime();
            int watchSession = videoSessionModel.getSession();
            int maxSessions = apiManager.getAppData().getVideoSessionLimit();
            // Both times are formatted as day strings in the device time zone, and only their
            // equality is used to decide whether the last watch was today.
            DateFormat formatter = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
            formatter.setTimeZone(TimeZone.getDefault());
            String currentDate = formatter.format(new Date());
            String prevDate = formatter.format(new Date(lastWatchTime));
            if(currentDate.contentEquals(prevDate)){
                if (watchSession < maxSessions){
                    Log.d("VDXT", "1");
                    return 1; // Watching Videos is active
                }else{
                    Log.d("VDXT", "0");
                    return 0; // Watching Videos is restricted
                }
            }else{
                Log.d("VDXT", "2");
                return 2; // is not today so allow them to watch more
            }
        }
        Log.d("VDXT", "3");
        return 3; // never watch a video
    }

    public void showProgress(){
        if (progressIndicator.getVisibility() == View.GONE) {
            progressIndicator.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress(){
        progressIndicator.setVisibility(View.GONE);
    }

    /**
     * Shows the ad only when it has finished loading; otherwise it shows a toast and does not
     * start a load.
     */
    public void showRewardedAd(){
        if (rewardedAd.isReady()) {
            rewardedAd.showAd();
        } else{
            Helpers.showToast("Ads Not Ready! PLease Try Later", context, 2);
        }
    }

    @Override
    public void onClick(View v) {
        // The clock setting is checked first because both the day comparison and the cooldown use
        // the device clock.
        if(Helpers.isAutoTimeDisabled(context)){
            Helpers.showToast("Set Time to Auto Update in Phone Settings", context, 4);
        }else{
            if (getWatchStatus() == 0){
                Helpers.showToast("Daily Video Play Limit Reached", context, 2);
            } else{
                if (v.getId() == R.id.relWatch) {
                    showRewardedAd();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates only once, and later calls return the cached tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_videos, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup also runs after a state restore, as long as this instance has not been set up yet.
        if(!initialized){
            initialized = true;
            context = getActivity();
            MainActivity mainActivity = (MainActivity) context;
            // Uses the activity's APIManager, so the user and app data read here are the ones the
            // activity holds.
            apiManager = mainActivity.apiManager;
            rootView = getView();
            setupHeader();
            // Must be set before checkLastWatch, which uses it to decide on the cooldown.
            limitMinutes = apiManager.getAppData().getVideoCooldownMinutes();
            progressIndicator = rootView.findViewById(R.id.progressIndicator);
            // watchCard has to be assigned before checkLastWatch, because both showPlayButton and
            // startCooldown change its visibility.
            watchCard = rootView.findViewById(R.id.relWatch);
            watchCard.setOnClickListener(this);
            initRewardedAd();
            checkLastWatch();
            setupShimmer();
        }
    }
}
