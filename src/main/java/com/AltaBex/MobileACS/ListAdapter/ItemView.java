/*
 * Holds one list row's position, root view, text and image widgets, background layout, detail
 * table and show flag, and is visible only within this package.
 */
package com.AltaBex.MobileACS.ListAdapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

//just a container for all rows
class ItemView{
	public int position;
	public View rootView;
	public TextView ItemName;       
	public TextView ItemInfo;
	public TextView itemPre;
	public RelativeLayout bg;
	public boolean show;
	public Button down;
	public ImageView ItemImage;   
	public TextView ItemTime;
	public TableLayout detail;

}
