/*
 * Lists the signed-in user's reward orders from Firestore and shows a bottom-sheet timeline for
 * any order the user taps. onCreateView inflates and caches one root view, and onViewCreated does
 * one-time setup: it binds the widgets, reads the user id from the hosting MainActivity, then
 * starts loadOrders and the banner ad. loadOrders queries the orders for that user, newest first.
 * onOrdersLoaded gives each order a view type (1 for the first order of each day) and hands the
 * shared rewards list to AdapterRewardsHistory, which shows a date header only on type-1 rows. A
 * row tap reads the same rewards list and opens showDetailDialog, where SequenceAdapter draws a
 * three-step timeline chosen by the order's status code.
 */
package com.lantarel.app;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.vipulasri.timelineview.TimelineView;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.dortara.AdsListener;
import com.model.RedeemModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Every handler casts context to MainActivity and reads its interstitialManager, sessionToken and
 * other members, so this fragment only works inside that activity and fails with a
 * ClassCastException elsewhere.
 */
public class FragmentOrders extends Fragment {
    /**
     * Holds the value of getActivity() taken in onViewCreated; it stays null until then, so no
     * helper that uses it may run earlier.
     */
    Context context;
    /**
     * Cached so later onCreateView calls return the same inflated view instead of inflating
     * fragment_orders again.
     */
    private View rootView = null;
    /**
     * Set on the first onViewCreated so setup and the Firestore query run once per fragment
     * instance.
     */
    private boolean viewCreated = false;
    private FirebaseFirestore firestore;
    private RecyclerView recyclerView;
    private CircularProgressIndicator progressIndicator;
    /**
     * Created only when a query returns at least one order; before that the RecyclerView has no
     * adapter.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Rebuilt in loadOrders. The same list object is given to AdapterRewardsHistory and read by
     * MyViewHolder.onItemClick by adapter position, so both always see the same order at a given
     * position.
     */
    private ArrayList rewards;
    /**
     * The value of MainActivity.sessionToken, used as the equality filter on each order's uid
     * field.
     */
    private String uid;
    private TextView emptyView;

    public FragmentOrders() {
    }

    /**
     * Back navigation is left entirely to the hosting activity.
     */
    private void onBackClick(View view) {
        ((MainActivity) context).handleBackNavigation();
    }

    /**
     * FAQActivity is started inside onAdClosed, so the help screen opens once the interstitial
     * flow reports that the ad has closed, not at the moment of the tap.
     */
    private void onHelpClick(View view) {
        ((MainActivity) context).interstitialManager
                .showInterstitial(new AdsListener() {
                    @Override
                    public void onAdClosed() {
                        startActivity(new Intent(FragmentOrders.this.context, FAQActivity.class));
                    }
                });
    }

    /**
     * The view argument only matches the click-listener shape; the call just closes the sheet.
     */
    private static void dismissDialog(BottomSheetDialog bottomSheetDialog, View view) {
        bottomSheetDialog.dismiss();
    }

    /**
     * The sheet is dismissed first, so it is already closed when the activity's rating flow
     * starts.
     */
    private void onReviewClick(BottomSheetDialog bottomSheetDialog, View view) {
        bottomSheetDialog.dismiss();
        ((MainActivity) context).rateApp();
    }

    /**
     * Passes the shimmer placeholder and the ad container to the activity's interstitialManager,
     * which fills the banner slot.
     */
    private void loadAds() {
        ShimmerFrameLayout shimmerFrameLayout = rootView.findViewById(R.id.shimmerBanner);
        FrameLayout frameLayout = rootView.findViewById(R.id.adsLayout);
        ((MainActivity) context).interstitialManager.loadBannerAd(shimmerFrameLayout, frameLayout);
    }

    /**
     * Builds a new sheet on every call from dialog_welcome, fills it from one order and shows it;
     * nothing is kept between calls.
     */
    private void showDetailDialog(RedeemModel redeem) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.requestWindowFeature(1);
        bottomSheetDialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(0));
        bottomSheetDialog.setContentView(R.layout.dialog_welcome);
        RecyclerView sequence = bottomSheetDialog.findViewById(R.id.recyclerView);
        TextView description =
                bottomSheetDialog.findViewById(R.id.txtDescription);
        TextView txtAction = bottomSheetDialog.findViewById(R.id.txtAction);


        LinearLayout btnDismiss = bottomSheetDialog.findViewById(

                R.id.btnBack);
        CardView btnAction = bottomSheetDialog.findViewById(R.id.btnAction);
        btnDismiss
                .setOnClickListener(v -> dismissDialog(bottomSheetDialog, v));
        // The description is parsed as HTML markup, so tags in the stored text are rendered and
        // not shown literally.
        description.setText(Html.fromHtml(redeem.getDescription()));
        // Fills the sheet's RecyclerView with the three-step status timeline for this order.
        setupSequence(redeem, sequence);
        // Only a delivered order (status "Y") keeps the action button, turned into a Write Review
        // button. For every other status the button is hidden and gets no click listener.
        if (redeem.getStatus().contentEquals("Y")) {
            btnAction.setCardBackgroundColor(ContextCompat.getColor(context, R.color.primary));
            txtAction.setText("Write Review");
            txtAction.setTextColor(ContextCompat.getColor(context, R.color.white));
            btnAction.setOnClickListener(v -> onReviewClick(bottomSheetDialog, v));
        } else {
            btnAction.setVisibility(GONE);
        }

        // The sheet is shown only while the fragment is attached to its activity; if it has been
        // detached, the sheet is built but never shown.
        if (isAdded()) {
            bottomSheetDialog.show();
        }

    }

    /**
     * The text is set on every call. Visibility changes only from GONE, so an INVISIBLE view stays
     * INVISIBLE.
     */
    private void showEmptyMessage() {
        emptyView.setText(context.getResources().getString(R.string.no_orders_found));
        if (emptyView.getVisibility() == GONE) {
            emptyView.setVisibility(VISIBLE);
        }
    }

    /**
     * Produces a day key with a two-digit day, a two-digit month and a four-digit year and no
     * separators, in the device time zone. Two orders created on the same local day get equal keys
     * even when their times differ.
     */
    private String formatDdMMyyyy(Long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        return sdf.format(new Date(time));
    }

    /**
     * The steps run in this order: show the spinner, replace rewards with a fresh empty list so
     * results from an earlier load are not kept, hide any empty message, then start the
     * asynchronous query. The results arrive later in onOrdersLoaded.
     */
    private void loadOrders() {
        showProgress();
        rewards = new ArrayList<RedeemModel>();
        hideEmptyMessage();
        // The query returns at most the 50 newest orders whose uid field equals this user's id,
        // sorted by created in descending order. In Firestore, an equality filter on one field
        // combined with ordering on another field needs a composite index.
        firestore.collection("orders")
                .whereEqualTo("uid", uid)
                .orderBy("created", Query.Direction.DESCENDING)
                .limit(50)
                .get().addOnCompleteListener(task -> {
                    // A complete listener also fires for a failed task. A failed load therefore
                    // reaches both onOrdersLoaded, which shows the empty message, and
                    // onLoadFailed.
                    onOrdersLoaded(task);
                }).addOnFailureListener(e -> {
                    onLoadFailed(e);
                });
    }

    /**
     * Hides the message only when it is VISIBLE; other states are left unchanged.
     */
    private void hideEmptyMessage() {
        if (emptyView.getVisibility() == VISIBLE) {
            emptyView.setVisibility(GONE);
        }
    }

    /**
     * Needs rootView and context, so it can run only after onViewCreated has set both. It also
     * asks the activity to show its navigation.
     */
    private void setupViews() {
        LinearLayout btnBack = rootView.findViewById(R.id.btnBack);
        LinearLayout btnHelp = rootView.findViewById(R.id.btnHelp);
        TextView title = rootView.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.your_rewards));
        btnBack.setOnClickListener(v -> onBackClick(v));
        btnHelp.setOnClickListener(v -> onHelpClick(v));
        ((MainActivity) context).setNavigationVisibility(true);
    }

    /**
     * Runs when the Firestore task completes. A failed task and an empty result take the same
     * path: the spinner is hidden and the no-orders message is shown.
     */
    private void onOrdersLoaded(Task task) {
        if (task.isSuccessful() && ((QuerySnapshot) task.getResult()).size() > 0) {
            ArrayList dates = new ArrayList();

            // The documents come newest first, so the first order seen for a day is the newest one
            // on that day. For example, orders A and B created on the same day followed by C from
            // an earlier day get view types 1, 0 and 1, and headers appear above A and C only.
            for (Object document : (QuerySnapshot) task.getResult()) {
                RedeemModel m = ((QueryDocumentSnapshot) document).toObject(RedeemModel.class);

                // View type 1 marks the first order of a day, which shows the date header
                if (dates.contains(formatDdMMyyyy(m.getCreated().getTime()))) {
                    m.setViewType(0);
                    rewards.add(m);
                } else {
                    dates.add(formatDdMMyyyy(m.getCreated().getTime()));
                    m.setViewType(1);
                    rewards.add(m);
                }


            }

            if (rewards.isEmpty()) {
                hideProgress();
                showEmptyMessage();
            } else {
                // The adapter receives the shared rewards list itself, so the row taps in
                // MyViewHolder index the same data the adapter binds.
                adapter = new AdapterRewardsHistory(getActivity(), rewards);
                // Setup happens each time results arrive, and the spinner is hidden only after the
                // adapter is attached.
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
                hideProgress();
            }


        } else {
            hideProgress();
            showEmptyMessage();
        }
    }

    /**
     * Hides the spinner and logs the exception message under the RewardsHistory tag; the empty
     * message is handled by the complete listener.
     */
    private void onLoadFailed(Exception e) {
        FragmentOrders.this.hideProgress();
        Log.d("RewardsHistory", e.getMessage());
    }

    /**
     * Adds the same order three times. Each row reads the same object and uses only its position
     * (0, 1 or 2) to pick which step to draw, so the timeline always has exactly three rows.
     */
    public void setupSequence(RedeemModel redeem, RecyclerView recyclerView) {
        ArrayList data = new ArrayList();
        data.add(0, redeem);
        data.add(1, redeem);
        data.add(2, redeem);
        SequenceAdapter adapter = new SequenceAdapter(context, data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Changes visibility only from GONE, which mirrors the checks in showEmptyMessage.
     */
    public void showProgress() {
        if (progressIndicator.getVisibility() == GONE) {
            progressIndicator.setVisibility(VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflates only on the first call. Later calls return the cached view, so the widget
        // references and listeners bound in onViewCreated still point at the view that is shown.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_orders, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup and the first load run once per fragment instance. The viewCreated flag stops a
        // returning view from reloading orders; a restored instance is set up too.
        if (!viewCreated) {
            viewCreated = true;
            context = getActivity();
            // getView returns the view that onCreateView returned, which is the cached rootView.
            rootView = getView();
            setupViews();
            firestore = FirebaseFirestore.getInstance();
            uid = ((MainActivity) context).sessionToken;
            // These three lookups must finish before loadOrders, because loadOrders and its
            // callbacks use progressIndicator, emptyView and recyclerView directly.
            progressIndicator = rootView.findViewById(R.id.progressIndicator);
            recyclerView = rootView.findViewById(R.id.recyclerView);
            emptyView = rootView.findViewById(R.id.empty_view);
            loadOrders();
            loadAds();
        }
    }

    /**
     * Unlike showProgress, this sets GONE whatever the current state is.
     */
    public void hideProgress() {
        progressIndicator.setVisibility(GONE);
    }

    /**
     * An inner class, so row clicks can reach the fragment's rewards list and showDetailDialog. It
     * uses one layout for every row, and each order's viewType field only toggles the date header.
     */
    public class AdapterRewardsHistory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final Context context;
        final ArrayList items;

        AdapterRewardsHistory(Context context, ArrayList items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Formats as an English month abbreviation, then a two-digit day, a comma and a four-digit
         * year, in the device time zone.
         */
        String formatDate(Long time) {
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
            return sdf.format(new Date(time));
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        /**
         * Defers to the base adapter, which returns RecyclerView.NO_ID by default, so rows have no
         * stable ids.
         */
        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        /**
         * Maps the status code to a label: "N" becomes Verifying, "V" becomes Expected on plus the
         * expected date, "Y" becomes Delivered, and any other value becomes Failed.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewholder, int position) {
            RedeemModel m = (RedeemModel) this.items.get(position);
            MyViewHolder holder = (MyViewHolder) viewholder;
            holder.dateView.setText(formatDate(m.getCreated().getTime()));
            holder.titleView.setText(m.getDescription());
            holder.idView.setText(Html.fromHtml("#" + m.getId()));
            if (m.getStatus().contentEquals("N")) {
                holder.statusView.setText("Verifying");
            } else if (m.getStatus().contentEquals("V")) {
                holder.statusView.setText("Expected on " + formatDate(m.getExpected().getTime()));
            } else if (m.getStatus().contentEquals("Y")) {
                holder.statusView.setText("Delivered");
            } else {
                holder.statusView.setText("Failed");
            }
            // Both branches set visibility because holders are recycled, and a holder that once
            // showed a header would keep it otherwise.
            if (m.getViewType() == 0) {
                holder.container.setVisibility(GONE);
            } else {
                holder.container.setVisibility(VISIBLE);
            }
        }

        /**
         * The viewType argument is not used; every row uses list_orderhistory.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_orderhistory, parent, false);
            return new MyViewHolder(view);
        }


        class MyViewHolder extends RecyclerView.ViewHolder {
            final TextView titleView;
            final TextView dateView;
            final TextView idView;
            final TextView statusView;
            final LinearLayout container;


            MyViewHolder(View view) {
                super(view);

                titleView = view.findViewById(R.id.title);
                dateView = view.findViewById(R.id.txtDate);
                idView = view.findViewById(R.id.txtOrderID);
                statusView = view.findViewById(R.id.txtStatus);
                // The view with id monthHeader is the per-day header shown only for view type 1.
                container = view.findViewById(R.id.monthHeader);
                view.setOnClickListener(v -> onItemClick(v));

            }

            private void onItemClick(View view) {
                // Reads the fragment's rewards list at this holder's absolute adapter position,
                // which is the same list the adapter binds.
                RedeemModel m = (RedeemModel) rewards.get(getAbsoluteAdapterPosition());
                showDetailDialog(m);
            }


        }
    }

    /**
     * Draws the three timeline steps for one order. Each row's text, date, marker and line colors
     * depend on the order's status and the row's position.
     */
    public class SequenceAdapter extends RecyclerView.Adapter<SequenceAdapter.SequenceViewHolder> {
        final Context context;
        final ArrayList items;

        public SequenceAdapter(Context context, ArrayList items) {
            this.context = context;
            this.items = items;
        }

        String formatShortDate(Long time) {
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
            return sdf.format(new Date(time));
        }

        /**
         * In every status, position 0 is Order Placed with the created date. For "N", position 1
         * is a pending Verifying step and position 2 a pending Delivery step, drawn in the muted
         * colors. For "V", position 1 is Verified with the modified date and position 2 is
         * Expected Delivery with the expected date. For "Y" and for any other status, position 2
         * shows Delivered or Failed with the remarks and the modified date.
         */
        @Override
        public void onBindViewHolder(SequenceViewHolder holder, int position) {
            RedeemModel m = (RedeemModel) this.items.get(position);
            if (m.getStatus().contentEquals("N")) {
                if (position == 0) {
                    holder.titleView.setText("Order Placed");
                    holder.dateView.setText(formatShortDate(m.getCreated().getTime()));
                    holder.dateView.setVisibility(VISIBLE);
                    // The holder's view type is passed along so TimelineView applies the color to
                    // the line segments that this row type actually draws.
                    holder.timeline.setEndLineColor(ContextCompat.getColor(context, R.color.primary), holder.getItemViewType());
                    holder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_ticker));
                } else if (position == 1) {
                    holder.titleView.setText("Verifying");
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.gray_500));
                    holder.timeline.setStartLineColor(ContextCompat.getColor(context, R.color.primary), holder.getItemViewType());
                    holder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_active_account));
                    // The segment leading toward the Delivery step uses button_background, and
                    // position 2 starts its line with the same color so the segment looks
                    // continuous.
                    holder.timeline.setEndLineColor(ContextCompat.getColor(context, R.color.button_background), holder.getItemViewType());
                } else {
                    holder.titleView.setText("Delivery");
                    holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.button_background));
                    holder.timeline.setStartLineColor(ContextCompat.getColor(context, R.color.button_background), holder.getItemViewType());
                    holder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_action));
                }
            } else if (m.getStatus().contentEquals("V")) {
                if (position == 0) {
                    holder.titleView.setText("Order Placed");
                    holder.dateView.setText(formatShortDate(m.getCreated().getTime()));
                    holder.dateView.setVisibility(VISIBLE);
                    holder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_ticker));
                    holder.timeline.setEndLineColor(ContextCompat.getColor(context, R.color.primary), holder.getItemViewType());
                } else if (position == 1) {
                    holder.titleView.setText("Verified");
                    holder.dateView.setText(formatShortDate(m.getModified().getTime()));
                    holder.dateView.setVisibility(VISIBLE);
                    holder.timeline.setStartLineColor(ContextCompat.getColor(context, R.color.primary), holder.getItemViewType());
                    holder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_ticker));
                    holder.timeline.setEndLineColor(ContextCompat.getColor(context, R.color.primary), holder.getItemViewType());
                } else {
                    holder.titleView.setText("Expected Delivery");
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.gray_500));
                    holder.dateView.setText(formatShortDate(m.getExpected().getTime()));
                    holder.dateView.setVisibility(VISIBLE);
                    // The line into Expected Delivery is gray because that step has not happened
                    // yet, while the earlier segments are primary.
                    holder.timeline.setStartLineColor(ContextCompat.getColor(context, R.color.gray_500), holder.getItemViewType());
                    holder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_action));
                }
            } else if (m.getStatus().contentEquals("Y")) {
                if (position == 0) {
                    holder.titleView.setText("Order Placed");
                    holder.dateView.setText(formatShortDate(m.getCreated().getTime()));
                    holder.dateView.setVisibility(VISIBLE);
                    holder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_ticker));
                    holder.timeline.setEndLineColor(ContextCompat.getColor(context, R.color.primary), holder.getItemViewType());
                } else if (position == 1) {
                    holder.titleView.setText("Verified");
                    holder.timeline.setStartLineColor(ContextCompat.getColor(context, R.color.primary), holder.getItemViewType());
                    holder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_ticker));
                    holder.timeline.setEndLineColor(ContextCompat.getColor(context, R.color.primary), holder.getItemViewType());
                } else {
                    holder.titleView.setText("Delivered");
                    holder.remarksView.setText(m.getRemarks());
                    holder.remarksView.setVisibility(VISIBLE);
                    holder.dateView.setText(formatShortDate(m.getModified().getTime()));
                    holder.dateView.setVisibility(VISIBLE);
                    holder.timeline.setStartLineColor(ContextCompat.getColor(context, R.color.primary), holder.getItemViewType());
                    holder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_ticker));
                }
            } else {
                if (position == 0) {
                    holder.titleView.setText("Order Placed");
                    holder.dateView.setText(formatShortDate(m.getCreated().getTime()));
                    holder.dateView.setVisibility(VISIBLE);
                    holder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_ticker));
                    holder.timeline.setEndLineColor(ContextCompat.getColor(context, R.color.primary), holder.getItemViewType());
                } else if (position == 1) {
                    holder.titleView.setText("Verified");
                    holder.timeline.setStartLineColor(ContextCompat.getColor(context, R.color.primary), holder.getItemViewType());
                    holder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_ticker));
                    holder.timeline.setEndLineColor(ContextCompat.getColor(context, R.color.primary), holder.getItemViewType());
                } else {
                    holder.titleView.setText("Failed");
                    holder.remarksView.setText(m.getRemarks());
                    holder.remarksView.setVisibility(VISIBLE);
                    holder.dateView.setText(formatShortDate(m.getModified().getTime()));
                    holder.dateView.setVisibility(VISIBLE);

                    holder.timeline.setStartLineColor(ContextCompat.getColor(context, R.color.primary), holder.getItemViewType());
                    holder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_ticker));
                }
            }
        }

        @Override
        public SequenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The viewType is passed into the holder so the timeline line ends can be set when the
            // holder is created.
            View view = View.inflate(parent.getContext(), R.layout.list_sequence, null);
            return new SequenceViewHolder(view, viewType);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        /**
         * TimelineView derives the row type from position and count. With three rows, position 0
         * is the start row, position 1 a middle row and position 2 the end row.
         */
        @Override
        public int getItemViewType(int position) {
            return TimelineView.getTimeLineViewType(position, getItemCount());
        }

        public class SequenceViewHolder extends RecyclerView.ViewHolder {
            public final TimelineView timeline;
            public final TextView titleView;
            public final TextView dateView;
            public final TextView remarksView;
            public final RelativeLayout container;

            public SequenceViewHolder(View view, int viewType) {
                super(view);
                this.container = view.findViewById(R.id.listcontainer);
                timeline = view.findViewById(R.id.timeline);
                titleView = view.findViewById(R.id.txtStatus);
                dateView = view.findViewById(R.id.stepDate);
                remarksView = view.findViewById(R.id.remarks);
                // initLine uses the row type to decide which line segments the marker draws, so
                // the first row has no line above its marker and the last row has none below.
                timeline.initLine(viewType);
            }
        }
    }
}
