/*
 * Supplies a two-page pager for system screens. Each time the pager needs a page, getItem builds a
 * new PageFragment and passes it the layout chosen by getPage under the "object" key. Titles are
 * numbered from one.
 */
package com.AltaBex.MobileACS.Page;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.AltaBex.MobileACS.Constants;

public class SystemPagerAdapter extends FragmentStatePagerAdapter {
	private Context callerContext;
    public SystemPagerAdapter(FragmentManager fm, Context c) {
        super(fm);
        this.callerContext = c;
    }

    @Override
    public Fragment getItem(int i) {
    	Fragment fragment = new PageFragment(callerContext);
    	Bundle args = new Bundle();
        args.putSerializable("object", getPage(i));
        fragment.setArguments(args);
        return fragment;
    }
    
    private Constants.PageLayout getPage(int index)
    {
    	Constants.PageLayout layout;
    	// Index 0 gives SysServices; every other index, including 1, gives SysAdmin.
    	switch(index)
    	{
    	case 0:
    		layout = Constants.PageLayout.SysServices;
    		break;
    	default:
    		layout = Constants.PageLayout.SysAdmin;
    		break;
    	}
    	return layout;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 shows as "OBJECT 1".
        return "OBJECT " + (position + 1);
    }
}
