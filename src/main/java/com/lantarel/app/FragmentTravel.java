/*
 * Shows the travel-category stores for the country chosen in the picker as a scrolling list, each
 * row with title, commission and icon. On the first view creation, setup wires the header and
 * calls loadStores. loadStores either reuses a JSON copy kept in shared preferences or asks the
 * stores manager for the country and the "travel" category. A non-empty fetch is written to that
 * cache together with the current stores data version, and showStores always builds the list from
 * the cache. Empty, null or failed results hide the list and show a message, and tapping a row
 * opens a detail fragment for that store.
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
import com.google.android.gms.tasks.Task;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortara.AdsListener;
import com.dortara.SharedPreference;
import com.hbb20.CountryCodePicker;
import com.model.StoreModel;
import com.repository.APIManager;
import com.repository.StoresManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FragmentTravel extends Fragment {
    Context context;
    /**
     * Set only in showStores when native ads are enabled; row clicks use it to turn a list
     * position back into an index in the store list.
     */
    private MaxRecyclerAdapter adRecyclerAdapter;
    private StoresManager storesManager;
    private RecyclerView recyclerView;
    private TextView messageView;
    private CircularProgressIndicator progressIndicator;
    private APIManager apiManager;

    /**
     * Kept across view recreation so onCreateView hands back the same inflated tree, and
     * initialized makes the setup in onViewCreated run once per instance.
     */
    private View rootView = null;
    private boolean initialized = false;

    /**
     * Relies on context already being the host activity, which onViewCreated sets before calling
     * this, and the host must be a MainActivity for the casts to succeed.
     */
    private void setupToolbar() {
        LinearLayout menuHolder = rootView.findViewById(R.id.menu_holder);
        LinearLayout faqHolder = rootView.findViewById(R.id.relFaq);
        TextView titleView = rootView.findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.title_travel));

        menuHolder.setOnClickListener(this::onMenuClicked);
        faqHolder.setOnClickListener(this::onFaqClicked);

        ((MainActivity) context).setNavigationVisibility(true);
    }

    private void onMenuClicked(View v) {
        ((MainActivity) context).handleBackNavigation();
    }

    /**
     * The FAQ screen opens from the interstitial's close callback, so it starts only when that
     * callback fires.
     */
    private void onFaqClicked(View v) {
        ((MainActivity) context).interstitialManager.showInterstitial(new AdsListener() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(
                        context,
                        FAQActivity.class
                ));
            }
        });
    }

    /**
     * Each Firestore document is mapped to a StoreModel with toObject, and a null result is
     * handled the same way as an empty one.
     */
    private void onStoresLoaded(Task<QuerySnapshot> task) {
        if (task.getResult() != null) {
            ArrayList<StoreModel> storeModelList = new ArrayList<>();
            for (QueryDocumentSnapshot snapshot : task.getResult()) {
                StoreModel model = snapshot.toObject(StoreModel.class);
                storeModelList.add(model);
            }

            if (storeModelList.isEmpty()) {
                Log.d("Store", context.getResources().getString(R.string.msg_stores_not_found));
                recyclerView.setVisibility(View.GONE);
                hideProgress();
                showEmptyMessage();
            } else {
                // The list is cached instead of displayed directly, so fresh and cached loads both
                // go through the same category filter in showStores.
                String jsonString = (new Gson()).toJson(storeModelList);
                SharedPreference.setString(context, "travel_store_data", jsonString);
                // Storing the current version means later loadStores calls pass the version check,
                // and use the cache, until app data reports a higher number.
                SharedPreference.setInt(context, "travel_stores_data_version", apiManager.getAppData().getStoresDataVersion());

                showStores();
            }
        } else {
            Log.d("Store", context.getResources().getString(R.string.msg_stores_not_found));
            recyclerView.setVisibility(View.GONE);
            hideProgress();
            showEmptyMessage();
        }
    }

    private void onStoresFailed(Exception e) {
        Log.d("Store", context.getResources().getString(R.string.msg_stores_not_found));
        recyclerView.setVisibility(View.GONE);
        hideProgress();
        showEmptyMessage();
    }

    /**
     * Hands the shimmer container and the header frame to the activity's ad manager, which loads
     * the banner into them.
     */
    private void showLoadingPlaceholder() {
        ShimmerFrameLayout container = rootView.findViewById(R.id.shimmer_view_container);
        FrameLayout adContainerView = rootView.findViewById(R.id.flAdHeader);
        ((MainActivity) context).interstitialManager.loadBannerAd(container, adContainerView);
    }

    /**
     * Reads the cache back, keeps only models whose category is exactly "travel", and binds them;
     * an empty cache string or an empty filtered list both end in the empty message.
     */
    private void showStores() {
        ArrayList<StoreModel> categoryList = new ArrayList<>();
        String jsonStoresData = SharedPreference.getString(context, "travel_store_data", "");
        if (!jsonStoresData.isEmpty()) {
            Gson gson = new Gson();
            ArrayList<StoreModel> storeModelList = gson.fromJson(jsonStoresData, new TypeToken<ArrayList<StoreModel>>() {
            }.getType());
            for (StoreModel model : storeModelList) {
                if (model.getCategory().contentEquals("travel")) {
                    categoryList.add(model);
                }
            }

            if (!categoryList.isEmpty()) {
                AdapterStores adapterStores = new AdapterStores(getActivity(), categoryList);
                recyclerView.setHasFixedSize(true);
                final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());

                MainActivity mainActivity = (MainActivity) getActivity();
                // When native ads are enabled, the store adapter is wrapped by the ad adapter and
                // the wrapper is what the list shows; otherwise the store adapter is bound
                // directly.
                if (mainActivity != null && mainActivity.apiManager.getAppData().isNativeAdsEnabled()) {
                    adRecyclerAdapter = ((MainActivity)context).interstitialManager.createNativeAdAdapter(1,5,2, adapterStores, mainActivity);
                    recyclerView.setAdapter(adRecyclerAdapter);
                } else {
                    recyclerView.setAdapter(adapterStores);
                }

                hideProgress();
            } else {
                hideProgress();
                showEmptyMessage();
            }
        } else {
            Log.d("Store", context.getResources().getString(R.string.msg_stores_not_found));
            recyclerView.setVisibility(View.GONE);
            hideProgress();
            showEmptyMessage();
        }
    }

    /**
     * Example: if the cached version is 3 and app data reports 3, the cache is shown; if app data
     * reports 4, or the cache string is empty, the stores are fetched again.
     */
    private void loadStores(String title) {
        showProgress();
        String storeList = SharedPreference.getString(context, "travel_store_data", "");
        // Falls back to 1 when no version has ever been stored.
        int version = SharedPreference.getInt(context, "travel_stores_data_version", 1);
        if (!storeList.isEmpty() && (version >= apiManager.getAppData().getStoresDataVersion())) {
            Log.d("Store", "Store Data Exist");
            showStores();
        } else {
            storesManager.getStoresByCountryAndCategory(title,
                    "travel",
                    this::onStoresLoaded,
                    this::onStoresFailed
            );
        }
    }

    /**
     * Visibility is switched only from GONE, so a message left INVISIBLE stays hidden even though
     * its text changes.
     */
    private void showEmptyMessage() {
        messageView.setText(context.getResources().getString(2131951945));
        if (messageView.getVisibility() == View.GONE) {
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a GONE indicator is made visible; an INVISIBLE one is left as it is.
     */
    public void showProgress(){
        if (progressIndicator.getVisibility() == View.GONE) {
            progressIndicator.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress(){
        progressIndicator.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates only on the first call and returns the cached tree after that.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_travel, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(!initialized){
            initialized = true;
            context = getActivity();
            // This is the same view returned by onCreateView, so rootView stays in step with the
            // view tree being shown.
            rootView = getView();
            storesManager = new StoresManager();
            apiManager = new APIManager(context);
            setupToolbar();
            CountryCodePicker ccp = rootView.findViewById(R.id.ccp);
            progressIndicator = rootView.findViewById(R.id.progressIndicator);
            recyclerView = rootView.findViewById(R.id.recyclerView);
            messageView = rootView.findViewById(R.id.message);
            // The country code is read once, from the picker's selection at setup time, and it
            // becomes the country filter for the fetch.
            loadStores(ccp.getSelectedCountryNameCode());
            showLoadingPlaceholder();
        }
    }

    /**
     * Holds the already filtered StoreModel list, and binds each row to one store.
     */
    class AdapterStores extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final ArrayList items;
        final Context context;

        AdapterStores(Context context, ArrayList items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            StoreModel model = new StoreModel();
            model = (StoreModel) items.get(position);

            // Defaults to "$" and switches to "₹" when the country contains "IN"; for example a
            // flat commission of 50 for country "IN" shows "₹50".
            String currency = "$";
            if(model.getCountry() != null && model.getCountry().contains("IN")){
                currency = "₹";
            }

            MyViewHolder viewHolder = (MyViewHolder) holder;
            viewHolder.titleView.setText(model.getTitle());
            // Only type "flat" gets the currency prefix; any other type shows the commission
            // followed by "%", for example "7%".
            if(model.getType().contentEquals("flat")){
                viewHolder.commissionView.setText(String.format("%s%s",currency, model.getCommission()));
            }else{
                viewHolder.commissionView.setText(String.format("%s%%", model.getCommission()));
            }
            // Shows the account icon until Picasso finishes loading the store image.
            Picasso.get().load(model.getImage()).placeholder(R.drawable.ic_account).into(viewHolder.iconView);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            view = LayoutInflater
                    .from(parent.getContext()).inflate(R.layout.item_cashback, parent, false);
            return new MyViewHolder(view);
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            final TextView titleView;
            final ImageView iconView;
            final TextView commissionView;

            MyViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.title);
                iconView = itemView.findViewById(R.id.icon);
                commissionView = itemView.findViewById(R.id.commission);

                itemView.setOnClickListener(this::onItemClick);
            }

            /**
             * With native ads on, the adapter position counts ad rows too, so getOriginalPosition
             * maps it back to an index in items; without ads the position is used as the index
             * directly.
             */
            private void onItemClick(View view) {
                StoreModel model;
                if(((MainActivity) FragmentTravel.this.context).apiManager.getAppData().isNativeAdsEnabled()){
                    model = (StoreModel) items.get(FragmentTravel.this.adRecyclerAdapter.getOriginalPosition(getAbsoluteAdapterPosition()));
                }else{
                    model = (StoreModel) items.get(getAbsoluteAdapterPosition());
                }

                Bundle bundle = new Bundle();
                // Passed as a Serializable argument, which requires StoreModel to be Serializable
                // for this call to compile.
                bundle.putSerializable("cashback", model);
                Fragment fragment = new FragmentCashbackDetail();
                fragment.setArguments(bundle);
                ((MainActivity) FragmentTravel.this.context).showFragment(fragment, "FragmentCashbackDetail");
            }
        }
    }
}
