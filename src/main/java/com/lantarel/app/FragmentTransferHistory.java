/*
 * Shows the signed-in user's transfers from the Firestore "transfers" collection as a list grouped
 * by day, and opens a bottom sheet with a three-step status timeline when a row is tapped.
 * onViewCreated runs setup once per fragment instance. It binds the host activity, takes the
 * session token as the user id, wires the toolbar and then calls loadTransfers. When the query
 * completes, the callback flags the first transfer of each day and gives the shared transfers list
 * to AdapterRewardsHistory. A row tap reads that same list by position and calls
 * showTransferDetails, which gives SequenceAdapter three references to one TransferModel so that
 * each position draws one step. The host must be MainActivity, because navigation, ads, the user
 * id and app rating all go through casts to it.
 */
package com.lantarel.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.model.TransferModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FragmentTransferHistory extends Fragment {

    /**
     * The host activity, set in onViewCreated. Every cast to MainActivity, and every string, color
     * and drawable lookup in both adapters, goes through this field, so it stays null until the
     * first setup.
     */
    Context context;
    /**
     * Inflated once in onCreateView and kept afterwards. A fragment that comes back from the back
     * stack returns this same view tree with its list already filled.
     */
    private View rootView = null;
    /**
     * Guards the one-time setup in onViewCreated. Nothing in this class ever resets it.
     */
    private boolean initialized = false;
    private RecyclerView recyclerView;
    private TextView emptyText;
    /**
     * A raw list of TransferModel, replaced by a new empty list on each loadTransfers call. The
     * list adapter holds this same reference and row taps index into it, so both see the items
     * that onTransfersLoaded adds.
     */
    private ArrayList transfers;
    private AdapterRewardsHistory adapter;
    private FirebaseFirestore firestore;
    /**
     * The value matched against the user_id field of the query, taken from MainActivity's
     * sessionToken.
     */
    private String userId;
    private CircularProgressIndicator progressIndicator;

    private void onBackClicked(View view) {
        ((MainActivity) context).handleBackNavigation();
    }

    private void onFaqClicked(View view) {
        // The anonymous AdsListener below has its own this, so the fragment is captured here to
        // reach its context and startActivity.
        FragmentTransferHistory history = this;
        ((MainActivity) context).interstitialManager.showInterstitial(new AdsListener() {
            @Override
            public void onAdClosed() {
                // The FAQ screen opens only from onAdClosed, so it waits for the interstitial's
                // callback.
                Intent redirect = new Intent(history.context, FAQActivity.class);
                history.startActivity(redirect);
            }
        });
    }

    /**
     * Bound to the sheet's action card. It closes the sheet first and then calls
     * MainActivity.rateApp.
     */
    private void onSheetActionClicked(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
        ((MainActivity) context).rateApp();
    }

    /**
     * Static because it needs only the dialog. The view parameter exists to match the click lambda
     * and is not used.
     */
    private static void dismissDialog(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Binds the transfer list to rewardhistory rows. Each row shows the date, the title, the
     * transaction id in bold and a status label, plus a day header on the first transfer of each
     * day as flagged by onTransfersLoaded.
     */
    public class AdapterRewardsHistory extends RecyclerView.Adapter<AdapterRewardsHistory.MyViewHolder> {
        final Context adapterContext;
        final ArrayList items;

        /**
         * The list is stored by reference, not copied, so it is the same object as the fragment's
         * transfers field.
         */
        AdapterRewardsHistory(Context context, ArrayList arrayList) {
            this.adapterContext = context;
            this.items = arrayList;
        }

        public AdapterRewardsHistory.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated against the parent but not attached, so RecyclerView sizes the row from the
            // parent's layout params and attaches it itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rewardhistory, viewGroup, false);
            return new AdapterRewardsHistory.MyViewHolder(view);
        }

        public void onBindViewHolder(@NonNull AdapterRewardsHistory.MyViewHolder myViewHolder, int i) {
            RedeemModel redeemModel = new RedeemModel();
            // The raw element is cast here; onTransfersLoaded only ever adds TransferModel
            // objects.
            TransferModel transferModel = (TransferModel) this.items.get(i);
            myViewHolder.dateText.setText(formatDate(transferModel.getCreated().getTime()));
            myViewHolder.titleText.setText(transferModel.getTitle());
            // Html.fromHtml renders the b tags, so only the id is bold after the fixed label.
            myViewHolder.numberText.setText(Html.fromHtml("Transaction# <b>" + transferModel.getId() + "</b>"));

            // Only "D", "N", "V" and "Y" set a status label; a verified transfer is still pending.
            // Any other code leaves the text as it was, which may be a value from a recycled row.
            switch (transferModel.getStatus()) {
                case "D":
                    myViewHolder.statusText.setText(context.getResources().getString(R.string.rewards_status_failed));
                    break;
                case "V":
                case "N":
                    myViewHolder.statusText.setText(context.getResources().getString(R.string.rewards_status_pending));
                    break;
                case "Y":
                    myViewHolder.statusText.setText(context.getResources().getString(R.string.rewards_status_success));
                    break;
            }

            // onTransfersLoaded sets viewType to 1 for the newest transfer of each calendar day
            // and 0 for the rest, so the header shows once per day. Both branches set visibility,
            // so a recycled row never keeps the header state of its previous row.
            if (transferModel.getViewType() == 0) {
                myViewHolder.dayHeader.setVisibility(View.GONE);
            } else {
                myViewHolder.dayHeader.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Delegates to the base class, which yields RecyclerView.NO_ID unless stable ids are
         * turned on.
         */
        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        /**
         * Formats epoch millis as an abbreviated month, a two-digit day and a four-digit year in
         * the device's default time zone. Locale.ENGLISH keeps month names in English whatever the
         * device language, and a new formatter per call means no SimpleDateFormat state is shared
         * between calls.
         */
        String formatDate(Long timeInMilliseconds) {
            SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
            Date date = new Date(timeInMilliseconds);
            return outputFormat.format(date);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        /**
         * Holds a row's views and opens the detail sheet for that row's transfer when the row is
         * tapped.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            final TextView titleText;
            final TextView dateText;
            final TextView numberText;
            final TextView statusText;
            final LinearLayout dayHeader;

            MyViewHolder(View view) {
                super(view);
                this.titleText = view.findViewById(R.id.title);
                this.dateText = view.findViewById(R.id.date);
                this.numberText = view.findViewById(R.id.number);
                this.statusText = view.findViewById(R.id.status);
                this.dayHeader = view.findViewById(R.id.day);
                view.setOnClickListener(view2 -> MyViewHolder.this.onItemClick(view2));
            }

            private void onItemClick(View view) {
                // Reads the fragment's transfers list, the same one the adapter binds, at the
                // row's current absolute position.
                TransferModel transferModel = (TransferModel) transfers.get(getAbsoluteAdapterPosition());
                showTransferDetails(transferModel);
            }
        }
    }

    /**
     * Builds a new BottomSheetDialog on every call. It has no title bar and a transparent window
     * background, so only the sheet_transfer_history layout's own background shows.
     */
    private void showTransferDetails(TransferModel model) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content view must be set before the findViewById calls below, because they search
        // inside it.
        dialog.setContentView(R.layout.sheet_transfer_history);

        // Initialize views using the new dialog instance
        RecyclerView sequenceList = dialog.findViewById(R.id.recyclerView);
        TextView tvTitle = dialog.findViewById(R.id.title_list);
        CardView dismissBtn = dialog.findViewById(R.id.btn_action);
        LinearLayout linearLayout = dialog.findViewById(R.id.close_daily);

        // Set title using HTML formatting
        tvTitle.setText(Html.fromHtml(model.getTitle()));

        // Populate timeline with the model data
        populateSequence(model, sequenceList);

        // Set click listeners - pass dialog and view to the methods
        dismissBtn.setOnClickListener(v -> onSheetActionClicked(dialog, v));
        // The close_daily row in the sheet only dismisses it, without the rating step that the
        // action card adds.
        linearLayout.setOnClickListener(v -> dismissDialog(dialog, v));

        // The sheet is shown only while the fragment is attached. If the fragment is detached, the
        // dialog is built and dropped without appearing.
        if (isAdded()) {
            dialog.show();
        }
    }

    /**
     * Sets the empty-state text on every call, but changes visibility only from GONE, so a label
     * that is INVISIBLE stays hidden.
     */
    private void showEmptyMessage() {
        this.emptyText.setText(this.context.getResources().getString(R.string.rewards_empty));
        if (this.emptyText.getVisibility() == View.GONE) {
            this.emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The day key used for grouping: day, month and year as eight digits in the default time zone.
     * Two transfers with the same key fall on the same local calendar day, whatever their times.
     */
    private String formatDateKey(Long timeInMilliseconds) {
        SimpleDateFormat outputFormat = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        Date date = new Date(timeInMilliseconds);
        return outputFormat.format(date);
    }

    /**
     * Starts an asynchronous fetch. The spinner is shown, an empty list is swapped in and the
     * empty label is hidden before the query runs, and the results arrive later in
     * onTransfersLoaded.
     */
    private void loadTransfers() {
        this.showProgress();
        // Using a new list for each load means onTransfersLoaded appends to an empty list rather
        // than to earlier results.
        this.transfers = new ArrayList<>();
        this.hideEmptyMessage();

        FragmentTransferHistory history = this;

        // Fetches up to 50 of this user's transfers, newest first. Firestore needs a composite
        // index on user_id and created for an equality filter combined with this ordering; without
        // it the task fails. On failure both listeners run: the complete listener shows the empty
        // label and the failure listener hides the spinner.
        firestore.collection("transfers")
                .whereEqualTo("user_id", userId)
                .orderBy("created", Query.Direction.DESCENDING)
                .limit(50L)
                .get()
                .addOnCompleteListener((task) -> history.onTransfersLoaded(task))
                .addOnFailureListener((exception) -> history.onLoadFailed(exception));
    }

    /**
     * Hides the label only when it is VISIBLE and leaves any other state as it is.
     */
    private void hideEmptyMessage() {
        if (this.emptyText.getVisibility() == View.VISIBLE) {
            this.emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the shared header. The title comes from drawer_wallet, back goes to
     * MainActivity.handleBackNavigation, FAQ goes through an interstitial, and MainActivity is
     * asked to show its navigation. It reads context and rootView, so both must already be set.
     */
    private void setupToolbar() {
        LinearLayout back = this.rootView.findViewById(R.id.close_daily);
        LinearLayout faq = this.rootView.findViewById(R.id.btn_faq);
        TextView title = this.rootView.findViewById(R.id.title);
        title.setText(this.getResources().getString(R.string.drawer_wallet));

        FragmentTransferHistory history = this;

        back.setOnClickListener((view) -> history.onBackClicked(view));
        faq.setOnClickListener((view2) -> history.onFaqClicked(view2));
        ((MainActivity) this.context).setNavigationVisibility(true);
    }

    /**
     * The complete listener. On success with at least one document, it maps each snapshot to a
     * TransferModel in query order and flags the first transfer of each day. A failed or empty
     * result hides the spinner and shows the empty label instead.
     */
    private void onTransfersLoaded(Task task) {
        if (task.isSuccessful() && ((QuerySnapshot) task.getResult()).size() > 0) {

            // Day keys seen so far. Because results come newest first, the first transfer met for
            // a key is the newest one of that day.
            ArrayList dates = new ArrayList<>();

            for (QueryDocumentSnapshot snapshot : (QuerySnapshot) task.getResult()) {

                TransferModel model = snapshot.toObject(TransferModel.class);

                // Example: three results where the first two share a day key and the third comes
                // from an earlier day get viewType 1, 0 and 1, so headers appear above rows 0 and
                // 2.
                if (dates.contains(formatDateKey(model.getCreated().getTime()))) {
                    model.setViewType(0);
                    this.transfers.add(model);
                } else {
                    dates.add(formatDateKey(model.getCreated().getTime()));
                    model.setViewType(1);
                    this.transfers.add(model);
                }

                // This block runs once for every document. After the last pass, the list holds an
                // adapter over all added transfers and the spinner is hidden.
                this.adapter = new AdapterRewardsHistory(this.getActivity(), this.transfers);
                this.recyclerView.setHasFixedSize(true);

                LinearLayoutManager llm = new LinearLayoutManager(this.context);
                this.recyclerView.setLayoutManager(llm);
                this.recyclerView.setItemAnimator(new DefaultItemAnimator());
                this.recyclerView.setAdapter(this.adapter);

                this.hideProgress();
            }
        } else {
            this.hideProgress();
            this.showEmptyMessage();
        }
    }

    /**
     * Only hides the spinner. The empty label is handled by the complete listener, which runs for
     * failed tasks too.
     */
    private void onLoadFailed(Exception exception) {
        this.hideProgress();
    }

    /**
     * Fills the sheet's list with three rows that all point to the same model. SequenceAdapter
     * picks each step's text and timeline style from the row position and the model's status.
     */
    public void populateSequence(TransferModel model, RecyclerView recyclerView) {

        // Instanciate List
        ArrayList steps = new ArrayList();

        // Exactly three entries, so positions 0, 1 and 2 become the start, middle and end of the
        // timeline.
        steps.add(0, model);
        steps.add(1, model);
        steps.add(2, model);

        // Create Adapter
        SequenceAdapter adapter = new SequenceAdapter(this.context, steps);

        // Layout and the adapter
        LinearLayoutManager llm = new LinearLayoutManager(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }


    /**
     * Draws the three-step timeline. "N" shows placed, then verifying in orange, then a greyed
     * delivery step. "V" shows placed, verified with the modified date, and expected delivery with
     * the expected date. "Y" ends with delivered plus remarks, and any other code ends with failed
     * plus remarks.
     */
    public class SequenceAdapter extends RecyclerView.Adapter<SequenceAdapter.SequenceViewHolder> {
        final Context adapterContext;
        final ArrayList items;

        public SequenceAdapter(Context context, ArrayList arrayList) {
            this.adapterContext = context;
            this.items = arrayList;
        }

        public SequenceAdapter.SequenceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = View.inflate(viewGroup.getContext(), R.layout.timeline_item, null);
            // The second argument is the view type from getItemViewType, not a position; the
            // holder passes it on to initLine.
            SequenceAdapter.SequenceViewHolder viewHolder = new SequenceAdapter.SequenceViewHolder(view, i);
            return viewHolder;
        }

        public void onBindViewHolder(SequenceAdapter.SequenceViewHolder sequenceViewHolder, int i) {

            TransferModel model = (TransferModel) this.items.get(i);

            if (model.getStatus().contentEquals("N")) {

                // For "N" only the first step is complete. It gets the end-style marker and a
                // black line toward the next step, while later steps use grey lines.
                if (i == 0) {
                    sequenceViewHolder.titleText.setText("Order Placed");
                    sequenceViewHolder.dateText.setText(formatShortDate(model.getCreated().getTime()));
                    sequenceViewHolder.dateText.setVisibility(View.VISIBLE);
                    // Line colors are applied using the holder's view type, which records whether
                    // this row is the start, middle or end of the timeline.
                    sequenceViewHolder.timeline.setEndLineColor(ContextCompat.getColor(context, R.color.black), sequenceViewHolder.getItemViewType());
                    sequenceViewHolder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_marker_end));
                } else if (i == 1) {
                    sequenceViewHolder.titleText.setText("Verifying");
                    sequenceViewHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.orange_500));
                    sequenceViewHolder.timeline.setStartLineColor(ContextCompat.getColor(context, R.color.black), sequenceViewHolder.getItemViewType());
                    sequenceViewHolder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_marker_default));
                    sequenceViewHolder.timeline.setEndLineColor(ContextCompat.getColor(context, R.color.gray_200), sequenceViewHolder.getItemViewType());
                } else {
                    sequenceViewHolder.titleText.setText("Delivery");
                    sequenceViewHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.gray_200));
                    sequenceViewHolder.timeline.setStartLineColor(ContextCompat.getColor(context, R.color.gray_200), sequenceViewHolder.getItemViewType());
                    sequenceViewHolder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_marker_active));
                }
            } else if (model.getStatus().contentEquals("V")) {

                // For "V" the first two steps are complete and joined by black lines. The third
                // shows the expected date in orange as the pending step.
                if (i == 0) {
                    sequenceViewHolder.titleText.setText("Order Placed");
                    sequenceViewHolder.dateText.setText(formatShortDate(model.getCreated().getTime()));
                    sequenceViewHolder.dateText.setVisibility(View.VISIBLE);
                    sequenceViewHolder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_marker_end));
                    sequenceViewHolder.timeline.setEndLineColor(ContextCompat.getColor(context, R.color.black), sequenceViewHolder.getItemViewType());
                } else if (i == 1) {
                    sequenceViewHolder.titleText.setText("Verified");
                    sequenceViewHolder.dateText.setText(formatShortDate(model.getModified().getTime()));
                    sequenceViewHolder.dateText.setVisibility(View.VISIBLE);
                    sequenceViewHolder.timeline.setStartLineColor(ContextCompat.getColor(context, R.color.black), sequenceViewHolder.getItemViewType());
                    sequenceViewHolder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_marker_end));
                    sequenceViewHolder.timeline.setEndLineColor(ContextCompat.getColor(context, R.color.black), sequenceViewHolder.getItemViewType());
                } else {
                    sequenceViewHolder.titleText.setText("Expected Delivery");
                    sequenceViewHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.orange_500));
                    sequenceViewHolder.dateText.setText(formatShortDate(model.getExpected().getTime()));
                    sequenceViewHolder.dateText.setVisibility(View.VISIBLE);
                    sequenceViewHolder.timeline.setStartLineColor(ContextCompat.getColor(context, R.color.gray_200), sequenceViewHolder.getItemViewType());
                    sequenceViewHolder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_marker_active));
                }

            } else if (model.getStatus().contentEquals("Y")) {

                // "Y" and the fallback branch differ only in the last step's title. Both show the
                // model's remarks and modified date there.
                if (i == 0) {
                    sequenceViewHolder.titleText.setText("Order Placed");
                    sequenceViewHolder.dateText.setText(formatShortDate(model.getCreated().getTime()));
                    sequenceViewHolder.dateText.setVisibility(View.VISIBLE);
                    sequenceViewHolder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_marker_end));
                    sequenceViewHolder.timeline.setEndLineColor(ContextCompat.getColor(context, R.color.black), sequenceViewHolder.getItemViewType());
                } else if (i == 1) {
                    sequenceViewHolder.titleText.setText("Verified");
                    sequenceViewHolder.timeline.setStartLineColor(ContextCompat.getColor(context, R.color.black), sequenceViewHolder.getItemViewType());
                    sequenceViewHolder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_marker_end));
                    sequenceViewHolder.timeline.setEndLineColor(ContextCompat.getColor(context, R.color.black), sequenceViewHolder.getItemViewType());
                } else {
                    sequenceViewHolder.titleText.setText("Delivered");
                    sequenceViewHolder.remarksText.setText(model.getRemarks());
                    sequenceViewHolder.remarksText.setVisibility(View.VISIBLE);
                    sequenceViewHolder.dateText.setText(formatShortDate(model.getModified().getTime()));
                    sequenceViewHolder.dateText.setVisibility(View.VISIBLE);
                    sequenceViewHolder.timeline.setStartLineColor(ContextCompat.getColor(context, R.color.black), sequenceViewHolder.getItemViewType());
                    sequenceViewHolder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_marker_end));
                }

            } else {
                // Every status other than N, V and Y, including "D", which the list labels as
                // failed, draws the failed timeline.
                if (i == 0) {
                    sequenceViewHolder.titleText.setText("Order Placed");
                    sequenceViewHolder.dateText.setText(formatShortDate(model.getCreated().getTime()));
                    sequenceViewHolder.dateText.setVisibility(View.VISIBLE);
                    sequenceViewHolder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_marker_end));
                    sequenceViewHolder.timeline.setEndLineColor(ContextCompat.getColor(context, R.color.black), sequenceViewHolder.getItemViewType());
                } else if (i == 1) {
                    sequenceViewHolder.titleText.setText("Verified");
                    sequenceViewHolder.timeline.setStartLineColor(ContextCompat.getColor(context, R.color.black), sequenceViewHolder.getItemViewType());
                    sequenceViewHolder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_marker_end));
                    sequenceViewHolder.timeline.setEndLineColor(ContextCompat.getColor(context, R.color.black), sequenceViewHolder.getItemViewType());
                } else {
                    sequenceViewHolder.titleText.setText("Failed");
                    sequenceViewHolder.remarksText.setText(model.getRemarks());
                    sequenceViewHolder.remarksText.setVisibility(View.VISIBLE);
                    sequenceViewHolder.dateText.setText(formatShortDate(model.getModified().getTime()));
                    sequenceViewHolder.dateText.setVisibility(View.VISIBLE);
                    sequenceViewHolder.timeline.setStartLineColor(ContextCompat.getColor(context, R.color.black), sequenceViewHolder.getItemViewType());
                    sequenceViewHolder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_marker_end));
                }
            }
        }

        /**
         * The same format as formatDate in the list adapter: English month abbreviation and
         * default time zone, with a new formatter on every call.
         */
        String formatShortDate(Long timeInMilliseconds) {
            SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
            Date date = new Date(timeInMilliseconds);
            return outputFormat.format(date);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        /**
         * Lets TimelineView classify the position against the item count. With three rows this
         * gives start, middle and end types, which decide which line segments each marker draws.
         */
        @Override
        public int getItemViewType(int i) {
            return TimelineView.getTimeLineViewType(i, getItemCount());
        }

        public class SequenceViewHolder extends RecyclerView.ViewHolder {

            public final TimelineView timeline;

            public final RelativeLayout container;
            public final TextView titleText;
            public final TextView dateText;
            public final TextView remarksText;

            public SequenceViewHolder(View view, int i) {
                super(view);

                this.container = view.findViewById(R.id.rel);
                this.timeline = view.findViewById(R.id.time_marker);
                this.titleText = view.findViewById(R.id.status);
                this.dateText = view.findViewById(R.id.text_timeline_date);
                this.remarksText = view.findViewById(R.id.remarks);
                // Given the view type, initLine hides the line before the first marker and the
                // line after the last marker.
                this.timeline.initLine(i);
            }
        }
    }

    /**
     * Passes the shimmer placeholder and the ad frame to MainActivity's
     * interstitialManager.loadNativeAd.
     */
    private void loadBannerAds() {
        ShimmerFrameLayout container = rootView.findViewById(R.id.shimmer_ads);
        FrameLayout adPlaceholder = rootView.findViewById(R.id.native_ad);
        ((MainActivity) this.context).interstitialManager.loadNativeAd(container, adPlaceholder);
    }

    /**
     * Inflates fragment_rewards_history only when no view is kept yet; otherwise it returns the
     * earlier view unchanged.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_rewards_history, container, false);
        }

        return this.rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This runs only once per fragment instance, a restored one too. If
        // the view is created again after returning from the back stack, the fields set here, the
        // toolbar listeners and the loaded list are reused instead of being queried again.
        if (!this.initialized) {

            this.initialized = true;

            // Every later cast to MainActivity relies on the activity returned here.
            this.context = this.getActivity();
            this.rootView = this.getView();

            this.firestore = FirebaseFirestore.getInstance();
            this.userId = ((MainActivity) this.context).sessionToken;

            // Runs after context and rootView are assigned, because it reads both.
            this.setupToolbar();

            this.recyclerView = rootView.findViewById(R.id.recyclerView);
            this.emptyText = rootView.findViewById(R.id.no_data);
            this.progressIndicator = rootView.findViewById(R.id.progressIndicator);

            // Must follow the three lookups above, because loadTransfers touches the progress
            // indicator and the empty label before the query starts.
            this.loadTransfers();
            loadBannerAds();
        }
    }

    /**
     * Changes visibility only from GONE, so an INVISIBLE indicator stays hidden.
     */
    public void showProgress() {
        if (progressIndicator.getVisibility() == View.GONE) {
            progressIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unconditional, so the repeated calls from the result loop and from both listeners are
     * harmless.
     */
    public void hideProgress() {
        progressIndicator.setVisibility(View.GONE);
    }
}
