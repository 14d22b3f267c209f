package com.AltaBex.MobileACS.Page;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.AltaBex.MobileACS.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Fixed three-page WLAN pager that remembers the last fragment built for each index.
 */
public class WlanPagerAdapter extends FragmentStatePagerAdapter {
	Map<Integer, PageFragment> pages = new HashMap<Integer, PageFragment>();
	private Context context;
	public WlanPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int i) {
    	PageFragment fragment = new PageFragment(context);
    	Bundle args = new Bundle();
        args.putSerializable("object", getLayout(i));
        fragment.setArguments(args);
        // The pager asks again for a page it destroyed, so the fragment built last for an index is
        // the one shown.
        pages.put(i, fragment);
        return fragment;
    }
    
    public PageFragment getPage(int index)
    {
    	// Returns null until getItem has built that index.
    	return pages.get(index);
    }
    
    private Constants.PageLayout getLayout(int index)
    {
    	Constants.PageLayout layout;
    	switch(index)
    	{
    	case 0:
    		layout = Constants.PageLayout.WlanGeneral;
    		break;
    	case 1:
    		layout = Constants.PageLayout.WlanSSID;
    		break;
    	// Any index from 2 up maps to the station list, matching getCount of 3.
    	default:
    		layout = Constants.PageLayout.WlanStationList;
    		break;
    	}
    	return layout;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "OBJECT " + (position + 1);
    }
}
