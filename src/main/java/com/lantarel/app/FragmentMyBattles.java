/*
 * Lists the battle entries fetched for the user's uid as cards showing title, image, bid count and
 * a winner note. onViewCreated loads once per view, and onDestroyView clears rootView and
 * initialized, so a recreated view is inflated and loaded again. The spinner gives way to the
 * list, or to a no-data text on an empty result or error. Tapping a card hands that card's
 * BattlePlayers to FragmentMyBattleDetail under "battleData" through BattleActivity.showFragment.
 */
package com.lantarel.app;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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
import com.model.BattlePlayers;
import com.repository.APIManager;
import com.repository.BattlesManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FragmentMyBattles extends Fragment {

    private View rootView = null;
    private boolean initialized = false;
    private RecyclerView recyclerView;

    private Context context;
    private CircularProgressIndicator loadingIndicator;

    private TextView emptyText;
    private AdapterBattles adapter;

    private BattlesManager battlesManager;
    private APIManager apiManager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates only when rootView is null; after onDestroyView clears it, a fresh layout is
        // inflated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_deals, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both fields makes the next view creation inflate anew and rerun setup and the
        // fetch, instead of reusing views from the destroyed hierarchy.
        rootView = null;
        initialized = false;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads views from rootView, which onCreateView has just set.
        if (!this.initialized) {
            initialized = true;
            this.context = getActivity();
            this.apiManager = new APIManager(context);
            this.battlesManager = new BattlesManager();

            loadingIndicator = rootView.findViewById(R.id.dealsProgress);
            recyclerView = rootView.findViewById(R.id.dealsView);
            emptyText = rootView.findViewById(R.id.dealsEmpty);

            loadBattles();
        }
    }

    private void loadBattles() {
        showLoading();
        // Hides an earlier no-data message so it does not show beside the spinner during a new
        // fetch.
        hideEmptyText();
        // The list type is unchecked; the adapter later casts each element to BattlePlayers.
        battlesManager.getBattlePlayers(apiManager.getUserData().getUid(), list -> onBattlesLoaded((ArrayList) list), this::onBattlesError);
    }

    private void hideEmptyText() {
        if (emptyText.getVisibility() == View.VISIBLE) {
            emptyText.setVisibility(View.GONE);
        }
    }

    private void onBattlesLoaded(ArrayList list) {
        // An empty list leaves the RecyclerView untouched and shows the message; otherwise a new
        // adapter and layout manager are installed, and the spinner hides in both cases.
        if (list.isEmpty()) {
            showEmptyText();
        } else {
            adapter = new AdapterBattles(getActivity(), list);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        }

        hideLoading();
    }

    /**
     * To the user, an error looks the same as an empty list.
     */
    private void onBattlesError(Exception e) {
        Log.d("BattleWinners", "Error getting documents: ", e);
        hideLoading();
        showEmptyText();
    }


    private void showEmptyText() {
        emptyText.setText(context.getResources().getString(R.string.no_data_found));
        if (emptyText.getVisibility() == View.GONE) {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    public void showLoading() {
        if (loadingIndicator.getVisibility() == View.GONE) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        loadingIndicator.setVisibility(View.GONE);
    }

    public class AdapterBattles extends RecyclerView.Adapter<AdapterBattles.MyViewHolder> {
        final Context context;
        /**
         * The list given by the fetch callback, indexed directly by adapter position.
         */
        final ArrayList items;

        AdapterBattles(Context context, ArrayList items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // The element at the position must be a BattlePlayers.
            BattlePlayers data = (BattlePlayers) items.get(position);

            holder.bidsText.setText(String.valueOf(data.getBids()));
            if (data.isIs_winner()) {
                holder.winnerText.setText("Congratulations! You won it");
                holder.winnerText.setVisibility(View.VISIBLE);
            } else {
                // Holders are recycled, so the note must be hidden here or a reused card would
                // keep another entry's winner text.
                holder.winnerText.setVisibility(View.GONE);
            }

            // Without a battle id, the title is cleared and the image is the placeholder.
            if (data.getBattleId() != null) {
                holder.titleText.setText(data.getBattle_title());
                Picasso.get().load(data.getBattle_image()).placeholder(R.drawable.placeholder_auction).into(holder.image);
            } else {
                // Both are reset so a recycled holder does not keep another entry's title or
                // image.
                holder.titleText.setText("");
                holder.image.setImageResource(R.drawable.placeholder_auction);
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_battle, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            final TextView titleText, bidsText, winnerText;
            final ImageView image;

            MyViewHolder(View v) {
                super(v);
                titleText = v.findViewById(R.id.auctionTitle);
                image = v.findViewById(R.id.auctionImage);
                bidsText = v.findViewById(R.id.bidsPlaced);
                winnerText = v.findViewById(R.id.winnerText);
                // The listener is set once per holder, and the entry is looked up from the
                // holder's current position at click time, so it follows rebinding.
                v.setOnClickListener(this::onItemClick);
            }

            private void onItemClick(View view) {
                BattlePlayers battleData = (BattlePlayers) items.get(getAbsoluteAdapterPosition());

                Bundle bundle = new Bundle();
                bundle.putSerializable("battleData", battleData);

                // The detail screen reads this object's title and battle id; the outer fragment's
                // context must be a BattleActivity for the cast below.
                Fragment fragment = new FragmentMyBattleDetail();
                fragment.setArguments(bundle);
                ((BattleActivity) FragmentMyBattles.this.context).showFragment(fragment, "FragmentMyBattleDetail");
            }
        }
    }
}
