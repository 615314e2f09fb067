package com.applovin.mediation.nativeAds.adPlacer;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for AppLovin MAX's ad placer over a list, an ad service that is not rebuilt here: with
 * no ads to place it shows every item of the list it wraps, each at its own position.
 */
public class MaxRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> originalAdapter;

    @SuppressWarnings("unchecked")
    public MaxRecyclerAdapter(RecyclerView.Adapter<?> originalAdapter) {
        this.originalAdapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) originalAdapter;
        originalAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /** No ads are placed, so there are no ad loaders or views to release. */
    public void destroy() {
    }

    /**
     * Positions are never shifted here; the real placer shifts positions that come after each
     * inserted ad.
     */
    public int getOriginalPosition(int adapterPosition) {
        return adapterPosition;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return originalAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        originalAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return originalAdapter.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return originalAdapter.getItemCount();
    }
}
