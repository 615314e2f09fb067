/*
 * Lists offer modules for the user's country, each of which can open a link in a Custom Tab or
 * through a bottom-sheet dialog. Setup runs once per instance: it wires the header buttons,
 * creates the repository, reads the uid and finds the views. When Helpers.isRestricted() is true,
 * the list is not loaded and the "no modules" message shows instead. loadModules asks
 * ModulesRepository for the stored country's modules, sorts them with
 * ModulesModel.DESCENDING_COMPARATOR and shows them through AdapterModules. That adapter is
 * wrapped in a MaxRecyclerAdapter when app data enables native ads. A row tap maps its position
 * back to the module, puts the uid into the module URL and branches on the module type. The host
 * must be MainActivity.
 */
package com.lantarel.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.nativeAds.adPlacer.MaxRecyclerAdapter;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dortara.AdsListener;
import com.dortara.AppConstants;
import com.dortara.Helpers;
import com.dortara.SharedPreference;
import com.model.ModulesModel;
import com.repository.APIManager;
import com.repository.ModulesRepository;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentSignup extends Fragment implements AppConstants {

    Context context;
    private ModulesRepository repository;
    private TextView messageView;
    private CircularProgressIndicator progressIndicator;
    /**
     * Substituted for "{userid}" in module URLs when a row is tapped.
     */
    private String userId;
    private RecyclerView recyclerView;
    private View rootView = null;
    /**
     * Set only when native ads are enabled; the click handler reads it under the same condition.
     */
    private MaxRecyclerAdapter adRecyclerAdapter;
    private boolean initialized = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_signup, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A restored state does not skip setup; only the flag guards against running twice on the
        // same instance.
        if (!initialized) {
            initialized = true;
            // context must be set before setupViews, which casts it to MainActivity.
            context = getActivity();
            rootView = getView();
            setupViews();
            repository = new ModulesRepository(FirebaseFirestore.getInstance(), context);
            APIManager apiManager = new APIManager(context);
            recyclerView = rootView.findViewById(R.id.recyclerView);
            messageView = rootView.findViewById(R.id.message);
            userId = apiManager.getUserData().getUid();
            progressIndicator = rootView.findViewById(R.id.progressIndicator);
            // When restricted, nothing is loaded and the message shows at once, but the native ad
            // is still requested below.
            boolean access = Helpers.isRestricted();
            if (access) {
                messageView.setText(context.getResources().getString(R.string.no_modules_found));
                messageView.setVisibility(View.VISIBLE);
            } else {
                loadModules();
            }
            showAds();
        }
    }

    private void showAds() {
        ShimmerFrameLayout container = rootView.findViewById(R.id.shimmer_view_container);
        FrameLayout adContainer = rootView.findViewById(R.id.admob_native_holder);
        ((MainActivity) context).interstitialManager.loadNativeAd(container, adContainer);
    }

    private void loadModules() {
        showProgress();
        // "XX" is passed when no country code has been stored.
        String countryCode = SharedPreference.getString(context, "country_code", "XX");
        repository.loadModulesByCountry(
                countryCode,
                new OnSuccessListener<List<ModulesModel>>() {
                    @Override
                    public void onSuccess(List<ModulesModel> models) {
                        if (models.isEmpty()) {
                            hideProgress();
                            messageView.setText(context.getResources().getString(R.string.no_modules_found));
                            messageView.setVisibility(View.VISIBLE);
                        } else {
                            // Sorts the repository's list in place. The cast below requires that
                            // list to be an ArrayList; any other List type would throw
                            // ClassCastException.
                            Collections.sort(models, ModulesModel.DESCENDING_COMPARATOR);
                            AdapterModules adapter = new AdapterModules(context, (ArrayList) models);
                            recyclerView.setHasFixedSize(true);
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
                            recyclerView.setLayoutManager(mLayoutManager);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            // The wrapper interleaves native ads with module rows, so the
                            // RecyclerView's positions then include ad slots as well as modules.
                            MainActivity activity = (MainActivity) getActivity();
                            if (activity != null && activity.apiManager.getAppData().isNativeAdsEnabled()) {
                                adRecyclerAdapter = ((MainActivity) context).interstitialManager.createNativeAdAdapter(1, 3, 2, adapter, activity);
                                recyclerView.setAdapter(adRecyclerAdapter);
                            } else {
                                recyclerView.setAdapter(adapter);
                            }
                            hideProgress();
                        }
                    }
                },
                e -> onLoadError(e)
        );
    }

    private void setupViews() {
        LinearLayout inviteBtn = rootView.findViewById(R.id.inviteLayout);
        LinearLayout faqsBtn = rootView.findViewById(R.id.faqsLayout);
        TextView title = rootView.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.fragment_signup_title));
        inviteBtn.setOnClickListener(this::onInviteClick);
        faqsBtn.setOnClickListener(this::onFaqClick);
        ((MainActivity) context).setNavigationVisibility(true);
    }

    private void onInviteClick(View view) {
        ((MainActivity) context).handleBackNavigation();
    }

    private void onFaqClick(View view) {
        ((MainActivity) context).interstitialManager.showInterstitial(new AdsListener() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(context, FAQActivity.class));
            }
        });
    }

    /**
     * Logs the exception and shows the same "no modules" message as an empty result, so users
     * cannot tell the two apart.
     */
    private void onLoadError(@NonNull Exception e) {
        e.printStackTrace();
        hideProgress();
        messageView.setText(context.getResources().getString(R.string.no_modules_found));
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Declared as an inner class so its view holders can reach the fragment's userId,
     * adRecyclerAdapter and dialog and browser methods through FragmentSignup.this.
     */
    public class AdapterModules extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final Context context;
        final ArrayList items;

        AdapterModules(Context context, ArrayList items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Rows show the icon with a placeholder, the title, the description and the weight
            // with a leading plus sign, so a weight of 50 appears as "+ 50".
            ModulesModel model = (ModulesModel) items.get(position);
            Picasso.get().load(model.getIcon()).placeholder(R.drawable.placeholder_avatar).into(((MyViewHolder) holder).iconView);
            ((MyViewHolder) holder).titleView.setText(model.getTitle());
            ((MyViewHolder) holder).weightView.setText(String.format("+ %s", String.valueOf(model.getWeight())));
            ((MyViewHolder) holder).descriptionView.setText(model.getDescription());
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_recycler_modules_item, viewGroup, false);
            return new MyViewHolder(itemView);
        }


        /**
         * Each row view uses its own holder as its click listener.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            final ImageView iconView;
            final TextView titleView;
            final TextView descriptionView;
            final TextView weightView;

            MyViewHolder(View v) {
                super(v);
                iconView = v.findViewById(R.id.icon);
                titleView = v.findViewById(R.id.title);
                weightView = v.findViewById(R.id.weight);
                descriptionView = v.findViewById(R.id.description);
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The restriction is checked again at click time, so it blocks a tap even when the
                // list was loaded earlier.
                boolean access = Helpers.isRestricted();
                if (access) {
                    Helpers.showToast("No Offers Available", FragmentSignup.this.context, 4);
                } else {
                    ModulesModel model;
                    // The flag is read fresh here. It must be enabled only if adRecyclerAdapter
                    // was created during loading, because the mapping below dereferences that
                    // adapter.
                    if (((MainActivity) FragmentSignup.this.context).apiManager.getAppData().isNativeAdsEnabled()) {
                        // Native ads are mixed into the list, so map back to the item's own position
                        int pos = adRecyclerAdapter.getOriginalPosition(getAbsoluteAdapterPosition());
                        model = (ModulesModel) items.get(pos);
                    } else {
                        // Without ads in the list, the adapter position is the index into items.
                        model = (ModulesModel) items.get(getAbsoluteAdapterPosition());
                    }
                    String baseUrl = model.getUrl();
                    // Every "{userid}" is replaced. For example, "...?u={userid}" with uid "abc"
                    // becomes "...?u=abc".
                    String url = baseUrl.replace("{userid}", userId);
                    // Type 2 opens the URL in a Custom Tab and type 3 opens the offer dialog. Any
                    // other type does nothing.
                    switch (model.getType()) {
                        case 2:
                            openInBrowser(Uri.parse(url));
                            break;
                        case 3:
                            showOfferDialog(model, url);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Both Custom Tab toolbar colours are set to colorAccent. When no activity can handle the tab,
     * a toast explains that no browser is available.
     */
    public void openInBrowser(Uri urlString) {
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabColorSchemeParams params = new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(ContextCompat.getColor(context, R.color.colorAccent))
                    .setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.colorAccent))
                    .build();
            builder.setDefaultColorSchemeParams(params);
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(context, urlString);
        } catch (ActivityNotFoundException ex) {
            Helpers.showToast("You don't have any browser to open web page", context, 3);
        }
    }


    /**
     * Builds a bottom sheet with the module's icon, title, HTML-rendered description and bonus
     * text, which fills R.string.main_bonus with the weight. The button dismisses the sheet and
     * opens the URL externally. The sheet is shown only while the fragment is added to its
     * activity.
     */
    private void showOfferDialog(ModulesModel model, String offerUrl) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.requestWindowFeature(1);
        // Clears the window background so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.layout_offer_dialog);
        ImageView imageView = dialog.findViewById(R.id.icon);
        Picasso.get().load(model.getIcon()).into(imageView);
        TextView titleView = dialog.findViewById(R.id.title);
        TextView descriptionView = dialog.findViewById(R.id.description);
        CardView btn = dialog.findViewById(R.id.button);
        TextView bonusView = dialog.findViewById(R.id.bonus);
        titleView.setText(model.getTitle());
        descriptionView.setText(Html.fromHtml(model.getDescription()));
        bonusView.setText(String.format(getString(R.string.main_bonus), String.valueOf(model.getWeight())));
        btn.setOnClickListener(v -> openOfferFromDialog(dialog, offerUrl, v));
        if (isAdded()) {
            dialog.show();
        }
    }

    /**
     * If the fragment is no longer added, the tap does nothing and the dialog stays open.
     */
    private void openOfferFromDialog(BottomSheetDialog dialog, String url, View v) {
        if (isAdded()) {
            dialog.dismiss();
            openUrl(url);
        }
    }


    /**
     * Opens the URL with ACTION_VIEW as a new document task that is kept out of history. If that
     * throws ActivityNotFoundException, it retries with a plain intent without flags, but only
     * when resolveActivity finds a handler; otherwise it shows a toast.
     */
    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "No App to handle this request", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Hides the spinner without checking its current state.
     */
    public void hideProgress() {
        progressIndicator.setVisibility(View.GONE);
    }

    /**
     * Shows the spinner only when it is currently GONE, so an INVISIBLE spinner stays hidden.
     */
    public void showProgress() {
        if (progressIndicator.getVisibility() == View.GONE) {
            progressIndicator.setVisibility(View.VISIBLE);
        }
    }
}
