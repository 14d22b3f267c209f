/*
 * Serves prebuilt LAN rows from a map keyed by list position and returns each entry's stored
 * RootView, without inflating or recycling views. initView fills a row's text fields from the
 * selected CPE's parameters for the LAN device numbered position+1, using the field list
 * ViewManager provides.
 */
package com.AltaBex.MobileACS.ListAdapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Manager.ViewManager;
import com.AltaBex.MobileACS.Params.ListItemView;
import com.AltaBex.MobileACS.Params.ViewInfo;

import java.util.ArrayList;
import java.util.Map;

public class LanListAdapter extends BaseAdapter {	
	
	/**
	 * Keys must run from 0 to size-1, because getCount uses the map size and positions are looked
	 * up as keys; a missing key makes getItem return null.
	 */
	private Map<Integer, ListItemView> itemViews;

    public LanListAdapter(Map<Integer, ListItemView> itemViews)
    {       
		this.itemViews = itemViews;		
		
    }
	@Override
	public int getCount() {		
		return this.itemViews.size();
	}

	@Override
	public Object getItem(int position) {	
		 return this.itemViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public ListItemView getItemView(int position){
		return this.itemViews.get(position);
	}
	
	public void initView(View RootView, int position){
		ArrayList<ViewInfo> viewList = ViewManager.getLanDetailViewList();
		String lanNumber = String.valueOf(position + 1);
		for(int index = 0; index < viewList.size(); index++){			
			switch(viewList.get(index).getViewType()){
			case EditText:
			{
				EditText editor = (EditText)RootView.findViewById(viewList.get(index).getViewID());
				// Position 0 reads parameters under "InternetGatewayDevice.LANDevice.1" followed
				// by the view's parameter name; view types other than EditText are skipped.
				editor.setText(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.LANDevice."+lanNumber + viewList.get(index).getParameterName()));
				break;
			}
			default:
				break;
			}
		}
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored, so each position always shows its own stored view and keeps that
		// view's contents across scrolling.
		return itemViews.get(position).RootView;
	}
	
	public class ItemView{
		public RelativeLayout ParentView;
		public ImageView ItemImage;		
		public TextView ItemName;		
		public TextView ItemInfo;	
		public Button	ItemButton;	
		public RelativeLayout InfoGrid;
		public boolean shown = false;
	}
	
}
