/*
 * Backs a list whose rows are views built elsewhere and held in a map keyed by position; getView
 * returns the stored root view, or gives convertView back when the map or entry is absent.
 * initView fills one row's EditText fields from LANDevice parameters of the current CPE, numbered
 * from the row position plus one.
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

public class WanListAdapter extends BaseAdapter
{

	public class ItemView
	{
		public RelativeLayout	InfoGrid;
		public TextView			ItemName;
		public TextView			ItemInfo;
		public ImageView		ItemImage;
		public Button			ItemButton;
		public RelativeLayout	ParentView;
		public boolean			shown	= false;
	}

	/**
	 * getCount is the map size, so keys are expected to run from 0 to size-1.
	 */
	private Map<Integer, ListItemView>	itemViews;

	public WanListAdapter(Map<Integer, ListItemView> itemViews)
	{
		this.itemViews = itemViews;
	}

	@Override
	public int getCount()
	{

		return itemViews.size();
	}

	@Override
	public Object getItem(int position)
	{

		return itemViews.get(position);
	}

	@Override
	public long getItemId(int position)
	{

		return position;
	}

	public ListItemView getItemView(int index)
	{
		return itemViews.get(index);
	}

	/**
	 * Only EditText entries are filled; position 0 reads "InternetGatewayDevice.LANDevice.1"
	 * followed by the parameter name, with no view prefix used.
	 */
	public void initView(View rootView, int position)
	{
		ArrayList<ViewInfo> lists = ViewManager.getLanDetailViewList();
		String numStr = String.valueOf(position + 1);
		for (int i = 0; i < lists.size(); i++)
		{
			switch (lists.get(i).getViewType())
			{
			case EditText:
				EditText et = (EditText) rootView.findViewById(lists.get(i).getViewID());
				et.setText(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.LANDevice." + numStr
																									+ lists.get(i).getParameterName()));
				break;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// With no map or no entry for the position, convertView is returned as given, which may be
		// null.
		if(itemViews!=null&&itemViews.get(Integer.valueOf(position))!=null)
		{
			return itemViews.get(Integer.valueOf(position)).RootView;
		}
		else
		{
			return convertView;
		}
	}

}
