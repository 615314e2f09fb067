/*
 * Shows a shuffled list of games, optionally mixed with native ads, and launches the chosen game
 * through an interstitial screen. Setup runs once per instance in onViewCreated: it wires the
 * header buttons, binds widgets and loads a native ad, while the game list itself is driven from
 * onResume. The first resume fetches games through GamesManager, stores them as JSON in shared
 * preferences and shows them. Later resumes reshuffle the in-memory list and rebuild the adapter.
 * A tap maps the row back to its game, sets the game's type from the app's game mode and starts
 * GameInterstitialActivity with it.
 */
package com.lantarel.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.nativeAds.adPlacer.MaxRecyclerAdapter;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dortara.AdsListener;
import com.dortara.InterstitialManager;
import com.dortara.SharedPreference;
import com.model.GameModel;
import com.repository.APIManager;
import com.repository.GamesManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class FragmentGames extends Fragment {

    /**
     * Host activity, set in the first onViewCreated; onResume checks it for null so no refresh
     * runs before setup.
     */
    Context activity;
    /**
     * The ad-wrapping adapter from the latest showGames call with native ads on. It is destroyed
     * before being replaced and in onDestroy.
     */
    private MaxRecyclerAdapter adRecyclerAdapter;
    private InterstitialManager interstitialManager;
    private APIManager apiManager;
    private GamesManager gamesManager;
    /**
     * Game picked by the latest row tap; openGame reads and modifies it.
     */
    private GameModel selectedGame;
    private CircularProgressIndicator progressIndicator;
    private RecyclerView recyclerView;
    private ArrayList games;
    private boolean initialized = false;
    private View rootView;

    /**
     * nextInt(max - min + 1) is nextInt(1001), which gives 0 to 1000 inclusive, and min 0 is
     * added. A fresh value is drawn on each call, so a row's count changes whenever it is bound
     * again.
     */
    public int randomPlayCount() {
        Random random = new Random();
        int min = 0;
        int max = 1000;
        return random.nextInt((max - min) + 1) + min;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_games, container, false);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated runs before onResume, so on the first resume activity is already set and
        // refreshGames starts the fetch.
        if (activity != null)
            refreshGames();
    }

    @Override
    public void onDestroy() {
        // Releases the ad adapter before the fragment's own teardown.
        if (adRecyclerAdapter != null) adRecyclerAdapter.destroy();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This ignores savedInstanceState, so a restored instance still runs setup once.
        if (!initialized) {
            initialized = true;
            activity = getActivity();
            apiManager = new APIManager(activity);
            gamesManager = new GamesManager();
            // The interstitial manager is taken from MainActivity, so this fragment must be hosted
            // there; the cast throws otherwise.
            interstitialManager = ((MainActivity) activity).interstitialManager;
            // setupListeners uses only rootView and activity, so it can run before the widgets
            // below are looked up.
            setupListeners();
            progressIndicator = rootView.findViewById(R.id.progress_indicator);
            recyclerView = rootView.findViewById(R.id.recyclerview);
            games = new ArrayList<>();
            setupAds();
        }
    }

    private void refreshGames() {
        // The spinner is shown before either path, and every outcome of showGames and of the fetch
        // callbacks hides it again.
        showProgress();
        // An empty list triggers a new fetch, whether it is the first resume or a previous fetch
        // returned nothing. Otherwise the existing list is shuffled and shown again.
        if (games.isEmpty())
            fetchGames();
        else {
            Collections.shuffle(games);
            showGames();
        }
    }

    private void showGames() {
        if (!games.isEmpty()) {
            // This shuffle runs on every display, including the first one after a fetch.
            Collections.shuffle(games);
            // Reinitialize the adapter to include the updated list of games
            AdapterGames adapterGames = new AdapterGames(games);
            // Use a LinearLayoutManager with default vertical orientation
            recyclerView.setHasFixedSize(true);
            // Each call sets a new layout manager and adapter instead of updating the current
            // ones.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            MainActivity mainActivity = (MainActivity) getActivity();
            // Native ads are used only while the fragment still has an activity and the app data
            // enables them. Otherwise the plain game adapter is set directly.
            if(mainActivity!=null && mainActivity.apiManager.getAppData().isNativeAdsEnabled()){
                // Destroying the previous ad adapter before creating the next keeps only one alive
                // at a time.
                if (adRecyclerAdapter != null) adRecyclerAdapter.destroy();
                adRecyclerAdapter = interstitialManager.createNativeAdAdapter(1, 5, 2, adapterGames, mainActivity);
                recyclerView.setAdapter(adRecyclerAdapter);
            }else
                recyclerView.setAdapter(adapterGames);
            hideProgress();
        } else{
            hideProgress();
            showMessage(activity.getResources().getString(R.string.no_games));
        }
    }

    private void showMessage(String message) {
        TextView emptyTextView = rootView.findViewById(R.id.empty_text);
        emptyTextView.setText(message);
        // An empty message hides the text view; any other message is shown.
        if (message.isEmpty()) {
            emptyTextView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    private void setupListeners() {
        TextView titleTextView = rootView.findViewById(R.id.title);
        LinearLayout backLayout = rootView.findViewById(R.id.back_layout);
        LinearLayout helpLayout = rootView.findViewById(R.id.help_layouyt);
        // Back delegates to MainActivity's navigation handling, and help shows an interstitial
        // first.
        titleTextView.setText(activity.getResources().getString(R.string.games));
        backLayout.setOnClickListener(this::onPrimaryOptionClick);
        helpLayout.setOnClickListener(this::onHelpClick);
        ((MainActivity) activity).setNavigationVisibility(true);
    }

    private void onPrimaryOptionClick(View v) {
        ((MainActivity) activity).handleBackNavigation();
    }

    private void onHelpClick(View v) {
        // The FAQ screen opens only from onAdClosed, so the help button relies on the interstitial
        // manager calling it.
        AdsListener handler = new AdsListener() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(activity, FAQActivity.class));
            }
        };
        ((MainActivity) activity).interstitialManager.showInterstitial(handler);
    }

    private void setupAds() {
        ShimmerFrameLayout container = rootView.findViewById(R.id.shimmer_view_container);
        FrameLayout rewardInlineAdContainer = rootView.findViewById(R.id.ad_container);
        interstitialManager.loadNativeAd(container, rewardInlineAdContainer);
    }

    private void fetchGames() {
        if (gamesManager == null) {
            gamesManager = new GamesManager();
        }
        // Success goes to onGamesLoaded and failure goes to onGamesLoadError.
        gamesManager.getGames(1, activity, list -> onGamesLoaded((ArrayList) list), this::onGamesLoadError);
    }

    private void onGamesLoaded(ArrayList fetchedGames) {
        games = fetchedGames;
        // Only a non-empty result is stored. The list goes under "game_data" as JSON with dates in
        // the given pattern, and the current data version goes under "data_version".
        if (!games.isEmpty()) {
            Gson gson = new GsonBuilder()
                    .setDateFormat("MMM d, yyyy HH:mm:ss a")
                    .create();
            String gameData = gson.toJson(games);
            SharedPreference.setString(activity, "game_data", gameData);
            SharedPreference.setInt(activity, "data_version", apiManager.getAppData().getDataVersion());

            showGames();
        } else{
            hideProgress();
            showMessage(activity.getResources().getString(R.string.no_games));
        }
    }

    private void onGamesLoadError(Exception e) {
        // A failure ends like an empty result: the spinner is hidden and the no-games message is
        // shown.
        hideProgress();
        showMessage(activity.getResources().getString(R.string.no_games));
    }

    class AdapterGames extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Shadows the fragment's games field. The holder's click handler reads this list, which is
         * the same object the fragment passed in when it built the adapter.
         */
        private final ArrayList games;

        AdapterGames(ArrayList data) {
            games = data;
        }

        @Override
        public int getItemCount() {
            return games.size();
        }

        @Override
        public long getItemId(int position) {
            // Stable ids are not enabled, so the base method yields RecyclerView.NO_ID.
            return super.getItemId(position);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final GameModel dataObject = (GameModel) games.get(position);
            MyViewHolder viewHolder = (MyViewHolder) holder;
            viewHolder.titleView.setText(String.valueOf(dataObject.getTitle()));
            // Shows text such as "742 Played" with a value drawn fresh for this bind.
            viewHolder.playCountText.setText(String.format("%s Played", String.valueOf(randomPlayCount())));
            Picasso.get()
                    .load(dataObject.getImage())
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .into(viewHolder.imageView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent drops the item root's layout_ attributes, so
            // RecyclerView gives the row default layout params.
            View viewList = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_games_items, null);
            return new MyViewHolder(viewList);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public final ImageView imageView;
            public final TextView titleView;
            public final TextView playCountText;

            public MyViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.image);
                titleView = view.findViewById(R.id.title);
                playCountText = view.findViewById(R.id.play_count);
                view.setOnClickListener(view1 -> onItemClick(view1));
            }

            private void onItemClick(View v) {
                // The native-ads flag is read again at tap time. When it is on, the absolute
                // position also counts ad rows, and getOriginalPosition converts it to the index
                // in games. This check must agree with the one in showGames, because
                // adRecyclerAdapter is only set there when the flag is on.
                if (((MainActivity) activity).apiManager.getAppData().isNativeAdsEnabled()) {
                    selectedGame = (GameModel) games.get(
                            adRecyclerAdapter.getOriginalPosition(getAbsoluteAdapterPosition())
                    );
                } else {
                    selectedGame = (GameModel) games.get(getAbsoluteAdapterPosition());
                }
                openGame();
            }
        }
    }

    public void openGame() {
        // Starting an activity from a fragment that is no longer attached throws, so a tap that
        // arrives after detaching does nothing.
        if (isAdded()) {
            Intent intent = new Intent(activity, GameInterstitialActivity.class);
            // Game mode 1 sets type 4 and any other mode sets type 1. The type is written into the
            // GameModel held in the list, so it stays on that item.
            if (apiManager.getAppData().getGameMode() == 1) {
                selectedGame.setType(4);
            } else {
                selectedGame.setType(1);
            }
            intent.putExtra("intentData", selectedGame);
            startActivity(intent);
        }
    }

    public void hideProgress() {
        // Hides the indicator whatever its current state.
        progressIndicator.setVisibility(View.GONE);
    }

    public void showProgress() {
        // Only a GONE indicator is made visible; an INVISIBLE one stays hidden.
        if (progressIndicator.getVisibility() == View.GONE) {
            progressIndicator.setVisibility(View.VISIBLE);
        }
    }
}
