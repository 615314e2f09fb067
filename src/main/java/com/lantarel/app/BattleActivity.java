package com.lantarel.app;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.dortara.Helpers;
import com.dortara.InterstitialManager;
import com.google.android.material.tabs.TabLayout;
import com.repository.APIManager;

/**
 * The battles (tournaments): tabs of the live battles, the ended ones and the user's own. A
 * battle's page opens over the tabs, and back returns to them.
 */
public class BattleActivity extends AppCompatActivity {

    public APIManager apiManager;
    public InterstitialManager adsManager;
    private ViewPager pager;
    private TabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battle);
        apiManager = new APIManager(this);
        adsManager = new InterstitialManager(this, this);
        pager = findViewById(R.id.pager);
        tabs = findViewById(R.id.tabs);
        // The titles in tab_battles must be in the same order as these fragments.
        pager.setAdapter(new PagesAdapter(getSupportFragmentManager(),
                new Fragment[]{new FragmentBattlesLive(), new FragmentBattleWinners(), new FragmentMyBattles()},
                getResources().getStringArray(R.array.tab_battles)));
        tabs.setupWithViewPager(pager);
        findViewById(R.id.back).setOnClickListener(v -> goBack());
    }

    /** Shows a page over the tabs, which goBack takes away again. */
    public void showFragment(Fragment fragment, String tag) {
        // The tabs are hidden so that only the page shows; goBack brings them back.
        pager.setVisibility(View.GONE);
        tabs.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    public void goBack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() == 0) {
            finish();
            return;
        }
        // Checked before popping because popBackStack runs later. One entry means this pop returns
        // to the tabs.
        if (fm.getBackStackEntryCount() == 1) {
            pager.setVisibility(View.VISIBLE);
            tabs.setVisibility(View.VISIBLE);
        }
        fm.popBackStack();
    }

    /** A restricted account can't join a battle. */
    public void handleRestricted() {
        Helpers.showRestrictedDialog(this);
    }

    @Override
    public void onBackPressed() {
        // Sends system back through goBack as well, so the tabs come back and nothing is skipped.
        goBack();
    }
}
