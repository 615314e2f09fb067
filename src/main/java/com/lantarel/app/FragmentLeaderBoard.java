/*
 * Shows the top bidders for one auction, read from Firestore, under a header with back and FAQ
 * buttons and above a banner ad. The auction arrives as a serializable argument under
 * "auctionData". The fragment must be hosted by FreebiesActivity, because it casts the host to
 * call goBack and adManager. onViewCreated runs once per instance: it builds the header, finds the
 * list, empty-text and progress views, and starts loadBidders. loadBidders fills the shared
 * bidders list asynchronously and switches progress and empty-text visibility by outcome. The
 * nested AdapterBidders renders first place with a crown animation and every other rank with its
 * number and avatar.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.dortara.AdsListener;
import com.model.BidModel;
import com.model.BidderModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FragmentLeaderBoard extends Fragment {

    Context context;
    // Firestore
    private FirebaseFirestore firestore;
    /**
     * Raw list of BidderModel in query order, so index 0 is the top bidder; replaced with a new
     * list on each load.
     */
    private ArrayList bidders;
    private AdapterBidders adapter;
    /**
     * Auction read from the arguments; its id filters the query and its title fills the sub-title.
     */
    private BidModel bid;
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

    public FragmentLeaderBoard() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Inflate once; later calls reuse the cached view.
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

            this.firestore = FirebaseFirestore.getInstance();

            // Getting the auction passed in the arguments
            this.bid = (BidModel) getArguments().getSerializable("auctionData");
            // The arguments must carry a BidModel under "auctionData"; with no arguments
            // getArguments() returns null and setup fails. setupHeader reads this.context and
            // rootView, so it has to come after both are set.
            setupHeader(this.bid);

            // Handling views
            this.recyclerView = this.rootView.findViewById(R.id.bidders);
            this.emptyText = this.rootView.findViewById(R.id.message);
            this.progressIndicator = this.rootView.findViewById(R.id.progress_indicator);

            // Loading top bidders from database
            loadBidders();

            // Loading banner ad
            loadBannerAd();
        }
    }

    private void loadBidders() {
        // Shows the spinner and clears any earlier empty message before the request, so each load
        // starts from a neutral state.
        showProgress();
        this.bidders = new ArrayList();
        hideEmptyText();
        // Selects bidders_new documents for this auction that are not disqualified, ordered by bid
        // count from high to low, with ties going to the earlier created document, capped at 20.
        // For example, two bidders both at 15 bids are ranked by which was created first.
        // Firestore calls the listener once, with either success or failure.
        this.firestore.collection("bidders_new").whereEqualTo("auctionId", this.bid.getId()).whereEqualTo("disqualify", false).orderBy("bids", Query.Direction.DESCENDING).orderBy("created", Query.Direction.ASCENDING).limit(20L).get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // An empty result is handled like a failure: the spinner is hidden and the
                // no-bidders message is shown.
                if (task.getResult().size() > 0) {
                    for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                        BidderModel bidder = documentSnapshot.toObject(BidderModel.class);
                        this.bidders.add(bidder);

                        // Handling recyclerview
                        this.adapter = new AdapterBidders(getActivity(), this.bidders);
                        // The adapter holds the bidders list by reference, so once the loop ends
                        // the RecyclerView shows every row that was added.
                        this.recyclerView.setHasFixedSize(true);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
                        this.recyclerView.setLayoutManager(linearLayoutManager);
                        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
                        this.recyclerView.setAdapter(this.adapter);
                        hideProgress();
                    }
                } else {
                    Log.d("LeaderBoard", "document doesn't exists");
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
     * Sets the fixed list title and the auction's title, and wires the back and FAQ buttons
     * through method references.
     */
    private void setupHeader(BidModel bid) {
        // Initializing layout views
        final TextView title = this.rootView.findViewById(R.id.title);
        TextView subTitle = this.rootView.findViewById(R.id.sub_title);
        title.setText(this.context.getResources().getString(R.string.bidders_list));
        subTitle.setText(bid.getTitle());
        this.rootView.findViewById(R.id.back).setOnClickListener(this::onBackClick);
        this.rootView.findViewById(R.id.faq).setOnClickListener(this::onFaqClick);
    }

    /**
     * Delegates back navigation to the host; a host other than FreebiesActivity throws
     * ClassCastException.
     */
    private void onBackClick(View view) {
        ((FreebiesActivity) this.context).goBack();
    }

    /**
     * The FAQ screen opens only from the interstitial's onAdClosed callback, so it waits until the
     * ad is dismissed.
     */
    private void onFaqClick(View view) {
        // Showing ads on click. Going to FAQ page
        ((FreebiesActivity) this.context).adManager.showInterstitial(new AdsListener() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(context, FAQActivity.class));
            }
        });
    }

    /**
     * Hands the shimmer placeholder and the banner frame to the host's ad manager, which does the
     * loading.
     */
    private void loadBannerAd() {

        ShimmerFrameLayout adLoading = this.rootView.findViewById(R.id.ad_loading);
        FrameLayout adFrame = this.rootView.findViewById(R.id.adMobBanner);

        ((FreebiesActivity) this.context).adManager.loadBannerAd(adLoading, adFrame);
    }

    /**
     * Sets the text on every call but only changes visibility from GONE; a view that is INVISIBLE
     * stays invisible.
     */
    private void showEmptyText() {
        this.emptyText.setText(this.context.getResources().getString(R.string.no_bidders_found));
        if (this.emptyText.getVisibility() == View.GONE)
            this.emptyText.setVisibility(View.VISIBLE);
    }

    private void hideEmptyText() {
        if (this.emptyText.getVisibility() == View.VISIBLE)
            this.emptyText.setVisibility(View.GONE);
    }

    /**
     * Hides the spinner unconditionally, whereas showProgress acts only when the spinner is GONE.
     */
    public void hideProgress() {
        this.progressIndicator.setVisibility(View.GONE);

    }

    public void showProgress() {
        if (this.progressIndicator.getVisibility() == View.GONE)
            this.progressIndicator.setVisibility(View.VISIBLE);

    }

    // Recycler Adapter
    public static class AdapterBidders extends RecyclerView.Adapter<AdapterBidders.MyViewHolder> {

        final Context context;
        /**
         * The same list instance the fragment fills; the adapter keeps no copy.
         */
        final ArrayList bidders;


        AdapterBidders(Context context, ArrayList bidders) {
            this.context = context;
            this.bidders = bidders;
        }

        /**
         * Row 0 shows the crown animation in place of the rank and avatar: the rank is INVISIBLE,
         * so it keeps its space, and the avatar is GONE. Other rows show the one-based rank, so
         * position 4 shows 5. Both branches set all three visibilities because holders are
         * recycled and would otherwise keep the state of the other branch.
         */
        public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
            BidderModel bidderModel = (BidderModel) this.bidders.get(position);

            if (position == 0) {
                // Set bidder data to view holder
                myViewHolder.nameText.setText(bidderModel.getName());
                myViewHolder.bidsText.setText(String.valueOf(bidderModel.getBids()));

                myViewHolder.positionText.setVisibility(View.INVISIBLE);
                myViewHolder.avatar.setVisibility(View.GONE);

                myViewHolder.crownAnimation.setVisibility(View.VISIBLE);
            } else {

                // Set bidder data to view holder
                myViewHolder.positionText.setText(String.valueOf(position + 1));
                myViewHolder.nameText.setText(bidderModel.getName());
                myViewHolder.bidsText.setText(String.valueOf(bidderModel.getBids()));
                // Load bidder avatar
                Picasso.get().load(bidderModel.getPic()).placeholder(R.drawable.bitmap_person).error(R.drawable.bitmap_person).into(myViewHolder.avatar);
                // Picasso shows bitmap_person while the picture loads and if it fails.
                myViewHolder.positionText.setVisibility(View.VISIBLE);
                myViewHolder.avatar.setVisibility(View.VISIBLE);
                myViewHolder.crownAnimation.setVisibility(View.GONE);
            }
        }

        /**
         * Every position uses the same row layout; the first-place look comes from binding, not
         * from a view type.
         */
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Decide inflated layout
            View inflatedLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_bidder_item, parent, false);
            // Create and Return View Holder
            return new MyViewHolder(inflatedLayout);
        }

        public int getItemCount() {
            return this.bidders.size();
        }

        public long getItemId(int position) {
            return super.getItemId(position);
        }

        /**
         * Keeps the default single view type, so rows differ only in how they are bound.
         */
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        /**
         * Looks up each row's views once per inflated row, so binding avoids repeated findViewById
         * calls.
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
