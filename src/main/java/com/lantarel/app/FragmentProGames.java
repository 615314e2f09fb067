/*
 * Shows a shuffled list of games, optionally mixed with native ads, and opens a tapped game in
 * GameInterstitialActivity. onViewCreated sets up the managers, views and banner once, guarded by
 * the loaded flag. onResume then calls loadData, which fetches games when the list is empty and
 * otherwise reshuffles the list it already holds. A fetched list is cached as JSON in shared
 * preferences, with the current data version, before showList builds the adapter. Empty results
 * and failures hide the progress indicator and show the failure message. The fragment and its
 * inner adapter share the games list and selectedGame.
 */
package com.lantarel.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.progressindicator.CircularProgressIndicator;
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

public class FragmentProGames extends Fragment {
    private CircularProgressIndicator progressIndicator;
    private GamesManager gamesManager;
    private RecyclerView recyclerView;
    /**
     * Raw list of GameModel items. onGamesLoaded replaces it with a new list, and loadData and
     * showList shuffle it in place, so an adapter built over it sees the same order.
     */
    private ArrayList games;
    /**
     * Set by a row click and read by openGame, so openGame relies on a click having happened
     * first.
     */
    private GameModel selectedGame;
    /**
     * Present only when native ads are enabled. Its positions include ad slots, and it is
     * destroyed before being replaced and in onDestroy.
     */
    private MaxRecyclerAdapter maxAdapter;
    private APIManager apiManager;
    private InterstitialManager interstitialManager;
    /**
     * Keeps the setup in onViewCreated to one run per fragment instance, because rootView is
     * reused when the view is requested again.
     */
    private boolean loaded = false;
    /**
     * Cached so onCreateView inflates the layout once and later returns the same view with its
     * adapter still attached.
     */
    private View rootView = null;
    Context context;

    /**
     * Binds GameModel rows. A tapped row is resolved to a game by the holder's onItemClick, which
     * then calls openGame on the fragment.
     */
    class AdapterGames extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ArrayList games;

        AdapterGames(ArrayList games) {
            this.games = games;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_games, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            GameModel model = (GameModel) games.get(position);
            MyViewHolder myHolder = (MyViewHolder) holder;
            myHolder.titleView.setText(String.valueOf(model.getTitle()));
            // The player count is drawn again on every bind, so a row shows a new number whenever
            // it is rebound while scrolling.
            myHolder.playersView.setText(String.format("%s Playing", String.valueOf(randomPlayers())));
            // The placeholder drawable is shown while the image loads and also when loading fails.
            Picasso.get().load(model.getImage())
                    .placeholder(R.drawable.ic_game_placeholder).error(R.drawable.ic_game_placeholder).into(myHolder.imageView);
        }

        @Override
        public int getItemCount() {
            return games.size();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public final ImageView imageView;
            public final TextView titleView;
            public final TextView playersView;

            public MyViewHolder(final View view) {
                super(view);
                imageView = view.findViewById(R.id.image);
                titleView = view.findViewById(R.id.title);
                playersView = view.findViewById(R.id.players);
                view.setOnClickListener(this::onItemClick);
            }

            /**
             * Reads the native-ad flag at click time. It must match the flag showList used when it
             * chose between maxAdapter and the plain adapter, or the position lookup goes wrong.
             */
            private void onItemClick(View v) {
                MainActivity mainActivity = (MainActivity) context;
                if (mainActivity.apiManager.getAppData().isNativeAdsEnabled()) {
                    // Positions in the ad adapter include ad slots, so map back to the list index
                    selectedGame = (GameModel) games.get(maxAdapter.getOriginalPosition(getAbsoluteAdapterPosition()));
                } else {
                    // Without the ad wrapper, adapter positions are the same as list indexes.
                    selectedGame = (GameModel) games.get(getAbsoluteAdapterPosition());
                }
                openGame();
            }
        }
    }

    /**
     * Does nothing when the fragment is not attached. Before passing the game as the "intentData"
     * extra, it sets the type from the app data: game mode 1 gives type 5, and every other mode
     * gives type 2.
     */
    public void openGame() {
        if (isAdded()) {
            Intent intent = new Intent(context, GameInterstitialActivity.class);
            if (apiManager.getAppData().getGameMode() == 1) {
                selectedGame.setType(5);
            } else {
                selectedGame.setType(2);
            }
            intent.putExtra("intentData", selectedGame);
            startActivity(intent);
        }
    }

    public void hideProgress() {
        progressIndicator.setVisibility(View.GONE);
    }

    public void showProgress() {
        // Only switches from GONE, so an indicator that is INVISIBLE stays as it is.
        if (progressIndicator.getVisibility() == View.GONE) progressIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView == null) rootView = inflater.inflate(R.layout.activity_pro_games, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // context is null until onViewCreated has run. Because the list loads on every resume, it
        // is reshuffled each time the fragment comes back.
        if (context != null) loadData();
    }

    @Override
    public void onDestroy() {
        // Releases the native ad adapter before the fragment is torn down.
        if (maxAdapter != null) maxAdapter.destroy();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!loaded) {
            loaded = true;
            // The later casts to MainActivity depend on the hosting activity being that type.
            context = getActivity();
            apiManager = new APIManager(context);
            gamesManager = new GamesManager();
            interstitialManager = new InterstitialManager(getActivity(), context);
            // Must run after context is set, because setupButtons casts context to MainActivity.
            setupButtons();
            progressIndicator = rootView.findViewById(R.id.progress);
            recyclerView = rootView.findViewById(R.id.list);
            // Starts empty so the first loadData triggers a fetch.
            games = new ArrayList();
            setupAds();
        }
    }

    private void loadData() {
        showProgress();
        // An empty list means nothing was fetched yet, or the last fetch came back empty, so the
        // fetch runs again.
        if (games.isEmpty()) {
            Log.d("FragmentProGames", "data not present");
            fetchGames();
        } else {
            Log.d("FragmentProGames", "data present, so shuffling");
            // showList shuffles the list once more, so the order is shuffled twice on this path.
            Collections.shuffle(games);
            showList();
        }
    }

    private void showList() {
        if (!games.isEmpty()) {
            Collections.shuffle(games);
            AdapterGames adapterGames = new AdapterGames(games);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null && mainActivity.apiManager.getAppData().isNativeAdsEnabled()) {
                //Show List with Ads
                if (maxAdapter != null) maxAdapter.destroy();
                // Wraps adapterGames so that ads are placed among the rows. Clicks then have to
                // map positions back through getOriginalPosition.
                maxAdapter = interstitialManager.createNativeAdAdapter(1, 5, 2, adapterGames, mainActivity);
                recyclerView.setAdapter(maxAdapter);
            } else {
                //Show List without Ads
                recyclerView.setAdapter(adapterGames);
            }
            // Runs only after an adapter has been set, so the indicator stays up until the list is
            // ready.
            hideProgress();
        } else {
            hideProgress();
            showMessage(context.getResources().getString(R.string.fail_message));
        }
    }

    private void showMessage(String message) {
        // An empty message hides the text view, and any other text shows it.
        TextView tvMessage = rootView.findViewById(R.id.message);
        tvMessage.setText(message);
        if (message.isEmpty()) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the screen title, wires the play and FAQ buttons, and makes MainActivity's navigation
     * visible.
     */
    private void setupButtons() {
        LinearLayout btnPlay = rootView.findViewById(R.id.play);
        LinearLayout btnFaq = rootView.findViewById(R.id.faq);
        TextView title = rootView.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.pro_games));

        btnPlay.setOnClickListener(this::onPlayClick);
        btnFaq.setOnClickListener(this::onFaqClick);
        MainActivity mainActivity = (MainActivity) context;
        mainActivity.setNavigationVisibility(true);
    }

    private void onPlayClick(View v) {
        MainActivity mainActivity = (MainActivity) context;
        // The play button goes back through MainActivity's back handling rather than starting a
        // game.
        mainActivity.handleBackNavigation();
    }

    private void onFaqClick(View v) {
        MainActivity mainActivity = (MainActivity) context;
        // FAQActivity starts from the onAdClosed callback, so it opens only after the interstitial
        // manager reports that the ad has closed.
        mainActivity.interstitialManager.showInterstitial(new AdsListener() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(context, FAQActivity.class));
            }
        });
    }

    /**
     * Replaces the shared list with the fetched one. A non-empty result is cached under
     * "game_data_pro", with "data_version_pro" taken from the current app data, and then shown.
     */
    private void onGamesLoaded(ArrayList list) {
        this.games = list;
        if (!games.isEmpty()) {
            // Any Date fields are written with this pattern, for example "Jan 5, 2024 10:30:00
            // AM".
            String gson = new GsonBuilder().setDateFormat("MMM d, yyyy HH:mm:ss a")
                    .create().toJson(games);
            SharedPreference.setString(context, "game_data_pro", gson);
            SharedPreference.setInt(context, "data_version_pro", apiManager.getAppData().getDataVersion());
            showList();
        } else {
            hideProgress();
            showMessage(context.getResources().getString(R.string.fail_message));
        }
    }

    private void onLoadFailed(Exception e) {
        // The exception is not inspected; every failure shows the same message.
        hideProgress();
        showMessage(context.getResources().getString(R.string.fail_message));
    }

    private void setupAds() {
        ShimmerFrameLayout bannerContainerShimmer = rootView.findViewById(R.id.banner_container_shimmer);
        FrameLayout bannerContainer = rootView.findViewById(R.id.banner_container);
        // The shimmer layout is passed with the banner container so the manager can handle the
        // loading placeholder.
        interstitialManager.loadBannerAd(bannerContainerShimmer, bannerContainer);
    }

    private void fetchGames() {
        // Recreates the manager if it is missing, then requests games with argument 2. The list
        // goes to onGamesLoaded and errors go to onLoadFailed.
        if (gamesManager == null) gamesManager = new GamesManager();
        gamesManager.getGames(2, context, (OnSuccessListener<ArrayList>) list -> onGamesLoaded(list), exception -> onLoadFailed(exception));
    }

    public int randomPlayers() {
        Random random = new Random();
        // nextInt(1001) returns 0 to 1000 inclusive, so the count ranges from 0 to 1000.
        return random.nextInt(1001) + 0;
    }
}
