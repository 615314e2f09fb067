/*
 * Shows the signed-in user's referred users in a list, with a progress spinner, an empty-state
 * message and a native ad slot. The list holds up to 50 Firestore "users" documents whose "parent"
 * field equals the user's uid. onCreateView inflates the layout once and reuses it. onViewCreated,
 * guarded by the initialized flag, wires the header buttons, looks up the views, starts the query
 * and loads the ad. onReferralsLoaded receives the query result and binds it through
 * AdapterReferrals. The host must be MainActivity, because navigation, back handling and ads all
 * go through casts to it.
 */
package com.lantarel.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.Task;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.dortara.AdsListener;
import com.model.UserModel;
import com.repository.APIManager;
import com.squareup.picasso.Picasso;
import com.view.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FragmentReferrals extends Fragment {

    private FirebaseFirestore firestore;
    /**
     * Replaced with a fresh list on each load and handed to the adapter by reference, so the
     * adapter reads exactly what the query callback appended.
     */
    private ArrayList<UserModel> referrals;
    private CircularProgressIndicator progressIndicator;
    private RecyclerView recyclerView;
    private AdapterReferrals adapter;
    private TextView messageView;
    Context context;
    private APIManager apiManager;
    /**
     * Survives view recreation, so onCreateView returns the same inflated view instead of
     * inflating a new one.
     */
    private View rootView = null;
    private boolean initialized = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView == null) {
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            rootView = inflater.inflate(R.layout.fragment_referrals, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once per fragment instance, a restored one too: the flag stops a reused view from
        // reloading.
        if (!initialized) {
            initialized = true;
            // context must be set before setupViews, which casts it to MainActivity. rootView
            // comes from getView, the view returned by onCreateView.
            context = getActivity();
            rootView = getView();
            setupViews();
            apiManager = new APIManager(context);
            firestore = FirebaseFirestore.getInstance();
            // These lookups must come before loadReferrals, whose showProgress and hideMessage
            // calls use them.
            progressIndicator = rootView.findViewById(R.id.progressIndicator);
            recyclerView = rootView.findViewById(R.id.recyclerView);
            messageView = rootView.findViewById(R.id.message);
            loadReferrals();
            showAds();
        }
    }

    /**
     * Resets the list, shows the spinner and clears any old message, then queries asynchronously.
     * There is no orderBy, so rows appear in the order Firestore returns them, capped at 50.
     */
    private void loadReferrals() {
        showProgress();
        referrals = new ArrayList<>();
        hideMessage();
        firestore.collection("users").whereEqualTo("parent", apiManager.getUserData().getUid()).limit(50L).get().addOnCompleteListener(this::onReferralsLoaded);
    }

    /**
     * Changes visibility only when the message is currently visible.
     */
    private void hideMessage() {
        if (messageView.getVisibility() == View.VISIBLE) {
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the title, routes the invite and FAQ rows to their click handlers and asks MainActivity
     * to make its navigation visible.
     */
    private void setupViews() {
        LinearLayout inviteBtn = rootView.findViewById(R.id.inviteLayout);
        LinearLayout faqsBtn = rootView.findViewById(R.id.faqsLayout);
        TextView title = rootView.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.fragment_referrals_title));
        inviteBtn.setOnClickListener(this::onInviteClick);
        faqsBtn.setOnClickListener(this::onFaqClick);
        ((MainActivity) context).setNavigationVisibility(true);
    }

    /**
     * Each document is mapped to a UserModel by toObject and appended. After each append a new
     * AdapterReferrals over the same list is attached, so with 3 documents the final adapter shows
     * all 3. A failed task and an empty result both end with the spinner hidden and the "no
     * referrals" text shown.
     */
    private void onReferralsLoaded(@NonNull Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            if (task.getResult().size() > 0) {
                for (QueryDocumentSnapshot document : task.getResult()) {
                    UserModel model = document.toObject(UserModel.class);
                    referrals.add(model);
                    adapter = new AdapterReferrals(getActivity(), referrals);
                    recyclerView.setHasFixedSize(true);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(adapter);
                    hideProgress();
                }
            } else {
                hideProgress();
                showMessage();
            }
        } else {
            hideProgress();
            showMessage();
        }
    }


    /**
     * No invite logic runs here; the tap only triggers MainActivity's back handling.
     */
    private void onInviteClick(View view) {
        ((MainActivity) context).handleBackNavigation();
    }

    /**
     * FAQActivity is started only from onAdClosed, so the interstitial must close first.
     */
    private void onFaqClick(View view) {
        ((MainActivity) context).interstitialManager.showInterstitial(new AdsListener() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(context, FAQActivity.class));
            }
        });
    }


    /**
     * MainActivity loads the native ad into the holder, given the shimmer container as the loading
     * placeholder.
     */
    private void showAds() {
        ShimmerFrameLayout container = rootView.findViewById(R.id.shimmer_view_container);
        FrameLayout adContainer = rootView.findViewById(R.id.admob_native_holder);
        ((MainActivity) context).interstitialManager.loadNativeAd(container, adContainer);
    }

    /**
     * Holds a raw ArrayList, and each item is cast to UserModel when bound.
     */
    public static class AdapterReferrals extends RecyclerView.Adapter<AdapterReferrals.MyViewHolder> {
        final Context context;
        final ArrayList items;

        AdapterReferrals(Context context, ArrayList items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Produces an English month abbreviation, a two-digit day and a four-digit year in the
         * device's default time zone, with a new formatter on each call.
         */
        String formatDate(Long date) {
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
            return sdf.format(new Date(date));
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
            UserModel model = (UserModel) items.get(position);
            // The registration Date is turned into epoch milliseconds because formatDate takes a
            // Long.
            holder.dateView.setText(formatDate(model.getRegistration_date().getTime()));
            holder.nameView.setText(model.getFirst_name());
            // A true status shows "Active" and a false one shows "Banned".
            holder.statusView.setText(model.isStatus() ? "Active" : "Banned");
            // The avatar shows the placeholder drawable until Picasso finishes loading the
            // picture.
            Picasso.get().load(model.getPic()).placeholder(R.drawable.placeholder_avatar).into(holder.avatarView);
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_recycler_referrals_item, viewGroup, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Stable ids are not enabled, so the default RecyclerView id is returned.
            return super.getItemId(position);
        }

        /**
         * Caches the four row views so binding does no view lookups.
         */
        static class MyViewHolder extends RecyclerView.ViewHolder {


            final TextView nameView;
            final TextView statusView;
            final RoundImageView avatarView;
            final TextView dateView;

            MyViewHolder(View v) {
                super(v);
                nameView = v.findViewById(R.id.name);
                dateView = v.findViewById(R.id.date);
                statusView = v.findViewById(R.id.status);
                avatarView = v.findViewById(R.id.avatar);
            }
        }
    }

    /**
     * The text is set on every call, but visibility changes only when the message is currently
     * GONE.
     */
    private void showMessage() {
        messageView.setText(context.getResources().getString(R.string.no_referrals_found));
        if (messageView.getVisibility() == View.GONE) {
            messageView.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        progressIndicator.setVisibility(View.GONE);
    }

    public void showProgress() {
        if (progressIndicator.getVisibility() == View.GONE) {
            progressIndicator.setVisibility(View.VISIBLE);
        }
    }
}
