/*
 * Shows cashback stores in a list. The fetched store list is cached in shared preferences and
 * fetched again only when that cache is empty or older than the version the app data reports.
 * onViewCreated finds the views once, wires the info and FAQ rows, calls loadStores with the
 * country picker's selected code and has the activity load a banner into the shimmer area.
 * loadStores chooses between StoresManager's country query and the cache; a successful query
 * writes the cache and then renders through showStoresFromCache, so both routes display stores the
 * same way. A tapped store opens FragmentCashbackDetail, with the position mapped back through the
 * native-ad wrapper when ads are enabled.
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

public class FragmentCashback extends Fragment {

    /**
     * The activity, captured in onViewCreated and cast to MainActivity for navigation, ads and app
     * data.
     */
    Context context;
    private StoresManager storesManager;
    private APIManager apiManager;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private MaxRecyclerAdapter maxAdapter;

    /**
     * Set once and never reset in this class, so while the fragment lives a later onViewCreated
     * skips setup and onCreateView returns the same view.
     */
    private boolean initialized = false;
    private View rootView = null;
    private CircularProgressIndicator progressIndicator;

    /*Setup fragment layout*/
    private void setupViews()
    {
        // Looks views up under rootView, so it must run after onViewCreated has set rootView; it
        // also tells the activity to show its navigation.
        LinearLayout infoLayout = rootView.findViewById(R.id.lin_cashback_info);
        LinearLayout faqLayout = rootView.findViewById(R.id.lin_faq);
        TextView titleView = rootView.findViewById(R.id.title);
        titleView.setText(context.getResources().getString(R.string.cashback));

        infoLayout.setOnClickListener(this::onCashbackInfoClicked);
        faqLayout.setOnClickListener(this::openFaq);

        ((MainActivity) context).setNavigationVisibility(true);
    }

    /**
     * The info row calls the activity's handleBackNavigation and opens nothing itself.
     */
    private void onCashbackInfoClicked(View v)
    {
        ((MainActivity) context).handleBackNavigation();
    }

    /**
     * The FAQ activity starts only in the onAdClosed callback of the listener passed to
     * showInterstitial, so opening it depends on that callback being called.
     */
    private void openFaq(View v)
    {
        ((MainActivity) context).interstitialManager.showInterstitial(new AdsListener() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(context, FAQActivity.class));
            }
        });
    }

    /**
     * Turns each Firestore document into a StoreModel. A null result or an empty list hides the
     * list and shows the empty message. Otherwise the list is saved with Gson under "store_data",
     * the app data's current version is saved next to it, and the stores are rendered from that
     * cache.
     */
    private void onStoresLoaded(Task<QuerySnapshot> task)
    {
        if (task.getResult() != null) {
            ArrayList<StoreModel> storesData = new ArrayList<>();
            for (QueryDocumentSnapshot document : task.getResult()) {
                StoreModel store = document.toObject(StoreModel.class);
                storesData.add(store);
            }
            if(storesData.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                hideProgress();
                showEmptyMessage();
            } else {
                /*Store data locally*/
                String stores = new Gson().toJson(storesData);
                SharedPreference.setString(context, "store_data", stores);
                // Saving the version with the data is what lets loadStores skip the network later:
                // the cache is reused until the app data reports a higher number.
                SharedPreference.setInt(context, "stores_data_version", apiManager.getAppData().getStoresDataVersion());

                showStoresFromCache();
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            hideProgress();
            showEmptyMessage();
        }
    }

    /**
     * Any failure hides the list and shows the empty message; the exception is not read.
     */
    private void onStoresFailed(Exception e)
    {
        recyclerView.setVisibility(View.GONE);
        hideProgress();
        showEmptyMessage();
    }

    /**
     * Passes the shimmer container and its placeholder frame to the activity's loadBannerAd.
     */
    private void showShimmer()
    {
        ShimmerFrameLayout mShimmerViewContainer = rootView.findViewById(R.id.shimmer_view_container);
        FrameLayout placeholder = rootView.findViewById(R.id.shimmer_placeholder);

        ((MainActivity) context).interstitialManager.loadBannerAd(mShimmerViewContainer, placeholder);
    }

    /**
     * Reads "store_data" back and rebuilds the list through a TypeToken, which keeps the element
     * type as StoreModel rather than Gson's generic maps. An empty string hides the list and shows
     * the empty message.
     */
    private void showStoresFromCache() {
        /*Get stores data from local storage*/
        String json = SharedPreference.getString(
                context,
                "store_data",
                "");
        if (!json.isEmpty()) {
            Gson gson = new Gson();

            ArrayList<StoreModel> stores = gson.fromJson(
                    json,
                    new TypeToken<ArrayList<StoreModel>>() {
                    }.getType()
            );
            // The adapter is built only for a non-empty parsed list, and only then is the progress
            // indicator hidden here.
            if (!stores.isEmpty()) {
                AdapterStores adapterCashback = new AdapterStores(getActivity(), stores);
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());

                /*Load Ads in layout*/
                final MainActivity mainActivity = (MainActivity) getActivity();
                // Ads wrap the adapter only when the activity exists and its app data enables
                // native ads; the numeric arguments go unchanged to createNativeAdAdapter.
                if (mainActivity != null && mainActivity.apiManager.getAppData().isNativeAdsEnabled()) {
                    maxAdapter = ((MainActivity) context).interstitialManager
                            .createNativeAdAdapter(1,
                                    5,
                                    2,
                                    adapterCashback,
                                    mainActivity);

                    recyclerView.setAdapter(maxAdapter);
                } else {
                    recyclerView.setAdapter(adapterCashback);
                }

                hideProgress();
            }
        }
        else {
            recyclerView.setVisibility(View.GONE);
            hideProgress();
            showEmptyMessage();
        }
    }

    /**
     * Fetches when the cache is empty or out of date. For example, a saved version of 3 with an
     * app data version of 4 goes to the network, while 4 and 4 reuse the cache. A version that was
     * never saved reads as 1.
     */
    private void loadStores(String country)
    {
        showProgress();
        String json = SharedPreference.getString(context, "store_data", "");
        int version = SharedPreference.getInt(context, "stores_data_version", 1);
        if (json.isEmpty() || version < apiManager.getAppData().getStoresDataVersion()) {
            storesManager.getStoresByCountry(
                    country,
                    this::onStoresLoaded,
                    this::onStoresFailed);
        } else {
            showStoresFromCache();
        }
    }

    private void showEmptyMessage() {
        // Sets the cashback empty text every time; visibility changes only from GONE.
        emptyView.setText(context.getResources().getString(R.string.empty_cashback));
        if (emptyView.getVisibility() == View.GONE)
        {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view inflated first is kept and returned on every later call while this fragment
        // lives.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_cashback, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!initialized) {
            initialized = true;

            context = getActivity();
            // rootView is replaced with getView(), which is the view returned from onCreateView.
            rootView = getView();
            storesManager = new StoresManager();
            apiManager = new APIManager(context);
            setupViews();

            CountryCodePicker countryCodePicker = rootView.findViewById(R.id.countryCodePicker);
            // initialize views
            progressIndicator = rootView.findViewById(R.id.progress_indicator);
            recyclerView = rootView.findViewById(R.id.recycler_view);
            emptyView = rootView.findViewById(R.id.empty_view);

            // The country comes from the picker's current selection, not from the saved preference
            // that the battle lists use.
            loadStores(countryCodePicker.getSelectedCountryNameCode());

            /*Show Shimmer onload*/
            showShimmer();
        }
    }

    public void hideProgress() {
        progressIndicator.setVisibility(View.GONE);
    }

    public void showProgress() {
        if (progressIndicator.getVisibility() == View.GONE)
        {
            progressIndicator.setVisibility(View.VISIBLE);
        }
    }

    class AdapterStores extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final Context context;
        final ArrayList stores;

        class MyViewHolder extends RecyclerView.ViewHolder {
            final TextView titleView;
            final ImageView imageView;
            final TextView commissionView;

            MyViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.title);
                imageView = view.findViewById(R.id.image);
                commissionView = view.findViewById(R.id.commission);

                view.setOnClickListener(view1 -> {
                    onItemClick(view1);
                });
            }

            private void onItemClick(View item) {
                Context fragmentContext = FragmentCashback.this.context;
                StoreModel store;
                /*Check if ads has been added to adapter*/
                if (((MainActivity) fragmentContext).apiManager.getAppData().isNativeAdsEnabled()) {
                    // With ads on, the row's absolute position includes ad rows, so
                    // maxAdapter.getOriginalPosition turns it back into an index into stores.
                    store = (StoreModel) stores.get(maxAdapter.getOriginalPosition(getAbsoluteAdapterPosition()));
                }
                else {
                    store = (StoreModel) stores.get(getAbsoluteAdapterPosition());
                }
                // The store goes to FragmentCashbackDetail as a serializable under the "cashback"
                // key.
                Bundle bundle = new Bundle();
                bundle.putSerializable("cashback", store);

                Fragment addFragment = new FragmentCashbackDetail();
                addFragment.setArguments(bundle);
                ((MainActivity) fragmentContext).showFragment(addFragment, "FragmentCashbackDetail");
            }
        }

        AdapterStores(Context context, ArrayList<StoreModel> stores) {
            this.context = context;
            this.stores = stores;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_store, parent, false);
            return new MyViewHolder(mView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            StoreModel storeModel = new StoreModel();
            StoreModel store = (StoreModel) stores.get(position);
            // The default symbol is "$"; a country field containing "IN" switches to the other
            // symbol. This is a substring test, so any country string containing those two letters
            // matches.
            String currency = "$";
            if (store.getCountry() != null && store.getCountry().contains("IN"))
            {
                currency = "\u20B9";
            }

            MyViewHolder viewHolder = (MyViewHolder) holder;
            viewHolder.titleView.setText(store.getTitle());
            // A "flat" commission shows the currency before the amount, so "$" and 5 give "$5".
            // Any other type shows the amount followed by a percent sign, because "%%" is a
            // literal percent in the format, so 5 gives "5%". getType must not return null here.
            if (store.getType().contentEquals("flat"))
            {
                viewHolder.commissionView.setText(
                        String.format(
                                "%s%s", currency, store.getCommission()
                        )
                );
            }
            else
                viewHolder.commissionView.setText(String.format("%s%%", store.getCommission()));

            // The branded drawable is shown until the store image loads.
            Picasso.get()
                    .load(store.getImage())
                    .placeholder(R.drawable.branded)
                    .into(viewHolder.imageView);
        }

        @Override
        public int getItemCount() {
            // Counts stores only.
            return stores.size();
        }
    }
}
