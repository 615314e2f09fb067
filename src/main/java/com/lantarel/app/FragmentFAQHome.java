/*
 * Home FAQ screen that lists one row per FAQ group. It queries active type-1 entries from the
 * Firestore "faq" collection, ordered by "order" descending and limited to 50, and keeps only the
 * first document seen for each group. Tapping a row passes that row's FAQModel under "faqdata" to
 * a new FragmentFAQ opened through FAQActivity.openFragment, and that fragment then loads the
 * group's type-2 entries. The inner adapter is non-static, so its click handler reads the
 * fragment's items and context and writes its faqModel.
 */
package com.lantarel.app;

import android.content.Context;
import android.os.Bundle;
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

public class FragmentFAQHome extends Fragment {
    private AdapterFAQ adapter;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private CircularProgressIndicator progressIndicator;
    private View rootView = null;
    private Context context;
    /**
     * One FAQModel per distinct group, kept in the order groups first appear in the query result.
     */
    private ArrayList items;
    /**
     * Not an argument here; it holds the last tapped row's model.
     */
    private FAQModel faqModel;
    private FirebaseFirestore firestore;
    private boolean initialized = false;

    /**
     * Empties the list and hides any old empty message before the asynchronous query, so a reload
     * starts clean.
     */
    private void loadFaqs() {
        showProgress();
        items = new ArrayList();
        hideEmptyText();
        firestore.collection("faq")
                .whereEqualTo("status", true)
                .whereEqualTo("type", 1)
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
     * The title is always app_menu_4, and the help button is hidden.
     */
    private void setupHeader() {
        LinearLayout backButton = rootView.findViewById(R.id.back);
        LinearLayout faqButton = rootView.findViewById(R.id.helpAndSupport);
        faqButton.setVisibility(View.GONE);

        TextView title = rootView.findViewById(R.id.title);
        title.setText(context.getResources().getString(R.string.app_menu_4));

        backButton.setOnClickListener(v -> onBackClicked(v));
    }

    /**
     * Each group becomes one row, from its first fetched document, marked with view type 1.
     */
    private void handleFaqResult(Task<QuerySnapshot> task) {
        if (!task.isSuccessful() || task.getResult().size() <= 0) {
            hideProgress();
            showEmptyMessage();
        } else {
            List<String> groups = new ArrayList<>();

            // For example, groups A, B, A, C give rows A, B and C. The second A is marked type 0
            // but is never added to the list.
            for (QueryDocumentSnapshot document : task.getResult()) {
                FAQModel model = document.toObject(FAQModel.class);
                if (groups.contains(model.getGroup())) {
                    model.setViewType(0);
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
     * Only hides progress; the completion handler, which also runs on failure, shows the empty
     * message.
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

    private void showEmptyMessage() {
        emptyText.setText(context.getResources().getString(R.string.empty_message_5));
        if (emptyText.getVisibility() == View.GONE) {
            emptyText.setVisibility(View.VISIBLE);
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

    /**
     * Inflates and captures the context only once, reusing the tree for any later view creation.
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

        // Setup and the query run only once per instance; a returning view keeps the list it
        // already loaded.
        if (!initialized) {
            initialized = true;
            rootView = getView();

            recyclerView = rootView.findViewById(R.id.list);
            emptyText = rootView.findViewById(R.id.empty_text);
            progressIndicator = rootView.findViewById(R.id.progress);

            firestore = FirebaseFirestore.getInstance();

            setupHeader();
            loadFaqs();
        }
    }

    /**
     * Declared as an inner class so the holders can reach the fragment's items, context and
     * faqModel.
     */
    public class AdapterFAQ extends RecyclerView.Adapter<AdapterFAQ.MyViewHolder> {
        final ArrayList items;
        final Context context;

        AdapterFAQ(Context context, ArrayList items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Uses the same item layout as FragmentFAQ but with the opposite visibility: label_layout
         * is shown and content_layout is hidden. Only the group name is displayed.
         */
        @Override
        public void onBindViewHolder(@NonNull AdapterFAQ.MyViewHolder holder, int position) {
            RedeemModel model = new RedeemModel();
            FAQModel faqItem = (FAQModel) items.get(position);
            holder.titleView.setText(faqItem.getGroup());
            holder.detailLayout.setVisibility(View.VISIBLE);
            holder.collapsedLayout.setVisibility(View.GONE);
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

        class MyViewHolder extends RecyclerView.ViewHolder {
            final TextView titleView;
            final LinearLayout detailLayout;
            final LinearLayout collapsedLayout;

            MyViewHolder(View itemView) {
                super(itemView);
                // The group name goes into the view with id paragraph, not into title.
                titleView = itemView.findViewById(R.id.paragraph);
                detailLayout = itemView.findViewById(R.id.label_layout);
                collapsedLayout = itemView.findViewById(R.id.content_layout);
                // The listener is set once per holder; a recycled holder then finds its current
                // row through the adapter position at click time.
                itemView.setOnClickListener(v -> onItemClicked(v));
            }

            private void onItemClicked(View view) {
                // The position is resolved when the row is clicked, because holders are recycled.
                // It indexes the fragment's items, which is the same list the adapter was given.
                faqModel = (FAQModel) FragmentFAQHome.this.items.get(getAbsoluteAdapterPosition());
                Bundle bundle = new Bundle();
                // The key matches what FragmentFAQ reads, so the whole model, including its group,
                // travels to the detail screen.
                bundle.putSerializable("faqdata", faqModel);
                Fragment fragment = new FragmentFAQ();
                fragment.setArguments(bundle);
                ((FAQActivity) FragmentFAQHome.this.context).openFragment(fragment, "FragmentFAQ");
            }
        }
    }
}
