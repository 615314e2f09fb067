/*
 * Shows one battle passed in the fragment arguments under "battleData": banner, end date, either a
 * live countdown or the winner list, player count and the user's bid count, with join and
 * leaderboard actions. onViewCreated looks up the widgets once and binds the battle. onResume
 * binds it again on every resume, which each time starts a new countdown timer, reloads ads and
 * queries the bid count. Joining goes through checkEntry, which asks APIManager whether the player
 * exists. If not, the game URL opens straight away. If so, enterBattle saves a player entry, calls
 * joinBattle and then opens the URL in a custom tab.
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
import com.dortara.AppConstants;
import com.dortara.Helpers;
import com.model.BattleModel;
import com.model.BattlePlayers;
import com.repository.APIManager;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FragmentBattleDetail extends Fragment implements AppConstants {

    /**
     * Inflated once and reused, like the initialized flag, so widget lookups happen a single time.
     */
    private View rootView = null;
    private boolean initialized = false;

    private CircularProgressIndicator progressIndicator;
    /**
     * Read from the arguments in onViewCreated. It stays null when there are no arguments, and
     * then onResume binds nothing.
     */
    private BattleModel battle;

    //Widgets
    private ImageView bannerImage;
    private TextView dateText, countdownText, playersText, descriptionText,bidsText;
    private CardView joinCard,leaderboardCard;
    private NestedScrollView scrollView;
    private Context context;
    private APIManager apiManager;

    private void setupHeader(String title) {
        TextView titleView = rootView.findViewById(R.id.title);
        titleView.setText(title);
        rootView.findViewById(R.id.firstButton).setOnClickListener(this::onHomeClicked);
        rootView.findViewById(R.id.secondButton).setOnClickListener(this::onFaqClicked);
    }

    private void loadAds() {
        ShimmerFrameLayout shimmerFrameLayout = rootView.findViewById(R.id.shimmer_view_container);
        FrameLayout adContainer = rootView.findViewById(R.id.ad_view_container);
        ((BattleActivity)context).adsManager.showNativeAd(1,adContainer,shimmerFrameLayout);

        ShimmerFrameLayout toolbarShimmer = rootView.findViewById(R.id.shimmer_tool_bar);
        FrameLayout toolbarAdContainer = rootView.findViewById(R.id.ad_tool_bar);
        ((BattleActivity)context).adsManager.loadBannerAd(toolbarShimmer,toolbarAdContainer);
    }

    private void onHomeClicked(View v){
        ((BattleActivity)context).goBack();
    }

    private void onFaqClicked(View v){
        startActivity(new Intent(context, FAQActivity.class));
    }

    /**
     * Checks the battle field rather than the argument before opening the leaderboard; when that
     * field is null, only a toast is shown.
     */
    private void openLeaderboard(BattleModel battle, View v){
        Bundle bundle = new Bundle();
        bundle.putSerializable("battleData", battle);
        Fragment fragment = new FragmentLeaderBoardBattle();
        fragment.setArguments(bundle);
        if(this.battle != null) {
            ((BattleActivity)context).showFragment(fragment,"FragmentLeaderBoardBattle");
        } else {
            Helpers.showToast("Failed to fetch Auction Data",context,3);
        }
    }

    /**
     * A battle counts as finished when its end date is not after now or its status flag is false.
     * A finished battle hides the countdown and join card and shows either the winners or the
     * description. A live battle starts the countdown. The leaderboard and join listeners are
     * reattached on every bind.
     */
    private void bindBattle(BattleModel battle){
        setupHeader(battle.getTitle());
        showProgress();
        if(!battle.getEnd_date().after(new java.util.Date()) ||
                !battle.getBattle_status()){
            countdownText.setVisibility(View.GONE);
            dateText.setText(formatEndDate(battle.getEnd_date().getTime()));
            joinCard.setVisibility(View.GONE);

            StringBuilder winners = new StringBuilder();
            // Walks winner_name and reads winner_uid at the same index, masking each uid down to
            // its last four characters. For example, uid "abc12345" for the first winner gives "1)
            // Name(XXXX2345)".
            if(battle.getWinner_uid() != null && battle.getWinner_uid().size() > 0){
                for(int i = 0; i < battle.getWinner_name().size(); i++){
                    winners.append(i + 1).append(") ").append(battle.getWinner_name().get(i)).append("(XXXX").append(battle.getWinner_uid().get(i).substring(battle.getWinner_uid().get(i).length() - 4)).append(")").append("<br>");
                }
                String tournamentWinner = "<b>Tournament Winner</b>" + "<br>" + "<br>" +
                        winners + "<br>"+ "<br>Note: Rewards will be delivered in 3 working days";
                playersText.setText(String.format("%s", battle.getPlayers()));
                descriptionText.setText(Html.fromHtml(tournamentWinner));
            }else{
                descriptionText.setText(Html.fromHtml(battle.getDescription()));
                playersText.setText(context.getResources().getString(R.string.data_unregistered));
            }
            playersText.setVisibility(View.VISIBLE);
        }else{
            dateText.setText(formatEndDate(battle.getEnd_date().getTime()));
            joinCard.setVisibility(View.VISIBLE);
            playersText.setVisibility(View.VISIBLE);
            playersText.setText(String.format("%s", battle.getPlayers()));
            descriptionText.setText(Html.fromHtml(battle.getDescription()));
            startCountdown(countdownText,battle.getEnd_date().getTime());
        }
        Picasso.get().load(battle.getImage()).placeholder(R.drawable.ic_product_placeholder).into(bannerImage);
        leaderboardCard.setOnClickListener(v -> openLeaderboard(battle, v));
        joinCard.setOnClickListener(v -> checkEntry(battle, v));
        scrollView.setVisibility(View.VISIBLE);
        hideProgress();
        loadBidCount(battle);
        loadAds();
    }

    /**
     * The link is trimmed and placed with the user's uid and the battle id into the
     * park_game_string_battle template to build the game URL.
     */
    private void checkEntry(BattleModel battle, View v){
        String userId = apiManager.getUserData().getUid();
        String packageName = battle.getLink().trim();
        String battleId = battle.getId();
        String url = String.format(context.getResources().getString(R.string.park_game_string_battle),packageName,userId,battleId);
        // When exists is false the URL opens directly. When it is true, enterBattle records the
        // entry first.
        apiManager.checkPlayerExists(battle.getId(), exists -> {
            if(!exists){
                openInCustomTab(Uri.parse(url));
            }else{
                enterBattle(battle, url);
            }
        });
    }

    /**
     * A new entry starts with zero bids, marked live, not a winner and not disqualified, stamped
     * with the current time and the user's name and picture.
     */
    private void enterBattle(BattleModel battle, String url){
        showProgress();
        BattlePlayers entry = new BattlePlayers();
        entry.setBattleId(battle.getId());
        entry.setBattle_image(battle.getImage());
        entry.setBattle_title(battle.getTitle());
        entry.setBids(0);
        entry.setCreated(new Date());
        entry.setIs_winner(false);
        entry.setDisqualify(false);
        entry.setIs_live(true);
        entry.setUid(apiManager.getUserData().getUid());
        entry.setName(apiManager.getUserData().getFirstName());
        entry.setPic(apiManager.getUserData().getPic());
        // joinBattle is called only after the player entry is saved; a failure at either step
        // hides the spinner and shows fail_message.
        apiManager.saveBattlePlayers(battle.getId(), entry,
                aVoid -> updatePlayerEntry(battle, url, aVoid),
                e -> onEntryFailed("Failed to add Player", e));
    }

    private void updatePlayerEntry(BattleModel battle, String url, Void aVoid){
        apiManager.joinBattle(battle.getId(),
                unused -> onEntrySuccess(url, unused),
                e -> onEntryFailed("Failed to update Player", e));
    }

    private void onEntryFailed(String message, Exception e){
        Log.d("Battle Player", message);
        hideProgress();
        Helpers.showToast(context.getResources().getString(R.string.fail_message),context,3);
    }

    private void onEntrySuccess(String url, Void unused){
        hideProgress();
        openInCustomTab(Uri.parse(url));
    }

    private void loadBidCount(BattleModel battle){
        apiManager.fetchBattlePlayer(battle.getId(),
                this::showBids,
                this::onBidsLoadFailure);
    }

    /**
     * A missing player document shows a bid count of "0", the same as a failed lookup.
     */
    private void showBids(DocumentSnapshot snapshot){
        if(snapshot.exists()){
            BattlePlayers battlePlayer = snapshot.toObject(BattlePlayers.class);
            bidsText.setText(String.valueOf(battlePlayer.getBids()));
        }else{
            bidsText.setText("0");
        }
    }

    private void onBidsLoadFailure(Exception e){
        e.printStackTrace();
        bidsText.setText("0");
    }

    /**
     * Ticks every second and splits the remaining milliseconds into days, hours, minutes and
     * seconds, each hour or minute unit reduced by the larger units. For example, 90,061,000 ms
     * shows 1 day, 1 hour, 1 minute and 1 second.
     */
    private void startCountdown(TextView time,long deadline) {
        new CountDownTimer(getCountdownLeft(deadline), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                time.setText(String.format(context.getResources().getString(R.string.countdown_view_format),
                        TimeUnit.MILLISECONDS.toDays(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }
            public void onFinish() {
                time.setText(context.getResources().getString(R.string.countdown_end));
            }
        }.start();
    }

    /**
     * Milliseconds from now until the end date; negative if the date has passed.
     */
    private long getCountdownLeft(long endDate){
        long now = Calendar.getInstance().getTimeInMillis();
        return endDate - now;
    }

    /**
     * Formats the day as "MMM dd" and the time as 24-hour "HH:mm", both with English locale and
     * the device time zone, into the end_date_text template.
     */
    private String formatEndDate(Long endDate){
        SimpleDateFormat dayFormatter = new SimpleDateFormat("MMM dd", Locale.ENGLISH);
        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        String day = dayFormatter.format(new Date(endDate));
        String time = timeFormatter.format(new Date(endDate));
        return String.format(context.getResources().getString(R.string.end_date_text),day,time);
    }

    /**
     * Opens the URL in a custom tab with a black toolbar; if no app can handle it, a toast is
     * shown instead.
     */
    public void openInCustomTab(Uri uri){
        try{
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(ContextCompat.getColor(context, R.color.black))
                    .setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.black))
                    .build());

            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(context, uri);
        }catch(ActivityNotFoundException error){
            Helpers.showToast("You don't have any browser to open web page",context,3);
        }
    }

    public void hideProgress(){
        progressIndicator.setVisibility(View.GONE);
    }

    public void showProgress(){
        // Only a GONE indicator is made visible, matching showIndicator in the balance screen.
        if(progressIndicator.getVisibility() == View.GONE){
            progressIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_battle_detail, container, false);
        }
        return rootView;
    }
    /**
     * Skips the bind until the battle has been read from the arguments.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(battle != null){
            bindBattle(battle);
        }
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments no widgets are looked up and nothing is bound; every widget lookup
        // must finish before bindBattle reads those fields.
        if(!initialized){
            initialized = true;
            rootView = getView();
            context = getActivity();
            apiManager = new APIManager(context);
            if (getArguments() != null) {
                battle = (BattleModel) getArguments().getSerializable("battleData");
                scrollView = rootView.findViewById(R.id.nsv_container);
                progressIndicator = rootView.findViewById(R.id.progress_indicator);
                dateText = rootView.findViewById(R.id.date_text);
                countdownText = rootView.findViewById(R.id.countdown_text);
                joinCard = rootView.findViewById(R.id.cta_card);
                playersText = rootView.findViewById(R.id.player_count);
                bidsText = rootView.findViewById(R.id.bids_count);
                descriptionText = rootView.findViewById(R.id.description);
                bannerImage = rootView.findViewById(R.id.banner_icon);
                leaderboardCard = rootView.findViewById(R.id.leader_board_card);
                bindBattle(battle);
            }
        }
    }
}
