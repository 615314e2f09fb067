/*
 * Lists closed freebie auctions for the user's country and marks the ones the current user won.
 * The root view is inflated once and kept. The first onViewCreated binds the widgets and asks
 * FreebiesManager for the closed auctions. On success the callback builds the inner adapter or
 * shows the empty text, and an error shows the same text. Each row shows the auction image, title,
 * formatted end date and a winner line, and tapping a row opens a detail fragment with that
 * auction record through the host activity.
 */
package com.lantarel.app;

import android.content.Context;
import android.os.Bundle;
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
import com.dortara.SharedPreference;
import com.model.BidModel;
import com.repository.APIManager;
import com.repository.FreebiesManager;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FragmentFreebiesWinners extends Fragment {
    /**
     * Raw list of BidModel items; starts empty and is replaced by the list the load callback
     * delivers.
     */
    private ArrayList winners;
    private AdapterFreebies adapter;
    private CircularProgressIndicator progressIndicator;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private APIManager apiManager;
    private FreebiesManager freebiesManager;
    private Context context;
    /**
     * Keeps the setup in onViewCreated to the first call, so later view creations neither repeat
     * the lookups nor fetch again.
     */
    private boolean initialized = false;
    private View rootView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView == null) {
            // The cached root is returned on later calls, so widget references found during setup
            // stay bound to the displayed views.
            rootView = inflater.inflate(R.layout.layout_freebies, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup runs only on the first view creation of this instance, a restored one too.
        if (!initialized) {
            initialized = true;
            // The host activity is cached and later cast to FreebiesActivity on row taps, so this
            // fragment must be hosted by that activity.
            context = getActivity();
            freebiesManager = new FreebiesManager();
            apiManager = new APIManager(context);
            progressIndicator = rootView.findViewById(R.id.progress_indicator);
            recyclerView = rootView.findViewById(R.id.recyclerview);
            emptyText = rootView.findViewById(R.id.empty_text);
            winners = new ArrayList<>();
            loadWinners();
        }
    }

    private void loadWinners() {
        // The list was just created in onViewCreated, so the check passes there and the fetch
        // starts.
        if (winners.isEmpty()) {
            hideEmptyText();
            showProgress();
            freebiesManager.getClosedAuctions(
                    SharedPreference.getString(context, "country_code", "XX"),
                    list -> onWinnersLoaded((ArrayList) list),
                    this::onLoadError
            );
        }
    }

    private void hideEmptyText() {
        if (emptyText.getVisibility() == View.VISIBLE) {
            emptyText.setVisibility(View.GONE);
        }
    }

    private void onWinnersLoaded(ArrayList closedAuctions) {
        // The delivered list replaces the field and is the same object the adapter reads.
        winners = closedAuctions;
        if (winners.isEmpty()) {
            showEmptyText();
            hideProgress();
        } else {
            // The adapter and layout manager are set only for a non-empty result; otherwise the
            // RecyclerView stays without an adapter.
            adapter = new AdapterFreebies(getActivity(), winners);
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            hideProgress();
        }
    }

    private void onLoadError(Exception e) {
        // An error and an empty result end the same way: the empty text is shown and the spinner
        // is hidden.
        showEmptyText();
        hideProgress();
    }

    private void showEmptyText() {
        // The text is set every time, but visibility only changes from GONE, so an INVISIBLE view
        // stays hidden.
        emptyText.setText(context.getResources().getString(R.string.no_freebies_add));
        if (emptyText.getVisibility() == View.GONE) {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    public class AdapterFreebies extends RecyclerView.Adapter<AdapterFreebies.MyViewHolder> {

        final ArrayList items;
        final Context context;

        class MyViewHolder extends RecyclerView.ViewHolder {
            final TextView titleView;
            final ImageView imageView;
            final TextView winnerText;
            final TextView endDateText;

            MyViewHolder(View v) {
                super(v);
                titleView = v.findViewById(R.id.title);
                imageView = v.findViewById(R.id.image);
                winnerText = v.findViewById(R.id.winner);
                endDateText = v.findViewById(R.id.end_date);

                v.setOnClickListener(v1 -> openDetail(v1));
            }

            private void openDetail(View v) {
                // The absolute position is the index in items, because this adapter adds no other
                // rows.
                BidModel dataObject = (BidModel) AdapterFreebies.this.items.get(getAbsoluteAdapterPosition());
                Bundle b = new Bundle();
                b.putSerializable("auctiondata", dataObject);
                FragmentFreebieDetails fragmentWebview = new FragmentFreebieDetails();
                // The auction record goes into the detail fragment's arguments under
                // "auctiondata".
                fragmentWebview.setArguments(b);
                ((FreebiesActivity) FragmentFreebiesWinners.this.context).openFragment(fragmentWebview, "FragmentCashbackDetail");
            }
        }

        AdapterFreebies(Context context, ArrayList items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Formats epoch milliseconds as an English month abbreviation, two-digit day, four-digit
         * year and 24-hour time in the device's default time zone.
         */
        String formatEndDate(Long timestamp) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.ENGLISH);
            return simpleDateFormat.format(new Date(timestamp));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final BidModel value = new BidModel();
            BidModel item = (BidModel) items.get(position);

            Picasso.get()
                    .load(item.getImage())
                    .placeholder(R.drawable.grey)
                    .into(holder.imageView);
            holder.titleView.setText(item.getTitle());

            // getEnd_date() must be non-null here; its millisecond value is boxed to Long for
            // formatEndDate.
            holder.endDateText.setText(formatEndDate(item.getEnd_date().getTime()));

            if (item.getWinner_id() != null) {
                // winner_id holds comma-separated uids, and the regex also strips spaces around
                // each comma, so "u1 , u2,u3" becomes ["u1", "u2", "u3"]. An exact match with the
                // current uid marks the row as won by this user.
                List<String> listItems = Arrays.asList(item.getWinner_id().split("\\s*,\\s*"));
                // apiManager is the enclosing fragment's field, which is set during its one-time
                // setup.
                if (listItems.contains(apiManager.getUserData().getUid())) {
                    holder.winnerText.setText(FragmentFreebiesWinners.this.context.getResources().getString(R.string.you_won));
                } else {
                    // When the user is not among the winner ids, or no ids are set, the row shows
                    // the winner value stored on the record.
                    holder.winnerText.setText(item.getWinner());
                }
            } else {
                holder.winnerText.setText(item.getWinner());
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_past_freebies, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Each position gets its own view type, so a holder is only recycled for the same
            // position. onCreateViewHolder ignores the type, so every row still uses one layout.
            return position;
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
