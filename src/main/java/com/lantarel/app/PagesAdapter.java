/*
 * Serves a fixed array of fragments as the pager's pages, with a parallel array of tab titles that
 * must be at least as long.
 */
package com.lantarel.app;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * A pager's fixed pages and their titles, in order.
 */
class PagesAdapter extends FragmentPagerAdapter {

    private final Fragment[] pages;
    private final CharSequence[] titles;

    PagesAdapter(FragmentManager fm, Fragment[] pages, CharSequence[] titles) {
        // Only the current page is resumed; the other pages go no further than started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pages = pages;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the same fragment instance on every call for a given position.
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
