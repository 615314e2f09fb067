/*
 * Lists completed battles for the saved country and opens a detail screen when one is tapped.
 * onViewCreated finds the views once and calls loadBattles, which shows the spinner and asks
 * BattlesManager for completed battles. On success the list goes to showBattles, which builds
 * AdapterBattles or shows the empty message; on failure the spinner is hidden and the same message
 * is shown. The initialized flag and the kept rootView stop setup from repeating while the view
 * exists, and onDestroyView resets both so the next view is inflated and loaded again.
 */
package com.lantarel.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dortara.SharedPreference;
import com.model.BattleModel;
import com.repository.BattlesManager;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FragmentBattleWinners extends Fragment {

    /**
     * The activity, captured in onViewCreated; used for resources, the layout manager and the cast
     * to BattleActivity when a row is tapped.
     */
    private Context context;
    private BattlesManager battlesManager;
    private AdapterBattles adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private CircularProgressIndicator progressIndicator;
    /**
     * Guards onViewCreated so view lookup and loading run once per view; onDestroyView clears it.
     */
    private boolean initialized = false;
    private View rootView = null;

    /**
     * Renders epoch milliseconds as a two-digit day, a short English month name, a comma and a
     * four-digit year; the fixed locale keeps month names in English whatever the device language.
     */
    private String formatDate(Long date)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH);
        return sdf.format(new Date(date));
    }

    private void loadBattles() {
        showProgress();
        hideEmptyMessage();
        // The country code saved in shared preferences decides which battles come back; "XX" is
        // passed when none is saved.
        String countryCode = SharedPreference.getString(context, "country_code", "XX");
        // The success result is cast to ArrayList because showBattles and the adapter read it by
        // index.
        battlesManager.getCompletedBattles(countryCode,
                battles -> showBattles((ArrayList<BattleModel>) battles),
                this::showLoadError);
    }

    private void hideEmptyMessage() {
        if (emptyView.getVisibility() == View.VISIBLE)
        {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * An empty list only shows the message; otherwise a new adapter replaces any earlier one. The
     * progress indicator is hidden on both paths.
     */
    private void showBattles(ArrayList<BattleModel> battles) {
        if (battles.isEmpty()) {
            showEmptyMessage();
        }
        else {
            adapter = new AdapterBattles(getActivity(), battles);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            recyclerView.setAdapter(adapter);
        }
        hideProgress();
    }

    /**
     * The exception is not read, so any failure looks to the user the same as an empty result.
     */
    private void showLoadError(Exception e) {
        hideProgress();
        showEmptyMessage();
    }

    private void showEmptyMessage() {
        emptyView.setText(context.getResources().getString(R.string.empty_battle));
        // Only a GONE view is made visible, so an INVISIBLE empty view stays hidden even though
        // its text was set.
        if (emptyView.getVisibility() == View.GONE)
        {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A view kept from an earlier call is returned as it is, so the fields found in it stay
        // valid; onDestroyView clears it.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_battle_winners, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        initialized = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!initialized) {
            initialized = true;
            context = getActivity();
            battlesManager = new BattlesManager();
            // initialize views
            progressIndicator = rootView.findViewById(R.id.progress_indicator);
            recyclerView = rootView.findViewById(R.id.recycler_view);
            emptyView = rootView.findViewById(R.id.empty_view);

            loadBattles();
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

    public class AdapterBattles extends RecyclerView.Adapter<AdapterBattles.MyViewHolder> {
        final Context context;
        final ArrayList battles;

        class MyViewHolder extends RecyclerView.ViewHolder {
            final TextView titleView;
            final ImageView imageView;
            final TextView dateView;
            final TextView playersView;

            MyViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.title);
                imageView = view.findViewById(R.id.image);
                dateView = view.findViewById(R.id.date);
                playersView = view.findViewById(R.id.players);

                view.setOnClickListener(view1 -> {
                    onItemClick(view1);
                });
            }

            private void onItemClick(View item) {
                // The absolute adapter position indexes the battle list directly, because this
                // list uses the plain adapter with no inserted rows.
                BattleModel battle = (BattleModel) battles.get(getAbsoluteAdapterPosition());
                Bundle bundle = new Bundle();
                bundle.putSerializable("battleData", battle);

                // The tapped battle goes to FragmentBattleDetail as a serializable under
                // "battleData"; the outer fragment's context must be a BattleActivity for the
                // showFragment cast to work.
                Fragment addFragment = new FragmentBattleDetail();
                addFragment.setArguments(bundle);
                ((BattleActivity) FragmentBattleWinners.this.context).showFragment(addFragment, "FragmentBattleDetail");
            }
        }

        AdapterBattles(Context context, ArrayList<BattleModel> battles) {
            this.context = context;
            this.battles = battles;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_battle_completed, parent, false);
            return new MyViewHolder(mView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            BattleModel battleModel = new BattleModel();
            BattleModel battle = (BattleModel) battles.get(position);

            holder.titleView.setText(battle.getTitle());
            // A battle whose end date is still in the future shows the fixed "Closed Early" label;
            // otherwise the row shows its formatted end date.
            if (battle.getEnd_date().after(new Date()))
            {
                holder.dateView.setText("Closed Early");
            }
            else
                holder.dateView.setText(formatDate(battle.getEnd_date().getTime()));

            // Concatenating an empty string turns the player count into a String for setText.
            holder.playersView.setText(battle.getPlayers() + "");

            // Picasso shows the battle_flat drawable until the image at the battle's URL has
            // loaded.
            Picasso.get()
                    .load(battle.getImage())
                    .placeholder(R.drawable.battle_flat)
                    .into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return battles.size();
        }
    }
}
