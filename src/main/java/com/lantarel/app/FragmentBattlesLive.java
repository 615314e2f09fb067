/*
 * Lists active battles for the saved country, with each row counting down to its end. A tap leads
 * to the detail screen, a restriction handler or a "Starting Soon" toast. Startup follows the
 * winners list: onViewCreated finds the views once, and loadBattles asks BattlesManager for active
 * battles, sending success to showBattles and failure to the empty message. showBattles sorts the
 * list and, when the activity's app data enables native ads, wraps the adapter in an ad-placing
 * MaxRecyclerAdapter; taps then map the row position back through that wrapper. Each row's
 * CountDownTimer is stored on its time view so that rebinding the row cancels the old one.
 */
package com.lantarel.app;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.nativeAds.adPlacer.MaxRecyclerAdapter;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dortara.Helpers;
import com.dortara.SharedPreference;
import com.model.BattleModel;
import com.repository.BattlesManager;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FragmentBattlesLive extends Fragment {

    private Context context;
    private BattlesManager battlesManager;
    private AdapterBattles adapter;
    /**
     * The wrapper that places native ads among battle rows; kept so that a tap can turn a list
     * position back into a battle index with getOriginalPosition.
     */
    private MaxRecyclerAdapter maxAdapter;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private CircularProgressIndicator progressIndicator;
    /**
     * Set on the first onViewCreated and cleared in onDestroyView, so each view gets one lookup
     * and one load.
     */
    private boolean initialized = false;
    private View rootView = null;

    /**
     * Two-digit day, short English month name and four-digit year; used in the toast for a battle
     * that has not started.
     */
    private String formatDate(Long date)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH);
        return sdf.format(new Date(date));
    }

    private void loadBattles() {
        showProgress();
        hideEmptyMessage();
        // Battles are fetched for the saved country code, or for "XX" when none is saved.
        String countryCode = SharedPreference.getString(context, "country_code", "XX");

        battlesManager.getActiveBattles(countryCode,
                battles -> showBattles((ArrayList<BattleModel>) battles),
                this::showLoadError);
    }

    private void hideEmptyMessage() {
        if (emptyView.getVisibility() == View.VISIBLE)
        {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showBattles(ArrayList<BattleModel> battles) {
        if (battles.isEmpty()) {
            showEmptyMessage();
        }
        else {
            /*Sort battles by end date*/
            Collections.sort(battles, BattleModel.descEndDate);

            // The sort above runs in place on the same list the adapter holds, so row positions
            // follow the order set by BattleModel.descEndDate.
            adapter = new AdapterBattles(getActivity(), battles);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            /*Load Ads in layout*/
            final BattleActivity mainActivity = (BattleActivity) getActivity();
            // Native ads are used only when the activity exists and its app data enables them; the
            // numeric arguments are passed unchanged to the activity's ads manager. Either way,
            // exactly one adapter is set on the list.
            if (mainActivity != null && mainActivity.apiManager.getAppData().isNativeAdsEnabled()) {
                maxAdapter = ((BattleActivity) context).adsManager
                        .createNativeAdAdapter(1,
                                5,
                                2,
                                adapter,
                                mainActivity);

                recyclerView.setAdapter(maxAdapter);
            } else {
                recyclerView.setAdapter(adapter);
            }

        }
        hideProgress();
    }

    /**
     * A failure is shown the same way as an empty list; the exception is not read.
     */
    private void showLoadError(Exception e) {
        hideProgress();
        showEmptyMessage();
    }

    private void showEmptyMessage() {
        // Uses the text for ongoing battles, which differs from the text in the winners list.
        emptyView.setText(context.getResources().getString(R.string.empty_battle_ongoing));
        if (emptyView.getVisibility() == View.GONE)
        {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the inflated view while it exists; onDestroyView sets it to null so the next call
        // inflates a new one.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_battles_live, container, false);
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

    /**
     * Counts down to timestamp with one tick each second. Each tick rewrites the text view as
     * hours, minutes and seconds through an HTML string resource, and the play label replaces it
     * when time runs out.
     */
    private void startCountdown(TextView textView, long timestamp) {
        CountDownTimer cdt = new CountDownTimer(timeUntil(timestamp), 1000) {

            public void onTick(long millisUntilFinished) {
                // Minutes and seconds are remainders. For 3,725,000 ms left, hours is 1, minutes
                // is 62 minus 60 = 2 and seconds is 3,725 minus 3,720 = 5. Hours are not wrapped,
                // so two days left shows 48 or more hours.
                textView.setText(Html.fromHtml(String.format(
                        context.getResources().getString(R.string.empty_battle_countdown_format),
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                )));
            }

            // Also reached at once when the end time has already passed, because timeUntil then
            // gives zero or less.
            public void onFinish() {
                textView.setText(context.getResources().getString(R.string.play_game));
            }
        };
        // The timer is kept on its TextView, so the row's next bind cancels it.
        textView.setTag(cdt);
        cdt.start();
    }

    /**
     * Milliseconds from now until timestamp; negative when the timestamp is in the past.
     */
    private long timeUntil(long timestamp) {
        // set current time
        long now = Calendar.getInstance().getTimeInMillis();

        return timestamp - now;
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

    public class AdapterBattles extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final Context context;
        final ArrayList battles;

        class MyViewHolder extends RecyclerView.ViewHolder {
            final TextView titleView;
            final ImageView imageView;
            final TextView timeView;
            final TextView playersView;

            MyViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.title);
                imageView = view.findViewById(R.id.image);
                timeView = view.findViewById(R.id.time);
                playersView = view.findViewById(R.id.players);

                view.setOnClickListener(view1 -> {
                    onItemClick(view1);
                });
            }

            private void onItemClick(View item) {
                Context fragmentContext = FragmentBattlesLive.this.context;
                BattleModel battle;
                if (((BattleActivity) fragmentContext).apiManager.getAppData().isNativeAdsEnabled()) {
                    // With the ad flag on, the row's absolute position counts ad rows as well, so
                    // maxAdapter.getOriginalPosition turns it back into an index into battles.
                    battle = (BattleModel) battles.get(maxAdapter.getOriginalPosition(getAbsoluteAdapterPosition()));
                }
                else {
                    battle = (BattleModel) battles.get(getAbsoluteAdapterPosition());
                }

                /*Tournament not started yet*/
                if (battle.getStart_date().after(new Date()))
                {
                    // A battle whose start date is still ahead only shows a toast with that date
                    // and opens nothing.
                    Helpers.showToast("Starting Soon @ " + formatDate(battle.getStart_date().getTime()),
                            fragmentContext,
                            4);
                }
                else {
                    // A battle that has started opens its details only when Helpers.isRestricted
                    // returns false; otherwise the activity's handleRestricted takes over.
                    if (Helpers.isRestricted(fragmentContext)) {
                        ((BattleActivity) fragmentContext).handleRestricted();
                    } else {
                        // The battle goes to FragmentBattleDetail as a serializable under the
                        // "battleData" key.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("battleData", battle);

                        Fragment addFragment = new FragmentBattleDetail();
                        addFragment.setArguments(bundle);
                        ((BattleActivity) fragmentContext).showFragment(addFragment, "FragmentBattleDetail");
                    }
                }

            }
        }

        AdapterBattles(Context context, ArrayList<BattleModel> battles) {
            this.context = context;
            this.battles = battles;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_battle_ongoing, parent, false);
            return new MyViewHolder(mView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            BattleModel battleModel = new BattleModel();
            BattleModel battle = (BattleModel) battles.get(position);

            // The cast holds because this adapter's onCreateViewHolder only ever builds
            // MyViewHolder.
            MyViewHolder viewHolder = (MyViewHolder) holder;
            viewHolder.titleView.setText(battle.getTitle());
            // A recycled row stops the countdown of the battle it showed before.
            if (viewHolder.timeView.getTag() != null) ((CountDownTimer) viewHolder.timeView.getTag()).cancel();
            // Upcoming battles get a fixed label and no timer; started battles count down to their
            // end date.
            if (battle.getStart_date().after(new Date()))
            {
                viewHolder.timeView.setText("Upcoming Tournament");
            }
            else
                startCountdown(viewHolder.timeView, battle.getEnd_date().getTime());

            // Concatenating an empty string turns the player count into a String for setText.
            viewHolder.playersView.setText(battle.getPlayers() + "");

            // The battle_flat drawable is shown until the battle image loads.
            Picasso.get()
                    .load(battle.getImage())
                    .placeholder(R.drawable.battle_flat)
                    .into(viewHolder.imageView);
        }

        @Override
        public int getItemCount() {
            // Counts battles only.
            return battles.size();
        }
    }
}
