/*
 * Opens Home, taps the offers card and checks that the single listed offer starts a link whose uid
 * is the activity's sessionToken, and that the help layout then starts FAQActivity.
 */
package com.lantarel.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dortara.SharedPreference;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FragmentSignupTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeOpensTheOffersWhoseLinkCarriesTheUserAndTheirHelpOpensTheFaq() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreference.setBoolean(context, "first_run", false);
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.btnGenOffer).performClick();
        idle();

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Measuring and laying out the RecyclerView in a 1080x1920 area binds its first row, so
        // findViewHolderForAdapterPosition(0) returns a holder to click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent offer = shadowOf(activity).getNextStartedActivity();
        // The uid parameter comes from the activity's sessionToken, not from a user document id.
        assertEquals("https://offers.app.example/shop-one?uid=" + activity.sessionToken, offer.getDataString());

        activity.findViewById(R.id.faqsLayout).performClick();
        idle();
        // Only the started component's class name is compared, so the intent's extras are not
        // checked.
        assertEquals(FAQActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
