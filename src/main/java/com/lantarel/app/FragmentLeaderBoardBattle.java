/*
 * Shows the top players of one battle from Firestore, using the same leaderboard layout as the
 * auction version, under a header with back and FAQ buttons. The battle arrives as a serializable
 * argument under "battleData". The host must be BattleActivity, because the fragment casts it to
 * call goBack and adsManager. onViewCreated runs once per instance: it builds the header, finds
 * the list, empty-text and progress views, and starts loadPlayers. loadPlayers fills the shared
 * players list asynchronously and switches the progress and empty views by outcome. AdapterPlayers
 * renders first place with a crown and the rest with rank and avatar, and appends a masked tail of
 * each player's uid to the name.
 */
package com.lantarel.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.dortara.AdsListener;
import com.model.BattleModel;
import com.model.BattlePlayers;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FragmentLeaderBoardBattle extends Fragment {

    Context context;
    // Firestore
    private FirebaseFirestore firestore;
    /**
     * Raw list of BattlePlayers in query order, so index 0 is first place; replaced with a new
     * list on each load.
     */
    private ArrayList players;
    private AdapterPlayers adapter;
    private BattleModel battle;
    // Layouts
    private RecyclerView recyclerView;
    private View rootView = null;
    /**
     * Ensures setup and the Firestore load run once per fragment instance, even when the cached
     * view is returned again.
     */
    private boolean initialized = false;
    private TextView emptyText;
    private CircularProgressIndicator progressIndicator;

    public FragmentLeaderBoardBattle() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Inflate once, reusing the auction leaderboard layout; later calls return the cached
        // view.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_leader_board, container, false);
        return rootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!initialized) {
            this.initialized = true;
            this.context = getActivity();
            this.rootView = getView();

            // Getting the battle passed in the arguments
            this.battle = (BattleModel) getArguments().getSerializable("battleData");

            this.firestore = FirebaseFirestore.getInstance();
            // A BattleModel must be present under "battleData"; its title fills the sub-title and
            // its id filters the query.
            setupHeader(this.battle);

            // Handling views
            this.recyclerView = this.rootView.findViewById(R.id.bidders);
            this.emptyText = this.rootView.findViewById(R.id.message);
            this.progressIndicator = this.rootView.findViewById(R.id.progress_indicator);

            // Loading top players from database
            loadPlayers();

        }
    }

    private void loadPlayers() {
        // Shows the spinner and clears an earlier empty message before the request.
        showProgress();
        this.players = new ArrayList();
        hideEmptyText();
        // Selects battle_players documents for this battle that are not disqualified and have more
        // than zero bids, sorted by bids descending and then by created ascending, limited to 20.
        // Firestore requires the inequality field to be the first orderBy, which bids is. Players
        // with zero bids never appear, so a battle with no bids shows the empty message.
        this.firestore.collection("battle_players").whereEqualTo("battleId", this.battle.getId()).whereEqualTo("disqualify", false).whereGreaterThan("bids", 0).orderBy("bids", Query.Direction.DESCENDING).orderBy("created", Query.Direction.ASCENDING).limit(20L).get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // With zero matches the spinner is hidden and the no-battle message is shown;
                // unlike the auction version, nothing is logged.
                if (task.getResult().size() > 0) {
                    for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                        BattlePlayers playerModel = documentSnapshot.toObject(BattlePlayers.class);
                        this.players.add(playerModel);

                        // Handling recyclerview
                        this.adapter = new AdapterPlayers(getActivity(), this.players);
                        // The adapter holds the players list by reference, so once the loop ends
                        // the RecyclerView shows every row that was added.
                        this.recyclerView.setHasFixedSize(true);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
                        this.recyclerView.setLayoutManager(linearLayoutManager);
                        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
                        this.recyclerView.setAdapter(this.adapter);
                        hideProgress();
                    }
                } else {
                    hideProgress();
                    showEmptyText();
                }
            } else {
                Log.d("LeaderBoard", "Error getting documents: ", task.getException());
                hideProgress();
                showEmptyText();
            }
        });
    }

    /**
     * Sets the fixed list title and the battle's title, and wires the back and FAQ buttons through
     * method references.
     */
    private void setupHeader(BattleModel bid) {
        // Initializing layout views
        final TextView title = this.rootView.findViewById(R.id.title);
        TextView subTitle = this.rootView.findViewById(R.id.sub_title);
        title.setText(this.context.getResources().getString(R.string.bidders_list));
        subTitle.setText(bid.getTitle());
        this.rootView.findViewById(R.id.back).setOnClickListener(this::onBackClick);
        this.rootView.findViewById(R.id.faq).setOnClickListener(this::onFaqClick);
    }

    /**
     * Delegates back navigation to the host; a host other than BattleActivity throws
     * ClassCastException.
     */
    private void onBackClick(View view) {
        ((BattleActivity) this.context).goBack();
    }

    /**
     * The FAQ screen opens only once the interstitial reports onAdClosed.
     */
    private void onFaqClick(View view) {
        // Showing ads on click. Going to FAQ page
        ((BattleActivity) this.context).adsManager.showInterstitial(new AdsListener() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(context, FAQActivity.class));
            }
        });
    }

    /**
     * Sets the no-battle text on every call but only changes visibility from GONE.
     */
    private void showEmptyText() {
        this.emptyText.setText(this.context.getResources().getString(R.string.no_battle_bet_found));
        if (this.emptyText.getVisibility() == View.GONE)
            this.emptyText.setVisibility(View.VISIBLE);
    }

    private void hideEmptyText() {
        if (this.emptyText.getVisibility() == View.VISIBLE)
            this.emptyText.setVisibility(View.GONE);
    }

    public void hideProgress() {
        this.progressIndicator.setVisibility(View.GONE);

    }

    /**
     * Acts only when the spinner is GONE, whereas hideProgress hides it unconditionally.
     */
    public void showProgress() {
        if (this.progressIndicator.getVisibility() == View.GONE)
            this.progressIndicator.setVisibility(View.VISIBLE);

    }

    // Recycler Adapter
    public static class AdapterPlayers extends RecyclerView.Adapter<AdapterPlayers.MyViewHolder> {

        final Context context;
        /**
         * The same list instance the fragment fills; the adapter keeps no copy.
         */
        final ArrayList players;


        AdapterPlayers(Context context, ArrayList players) {
            this.context = context;
            this.players = players;
        }

        /**
         * Names are masked to the uid's last four characters: the name Sam with uid "abc123xyz"
         * shows as "Sam(XXXX3xyz)". A uid shorter than four characters makes substring throw. Row
         * 0 replaces the rank and avatar with the crown; other rows show position + 1. Every bind
         * resets all three visibilities because holders are recycled.
         */
        public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
            BattlePlayers player = (BattlePlayers) this.players.get(position);

            if (position == 0) {
                // Set player data to view holder
                myViewHolder.nameText.setText(String.format("%s(XXXX%s)", player.getName(), player.getUid().substring(player.getUid().length() - 4)));
                myViewHolder.bidsText.setText(String.valueOf(player.getBids()));

                myViewHolder.positionText.setVisibility(View.INVISIBLE);
                myViewHolder.avatar.setVisibility(View.GONE);

                myViewHolder.crownAnimation.setVisibility(View.VISIBLE);
            } else {

                // Set player data to view holder
                myViewHolder.positionText.setText(String.valueOf(position + 1));
                myViewHolder.nameText.setText(String.format("%s(XXXX%s)", player.getName(), player.getUid().substring(player.getUid().length() - 4)));
                myViewHolder.bidsText.setText(String.valueOf(player.getBids()));
                // Load player avatar
                Picasso.get().load(player.getPic()).placeholder(R.drawable.bitmap_person).error(R.drawable.bitmap_person).into(myViewHolder.avatar);
                myViewHolder.positionText.setVisibility(View.VISIBLE);
                myViewHolder.avatar.setVisibility(View.VISIBLE);
                myViewHolder.crownAnimation.setVisibility(View.GONE);
            }
        }

        /**
         * Every position uses the raw_battle_bet_item layout; the first-place look comes from
         * binding, not from a view type.
         */
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Decide inflated layout
            View inflatedLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_battle_bet_item, parent, false);
            // Create and Return View Holder
            return new MyViewHolder(inflatedLayout);
        }

        public int getItemCount() {
            return this.players.size();
        }

        public long getItemId(int position) {
            return super.getItemId(position);
        }

        /**
         * Keeps the default single view type.
         */
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        /**
         * Looks up each row's views once per inflated row so binding can reuse them.
         */
        public static class MyViewHolder extends RecyclerView.ViewHolder {
            final RelativeLayout container;
            final TextView positionText;
            final TextView nameText;
            final TextView bidsText;
            final ImageView avatar;
            final LottieAnimationView crownAnimation;


            MyViewHolder(View itemView) {
                super(itemView);

                this.container = itemView.findViewById(R.id.container);
                this.positionText = itemView.findViewById(R.id.position);
                this.nameText = itemView.findViewById(R.id.name);
                this.avatar = itemView.findViewById(R.id.image);
                this.bidsText = itemView.findViewById(R.id.bids);
                this.crownAnimation = itemView.findViewById(R.id.crown);
            }
        }
    }

}
