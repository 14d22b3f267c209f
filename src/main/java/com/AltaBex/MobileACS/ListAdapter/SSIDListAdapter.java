/*
 * Backs a list whose rows are views built elsewhere and held in a map keyed by position, so
 * getView hands back the stored root view and never inflates or reuses one. initView fills one
 * row's EditText, CheckBox and Spinner widgets from the current CPE's parameters, building each
 * key from the view info's prefix, the 1-based row number and the parameter name. Spinner text is
 * matched against a string-array resource to find the index to select.
 */
package com.AltaBex.MobileACS.ListAdapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Manager.ViewManager;
import com.AltaBex.MobileACS.Params.ListItemView;
import com.AltaBex.MobileACS.Params.ViewInfo;
import com.AltaBex.MobileACS.R;
import com.AltaBex.MobileACS.Utilities.CommonUtilities;

import java.util.ArrayList;
import java.util.Map;

public class SSIDListAdapter extends BaseAdapter 
{
	
	/**
	 * Keyed by list position; getCount is the map size, so keys are expected to run from 0 to
	 * size-1, and a missing key makes getItem return null.
	 */
	private Map<Integer, ListItemView> itemViews;
	
	public SSIDListAdapter(Map<Integer, ListItemView> itemViews)
	{
		this.itemViews = itemViews;
	}
	
	public class ItemView 
    {
        public RelativeLayout InfoGrid;
        public TextView ItemName;
        public TextView ItemInfo;
        public ImageView ItemImage;
        public Button ItemButton;
        public RelativeLayout ParentView;
        public CheckBox ItemIsolated;
        public Spinner ItemMode;
        boolean shown = false;
        
    }

	@Override
	public int getCount() {
		
		return itemViews.size();
	}

	@Override
	public Object getItem(int position) {
		
		return itemViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	/**
	 * Returns the index of the first WlanSecurityMode entry equal to value, so a value equal to
	 * the third entry gives 2; no match, including a null value, falls back to 0.
	 */
	public int ModeValueMapping(View rootView,String value)
	{
	    String[] modes=rootView.getResources().getStringArray(R.array.WlanSecurityMode);
	    for(int i=0;i<modes.length;i++)
	    {
	        if(modes[i].equals(value))
	            return i;
	    }
	    
	    return 0;
	}
	
	/**
	 * Same lookup against WEPEncodingMode; an unmatched value selects index 0.
	 */
	public int WEPModeValueMapping(View rootView,String value)
	{
	    String[] modes=rootView.getResources().getStringArray(R.array.WEPEncodingMode);
	    for(int i=0;i<modes.length;i++)
	    {
	        if(modes[i].equals(value))
	            return i;
	    }
	    
	    return 0;
	}
	
	public ListItemView getItemView(int index)
    {
        return itemViews.get(index);
    }
	
	/**
	 * Only the two spinner ids below are handled, and any other id leaves the spinner untouched;
	 * parameterKey carries the stored value text that is matched, as initView passes it.
	 */
	public void setSpinnerSelection(View rootView, int resId, String parameterKey)
	{
	    Spinner sp=(Spinner)rootView.findViewById(resId);
	    switch(resId)
	    {
	        case R.id.SecurityMode:
	            sp.setSelection(ModeValueMapping(rootView,parameterKey));
	            break;
	        case R.id.SecurityWEPEncode:
	            sp.setSelection(WEPModeValueMapping(rootView,parameterKey));
	            break;
	    }
	}
	
	/**
	 * Row numbers are 1-based, so position 0 reads keys built as prefix + "1" + parameterName;
	 * view types other than the three cases are skipped.
	 */
	public void initView(View rootView, int position)
	{
	    ArrayList<ViewInfo> lists = ViewManager.getSSIDViewList();
	    String numStr=String.valueOf(position+1);
	    for(int i=0;i<lists.size();i++)
	    {
	        switch(lists.get(i).getViewType())
	        {
	            case EditText:
	                EditText et=(EditText)rootView.findViewById(lists.get(i).getViewID());
                    et.setText(DataManager.getStringParameter(
                            DataManager.getCurrentSelectedCPEIndex(),
                    		lists.get(i).getPrefix()+numStr+lists.get(i).getParameterName()));
	                break;
	            case CheckBox:
	                CheckBox cb=(CheckBox)rootView.findViewById(lists.get(i).getViewID());
	                // The stored string is turned into the checked state by
	                // CommonUtilities.stringToBoolean.
	                cb.setChecked(CommonUtilities.stringToBoolean(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), lists.get(i).getPrefix()+numStr+lists.get(i).getParameterName())));
	                break;
	            case Spinner:
	                setSpinnerSelection(rootView,lists.get(i).getViewID(),DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), lists.get(i).getPrefix()+numStr+lists.get(i).getParameterName()));
	                break;
	        }
	    }
	}

	/**
	 * convertView is ignored; the same prebuilt view is returned for a position every time.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
			return itemViews.get(position).RootView;

	}
}
