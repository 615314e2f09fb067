/*
 * A static helper that sets the empty message, shows it only when count is 0, and gives the list a
 * new adapter whose rows are listitem_transaction views filled by the caller's Binder.
 */
package com.lantarel.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list of rows of a title and an amount in a fragment_faqs layout, or its empty message when
 * there are none.
 */
final class ListRows {

    interface Binder {
        void bind(int position, TextView title, TextView amount, View row);
    }

    /**
     * count is fixed at the time of the call, and the adapter never reads it again, so if the data
     * changes later, show must be called again.
     */
    static void show(View rootView, int count, int emptyMessage, Binder binder) {
        TextView emptyText = rootView.findViewById(R.id.empty_text);
        emptyText.setText(emptyMessage);
        emptyText.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        RecyclerView list = rootView.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps each
                // inflated row.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_transaction, parent, false)) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Rows are recycled, so the binder must set every view it changes on each call,
                // including any click listener.
                binder.bind(position, holder.itemView.findViewById(R.id.title),
                        holder.itemView.findViewById(R.id.credits), holder.itemView);
            }

            @Override
            public int getItemCount() {
                return count;
            }
        });
    }
}
