/*
 * Drives the intro activity under Robolectric. It checks that building the activity writes false
 * under "first_run", and that the next button steps the pager through its six pages. It also
 * checks that the last next, or a skip, starts the main activity and finishes the intro.
 */
package com.lantarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.dortara.SharedPreference;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Before
    public void startPicasso() {
        // Registers Picasso's content provider so Picasso is initialised before the intro activity
        // is set up.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private void assertOpensMain(IntroActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextWalksTheSixPagesThenOpensMain() {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.intViewPager);
        assertEquals(6, pager.getAdapter().getCount());
        // The default of true means this passes only if setup actually wrote false under
        // "first_run".
        assertTrue(!SharedPreference.getBoolean(activity, "first_run", true));

        // Five clicks move from page 0 to page 5, and after each click the current item equals the
        // counter; for example, the third click lands on page 3.
        for (int page = 1; page < 6; page++) {
            activity.findViewById(R.id.nextBtn).performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        // On the last page nothing has been started yet, so it is the sixth click that opens the
        // main activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.nextBtn).performClick();
        assertOpensMain(activity);
    }

    @Test
    public void skipOpensMain() {
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        controller.get().findViewById(R.id.skipBtn).performClick();
        assertOpensMain(controller.get());
    }
}
