/*
 * Hosts the freebies screen: a pager of three freebie tabs under a toolbar that shows the user's
 * coin balance. Fragments opened with openFragment replace a content frame and go on the back
 * stack while the pager and tabs are hidden. goBack, used by the back key and the toolbar arrow,
 * pops that stack and restores the tab view through showMainPage when the last entry leaves.
 * onCreate must run setupTabs first, since it creates the adapter, user session and views that the
 * other methods use.
 */
package com.lantarel.app;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.view.CircularProgressView;

import com.dortara.InterstitialManager;
import com.dortara.UserDataManager;
import com.repository.APIManager;

public class FreebiesActivity extends AppCompatActivity {

	private final String className = FreebiesActivity.class.getName();
	public APIManager apiManager;
	public InterstitialManager adManager;
	private Context context;
	private androidx.fragment.app.FragmentStatePagerAdapter adapter;
	private ViewPager pager;
	private UserDataManager userSession;
	private TextView coinsView;
	private TabLayout tabLayout;
	private boolean active = true;
	private CircularProgressView progressView;


	private void setupTabs() {

		// The adapter uses the activity's own fragment manager, the same one that openFragment and
		// goBack use for the back stack.
		adapter = new TabPagerAdapter(this.getSupportFragmentManager());
		// This reads context, so onCreate has to assign context before it calls setupTabs.
		userSession = new UserDataManager( context );

		pager = this.findViewById(R.id.pager);
		progressView = findViewById(R.id.progress_view);

		pager.setAdapter(adapter);
		
		tabLayout = findViewById(R.id.sliding_tabs);

		for ( int i=0; i<pager.getAdapter().getCount(); i++ )
		{
			TabLayout.Tab tab = tabLayout.newTab();
			tab.setText( pager.getAdapter().getPageTitle(i));
			tabLayout.addTab(tab);
		}

		tabLayout.setTabTextColors(getResources().getColor(R.color.md_grey_400), getResources().getColor(R.color.md_white_1000));

		tabLayout.setSelectedTabIndicatorColor( getResources().getColor(R.color.white) );
		tabLayout.setBackgroundColor( getResources().getColor(R.color.material_color_primary) );

		// Binding the tabs to the pager keeps the selected tab and the visible page in step in
		// both directions.
		tabLayout.setupWithViewPager(pager);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		// Called last because showMainPage needs pager, tabLayout and userSession from above; it
		// also installs the toolbar as the action bar that showSubPage later reuses.
		showMainPage();

	}
	
	private void hideKeyboard()
	{
		// The window token comes from the focused view, so the keyboard is hidden only when some
		// view has focus; with no focus nothing happens.
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		View v = this.getCurrentFocus();
		if(v!=null)
		{
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Switches the toolbar to a sub-page look with the given title and the coin balance, and hides
	 * the pager and tabs; it does not touch the back stack. It uses the action bar that
	 * showMainPage set from this toolbar.
	 */
	public void showSubPage(String text)
	{
		pager.setVisibility(View.GONE);
		tabLayout.setVisibility(View.GONE);

		Toolbar toolbar = findViewById(R.id.toolbarInner);
		TextView mtitle = toolbar.findViewById(R.id.mtitle);
		ImageView logo = toolbar.findViewById(R.id.logo);
		LinearLayout userBalance = toolbar.findViewById(R.id.userBalance);
		LinearLayout starBalance = toolbar.findViewById(R.id.starBalance);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		mtitle.setText(text);
		mtitle.setTextColor( getResources().getColor(R.color.white) );
		mtitle.setVisibility(View.VISIBLE);
		coinsView = toolbar.findViewById(R.id.coins);
		coinsView.setText( String.valueOf(userSession.getBalance()));

		userBalance.setVisibility(View.VISIBLE);
		starBalance.setVisibility(View.GONE);
		logo.setVisibility(View.GONE);
		toolbar.setBackgroundColor( getResources().getColor(R.color.material_color_primary) );

		ab.setHomeAsUpIndicator(R.drawable.ic_action_arrow_back);
		
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				View focusedView = FreebiesActivity.this.getCurrentFocus();
				if(focusedView!=null)
				{
					inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
		    	// Goes through onBackPressed, and so goBack, so the arrow pops the back stack the
		    	// same way the back key does.
		    	onBackPressed();
		    	   
		    }
		});
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Toolbar menu clicks are routed through the activity's own options handler.
				return onOptionsItemSelected(item);
			}
		});

		
	}

	public void showMainPage()
	{
		pager.setVisibility(View.VISIBLE);
		tabLayout.setVisibility(View.VISIBLE);

		Toolbar toolbar = findViewById(R.id.toolbarInner);
		// Installing the toolbar again ties getSupportActionBar to it, for showSubPage and for the
		// navigation listener below.
		setSupportActionBar( toolbar );

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(true);
		ab.setHomeAsUpIndicator(R.drawable.ic_action_arrow_back);
		toolbar.setBackgroundColor( getResources().getColor(R.color.material_color_primary) );
		LinearLayout userBalance = toolbar.findViewById(R.id.userBalance);
		LinearLayout starBalance = toolbar.findViewById(R.id.starBalance);
		TextView mtitle = toolbar.findViewById(R.id.mtitle);
		coinsView = toolbar.findViewById(R.id.coins);
		ImageView logo = toolbar.findViewById(R.id.logo);

		mtitle.setText( "Freebies" );
		mtitle.setTextColor( getResources().getColor(R.color.white) );
		// The balance is read from the user session again each time, so returning to the tabs
		// shows any change made on a sub-page.
		coinsView.setText(String.valueOf(userSession.getBalance()));
		mtitle.setVisibility(View.VISIBLE);
		userBalance.setVisibility(View.VISIBLE);
		starBalance.setVisibility(View.GONE);
		logo.setVisibility(View.GONE);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// This arrow calls goBack directly; with an empty back stack that finishes the
		    	// activity.
		    	goBack();
		    	   
		    }
		});
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return onOptionsItemSelected(item);
			}
		});
	}


	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auctions_activity);
		context = this;
		apiManager = new APIManager(this);
		adManager = new InterstitialManager(this, this);
		setupTabs();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		active = false;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getItemPosition returns POSITION_UNCHANGED, so this refresh keeps the existing page
		// fragments instead of recreating them.
		if ( adapter != null )
			adapter.notifyDataSetChanged();
		active = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	public void hideProgress()
	{
		progressView.setVisibility(View.GONE);
	}
	
	/**
	 * Neither branch hides the view: a hidden view is shown and animated, and a visible one only
	 * restarts its animation. Only hideProgress hides it.
	 */
	public void toggleProgress()
	{
		if ( progressView.getVisibility() == View.GONE )
		{
			progressView.setVisibility(View.VISIBLE);
			progressView.startAnimation();
		}
		else
		{
			progressView.startAnimation();
		}
	}


	/**
	 * Chooses by back stack size, read before any pop. With one entry it restores the tab view and
	 * then pops; with more it only pops, so the previous sub-fragment shows; with none it finishes
	 * the activity. For example, after a single openFragment the count is 1, so the tabs come back
	 * and that fragment is removed.
	 */
	public void goBack()
	{
		hideKeyboard();
		FragmentManager fm = getSupportFragmentManager();
		if ( fm.getBackStackEntryCount() == 1 )
		{
			showMainPage();
			fm.popBackStack();
		}
		else
		if ( fm.getBackStackEntryCount() > 1 )
		{
			fm.popBackStack();
		}
		else
		if  ( fm.getBackStackEntryCount() == 0 )
		{
			finish();
		}
	}
	/**
	 * Pages come from a fixed array built once per adapter, so each position returns the same
	 * fragment instance every time. The count and titles assume three entries, taken from the
	 * first three items of R.array.tab_auctions.
	 */
	class TabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter
	{

		private final Fragment[] fragments =  {
				new FragmentFreebiesLive(),
				new FragmentFreebiesMyBids(),
				new FragmentFreebiesWinners()
		};

		TabPagerAdapter(FragmentManager fm)
		{
			super(fm);
			
		}

		@Override
		public int getItemPosition(Object object) {
			// Tells the pager that no page moves or disappears, so notifyDataSetChanged does not
			// rebuild the pages.
			return POSITION_UNCHANGED;
		}
		
		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch(position)
			{
				case 0:
					return getResources().getStringArray(R.array.tab_auctions)[0];

				case 1:
					return getResources().getStringArray(R.array.tab_auctions)[1];

				case 2:
					return getResources().getStringArray(R.array.tab_auctions)[2];

			}

			// A position outside 0 to 2 gets no title.
			return null;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[ position ];
		}
	}

	/**
	 * coinsView is the view found by the latest showMainPage or showSubPage call, so one of them
	 * must have run before this one.
	 */
	public void refreshCoins() {
		coinsView.setText( String.valueOf( userSession.getBalance() ));
	}
	
	public void openFragment(Fragment fragment, String name)
	{
		hideKeyboard();
		pager.setVisibility(View.GONE);
		tabLayout.setVisibility(View.GONE);

		// replace swaps out whatever is in content_frame, and addToBackStack lets goBack undo it;
		// name labels the back stack entry.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame, fragment);
		transaction.addToBackStack(name);
		transaction.commit();

	}

	/** Back to the freebies' tabs, from a freebie's page. */
	public void openStore()
	{
		// A null name with the inclusive flag pops every back stack entry at once, so showMainPage
		// restores the tabs directly rather than stepping back one page at a time.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		showMainPage();
	}
}
