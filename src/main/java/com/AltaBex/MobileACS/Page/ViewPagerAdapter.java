/*
 * Backs a pager whose pages follow a caller-supplied list of layouts. getCount is the list size,
 * and getItem builds a PageFragment for the layout at that index and records it in pages. getPage
 * lets callers reach the last fragment built for an index.
 */
package com.AltaBex.MobileACS.Page;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.AltaBex.MobileACS.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Entries are never removed, so a destroyed page's fragment stays here until getItem rebuilds
	 * that index. getPage returns null for an index not built yet.
	 */
	Map<Integer, PageFragment> pages = new HashMap<Integer, PageFragment>();
	private Context context;
	ArrayList<Constants.PageLayout> pageTypes;
	public ViewPagerAdapter(FragmentManager fm, ArrayList<Constants.PageLayout> pageTypes, Context context) {
        super(fm);
        // The list is kept by reference, so later changes to it change the page layouts and the
        // count.
        this.pageTypes = pageTypes;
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
    	return pages.get(index);
    }
    
    private Constants.PageLayout getLayout(int index)
    {
    	return pageTypes.get(index);
    }

    @Override
    public int getCount() {
        return pageTypes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "OBJECT " + (position + 1);
    }
}
