/*
 * Lists live freebie auctions for the stored country code and opens FragmentFreebieDetails for a
 * tapped row. onViewCreated sets up the views and an empty list once, then calls loadFreebies,
 * which asks FreebiesManager for live auctions. onFreebiesLoaded builds AdapterFreebies and, when
 * app data enables native ads, wraps it in an ad-placing adapter from the activity's adManager.
 * Empty results and failures both end with the loader hidden and the empty message shown. Row taps
 * map the tapped position back to an index in items whenever the ad wrapper is in use.
 */
package com.lantarel.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.nativeAds.adPlacer.MaxRecyclerAdapter;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dortara.SharedPreference;
import com.model.BidModel;
import com.repository.FreebiesManager;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FragmentFreebiesLive extends Fragment {

    private FreebiesManager manager;
    private CircularProgressIndicator loader;
    private RecyclerView recyclerView;
    private TextView messageTv;
    private Context context;
    private boolean initialized = false;
    /**
     * Untyped list holding BidModel entries; it starts empty and is replaced by the loaded list.
     */
    private ArrayList items;
    private View rootView = null;
    private RecyclerView.Adapter adapter;
    /**
     * Only assigned when native ads are enabled; openDetails reads it under the same condition.
     */
    private MaxRecyclerAdapter adAdapter;

    /**
     * Fetches only while items is empty, so a list that has already loaded is not requested again;
     * "XX" is used when no country code is stored.
     */
    private void loadFreebies() {
        if (items.isEmpty()) {
            hideMessage();
            showLoader();
            String country = SharedPreference.getString(context,"country_code", "XX");
            manager.getLiveAuctions(country, value -> onFreebiesLoaded((ArrayList) value), e -> onLoadFailed(e));
        }
    }

    private void hideMessage() {
        if (messageTv.getVisibility() == View.VISIBLE) messageTv.setVisibility(View.GONE);
    }

    private void onFreebiesLoaded(ArrayList value) {
        items = value;
        if (items.isEmpty()) {
            hideLoader();
            showEmptyMessage();
        } else {
            adapter = new AdapterFreebies(context,items);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // getActivity returns null once the fragment is detached, so the null check keeps a
            // late callback from using a missing activity.
            FreebiesActivity activity = (FreebiesActivity) getActivity();

            if (activity != null && activity.apiManager.getAppData().isNativeAdsEnabled()) {
                // The wrapper inserts ad rows around the list adapter, so adapter positions no
                // longer match indexes in items.
                adAdapter = ((FreebiesActivity) context).adManager.createNativeAdAdapter(1,
                        3,
                        2,
                        adapter,activity);
                recyclerView.setAdapter(adAdapter);
            } else {
                recyclerView.setAdapter(adapter);
            }
            hideLoader();
        }
    }

    private void onLoadFailed(Exception e) {
        hideLoader();
        showEmptyMessage();
    }

    /**
     * Binds each BidModel in the list to a row showing title, bid count, end date, fill progress
     * and thumbnail.
     */
    public class AdapterFreebies extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final Context context;
        final ArrayList items;

       AdapterFreebies(Context context, ArrayList items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(
                    2131558563, parent, false);
            return new MyViewHolder(layoutView);
        }

        /**
         * Formats epoch millis as an English month, day, year and 24-hour time, for example "Mar
         * 07, 2024 14:05".
         */
        String formatDate(Long date) {
            DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm",Locale.ENGLISH);
            return dateFormat.format(new Date(date));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            BidModel data = (BidModel) items.get(position);
            MyViewHolder myHolder = (MyViewHolder) holder;
            myHolder.title.setText(data.getTitle());
            // With zero bids a resource string is shown instead of the number.
            myHolder.bids.setText(data.getBids() > 0 ? String.valueOf(data.getBids()) : context.getResources().getString(2131952216));
            myHolder.endDate.setText(String.format(context.getResources().getString(2131951752), formatDate(data.getEnd_date().getTime())));
            // Progress is the share of the bid size already taken: size 50 with 20 bids leaves 30,
            // and 100 − (30/50·100) gives 40; the int cast drops any fraction.
            double remaining = data.getBid_size() - data.getBids();
            double percent = 100 - (remaining / data.getBid_size() * 100);
            myHolder.progress.setProgress((int) percent);
            Picasso.get()
                    .load(data.getImage())
                    .placeholder(2131230995)
                    .into(myHolder.thumbnail);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        class MyViewHolder extends RecyclerView.ViewHolder {
            final TextView title, bids, endDate;
            final ImageView thumbnail;
            final ProgressBar progress;
            MyViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.title);
                thumbnail = view.findViewById(R.id.image);
                endDate = view.findViewById(R.id.end_date_tv);
                bids = view.findViewById(R.id.status_tv);
                progress = view.findViewById(R.id.progress);
                // The position is read when the row is tapped, not when the holder is built, so
                // recycled holders open the right item.
                view.setOnClickListener(v -> openDetails(v));
            }

            private void openDetails(View v) {
                BidModel auction = null;
                // Checks the same app-data flag that chose the adapter; getOriginalPosition maps a
                // position that counts ad rows back to an index in items.
                if(((FreebiesActivity)context).apiManager.getAppData().isNativeAdsEnabled()){
                    auction = (BidModel) items.get(adAdapter.getOriginalPosition(getAbsoluteAdapterPosition()));
                }else{
                    auction = (BidModel) items.get(getAbsoluteAdapterPosition());
                }
                Bundle bundle = new Bundle();
                // FragmentFreebieDetails reads the auction under this same key.
                bundle.putSerializable("auctiondata", auction);
                FragmentFreebieDetails detailsFragment = new FragmentFreebieDetails();
                detailsFragment.setArguments(bundle);
                ((FreebiesActivity) context).openFragment(detailsFragment,"FragmentFreebieDetails");
            }
        }
    }

    /**
     * Used both for an empty result and for a failed load, so the two cases look the same to the
     * user.
     */
    private void showEmptyMessage() {
        messageTv.setText(context.getResources().getString(2131952218));
        if (messageTv.getVisibility() == View.GONE) messageTv.setVisibility(View.VISIBLE);
    }

    public void hideLoader() {
        loader.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates only once, so reattaching keeps the loaded list in place.
        if (rootView == null) {
            rootView = inflater.inflate(2131558513, container, false);
        }
        return rootView;
    }

    public void showLoader() {
        if (loader.getVisibility() == View.GONE) loader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once per instance. The initialized flag keeps reattachment from
        // creating a new manager or clearing items.
        if (!initialized) {
            initialized = true;
            context = getActivity();
            manager = new FreebiesManager();
            loader = rootView.findViewById(R.id.progressBar);
            recyclerView = rootView.findViewById(R.id.recycleView);
            messageTv = rootView.findViewById(R.id.message_tv);
            items = new ArrayList();
            loadFreebies();
        }
    }
}
