/*
 * Builds and drives the home screen: it inflates one layout, shows or hides a set of feature cards
 * according to config flags and colours from APIManager, and routes taps on them to fragments,
 * activities, custom browser tabs or bottom sheets. Setup runs once per fragment instance and the
 * inflated view is kept, so every field points into that single tree. A separate referral path
 * runs at startup: checkReferralStatus asks the API whether the device is new and may show a
 * referral card. That card's claim button chains verifyAndRegisterDevice, loadUserProfile and a
 * final refresh of the balance label. Many steps cast the stored context to MainActivity to reach
 * its ad manager, API manager, view pager and balance label, so the fragment must be hosted by
 * MainActivity.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.customtab.CustomTabActivityHelper;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dortara.AdsListener;
import com.dortara.AppConstants;
import com.dortara.Helpers;
import com.dortara.SharedPreference;
import com.model.GameModel;
import com.model.QuizModel;
import com.model.UserModel;
import com.repository.APIManager;
import com.repository.GamesManager;
import com.calrenor.ActivitySpinner;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements View.OnClickListener itself, so most cards register this fragment and share one
 * onClick that dispatches on view id; the pager card and the rows inside the bottom sheets use
 * their own lambdas instead.
 */
public class FragmentHome extends Fragment implements AppConstants, View.OnClickListener {
    private GamesManager gamesManager;
    private CardView firstCard;
    private CardView secondCard;
    private APIManager apiManager;
    /**
     * Set from getActivity in onViewCreated and used both as a plain Context and, by cast, as
     * MainActivity; it stays null until the first onViewCreated.
     */
    private Context activity;
    private CardView thirdCard;
    /**
     * Shown while a referral claim is running and hidden at each end of that flow, as well as when
     * the device check reports a known device.
     */
    private CircularProgressIndicator progressIndicator;
    private CardView fourthCard;
    private CardView fifthCard;
    private CardView sixthCard;
    private CardView seventhCard;
    private CardView eighthCard;
    private CardView ninthCard;
    private CardView tenthCard;
    private CardView eleventhCard;
    /**
     * Gets its click listener whatever the config says, unlike the feature cards.
     */
    private CardView pagerCard;
    private TextView coinsText;
    /**
     * Guards onViewCreated so fields, listeners, ad requests and the referral lookup are set up
     * once, even when the framework calls onCreateView and onViewCreated again for the same
     * fragment.
     */
    private boolean initialized = false;
    /**
     * Kept across view recreations: onCreateView inflates only while this is null and otherwise
     * returns the same tree, which is why the card fields found once in onViewCreated stay valid.
     */
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // Refreshes the host's balance label each time the fragment comes to the foreground;
        // activity is already set here because onViewCreated runs before onResume.
        super.onResume();
        ((MainActivity) activity).updateBalanceLabel();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Later view creations return here, so the cached tree keeps its listeners, the config is
        // not applied again and the referral check is not repeated.
        if (initialized) {
            return;
        }
        initialized = true;
        activity = getActivity();
        apiManager = new APIManager(activity);
        gamesManager = new GamesManager();
        progressIndicator = rootView.findViewById(R.id.progress);
        View scrollView = rootView.findViewById(R.id.scrollView);
        scrollView.setNestedScrollingEnabled(true);
        // btnGames and btnProGames are not kept in fields; they only need the shared click
        // listener.
        rootView.findViewById(R.id.btnGames).setOnClickListener(this);
        firstCard = rootView.findViewById(R.id.btnFeatured);
        secondCard = rootView.findViewById(R.id.btnFreebies);
        thirdCard = rootView.findViewById(R.id.btnCashback);
        fourthCard = rootView.findViewById(R.id.btnInvite);
        rootView.findViewById(R.id.btnProGames).setOnClickListener(this);
        fifthCard = rootView.findViewById(R.id.btnLoyality);
        sixthCard = rootView.findViewById(R.id.btnPTC);
        seventhCard = rootView.findViewById(R.id.btnGenOffer);
        eighthCard = rootView.findViewById(R.id.btnSurvey);
        ninthCard = rootView.findViewById(R.id.btnCash);
        tenthCard = rootView.findViewById(R.id.btnVideo);
        eleventhCard = rootView.findViewById(R.id.btnLuckySpin);
        pagerCard = rootView.findViewById(R.id.btnPager);
        coinsText = rootView.findViewById(R.id.coinsText);

        // Cards are bound from config first, then the referral check may hide the progress
        // indicator or show the referral card, and last the two native ad slots are requested.
        bindCards();
        checkReferralStatus();
        showShimmerPlaceholders();
    }

    /**
     * Asks the host's interstitial manager to fill two native ad containers in the home layout,
     * one large and one small, each paired with its shimmer placeholder; the first argument, 2, is
     * the same value every ad request in this class passes.
     */
    private void showShimmerPlaceholders() {
        FrameLayout firstContainer = rootView.findViewById(R.id.native_container_big);
        ShimmerFrameLayout firstShimmer = rootView.findViewById(R.id.shimmer_view_container_big);
        FrameLayout secondContainer = rootView.findViewById(R.id.native_container_small);
        ShimmerFrameLayout secondShimmer = rootView.findViewById(R.id.shimmer_view_container_small);
        ((MainActivity) activity).interstitialManager.showNativeAd(2, firstContainer, firstShimmer);
        ((MainActivity) activity).interstitialManager.showNativeAd(2, secondContainer, secondShimmer);
    }

    /**
     * For each card an enabled flag in the config decides between GONE and VISIBLE; a visible card
     * gets its config colour as background and this fragment as click listener, while a hidden one
     * gets no listener. Cards with a title (offer, invite, loyalty, play per minute) also set that
     * text and choose light text on a dark background and dark text on a light one.
     * Color.parseColor throws IllegalArgumentException on a string it cannot read, so each enabled
     * card needs a readable colour string in the config.
     */
    private void bindCards() {
        if (apiManager.getConfig().isOfferEnabled()) {
            TextView firstTitle = rootView.findViewById(R.id.first_title);
            firstTitle.setText(apiManager.getConfig().getOfferTitle());
            // The same colour string goes through two parsers, parseHexColor for the darkness test
            // and Color.parseColor for the background, so it must be accepted by both.
            if (((MainActivity) activity).helpers.isDarkColor(parseHexColor(apiManager.getConfig().getOfferColor()))) {
                firstTitle.setTextColor(ContextCompat.getColor(activity, R.color.color_light));
            } else {
                firstTitle.setTextColor(ContextCompat.getColor(activity, R.color.color_dark));
            }

            firstCard.setCardBackgroundColor(Color.parseColor(apiManager.getConfig().getOfferColor()));
            firstCard.setVisibility(View.VISIBLE);
            firstCard.setOnClickListener(this);
        } else {
            firstCard.setVisibility(View.GONE);
        }
        // The freebies card is hidden either when its flag is off or when the user's level is 3,
        // whatever the flag says.
        if (!apiManager.getConfig().isFreebiesEnabled() || apiManager.getUserData().getUserLevel() == 3) {
            secondCard.setVisibility(View.GONE);
        } else {
            secondCard.setCardBackgroundColor(Color.parseColor(apiManager.getConfig().getFreebiesColor()));
            secondCard.setVisibility(View.VISIBLE);
            secondCard.setOnClickListener(this);
        }
        if (apiManager.getConfig().isBonusEnabled()) {
            thirdCard.setCardBackgroundColor(Color.parseColor(apiManager.getConfig().getBonusColor()));
            thirdCard.setVisibility(View.VISIBLE);
            thirdCard.setOnClickListener(this);
        } else {
            thirdCard.setVisibility(View.GONE);
        }
        if (apiManager.getConfig().isInviteEnabled()) {
            TextView fourthTitle = rootView.findViewById(R.id.fourth_title);
            fourthTitle.setText(apiManager.getConfig().getInviteTitle());
            if (((MainActivity) activity).helpers.isDarkColor(parseHexColor(apiManager.getConfig().getInviteColor()))) {
                fourthTitle.setTextColor(ContextCompat.getColor(activity, R.color.color_light));
            } else {
                fourthTitle.setTextColor(ContextCompat.getColor(activity, R.color.color_dark));
            }

            fourthCard.setCardBackgroundColor(Color.parseColor(apiManager.getConfig().getInviteColor()));
            fourthCard.setVisibility(View.VISIBLE);
            fourthCard.setOnClickListener(this);
        } else {
            fourthCard.setVisibility(View.GONE);
        }
        if (apiManager.getConfig().isLoyaltyEnabled()) {
            TextView fifthTitle = rootView.findViewById(R.id.fifth_title);
            fifthTitle.setText(apiManager.getConfig().getLoyaltyTitle());
            if (((MainActivity) activity).helpers.isDarkColor(parseHexColor(apiManager.getConfig().getLoyaltyColor()))) {
                fifthTitle.setTextColor(ContextCompat.getColor(activity, R.color.color_light));
            } else {
                fifthTitle.setTextColor(ContextCompat.getColor(activity, R.color.color_dark));
            }

            fifthCard.setCardBackgroundColor(Color.parseColor(apiManager.getConfig().getLoyaltyColor()));
            fifthCard.setVisibility(View.VISIBLE);
            fifthCard.setOnClickListener(this);
        } else {
            fifthCard.setVisibility(View.GONE);
        }

        if (apiManager.getConfig().isPlayPerMinuteEnabled()) {
            TextView sixthTitle = rootView.findViewById(R.id.sixth_title);
            sixthTitle.setText(apiManager.getConfig().getPlayPerMinuteTitle());
            if (((MainActivity) activity).helpers.isDarkColor(parseHexColor(apiManager.getConfig().getPlayPerMinuteColor()))) {
                sixthTitle.setTextColor(ContextCompat.getColor(activity, R.color.color_light));
            } else {
                sixthTitle.setTextColor(ContextCompat.getColor(activity, R.color.color_dark));
            }

            sixthCard.setCardBackgroundColor(Color.parseColor(apiManager.getConfig().getPlayPerMinuteColor()));
            sixthCard.setVisibility(View.VISIBLE);
            sixthCard.setOnClickListener(this);
        } else {
            sixthCard.setVisibility(View.GONE);
        }

        if (apiManager.getConfig().isSignupEnabled()) {
            seventhCard.setCardBackgroundColor(Color.parseColor(apiManager.getConfig().getSignupColor()));
            seventhCard.setVisibility(View.VISIBLE);
            seventhCard.setOnClickListener(this);
        } else {
            seventhCard.setVisibility(View.GONE);
        }

        // The spin card also needs a non-empty spin reward; with the flag on but an empty reward
        // it stays hidden.
        if (!apiManager.getConfig().isSpinEnabled() || apiManager.getConfig().getSpinReward().isEmpty()) {
            eleventhCard.setVisibility(View.GONE);
        } else {
            eleventhCard.setCardBackgroundColor(Color.parseColor(apiManager.getConfig().getSpinColor()));
            eleventhCard.setVisibility(View.VISIBLE);
            eleventhCard.setOnClickListener(this);
        }

        if (apiManager.getConfig().isSurveyEnabled()) {
            eighthCard.setCardBackgroundColor(Color.parseColor(apiManager.getConfig().getSurveyColor()));
            eighthCard.setVisibility(View.VISIBLE);
            eighthCard.setOnClickListener(this);
        } else {
            eighthCard.setVisibility(View.GONE);
        }

        if (apiManager.getConfig().isCashbackEnabled()) {
            ninthCard.setCardBackgroundColor(Color.parseColor(apiManager.getConfig().getCashbackColor()));
            ninthCard.setVisibility(View.VISIBLE);
            ninthCard.setOnClickListener(this);
        } else {
            ninthCard.setVisibility(View.GONE);
        }

        if (apiManager.getConfig().isVideoEnabled()) {
            tenthCard.setCardBackgroundColor(Color.parseColor(apiManager.getConfig().getVideoColor()));
            tenthCard.setVisibility(View.VISIBLE);
            tenthCard.setOnClickListener(this);
        } else {
            tenthCard.setVisibility(View.GONE);
        }
        // The figure shown comes from the config's coin count, not from the user's balance, and is
        // set only once here.
        coinsText.setText(String.valueOf(apiManager.getConfig().getCoinCount()));
        // The pager card uses a method reference rather than the shared onClick, so onClick has no
        // branch for it.
        pagerCard.setOnClickListener(this::openGamesPage);
    }

    /**
     * Switches the host's view pager to index 1; pages are zero-based, so this is the second page.
     */
    private void openGamesPage(View view) {
        ((MainActivity) activity).viewPager.setCurrentItem(1);
    }

    /**
     * Because && binds tighter than ||, the condition reads as (the user already has a non-empty
     * referredBy) or (no referral_id is stored), and either one ends the check here.
     */
    private void checkReferralStatus() {
        // only look up the referrer when a referral id was stored and the user has none yet
        if (apiManager.getUserData().getReferredBy() != null && !TextUtils.isEmpty(apiManager.getUserData().getReferredBy()) || TextUtils.isEmpty(SharedPreference.getString(activity, "referral_id", ""))) {
            return;
        }
        // The device id goes to checkDeviceExists, whose boolean answer arrives later in
        // onReferralChecked.
        apiManager.checkDeviceExists(Helpers.getDeviceId(activity), this::onReferralChecked);
    }

    /**
     * For a new device, the user's own referral code is compared with the stored referral_id, and
     * a match only logs "Same User" and skips verification. For a device that is already known,
     * the progress indicator and the referral card are hidden and nothing else happens.
     */
    private void onReferralChecked(boolean isNew) {
        if (isNew) {
            String referralUserId = apiManager.getUserData().getReferralCode();
            String currentReferralId = SharedPreference.getString(activity, "referral_id", "");
            // When the ids differ, verification goes through the host's APIManager instance rather
            // than this fragment's; success hands a UserModel to bindReferrer and failure only
            // logs.
            if (!referralUserId.contentEquals(currentReferralId)) {
                ((MainActivity) activity).apiManager.verifyUserDevice(currentReferralId, this::bindReferrer, e -> logReferralError(e));
            } else {
                Log.d("Referral", "Same User");
            }
        } else {
            hideProgress();
            setReferralCardVisible(false);
        }
    }

    /**
     * Failures in referrer verification are written to the debug log only; the user sees nothing
     * and the referral card keeps its current visibility.
     */
    private static void logReferralError(Exception e) {
        Log.d("Referral Bonus", "error-->" + e.getMessage());
    }

    /**
     * Strips the first '#' and reads the rest as base 16, for example "#1A2B3C" gives 0x1A2B3C,
     * which is 1715004; eight digits give the colour with its alpha. The result feeds only the
     * dark-colour test; the card background itself uses Color.parseColor on the same string.
     */
    public int parseHexColor(String hex) {
        // replaceFirst takes a regex, but "#" has no special meaning in it, so only the first
        // literal '#' is removed and a string without one passes through unchanged.
        hex = hex.replaceFirst("#", "");
        // The cast keeps the low 32 bits, so an eight-digit value with a high alpha wraps negative
        // like an Android ARGB int: "FF112233" reads as 4279312947 and becomes -15654349. A
        // non-hex character throws NumberFormatException.
        return (int) Long.parseLong(hex, 16);
    }

    @Override
    public void onClick(View view) {
        // The branches for videos, surveys, freebies, games, pro games and lucky spin check the
        // network first and show the no-connection message instead of navigating; the other
        // branches act without that check.
        int id = view.getId();
        if (id == R.id.btnVideo) {
            if (Helpers.isNetworkUnavailable(activity)) {
                showNoConnectionMessage();
            } else {
                openFragment(new FragmentVideos(), "FragmentVideo");
            }
        } else if (id == R.id.btnSurvey) {
            if (Helpers.isNetworkUnavailable(activity)) {
                showNoConnectionMessage();
            } else {
                openFragment(new FragmentSurveys(), "FragmentSurvey");
            }
        } else if (id == R.id.btnFreebies) {
            if (Helpers.isNetworkUnavailable(activity)) {
                showNoConnectionMessage();
            } else {
                ((MainActivity) activity).interstitialManager.showInterstitial(new AdsListener() {
                    @Override
                    public void onAdClosed() {
                        startActivity(new Intent(activity, FreebiesActivity.class));
                    }
                });
            }
        } else if (id == R.id.btnCash) {
            // btnCash is the ninth card, coloured from the cashback config, and opens the cashback
            // fragment; btnCashback is the third card, coloured from the bonus config, and opens
            // the bonus sheet.
            openFragment(new FragmentCashback(), "FragmentCashback");
        } else if (id == R.id.btnGames) {
            if (Helpers.isNetworkUnavailable(activity)) {
                showNoConnectionMessage();
            } else {
                openFragment(new FragmentGames(), "FragmentGame");
            }
        } else if (id == R.id.btnProGames) {
            if (Helpers.isNetworkUnavailable(activity)) {
                showNoConnectionMessage();
            } else {
                openFragment(new FragmentProGames(), "FragmentGamesPro");
            }
        } else if (id == R.id.btnCashback) {
            showBonusSheet();
        } else if (id == R.id.btnLoyality) {
            openCustomTab(apiManager.getConfig().getLoyaltyColor(), Uri.parse(apiManager.getConfig().getLoyaltyUrl()));
        } else if (id == R.id.btnLuckySpin) {
            if (Helpers.isNetworkUnavailable(activity)) {
                showNoConnectionMessage();
            } else {
                ((MainActivity) activity).interstitialManager.showInterstitial(new AdsListener() {
                    @Override
                    public void onAdClosed() {
                        startActivity(new Intent(activity, ActivitySpinner.class));
                    }
                });
            }
        } else if (id == R.id.btnFeatured) {
            // Exactly one offer URL opens straight in a custom tab; zero or several show the offer
            // sheet, which for an empty list holds only its ad slot and close button.
            if (apiManager.getConfig().getOfferUrls().size() == 1) {
                openCustomTab(apiManager.getConfig().getOfferColor(), Uri.parse(apiManager.getConfig().getOfferUrls().get(0)));
            } else {
                showOfferSheet();
            }
        } else if (id == R.id.btnInvite) {
            openCustomTab(apiManager.getConfig().getInviteColor(), Uri.parse(apiManager.getConfig().getInviteUrl()));
        } else if (id == R.id.btnPTC) {
            // Same rule for play per minute: one URL opens as a game under the fixed title "Play
            // Per Minute", otherwise the sheet lists every URL.
            if (apiManager.getConfig().getPlayPerMinuteUrls().size() == 1) {
                openGameInterstitial("Play Per Minute", apiManager.getConfig().getPlayPerMinuteUrls().get(0));
            } else {
                showPlayPerMinuteSheet();
            }
        } else if (id == R.id.btnGenOffer) {
            openFragment(new FragmentSignup(), "FragmentSignup");
        }
    }
    /**
     * The click lambdas pass the view along, but these helpers ignore it and only dismiss the
     * dialog.
     */
    private static void dismissPerMinuteSheet(Dialog dlg, View v) { dlg.dismiss(); }

    private static void dismissOfferSheet(Dialog dlg, View v)     { dlg.dismiss(); }

    private static void dismissInfoSheet(BottomSheetDialog dlg, View v) { dlg.dismiss(); }
    /**
     * Used by the play-per-minute rows: dismisses the sheet only while the fragment is attached,
     * then opens the chosen entry as a game. idx indexes the shuffled list the rows were built
     * from, so it matches the row that was tapped.
     */
    private void onOfferItemClicked(Dialog dlg, List list, int idx, View v) {
        if (isAdded()) dlg.dismiss();
        openGameInterstitial(((QuizModel) list.get(idx)).getTitle(), ((QuizModel) list.get(idx)).getUrl());
    }

    /**
     * Used by the offer rows: same dismissal rule, then the entry's URL opens in a custom tab
     * tinted with the single offer colour rather than a colour of its own.
     */
    private void onOfferLinkClicked(Dialog dlg, List list, int idx, View v) {
        if (isAdded()) dlg.dismiss();
        openCustomTab(apiManager.getConfig().getOfferColor(), Uri.parse(((QuizModel) list.get(idx)).getUrl()));
    }
    /**
     * Opens url in a custom tab whose toolbar and secondary toolbar both take color and which
     * shows the page title. requireActivity throws IllegalStateException when the fragment is
     * detached, so call this only while attached. Only ActivityNotFoundException is caught, and it
     * is turned into a toast.
     */
    public void openCustomTab(String color, Uri url) {
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabColorSchemeParams defaultColors = new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(Color.parseColor(color))
                    .setSecondaryToolbarColor(Color.parseColor(color))
                    .build();
            builder.setDefaultColorSchemeParams(defaultColors);
            builder.setShowTitle(true);

            CustomTabsIntent customTabsIntent = builder.build();

            CustomTabActivityHelper.openCustomTab(requireActivity(), customTabsIntent, url, null);
        } catch (ActivityNotFoundException e) {
            Helpers.showToast("You don't have any browser to open web page", activity, 3);
        }

    }

    /**
     * Wraps title and url in a GameModel of type 3 and passes it under the "intentData" extra to
     * GameInterstitialActivity; openRandomGame sends the same extra and differs only in setting
     * type 4.
     */
    public void openGameInterstitial(String title, String url) {
        Intent intent = new Intent(activity, GameInterstitialActivity.class);
        GameModel gameModel = new GameModel();
        gameModel.setType(3);
        gameModel.setTitle(title);
        gameModel.setUrl(url);
        intent.putExtra("intentData", gameModel);
        startActivity(intent);
    }


    /**
     * Confirmation sheet shown by onReferralSaved after a claim; its only button dismisses it. The
     * window background is made transparent so only the layout's own background shows, and the
     * sheet appears only while the fragment is still attached.
     */
    private void showInfoSheet() {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(activity);
        mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mBottomSheetDialog.setContentView(R.layout.cpx_dialog);

        CardView button = mBottomSheetDialog.findViewById(R.id.button);
        button.setOnClickListener(v -> dismissInfoSheet(mBottomSheetDialog, v));

        if (isAdded()) {
            mBottomSheetDialog.show();
        }
    }
    /**
     * Bonus sheet opened by the third card: plays the bonus animation, fills a native ad slot and
     * offers close or continue, where continue dismisses the sheet and loads games to open a
     * random one.
     */
    private void showBonusSheet() {
        final Dialog mBottomSheetDialog = new BottomSheetDialog(activity);
        mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mBottomSheetDialog.setContentView(R.layout.lytgame_dialog_bonus);
        LottieAnimationView view = mBottomSheetDialog.findViewById(R.id.animationView);
        view.setAnimation(R.raw.bonus);
        LinearLayout closeDialog = mBottomSheetDialog.findViewById(R.id.ll_close);
        CardView continueButton = mBottomSheetDialog.findViewById(R.id.card_continue);
        FrameLayout nativeContainer = mBottomSheetDialog.findViewById(R.id.native_container);
        ShimmerFrameLayout shimmerFrameLayout = mBottomSheetDialog.findViewById(R.id.shimmer_view_container);
        ((MainActivity) activity).interstitialManager.showNativeAd(2, nativeContainer, shimmerFrameLayout);
        closeDialog.setOnClickListener(v ->  dismissBonusSheet(mBottomSheetDialog, v));
        continueButton.setOnClickListener(v ->  onBonusContinue(mBottomSheetDialog, v));
        if (isAdded()) {
            mBottomSheetDialog.show();
        }
    }
    private static void dismissBonusSheet(Dialog dlg, View v) { dlg.dismiss(); }

    /**
     * The isAdded check guards only the dismissal; loadGames runs either way.
     */
    private void onBonusContinue(Dialog dlg, View v) {
        if (isAdded()) dlg.dismiss();
        loadGames();
    }

    /**
     * Play-per-minute sheet with animation, native ad slot and close button, plus one row per
     * configured URL built by populatePerMinuteOptions before the sheet is shown.
     */
    private void showPlayPerMinuteSheet() {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(activity);
        mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mBottomSheetDialog.setContentView(R.layout.lytgame_dialog_survey);

        LottieAnimationView animationView = mBottomSheetDialog.findViewById(R.id.animationView);
        animationView.setAnimation(R.raw.web2);

        LinearLayout closeDialog = mBottomSheetDialog.findViewById(R.id.ll_close);
        FrameLayout nativeContainer = mBottomSheetDialog.findViewById(R.id.native_container);
        ShimmerFrameLayout shimmerFrameLayout = mBottomSheetDialog.findViewById(R.id.shimmer_view_container);
        ((MainActivity) activity).interstitialManager.showNativeAd(2, nativeContainer, shimmerFrameLayout);

        closeDialog.setOnClickListener(v -> dismissPerMinuteSheet(mBottomSheetDialog, v));

        populatePerMinuteOptions(apiManager.getConfig().getPlayPerMinuteUrls(), mBottomSheetDialog);

        if (isAdded()) {
            mBottomSheetDialog.show();
        }
    }

    /**
     * Offer sheet built like the play-per-minute one but from another layout and without an
     * animation; its rows come from populateOfferOptions and open in custom tabs.
     */
    private void showOfferSheet() {
        final Dialog mBottomSheetDialog = new BottomSheetDialog(activity);
        mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mBottomSheetDialog.setContentView(R.layout.lytgame_dialog_survey_1);

        LinearLayout closeDialog = mBottomSheetDialog.findViewById(R.id.ll_close);
        FrameLayout nativeContainer = mBottomSheetDialog.findViewById(R.id.native_container);
        ShimmerFrameLayout shimmerFrameLayout = mBottomSheetDialog.findViewById(R.id.shimmer_view_container);
        ((MainActivity) activity).interstitialManager.showNativeAd(2, nativeContainer, shimmerFrameLayout);

        populateOfferOptions(apiManager.getConfig().getOfferUrls(), mBottomSheetDialog);

        closeDialog.setOnClickListener(
                v -> dismissOfferSheet(mBottomSheetDialog, v)
        );

        if (isAdded()) {
            mBottomSheetDialog.show();
        }
    }

    /**
     * Builds one row per offer URL. Titles and icons come from the config's offerTitles and
     * optionIcons at the same index, so both lists need at least offers.size() entries or get
     * throws IndexOutOfBoundsException. Title, icon and URL are joined into one QuizModel before
     * the shuffle, so the random order moves them together; each element of the raw list is cast
     * to String.
     */
    private void populateOfferOptions(ArrayList offers, Dialog dialog) {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout optionView = new LinearLayout(activity);
        optionView.setOrientation(LinearLayout.VERTICAL);

        List<QuizModel> gameModels = new ArrayList<>();
        for (int i = 0; i < offers.size(); i++) {
            QuizModel gameModel = new QuizModel();
            gameModel.setTitle(apiManager.getConfig().offerTitles.get(i));
            gameModel.setIcon(apiManager.getConfig().optionIcons.get(i));
            gameModel.setUrl((String) offers.get(i));
            gameModels.add(gameModel);
        }
        // Row order changes each time the sheet opens: with offers A, B and C the rows may come
        // out as C, A, B, and a tap on the first row then opens C because its listener indexes
        // this shuffled list.
        Collections.shuffle(gameModels);
        for (int index = 0; index < gameModels.size(); index++) {
            View item = inflater.inflate(R.layout.dialog_option_grid_item,null);
            ImageView img = item.findViewById(R.id.icon);
            TextView titleView = item.findViewById(R.id.title);
            titleView.setText(gameModels.get(index).getTitle());
            // The same icon value is given as the source and as the error image, so a failed load
            // falls back to that value rather than to a separate placeholder.
            Picasso.get()
                    .load(gameModels.get(index).getIcon())
                    .error(gameModels.get(index).getIcon())
                    .into(img);
            optionView.addView(item);
            // Copies the loop index for the lambda, since Java lambdas can capture only
            // effectively final locals.
            int finalIndex = index;
            item.setOnClickListener(v -> onOfferLinkClicked(dialog, gameModels, finalIndex, v));
        }
        // All rows sit in one vertical LinearLayout, which is added to the dialog's optionView
        // container in a single step.
        ViewGroup mainOptionView = dialog.findViewById(R.id.optionView);
        mainOptionView.addView(optionView);
    }

    private void hideProgress() {
        progressIndicator.setVisibility(View.GONE);
    }

    /**
     * Same construction as populateOfferOptions, but titles come from playPerMinuteTitles, the
     * list is typed as String and a tap opens the entry as a game through onOfferItemClicked.
     * Icons come from the same optionIcons list, so an offer and a play-per-minute entry at the
     * same index share an icon.
     */
    private void populatePerMinuteOptions(ArrayList<String> offers, Dialog dialog) {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout optionView = new LinearLayout(activity);
        optionView.setOrientation(LinearLayout.VERTICAL);

        List<QuizModel> gameModels = new ArrayList<>();
        for (int i = 0; i < offers.size(); i++) {
            QuizModel gameModel = new QuizModel();
            gameModel.setTitle(apiManager.getConfig().playPerMinuteTitles.get(i));
            gameModel.setIcon(apiManager.getConfig().optionIcons.get(i));
            gameModel.setUrl(offers.get(i));
            gameModels.add(gameModel);
        }
        Collections.shuffle(gameModels);
        for (int index = 0; index < gameModels.size(); index++) {
            View item = inflater.inflate(R.layout.dialog_option_grid_item, null);
            ImageView img = item.findViewById(R.id.icon);
            TextView titleView = item.findViewById(R.id.title);
            titleView.setText(gameModels.get(index).getTitle());
            Picasso.get()
                    .load(gameModels.get(index).getIcon())
                    .error(gameModels.get(index).getIcon())
                    .into(img);
            optionView.addView(item);
            int finalIndex = index;
            item.setOnClickListener(v -> onOfferItemClicked(dialog, gameModels, finalIndex, v));
        }
        ViewGroup mainOptionView = dialog.findViewById(R.id.optionView);
        mainOptionView.addView(optionView);
    }

    private void setReferralCardVisible(boolean visible) {
        CardView referralCard = rootView.findViewById(R.id.referralInvite);
        if (visible) referralCard.setVisibility(View.VISIBLE);
        else referralCard.setVisibility(View.GONE);
    }

    /**
     * Fills the referral card once a referrer is verified; a null model leaves the card as it is.
     * The message is the referral_text format string filled with the referrer's first name, or
     * "Your Friend" when that is null, and with the referral bonus from config; the picture loads
     * only for a non-empty URL.
     */
    private void bindReferrer(UserModel userModel) {
        if (userModel != null) {
            setReferralCardVisible(true);
            TextView textView = rootView.findViewById(R.id.messageText);
            ImageView avatar = rootView.findViewById(R.id.userPic);
            CardView button = rootView.findViewById(R.id.btnClaim);
            textView.setText(String.format(activity.getResources().getString(R.string.referral_text), userModel.getFirst_name() != null ? userModel.getFirst_name() : "Your Friend", String.valueOf(apiManager.getConfig().getReferralBonus())));
            if (!TextUtils.isEmpty(userModel.getPic())) {
                Picasso.get().load(userModel.getPic()).into(avatar);
            }
            // Eligibility is fixed when the card is bound: with balance 40 and minimum 50 canClaim
            // is false, and the button keeps showing the warning even after the balance reaches
            // 60, until bindReferrer runs again.
            boolean canClaim = apiManager.getUserData().getBalance() >= apiManager.getConfig().getReferralMinBalance();
            button.setOnClickListener(v -> onReferralButtonClicked(canClaim, v));
        }
    }

    /**
     * With canClaim true, the progress indicator shows and the device is registered against the
     * stored referral_id through the host's APIManager, continuing in onReferralIdLoaded.
     * Otherwise a toast built from referral_warning_text states the minimum balance and the
     * indicator is hidden.
     */
    private void onReferralButtonClicked(boolean canClaim, View view) {
        if (canClaim) {
            showProgress();
            ((MainActivity) activity).apiManager.verifyAndRegisterDevice(SharedPreference.getString(activity, "referral_id", ""), this::onReferralIdLoaded);
        } else {
            String warning = String.format(activity.getResources().getString(R.string.referral_warning_text), apiManager.getConfig().getReferralMinBalance());
            Helpers.showToast(warning, activity, 3);
            hideProgress();
        }
    }

    /**
     * The returned referral id is not used; its arrival only triggers a reload of the user
     * profile, whose completion lands in onReferralSaved.
     */
    private void onReferralIdLoaded(String referralId) {
        apiManager.loadUserProfile(this::onReferralSaved);
    }

    /**
     * Last step of a claim: hides the indicator, shows the confirmation sheet, hides the referral
     * card and refreshes the host's balance label; the Task argument is not read.
     */
    private void onReferralSaved(Task<Void> ignored) {
        hideProgress();
        showInfoSheet();
        setReferralCardVisible(false);
        ((MainActivity) activity).updateBalanceLabel();
    }

    private void showProgress() {
        if (progressIndicator.getVisibility() == View.GONE) {
            progressIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands the fragment and tag to the host's showFragment, and does nothing when the fragment is
     * detached or the host is not MainActivity, unlike the direct casts elsewhere in this class.
     */
    private void openFragment(Fragment fragment, String tag) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showFragment(fragment, tag);
        }
    }

    /**
     * Shows the no-internet string as a toast, then passes the context to
     * Helpers.handleNoConnection; the number 4 goes to showToast as it is.
     */
    private void showNoConnectionMessage() {
        Helpers.showToast(getResources().getString(R.string.msg_no_internet), activity, 4);
        Helpers.handleNoConnection(activity);
    }

    /**
     * Creates the GamesManager if it is missing, so this works even before onViewCreated has set
     * it, then requests games with argument 1, opening a random one on success and showing a toast
     * on failure.
     */
    private void loadGames() {
        if (gamesManager == null) {
            gamesManager = new GamesManager();
        }
        gamesManager.getGames(1, activity, list -> openRandomGame((ArrayList) list), e -> onGameLoadError(e));
    }

    private void onGameLoadError(Exception e) {
        Helpers.showToast("No Games Available", activity, 3);
    }

    /**
     * Shuffles the loaded list in place and takes its first entry, so each game has an equal
     * chance; that game's title and URL are copied into a new GameModel of type 4 and sent to
     * GameInterstitialActivity. An empty list shows the same "No Games Available" toast as a load
     * error.
     */
    private void openRandomGame(ArrayList gameList) {
        if (!gameList.isEmpty()) {
            Collections.shuffle(gameList);
            Intent intent = new Intent(activity, GameInterstitialActivity.class);
            GameModel featuredGame = new GameModel();
            featuredGame.setType(4);
            featuredGame.setTitle(((GameModel) gameList.get(0)).getTitle());
            featuredGame.setUrl(String.valueOf(((GameModel) gameList.get(0)).getUrl()));
            intent.putExtra("intentData", featuredGame);
            startActivity(intent);
        } else {
            Helpers.showToast("No Games Available", activity, 3);
        }
    }
}
