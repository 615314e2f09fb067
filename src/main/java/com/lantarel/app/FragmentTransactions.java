/*
 * Reads every document in the user's transactions subcollection, keyed by
 * MainActivity.sessionToken, maps each one to TransactionModel and lists them through ListRows.
 * Types 6 and 7 are labelled as spent and every other type as earned.
 */
package com.lantarel.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.model.TransactionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's coin transactions (users/{uid}/transactions): what was earned, and what was spent
 * on orders (6) and transfers (7).
 */
public class FragmentTransactions extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_faqs, container, false);
        MainActivity activity = (MainActivity) requireActivity();
        ((TextView) rootView.findViewById(R.id.title)).setText(R.string.transactions);
        rootView.findViewById(R.id.back).setOnClickListener(v -> activity.handleBackNavigation());
        // Only success is handled, so a failed read leaves the list unfilled. The query sets no
        // order and no limit, so every document in the subcollection is fetched.
        FirebaseFirestore.getInstance().collection("users").document(activity.sessionToken)
                .collection("transactions").get()
                .addOnSuccessListener(snapshot -> showTransactions(rootView, snapshot));
        return rootView;
    }

    private void showTransactions(View rootView, QuerySnapshot snapshot) {
        List<TransactionModel> transactions = new ArrayList<>();
        // An empty subcollection yields no documents, so ListRows gets a count of 0 and shows
        // no_transactions.
        for (QueryDocumentSnapshot document : snapshot) {
            transactions.add(document.toObject(TransactionModel.class));
        }
        ListRows.show(rootView, transactions.size(), R.string.no_transactions, (position, title, amount, row) -> {
            TransactionModel transaction = transactions.get(position);
            boolean spent = transaction.getType() == 6 || transaction.getType() == 7;
            title.setText(transaction.getSdk_name());
            // Credits are rounded half up before formatting: 12.5 shows as 13 and 12.4 as 12. The
            // amount's sign is never changed; only the choice of string shows the direction.
            amount.setText(getString(spent ? R.string.coins_spent : R.string.coins_earned, Math.round(transaction.getCredits())));
        });
    }
}
