/*
 * Shows one page of legal text. The linkTo argument is the title itself and also picks the body,
 * and Back is passed on to MainActivity.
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
 * The terms and conditions or the privacy policy, as the argument linkTo names them.
 */
public class FragmentTerms extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_page, container, false);
        // requireArguments throws IllegalStateException when there are no arguments. Only an exact
        // "Privacy Policy" picks the privacy text; anything else, such as "privacy policy" or a
        // missing key (which gives a null title), shows the terms.
        String linkTo = requireArguments().getString("linkTo");
        ((TextView) rootView.findViewById(R.id.title)).setText(linkTo);
        ((TextView) rootView.findViewById(R.id.body)).setText(
                "Privacy Policy".equals(linkTo) ? R.string.privacy_policy_text : R.string.terms_text);
        rootView.findViewById(R.id.back).setOnClickListener(v -> ((MainActivity) requireActivity()).handleBackNavigation());
        return rootView;
    }
}
