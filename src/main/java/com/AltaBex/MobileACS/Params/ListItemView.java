/*
 * Holds the views of one list row plus two flags, powerOn and shown, that start false.
 */
package com.AltaBex.MobileACS.Params;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ListItemView 
{
	public RelativeLayout ParentView;
	public LinearLayout InfoGrid;
	public boolean powerOn = false, shown = false;
	public View RootView;
	public ListItemView(){}
}
