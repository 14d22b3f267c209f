/*
 * Shows the settings screen for the selected device as two swipeable pages, General and Monitor,
 * linked to two action-bar tabs. Choosing a tab moves the pager, and swiping the pager selects the
 * matching tab. The tab order and the page list passed to ViewPagerAdapter must stay in the same
 * order, because positions are shared between them. The screen records itself in
 * ApplicationStateManager on creation and again on each resume.
 */
package com.AltaBex.MobileACS;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Page.ViewPagerAdapter;
import com.AltaBex.MobileACS.Params.CPE;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsActivity extends FragmentActivity {
	
	private static SettingsActivity this_instance;
	
	private CPE device_info;
	
	ViewPagerAdapter pagerAdapter;
	ViewPager mViewPager;
	
	/**
	 * Returns the instance recorded by onCreate, or null while no settings screen has been created.
	 */
	public static SettingsActivity getInstance(){
		return this_instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		ApplicationStateManager.setState(ApplicationStateManager.AppStates.SettingsActivity);
		// Kept in a static field so getInstance can reach the live screen, and it is not cleared
		// when the screen closes.
		SettingsActivity.this_instance = this;
		
		// The device name in the title comes from the current selection, which must already exist
		// before this screen opens.
		device_info = DataManager.getCurrentSelectedCPE(SettingsActivity.this);
		
		ActionBar actionBar = getActionBar();
        actionBar.setTitle("Settings("+device_info.getName()+")");
		
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(getResources().getDrawable(R.layout.back_button_selector));
        
        //Enable Tabbed view
    	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    	
    	ActionBar.TabListener tabListener = new ActionBar.TabListener() {
		
        //if tabs are selected, set current item of viewPager to the item user selected
			@Override
	        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	        	// Adding the first tab can select it and call this before mViewPager is assigned
	        	// further down, so the check avoids acting on a null pager.
	        	if (mViewPager != null)
	        		mViewPager.setCurrentItem(tab.getPosition());
	        }

	        @Override
	        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	        }
	        
	        @Override
	        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	        }
    	};
    	
    	//init actionbar tab
    	actionBar.addTab(
                actionBar.newTab()
                        .setText("General")
                        .setTabListener(tabListener));
    	actionBar.addTab(
                actionBar.newTab()
                        .setText("Monitor")
                        .setTabListener(tabListener));
    	
    	// Pages are listed in tab order: SettingGeneral at position 0 and SettingMonitor at
    	// position 1.
    	pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), new ArrayList<Constants.PageLayout>(Arrays.asList(Constants.PageLayout.SettingGeneral,Constants.PageLayout.SettingMonitor)),SettingsActivity.this);
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(pagerAdapter);
        
      //when view page change, set the tab to the corresponding tab
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getActionBar().setSelectedNavigationItem(position);
            }
        });
	}
	
    //handle the event when the user press the back button
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home icon acts as a back button and closes only this screen.
			finish(); //finish activity
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Returning false means no options menu is shown for this screen.
		return false;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Restores this screen as the current app state when the user comes back to it from
		// another screen.
		ApplicationStateManager.setState(ApplicationStateManager.AppStates.SettingsActivity);
	}
}
