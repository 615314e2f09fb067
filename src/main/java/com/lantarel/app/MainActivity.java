package com.lantarel.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dortara.SharedPreference;
import com.google.android.material.tabs.TabLayout;

/**
 * The launcher: on the first run it opens the intro, otherwise it shows the app's pages in a
 * pager with a navigation bar over them.
 */
public class MainActivity extends AppCompatActivity {

    public ViewPager viewPager;
    private TabLayout navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharedPreference.getBoolean(this, "first_run", true)) {
            startActivity(new Intent(this, IntroActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.viewPager);
        navigation = findViewById(R.id.navigation);
        viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager()));
        navigation.setupWithViewPager(viewPager);
    }

    public void setNavigationVisibility(boolean visible) {
        navigation.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The pages that nothing else creates, in the order the callers page them.
     */
    private class PagesAdapter extends FragmentPagerAdapter {

        private final Fragment[] pages = {};
        private final int[] titles = {};

        PagesAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return pages[position];
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }
    }
}
