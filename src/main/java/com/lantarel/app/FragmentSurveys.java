/*
 * Shows the surveys in the fragment_faqs list. SurveyRepository loads them asynchronously,
 * showSurveys passes their count to ListRows, and the binder fills each row with the survey's
 * title and points and opens its URL when the row is tapped.
 */
package com.lantarel.app;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import com.google.firebase.firestore.FirebaseFirestore;
import com.model.SurveyModel;
import com.repository.SurveyRepository;

import java.util.List;

/**
 * The surveys, best paid first; a survey opens in a custom tab.
 */
public class FragmentSurveys extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_faqs, container, false);
        MainActivity activity = (MainActivity) requireActivity();
        ((TextView) rootView.findViewById(R.id.title)).setText(R.string.surveys);
        rootView.findViewById(R.id.back).setOnClickListener(v -> activity.handleBackNavigation());
        // The load finishes after onCreateView has returned. On failure it only prints the stack
        // trace and never runs ListRows.show, so the list keeps the layout's initial state.
        new SurveyRepository(FirebaseFirestore.getInstance(), activity)
                .loadSurveys(surveys -> showSurveys(rootView, surveys), Throwable::printStackTrace);
        return rootView;
    }

    private void showSurveys(View rootView, List<SurveyModel> surveys) {
        ListRows.show(rootView, surveys.size(), R.string.no_surveys, (position, title, amount, row) -> {
            SurveyModel survey = surveys.get(position);
            title.setText(survey.getTitle());
            amount.setText(getString(R.string.coins_earned, survey.getPoints()));
            // The listener captures this row's survey. Uri.parse does no checking, and
            // requireContext throws IllegalStateException if the fragment is detached when the row
            // is tapped.
            row.setOnClickListener(v -> new CustomTabsIntent.Builder().build()
                    .launchUrl(requireContext(), Uri.parse(survey.getUrl())));
        });
    }
}
