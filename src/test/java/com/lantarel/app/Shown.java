package com.lantarel.app;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

/** Test helper: views of the fragments that an activity shows. */
final class Shown {

    /** A view of the shown fragment of the given class. */
    static View view(FragmentActivity activity, Class<? extends Fragment> screen, int id) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Fragments without a view are not shown; the first shown match wins.
            if (screen.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView().findViewById(id);
            }
        }
        // Fails the test if no fragment of that class is shown.
        throw new AssertionError(screen.getSimpleName() + " is not shown");
    }

    /** A list of the shown fragment, laid out so that its rows can be tapped. */
    static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> screen, int id) {
        RecyclerView list = (RecyclerView) view(activity, screen, id);
        // Lays out at 1080x1920 so the rows are bound and can be found and tapped.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
