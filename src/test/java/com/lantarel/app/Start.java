/*
 * Runs the app as a start command, launching the main activity twice: once as a first start, then
 * again with whatever state the first pass left. Each pass follows every started activity in turn.
 * For each screen still open, it prints the visible texts and content descriptions and saves a
 * 1080 by 1920 PNG. Native graphics mode makes drawing produce real pixels, and one counter
 * numbers the files across both passes.
 */
package com.lantarel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start command (README): launches the app's launcher twice under Robolectric, as a first
 * and a later start, follows the screens each one opens, prints what each screen shows and saves
 * it as target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Counts saved screens across both launches, so file names run screen-1, screen-2 and on
     * without restarting per launch.
     */
    private int screens = 0;

    @Test
    public void start() throws Exception {
        // Picasso is set up once and serves both launches.
        Robolectric.setupContentProvider(PicassoProvider.class);
        for (String launch : new String[]{"first start", "later start"}) {
            System.out.println("== " + launch);
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Each round idles, takes the activity the current one started, and shows the current
            // one unless it is finishing; it then builds the next activity from that intent and
            // stops when nothing was started.
            while (true) {
                ShadowLooper.idleMainLooper();
                Intent next = shadowOf(activity).getNextStartedActivity();
                // A finishing activity, such as a main activity that only redirects to the intro,
                // is not saved as a screen.
                if (!activity.isFinishing()) {
                    show(activity);
                }
                if (next == null) {
                    break;
                }
                // The next activity's class is loaded by name and built with the same intent, so
                // it gets that intent's extras.
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("-- " + activity.getClass().getSimpleName());
        print(root);
        // An exact 1080 by 1920 measure and layout give the decor view a phone-sized frame before
        // it is drawn into a bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        String file = "target/screen-" + (++screens) + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (saved " + file + ")");
    }

    private void print(View view) {
        // A hidden view and its whole subtree are skipped, since isShown is false for every
        // descendant of a hidden view.
        if (!view.isShown()) {
            return;
        }
        // A text view with text prints that text; a view with empty or no text falls back to its
        // content description, shown in brackets.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("   [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
