/*
 * Shows the signed-in user's freebie bids in a list that is fetched once per fragment instance.
 * The root view is inflated a single time and kept. onViewCreated binds the widgets and starts the
 * load only on its first run, so coming back to the fragment keeps what is already shown. A
 * FreebiesManager call keyed by the user's uid either fills the RecyclerView through the inner
 * adapter or shows the empty text, and a failure shows the same text. Tapping a row hands that
 * row's bid record to a detail fragment, which the host activity opens.
 */
package com.lantarel.app;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.model.BidderModel;
import com.repository.APIManager;
import com.repository.FreebiesManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FragmentFreebiesMyBids extends Fragment {
    /**
     * Raw list of BidderModel items. It starts empty and is replaced as a whole by the list the
     * load callback delivers.
     */
    private ArrayList bids;
    private AdapterFreebies adapter;
    private CircularProgressIndicator progressIndicator;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private APIManager apiManager;
    private FreebiesManager freebiesManager;
    private Context context;
    /**
     * Guards the one-time setup in onViewCreated, so the managers, view lookups and network load
     * are not repeated when the view is created again.
     */
    private boolean initialized = false;
    private View rootView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reusing the cached root returns the same view tree on later calls, which keeps the
        // widget references from the one-time setup valid.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_freebies, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs setup only on the first view creation of this instance, a restored one too. On a
        // repeat call, the fields set on the earlier pass are reused.
        if (!initialized) {
            initialized = true;
            // The host activity is cached here and later cast to FreebiesActivity when a row is
            // tapped, so this fragment must be hosted by that activity.
            context = getActivity();
            apiManager = new APIManager(context);
            freebiesManager = new FreebiesManager();
            progressIndicator = rootView.findViewById(R.id.progress_indicator);
            recyclerView = rootView.findViewById(R.id.recyclerview);
            emptyText = rootView.findViewById(R.id.empty_text);
            bids = new ArrayList<>();
            loadBids();
        }
    }

    private void loadBids() {
        // onViewCreated creates the list just before this call, so the check passes there and the
        // fetch starts; a non-empty list skips the network call.
        if (bids.isEmpty()) {
            Log.d("MyFreebies", "Empty");
            hideEmptyText();
            showProgress();
            // The uid from the stored user data selects whose bids are returned. The list goes to
            // onBidsLoaded and failures go to onLoadError.
            freebiesManager.getBidders(apiManager.getUserData().getUid(), list -> onBidsLoaded((ArrayList) list), this::onLoadError);
        }
    }

    private void hideEmptyText() {
        if (emptyText.getVisibility() == View.VISIBLE) {
            emptyText.setVisibility(View.GONE);
        }
    }

    private void onBidsLoaded(ArrayList bidderModels) {
        // The callback's list replaces the field and is the same object the adapter reads.
        bids = bidderModels;
        if (bids.isEmpty()) {
            Log.e("MyFreebies", "Empty");
            hideProgress();
            showEmptyText();
        } else {
            // The adapter and layout manager are set only when at least one bid exists; with none,
            // the RecyclerView gets no adapter and only the empty text shows.
            adapter = new AdapterFreebies(getActivity(), bids);
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            hideProgress();
        }
    }

    private void onLoadError(Exception e) {
        Log.e("MyFreebies", "Error getting documents: ", e);
        hideProgress();
        showEmptyText();
    }

    private void showEmptyText() {
        // The text is set on every call, but visibility only flips from GONE, so an INVISIBLE view
        // stays hidden.
        emptyText.setText(context.getResources().getString(R.string.no_freebies_bid));
        if (emptyText.getVisibility() == View.GONE) {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    public class AdapterFreebies extends RecyclerView.Adapter<AdapterFreebies.MyViewHolder> {

        final ArrayList items;
        final Context context;

        class MyViewHolder extends RecyclerView.ViewHolder {
            final TextView bidCountText;
            final TextView titleView;
            final ImageView imageView;
            final TextView winnerText;

            MyViewHolder(View v) {
                super(v);
                titleView = v.findViewById(R.id.title);
                imageView = v.findViewById(R.id.image);
                bidCountText = v.findViewById(R.id.bid_count);
                winnerText = v.findViewById(R.id.winner);

                v.setOnClickListener(v1 -> onItemClick(v1));
            }

            private void onItemClick(View v) {
                // Handle item click
                BidderModel dataObject = (BidderModel) AdapterFreebies.this.items.get(getAbsoluteAdapterPosition());
                Bundle b = new Bundle();
                // The bid record goes into the new fragment's arguments under the "auctiondata"
                // key.
                b.putSerializable("auctiondata", dataObject);
                FragmentMyFreebieDetail fragmentWebview = new FragmentMyFreebieDetail();
                // Uses the fragment's cached context, not the adapter's, and casts it to
                // FreebiesActivity; any other host throws ClassCastException here.
                fragmentWebview.setArguments(b);
                ((FreebiesActivity) FragmentFreebiesMyBids.this.context).openFragment(fragmentWebview, "FragmentCashbackDetail");
            }
        }

        AdapterFreebies(Context context, ArrayList items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final BidderModel value = new BidderModel();
            BidderModel item = (BidderModel) items.get(position);
            // Every row gets its bid count. The title and image are set only when the record has
            // an auction id; otherwise those views are left as they are.
            holder.bidCountText.setText(String.valueOf(item.getBids()));

            // Winning bids show a fixed message and other bids hide the line, so a recycled row
            // does not keep an earlier winner label.
            if (item.isIs_winner()) {
                holder.winnerText.setText("Congratulations! You won");
                holder.winnerText.setVisibility(View.VISIBLE);
            } else {
                holder.winnerText.setVisibility(View.GONE);
            }

            if (item.getAuctionId() != null) {
                holder.titleView.setText(item.getAuction_title());
                // Picasso shows the grey drawable while the auction image loads into the row.
                Picasso.get()
                        .load(item.getAuction_image())
                        .placeholder(R.drawable.grey)
                        .into(holder.imageView);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_bids_placed, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Stable ids are not enabled, so the base method returns RecyclerView.NO_ID for every
            // position.
            return super.getItemId(position);
        }
    }

    public void hideProgress() {
        // Hides the indicator whatever its state; each path that ends a load calls this.
        progressIndicator.setVisibility(View.GONE);
    }

    public void showProgress() {
        // Only a GONE indicator is made visible, so one set to INVISIBLE stays hidden.
        if (progressIndicator.getVisibility() == View.GONE) {
            progressIndicator.setVisibility(View.VISIBLE);
        }
    }
}
