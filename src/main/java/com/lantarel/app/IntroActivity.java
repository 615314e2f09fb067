/*
 * Runs a six-page swipeable onboarding carousel and then opens MainActivity. onCreate colours the
 * status bar, binds the views and buttons, and calls setupViewPager. setupViewPager fills the
 * shared items list, draws the dot indicator and attaches IntroPageAdapter, which inflates one
 * page per item. Each page selection redraws the dots, records currentPage and recolours the
 * status bar from that page's colour resource. The next button advances a page, or on the last
 * page leaves like skip does, and opening the screen stores first_run as false.
 */
package com.lantarel.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dortara.Helpers;
import com.dortara.SharedPreference;
import com.model.IntroItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class IntroActivity extends AppCompatActivity {

    /**
     * The adapter is given this same list, so a page position is always an index into items;
     * addItems fills it once.
     */
    final ArrayList<IntroItem> items = new ArrayList<>();

    private ViewPager viewPager;
    private ImageView nextButton;
    private LinearLayout dotsContainer;

    private int currentPage = 0;
    /**
     * Stays 0 until addItems sets it to items.size() - 1, which is 5 for six pages; updateDots and
     * onNextClick both compare against it.
     */
    private int lastPage = 0;

    final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float offset, int pixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
            currentPage = position;

            // getBgColor holds a colour resource id, not an ARGB value, so both helpers resolve it
            // through ContextCompat.
            int bgColor = items.get(position).getBgColor();
            applyStatusBarColor(bgColor);
            updateStatusBarIcons(bgColor);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Rebuilds every dot view on each call instead of recolouring the existing ones; index must be
     * a valid item index whenever items is non-empty.
     */
    private void updateDots(int index) {
        int size = items.size();
        TextView[] dots = new TextView[size];
        int activeColor = ContextCompat.getColor(this, R.color.introIndicatorActive);
        int inactiveColor = ContextCompat.getColor(this, R.color.introIndicatorInactive);

        dotsContainer.removeAllViews();

        for (int i = 0; i < size; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(30);
            dots[i].setTextColor(inactiveColor);
            dotsContainer.addView(dots[i]);
        }

        // With an empty list dots has length 0 and dots[index] would throw, so no dot is
        // highlighted.
        if (size > 0) {
            dots[index].setTextColor(activeColor);
        }

        // For example, index 5 with six items shows the check icon, marking that the next tap
        // leaves the intro.
        if (index == lastPage) {
            nextButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_check));
        } else {
            nextButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_right_arrow));
        }
    }

    private void setupViewPager() {
        addItems();
        // addItems must run first so that size and lastPage are set; currentPage is still 0, so
        // the first dot is active.
        updateDots(currentPage);

        IntroPageAdapter adapter = new IntroPageAdapter(this, items);
        viewPager.setAdapter(adapter);
        // onPageSelected is not fired for the page shown at start, which is why onCreate colours
        // the status bar for the first item itself.
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private void onSkipClick(View view) {
        // finish removes the intro from the back stack, so pressing back in MainActivity does not
        // return here.
        startActivity(new Intent(IntroActivity.this, MainActivity.class));
        finish();
    }

    private void onNextClick(View view) {
        if (currentPage == lastPage) {
            startActivity(new Intent(IntroActivity.this, MainActivity.class));
            finish();
        } else {
            // currentPage is not changed here; the page-change listener updates it when the new
            // page is selected.
            viewPager.setCurrentItem(currentPage + 1);
        }
    }

    @SuppressLint("NewApi")
    private void applyStatusBarColor(int bgColor) {
        Helpers helpers = new Helpers(this);
        Window window = getWindow();
        // Receives the colour resource id unresolved, while the status bar call below resolves it
        // to ARGB first.
        helpers.applyWindowColor(window, bgColor);
        // The window must draw the system bar backgrounds for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, bgColor));
    }

    // Uses dark status bar icons when the background color is light.
    @SuppressLint("NewApi")
    private void updateStatusBarIcons(int bgColor) {
        int color = ContextCompat.getColor(this, bgColor);
        // Weighted sum of the RGB channels; white gives 255, above 128, so the icons turn dark,
        // while pure red gives about 54, so they stay light.
        int luminance = (int) (0.2126 * Color.red(color) +
                               0.7152 * Color.green(color) +
                               0.0722 * Color.blue(color));
        if (luminance > 128) {
            // The call replaces the whole visibility flag set, so the else branch passing 0 clears
            // the light-status-bar flag again.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    /**
     * Pages appear in this order, and a page's colour also sets the status bar when that page is
     * selected; a second call would append duplicates and move lastPage.
     */
    public void addItems() {
        items.add(new IntroItem(
                "Play Games",
                R.drawable.icon_play,
                getResources().getString(R.string.intro_msg_play),
                R.color.judge
        ));
        items.add(new IntroItem(
                "Take Surveys",
                R.drawable.icon_poll,
                getResources().getString(R.string.intro_msg_poll),
                R.color.jellybean
        ));
        items.add(new IntroItem(
                "Claim Freebies",
                R.drawable.icon_easy,
                getResources().getString(R.string.intro_msg_claim),
                R.color.diving_view
        ));
        items.add(new IntroItem(
                "Shopping",
                R.drawable.icon_shop,
                getResources().getString(R.string.intro_msg_shop),
                R.color.bud_light
        ));
        items.add(new IntroItem(
                "Invite Friends",
                R.drawable.icon_refer,
                getResources().getString(R.string.intro_msg_refer),
                R.color.shady_green
        ));
        items.add(new IntroItem(
                "Watch Videos",
                R.drawable.icon_stream,
                getResources().getString(R.string.intro_msg_stream),
                R.color.ocean_boat_blue
        ));
        lastPage = items.size() - 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // Hard-coded to match the colour of the first item added in addItems.
        applyStatusBarColor(R.color.judge);
        updateStatusBarIcons(R.color.judge);

        viewPager = findViewById(R.id.intViewPager);
        ImageView skipButton = findViewById(R.id.skipBtn);
        nextButton = findViewById(R.id.nextBtn);
        dotsContainer = findViewById(R.id.botlayout);

        skipButton.setOnClickListener(this::onSkipClick);
        nextButton.setOnClickListener(this::onNextClick);

        setupViewPager();
        // Written every time this screen is created, before the user reaches the end or taps skip.
        SharedPreference.setBoolean(this, "first_run", false);
    }

    /**
     * Static, so it holds only the context it is given rather than an implicit activity reference.
     */
    public static class IntroPageAdapter extends PagerAdapter {
        final Context context;
        private final LayoutInflater inflater;
        final ArrayList items;

        IntroPageAdapter(Context context, ArrayList items) {
            this.context = context;
            this.inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the page view that instantiateItem returned for this position.
            container.removeView((View) object);
        }

        @SuppressLint("SetTextI18n")
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated without attaching so that binding can finish first; it is added to the
            // container explicitly below.
            View view = inflater.inflate(R.layout.layout_intro_item, container, false);

            // A failure while binding is only printed; the page view is still added and returned,
            // possibly partly filled.
            try {
                ImageView featureImage = view.findViewById(R.id.featureImage);
                TextView featureTitle = view.findViewById(R.id.featureTitle);
                TextView featureDescription = view.findViewById(R.id.featureDescription);
                RelativeLayout bgColor = view.findViewById(R.id.picContainer);

                featureTitle.setText(((IntroItem) items.get(position)).getTitle());
                featureDescription.setText(((IntroItem) items.get(position)).getDescription());
                bgColor.setBackgroundColor(ContextCompat.getColor(
                        context, ((IntroItem) items.get(position)).getBgColor()));

                // Picasso shows the placeholder drawable until the item's image resource is loaded
                // into the view.
                Picasso.get()
                        .load(((IntroItem) items.get(position)).getImage())
                        .placeholder(R.drawable.spin_logo_animation_intro)
                        .into(featureImage);
            } catch (Exception e) {
                e.printStackTrace();
            }

            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }
    }
}
