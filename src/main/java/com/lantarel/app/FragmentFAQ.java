/*
 * Lists the FAQ entries of one group, chosen by the FAQModel passed under "faqdata". It queries
 * the Firestore "faq" collection for active type-2 entries in that group, ordered by "order"
 * descending and limited to 50. The results fill a RecyclerView through the nested AdapterFAQ,
 * which shows every entry fully expanded. The empty message appears when there is no argument or
 * the query fails or finds nothing, and a progress indicator covers the fetch.
 */
package com.lantarel.app;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.model.FAQModel;
import com.model.RedeemModel;

import java.util.ArrayList;
import java.util.List;

public class FragmentFAQ extends Fragment {
    private AdapterFAQ adapter;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private CircularProgressIndicator progressIndicator;
    private View rootView = null;
    private Context context;
    /**
     * Raw list of FAQModel rows; a new list is created on every load, and the adapter holds a
     * reference to it.
     */
    private ArrayList items;
    /**
     * The argument model; its group picks the query and the header title, and null means there is
     * no group to load.
     */
    private FAQModel faqModel;
    private FirebaseFirestore firestore;
    private boolean initialized = false;

    /**
     * Clears the list and any old empty message before querying. Equality filters combined with
     * orderBy on another field need a matching composite index in Firestore.
     */
    private void loadFaqsByGroup(String group) {
        showProgress();
        items = new ArrayList();
        hideEmptyText();
        firestore.collection("faq")
                .whereEqualTo("status", true)
                .whereEqualTo("type", 2)
                .whereEqualTo("group", group)
                .orderBy("order", Query.Direction.DESCENDING)
                .limit(50L)
                .get()
                .addOnCompleteListener(task -> handleFaqResult(task))
                .addOnFailureListener(e -> handleFaqError(e));
    }

    private void hideEmptyText() {
        if (emptyText.getVisibility() == View.VISIBLE) {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * The help button is hidden here, and the title falls back to app_menu_4 when no group was
     * passed.
     */
    private void setupHeader() {
        LinearLayout backButton = rootView.findViewById(R.id.back);
        LinearLayout faqButton = rootView.findViewById(R.id.helpAndSupport);
        faqButton.setVisibility(View.GONE);

        TextView title = rootView.findViewById(R.id.title);

        if (faqModel != null) {
            title.setText(faqModel.getGroup());
        } else {
            title.setText(context.getResources().getString(R.string.app_menu_4));
        }

        backButton.setOnClickListener(v -> onBackClicked(v));
    }

    /**
     * The first document of each group is marked view type 1 and later ones 0, and every document
     * is added. Because the query already limits results to one group, three results give types 1,
     * 0, 0. The adapter binds all rows the same way whatever their view type.
     */
    private void handleFaqResult(Task<QuerySnapshot> task) {
        if (!task.isSuccessful() || task.getResult().size() <= 0) {
            hideProgress();
            showEmptyMessage();
        } else {
            List<String> groups = new ArrayList<>();

            for (QueryDocumentSnapshot document : task.getResult()) {
                FAQModel model = document.toObject(FAQModel.class);
                if (groups.contains(model.getGroup())) {
                    model.setViewType(0);
                    items.add(model);
                } else {
                    groups.add(model.getGroup());
                    model.setViewType(1);
                    items.add(model);
                }
            }

            if (items.isEmpty()) {
                hideProgress();
                showEmptyMessage();
            } else {
                // A new adapter and layout manager are installed on every successful load.
                adapter = new AdapterFAQ(context, items);
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
                hideProgress();
            }
        }
    }

    /**
     * Only hides progress. The empty message for a failed task comes from the completion path,
     * which also runs on failure.
     */
    private void handleFaqError(Exception e) {
        hideProgress();
    }

    /**
     * Back requires the host to be FAQActivity.
     */
    private void onBackClicked(View view) {
        ((FAQActivity) context).navigateBack();
    }

    /**
     * The text is set on every call, even when the view is already visible.
     */
    private void showEmptyMessage() {
        emptyText.setText(context.getResources().getString(R.string.empty_message_5));
        if (emptyText.getVisibility() == View.GONE) {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        progressIndicator.setVisibility(View.GONE);
    }

    /**
     * The context is captured only together with the first inflation; later calls reuse both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView == null) {
            context = getActivity();
            rootView = inflater.inflate(R.layout.fragment_faqs, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!initialized) {
            initialized = true;
            rootView = getView();

            recyclerView = rootView.findViewById(R.id.list);
            emptyText = rootView.findViewById(R.id.empty_text);
            progressIndicator = rootView.findViewById(R.id.progress);

            firestore = FirebaseFirestore.getInstance();

            // A missing "faqdata" leaves faqModel null, which leads to the empty message below;
            // getArguments() itself must not be null.
            faqModel = (FAQModel) getArguments().getSerializable("faqdata");

            setupHeader();

            if (faqModel != null) {
                loadFaqsByGroup(faqModel.getGroup());
            } else {
                showEmptyMessage();
            }
        }
    }

    public void showProgress() {
        if (progressIndicator.getVisibility() == View.GONE) {
            progressIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static, so it works only with the list and context passed into its constructor.
     */
    public static class AdapterFAQ extends RecyclerView.Adapter<AdapterFAQ.MyViewHolder> {
        final ArrayList items;
        final Context context;

        AdapterFAQ(Context context, ArrayList items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Every row is bound expanded: label_layout is hidden and content_layout is shown.
         * LinkMovementMethod makes links in the HTML description clickable.
         */
        @Override
        public void onBindViewHolder(@NonNull AdapterFAQ.MyViewHolder holder, int position) {
            RedeemModel redeemModel = new RedeemModel();
            FAQModel model = (FAQModel) items.get(position);

            holder.titleView.setText(model.getTitle());
            holder.descriptionView.setText(Html.fromHtml(model.getDescription()));
            holder.descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.collapsedLayout.setVisibility(View.GONE);
            holder.expandedLayout.setVisibility(View.VISIBLE);
        }

        @NonNull
        @Override
        public AdapterFAQ.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_faq, parent, false);
            return new AdapterFAQ.MyViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        /**
         * The description goes into the view with id store_description.
         */
        static class MyViewHolder extends RecyclerView.ViewHolder {
            final TextView titleView;
            final TextView descriptionView;
            final LinearLayout collapsedLayout;
            final LinearLayout expandedLayout;

            MyViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.title);
                descriptionView = itemView.findViewById(R.id.store_description);
                collapsedLayout = itemView.findViewById(R.id.label_layout);
                expandedLayout = itemView.findViewById(R.id.content_layout);
            }
        }
    }
}
