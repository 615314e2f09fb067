/*
 * Shows one battle's details and lets the user open its leaderboard, the FAQ or the battle's join
 * link. Arguments under "battleData" supply a BattlePlayers: its title fills the heading at once,
 * and its battle id drives a fetch of the full BattleModel. onBattleFetched stores that model in
 * battle, and showBattle renders either the live layout with a countdown or the ended layout with
 * winners, then loads the bid count. The share card asks whether the player exists and either
 * opens the link directly or first saves a player record and calls the join API. The host activity
 * must be a BattleActivity, since clicks, ads and navigation cast context to it.
 */
package com.lantarel.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.firestore.DocumentSnapshot;
import com.dortara.AdsListener;
import com.dortara.AppConstants;
import com.dortara.Helpers;
import com.model.BattleModel;
import com.model.BattlePlayers;
import com.repository.APIManager;
import com.repository.BattlesManager;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FragmentMyBattleDetail extends Fragment implements AppConstants {
    Context context;

    /**
     * Returned by onCreateView and kept, so a recreated view reuses the same inflated tree and the
     * views looked up below stay valid.
     */
    private View rootView = null;

    private NestedScrollView scrollView;
    private TextView descriptionText, playersText, bidsText;
    private TextView endDateText, countdownText;

    private CardView shareCard, leaderboardCard;
    private ImageView battleImage;

    private APIManager apiManager;
    private BattlesManager battlesManager;
    private CircularProgressIndicator loadingIndicator;


    /**
     * Last BattleModel fetched; it is null before the fetch returns or after it returned null, and
     * openLeaderboard and onResume both check it.
     */
    private BattleModel battle;
    /**
     * Nothing in this class resets it, so setup runs at most once per fragment instance.
     */
    private boolean initialized = false;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is inflated once and reused, so this guard keeps listeners, fetches and ads
        // from being set up again when the view is recreated; a restored instance is set up too.
        if (!this.initialized) {
            this.initialized = true;
            rootView = getView();
            context = getActivity();
            apiManager = new APIManager(context);
            battlesManager = new BattlesManager();

            // Without arguments no view is looked up and nothing loads, so later calls that touch
            // these fields would find them null.
            if (getArguments() != null) {
                // FragmentMyBattles.onItemClick stores a BattlePlayers under this key; only its
                // title and battle id are read here.
                BattlePlayers battleData = (BattlePlayers) getArguments().getSerializable("battleData");

                scrollView = rootView.findViewById(R.id.nestedScrollView);
                loadingIndicator = rootView.findViewById(R.id.auctionProgress);

                endDateText = rootView.findViewById(R.id.endDate);
                countdownText = rootView.findViewById(R.id.countdown);

                shareCard = rootView.findViewById(R.id.shareCard);

                playersText = rootView.findViewById(R.id.players);
                bidsText = rootView.findViewById(R.id.bidsPlaced);
                descriptionText = rootView.findViewById(R.id.description);
                battleImage = rootView.findViewById(R.id.auctionImage);
                leaderboardCard = rootView.findViewById(R.id.leader_board);

                // The heading comes from the argument so it shows before the fetch returns; the
                // title must be non-null because toUpperCase is called on it.
                setupViews(battleData.getBattle_title());
                loadBattle(battleData.getBattleId());
                loadAds();
            }
        }
    }

    /**
     * Shows the spinner and fetches asynchronously; success goes to onBattleFetched and failure to
     * onBattleFetchError, and each path ends by hiding the spinner.
     */
    private void loadBattle(String battleId) {
        showLoading();
        // The callback value is cast to BattleModel, so the manager must deliver that type or
        // null.
        battlesManager.getBattle(battleId, battle -> onBattleFetched((BattleModel) battle), this::onBattleFetchError);
    }

    /**
     * The returned snapshot fills bidsText with its bids value, or with 0 when the document is
     * missing or the call fails.
     */
    private void loadBids(BattleModel battle) {
        apiManager.fetchBattlePlayer(battle.getId(),this::onBidsFetched, this::onBidsError);
    }

    private void setupViews(String battleTitle) {
        TextView heading = rootView.findViewById(R.id.title);
        heading.setText(battleTitle.toUpperCase());
        rootView.findViewById(R.id.back).setOnClickListener(this::onBackClick);
        rootView.findViewById(R.id.menuFAQ).setOnClickListener(this::onFaqClick);
    }

    /**
     * Last step of the join chain: joinBattle succeeded, so the spinner goes away and the link
     * opens in a Custom Tab.
     */
    private void onPlayerJoined(String battleLink, Void unused) {
        hideLoading();
        openInBrowser(Uri.parse(battleLink));
    }

    /**
     * Failure callback of apiManager.joinBattle, the second write of the join chain; nothing here
     * removes the player record saved before it.
     */
    private void logUpdateFailure(Exception e) {
        Log.d("Battle Player", "Failed to update Player");
        hideLoading();
        Helpers.showToast(context.getResources().getString(R.string.fail_message), context, 3);
    }

    /**
     * Runs once saveBattlePlayers succeeds and carries the link to the second call, so the browser
     * opens only after both writes succeed.
     */
    private void onPlayerAdded(BattleModel battleData, String battleLink, Void unused) {
        apiManager.joinBattle(battleData.getId(), unused1-> onPlayerJoined(battleLink, unused1), this::logUpdateFailure);
    }

    /**
     * Failure callback of saveBattlePlayers, the first write; joinBattle is then never called and
     * the link does not open.
     */
    private void logJoinFailure(Exception e) {
        Log.d("Battle Player", "Failed to add Player");
        hideLoading();
        Helpers.showToast(context.getResources().getString(R.string.fail_message), context, 3);
    }

    /**
     * A null result clears battle, which keeps onResume from re-rendering.
     */
    private void onBattleFetched(BattleModel battleData) {
        if (battleData != null) {
            battle = battleData;
            showBattle(battleData);
        } else {
            battle = null;
            hideLoading();
            Helpers.showToast("Failed to fetch Battle Data", context, 3);
        }
    }

    private void onBattleFetchError(Exception e) {
        e.printStackTrace();
        hideLoading();
        Helpers.showToast("Failed to fetch Battle Data", context, 3);
    }

    private void onBidsFetched(DocumentSnapshot documentSnapshot) {
        if (documentSnapshot.exists()) {
            BattlePlayers battlePlayer = documentSnapshot.toObject(BattlePlayers.class);
            bidsText.setText(String.valueOf(battlePlayer.getBids()));
        } else {
            bidsText.setText("0");
        }
    }

    private void onBidsError(Exception e) {
        e.printStackTrace();
        bidsText.setText("0");
    }

    /**
     * When no activity can handle the Custom Tab intent, the user gets a toast instead of a crash.
     */
    public void openInBrowser(Uri uri) {
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabColorSchemeParams.Builder params = new CustomTabColorSchemeParams.Builder();
            params.setToolbarColor(ContextCompat.getColor(context, R.color.colorAccent));
            params.setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.colorAccent));
            builder.setDefaultColorSchemeParams(params.build());
            builder.build().launchUrl(context, uri);
        } catch (ActivityNotFoundException e) {
            Helpers.showToast("You don't have any browser to open web page", context, 3);
        }
    }

    /**
     * FAQActivity starts only from onAdClosed, so the screen opens after the interstitial is
     * dismissed and relies on the ads manager calling that listener.
     */
    private void onFaqClick(View v) {
        ((BattleActivity) context).adsManager.showInterstitial(new AdsListener() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(context, FAQActivity.class));
            }
        });
    }

    private void onBackClick(View v) {
        ((BattleActivity) context).goBack();
    }

    /**
     * The new fragment gets the model captured when the listener was set, while the check below
     * reads the field battle.
     */
    private void openLeaderboard(BattleModel battleData, View view) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("battleData", battleData);

        Fragment fragment = new FragmentLeaderBoardBattle();
        fragment.setArguments(bundle);
        if (battle != null) {
            ((BattleActivity) context).showFragment(fragment, "FragmentLeaderBoardBattle");
        } else {
            Helpers.showToast("Failed to fetch Auction Data", context, 3);
        }
    }

    /**
     * When checkPlayerExists reports false, the link opens with no writes; when it reports true, a
     * player record is saved and joinBattle called before the link opens.
     */
    private void handleJoinChoice(String shareText, BattleModel battleData, boolean isJoined) {
        if (!isJoined) {
            openInBrowser(Uri.parse(shareText));
        } else {
            joinBattle(battleData, shareText);
        }
    }

    /**
     * The format string receives the trimmed battle link, the user's uid and the battle id in that
     * order, and the result serves as the URL to open.
     */
    private void onShareClick(BattleModel battleData, View view) {
        String uid = apiManager.getUserData().getUid();
        String battleId = battleData.getId();
        String shareText = String.format(context.getResources().getString(R.string.park_game_string_battle), battleData.getLink().trim(), uid, battleId);

        // The check is asynchronous, so the choice is made in its callback; the spinner only
        // appears once joinBattle runs.
        apiManager.checkPlayerExists(battleData.getId(), isJoined-> handleJoinChoice(shareText, battleData, isJoined));
    }

    /**
     * Called from onBattleFetched and again on every onResume once battle is set, so each call
     * resets texts, replaces both click listeners and, on the live branch, starts another
     * countdown.
     */
    private void showBattle(BattleModel battleData) {
        showLoading();

        // A battle counts as live only while its end date is ahead and its status flag is true;
        // otherwise the ended layout hides the share card and countdown.
        if (battleData.getEnd_date().after(new Date()) && battleData.getBattle_status()) {
            endDateText.setText(formatDate(battleData.getEnd_date().getTime()));

            shareCard.setVisibility(View.VISIBLE);
            playersText.setVisibility(View.VISIBLE);
            playersText.setText(String.format("%s", battleData.getPlayers()));

            descriptionText.setText(Html.fromHtml(battleData.getDescription()));

            startCountdown(countdownText, battleData.getEnd_date().getTime());
        } else {
            countdownText.setVisibility(View.GONE);
            endDateText.setText(formatDate(battleData.getEnd_date().getTime()));
            shareCard.setVisibility(View.GONE);

            // Winners are listed only when the uid list is non-empty. The loop walks the name list
            // and indexes the uid list with the same i, so the uid list must be at least as long
            // and each uid at least four characters, or substring throws.
            if (battleData.getWinner_uid() != null && battleData.getWinner_uid().size() > 0) {
                // Winners are listed with only the last four characters of their uid shown
                StringBuilder output = new StringBuilder();
                // Example: names ["Ann"] and uids ["u91k2345"] give "1) Ann(XXXX2345)<br>",
                // numbered from 1.
                for (int i = 0; i < battleData.getWinner_name().size(); i++) {
                    output.append(i+1).append(") ").append(battleData.getWinner_name().get(i)).append("(XXXX").append(battleData.getWinner_uid().get(i).substring(battleData.getWinner_uid().get(i).length() - 4)).append(")").append("<br>");
                }

                playersText.setText(String.format("%s", battleData.getPlayers()));
                descriptionText.setText(Html.fromHtml("<b>Tournament Winner</b><br><br>" + output + "<br><br>Note: Rewards will be delivered in 3 working days"));
            } else {
                descriptionText.setText(Html.fromHtml(battleData.getDescription()));
                // With no winners, the player line shows the futureBattle string instead of the
                // player count.
                playersText.setText(context.getResources().getString(R.string.futureBattle));
            }
            playersText.setVisibility(View.VISIBLE);
        }

        Picasso.get().load(battleData.getImage()).placeholder(R.drawable.placeholder_banner).into(battleImage);

        leaderboardCard.setOnClickListener(view -> openLeaderboard(battleData, view));
        shareCard.setOnClickListener(view -> onShareClick(battleData, view));

        scrollView.setVisibility(View.VISIBLE);
        hideLoading();

        // The bid count is fetched after the rest is drawn and the spinner hidden, so it fills in
        // on its own.
        loadBids(battleData);
    }

    /**
     * A banner ad goes into the bottom frame with its shimmer, and a native ad into a second frame
     * with its own shimmer, both through the activity's ads manager.
     */
    private void loadAds() {
        ShimmerFrameLayout shimmerFrameLayout = rootView.findViewById(R.id.shagunBottomShimmer);
        FrameLayout frameLayout = rootView.findViewById(R.id.shagunBottomAds);
        ((BattleActivity) context).adsManager.loadBannerAd(1, frameLayout, shimmerFrameLayout);

        ShimmerFrameLayout shimmerFrameNativeLayout = rootView.findViewById(R.id.shagunNBottomShimmer);
        FrameLayout frameNativeLayout = rootView.findViewById(R.id.shagunBottomNativeAds);
        ((BattleActivity) context).adsManager.loadNativeAd(shimmerFrameNativeLayout, frameNativeLayout);
    }

    /**
     * Ticks once a second until targetTime, then onFinish shows the expired string; the timer is
     * not kept in a field, so each call runs independently.
     */
    private void startCountdown(TextView countdownText, long targetTime) {
        new CountDownTimer(millisUntil(targetTime), 1000) {
            public void onFinish() {
                countdownText.setText(context.getResources().getString(R.string.expired));
            }

            public void onTick(long millisUntilFinished) {
                // Remaining time splits into days, hours within the day, minutes within the hour
                // and seconds within the minute: 90,061,000 ms gives hours 25−24=1, minutes
                // 1501−1500=1, seconds 90061−90060=1, so 1 day, 1 h, 1 m, 1 s.
                String difference = String.format(context.getResources().getString(R.string.ends_in_days), TimeUnit.MILLISECONDS.toDays(millisUntilFinished), TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished)), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                countdownText.setText(difference);
            }
        }.start();
    }

    /**
     * Negative once targetTime has passed; showBattle starts a countdown only when the end date is
     * still ahead.
     */
    private long millisUntil(long targetTime) {
        return targetTime - Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Formats the same instant twice, as month abbreviation with two-digit day and as 24-hour
     * time, with English month names in the device's default time zone, then fills both into
     * ends_on_date.
     */
    private String formatDate(Long endDate) {
        String pattern = "MMM dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);

        pattern = "HH:mm";
        SimpleDateFormat simpleDateFormat_time = new SimpleDateFormat(pattern, Locale.ENGLISH);

        String rDate = simpleDateFormat.format(new Date(endDate));
        String rDate_time = simpleDateFormat_time.format(new Date(endDate));

        return String.format(context.getResources().getString(R.string.ends_on_date), rDate, rDate_time);
    }

    /**
     * Builds a fresh entry for the current user: zero bids, not a winner, not disqualified, live,
     * created now, with the battle's id, image and title. It saves the entry under the battle id,
     * and success continues in onPlayerAdded.
     */
    private void joinBattle(BattleModel battleData, String battleLink) {
        showLoading();

        BattlePlayers battlePlayers = new BattlePlayers();
        battlePlayers.setBattleId(battleData.getId());
        battlePlayers.setBattle_image(battleData.getImage());
        battlePlayers.setBattle_title(battleData.getTitle());
        battlePlayers.setBids(0);
        battlePlayers.setCreated(new Date());
        battlePlayers.setIs_winner(false);
        battlePlayers.setDisqualify(false);
        battlePlayers.setIs_live(true);

        battlePlayers.setUid(apiManager.getUserData().getUid());
        battlePlayers.setName(apiManager.getUserData().getFirstName());
        battlePlayers.setPic(apiManager.getUserData().getPic());

        apiManager.saveBattlePlayers(battleData.getId(), battlePlayers, unused-> onPlayerAdded(battleData, battleLink, unused), this::logJoinFailure);
    }

    /**
     * Switches on only from GONE, so an INVISIBLE indicator stays hidden.
     */
    public void showLoading() {
        if (loadingIndicator.getVisibility() == View.GONE) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates only the first time and returns the same view afterwards; it is not attached to
        // container here, since the fragment manager attaches it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_auction_detail, container, false);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-renders the cached battle on each resume; before the fetch succeeds, battle is null
        // and nothing happens.
        if(battle!=null){
            showBattle(battle);
        }
    }
}
