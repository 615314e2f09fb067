/*
 * Shows the user's affiliate code on the shared one-page layout, taking the code from the user
 * data that MainActivity's apiManager last loaded, and passes Back on to MainActivity.
 */
package com.lantarel.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * An influencer's affiliate code, which the influencer hands on to earn from the sales it brings.
 */
public class FragmentAffiliate extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_page, container, false);
        // The cast needs a MainActivity host, or it throws ClassCastException. The code is read
        // only once, here, so a later profile reload does not change the text already shown.
        MainActivity activity = (MainActivity) requireActivity();
        ((TextView) rootView.findViewById(R.id.title)).setText(R.string.affiliate);
        ((TextView) rootView.findViewById(R.id.body)).setText(
                getString(R.string.affiliate_code, activity.apiManager.getUserData().getAffiliateCode()));
        rootView.findViewById(R.id.back).setOnClickListener(v -> activity.handleBackNavigation());
        return rootView;
    }
}
