package com.AltaBex.MobileACS.ListAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.ListItemView;
import com.AltaBex.MobileACS.R;
import com.AltaBex.MobileACS.Utilities.AnimationUtilities;
import com.AltaBex.MobileACS.Utilities.CommonUtilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Wireless station rows. The count is fixed at construction, and rows cannot be selected.
 */
public class StationListAdapter extends BaseAdapter 
{

	private Context mContext;
    private LayoutInflater mInflater;
    private Map<Integer,ListItemView> itemViews;
    int num=0;
    
	public StationListAdapter(Context context,int num)
	{
	    this.num=num;
	    itemViews=new HashMap<Integer, ListItemView>();
		this.mContext=context;
		mInflater=(LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	@Override
	public int getCount() {
		
		return num;
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}



	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ListItemView  itemView;
		try{
			if(convertView!=null)
	        {
	            // A recycled view brings its holder with it, including that holder's shown state.
	            itemView=(ListItemView) convertView.getTag();
	        }
	        else
	        {
	            
	            convertView = mInflater.inflate(R.layout.station_row, null);
	            itemView=new ListItemView();   
	            itemView.InfoGrid=(LinearLayout)convertView.findViewById(R.id.infoGrid);
	            itemView.ParentView=(RelativeLayout)convertView.findViewById(R.id.bgview);
	            convertView.setTag(itemView);
	        }

	        TextView et1=(TextView)convertView.findViewById(R.id.ItemName);
			TextView et2=(TextView)convertView.findViewById(R.id.ItemInfo);
	        TextView et3=(TextView)convertView.findViewById(R.id.ConnectionStatusField);
	        TextView et4=(TextView)convertView.findViewById(R.id.SecurityStatusField);

	        // Replaced on every bind, so the click handler reads the holder now shown at this
	        // position.
	        itemViews.put(position, itemView);
	        final Button expand=(Button)convertView.findViewById(R.id.ListButton);
	        // The listener is set again on every bind, so it always uses the current position.
	        expand.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(!itemViews.get(position).shown)					
					{
						AnimationUtilities.expand(itemViews.get(position).InfoGrid);
						itemViews.get(position).shown = true;						
						expand.setBackgroundResource(R.layout.up_button_selector);
					}
					else
					{
						itemViews.get(position).shown = false;						
						AnimationUtilities.collapse(itemViews.get(position).InfoGrid);						
						expand.setBackgroundResource(R.layout.down_button_selector);
					}
				}

	        });
	        
	        // Station instances are 1-based: position 0 reads Station.1.
	        String key1="InternetGatewayDevice.X_00507F_WirelessLAN.StationList.Station."+String.valueOf(position+1)+".MACAddress";
			String key2="InternetGatewayDevice.X_00507F_WirelessLAN.StationList.Station."+String.valueOf(position+1)+".Associatedwith";
			String key3="InternetGatewayDevice.X_00507F_WirelessLAN.StationList.Station."+String.valueOf(position+1)+".Status";
			
			String s1=DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), key1);
			
			String s2=DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), key2);
			String s3=DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), key3);
			
			// The first four characters of Associatedwith are dropped, and the rest is parsed as
			// the SSID instance. A shorter or non-numeric value throws, and the catch below
			// handles it.
			int index=Integer.valueOf(s2.substring(4));
			String key4="InternetGatewayDevice.X_00507F_WirelessLAN.General.SSID."+index+".ESSID";
			String s4=DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), key4);
			
			et1.setText(s1);
			
			
			et2.setText(s2+":"+s4);
			String et3txt=CommonUtilities.getConnectionStatus(s3);
			
			et3.setText(CommonUtilities.getConnectionStatus(s3));
			// Only "Connected" and "Connecting" are shown in green. Every other status is shown in
			// red.
			if(et3txt.equals("Connected")||et3txt.equals("Connecting"))
		        et3.setTextColor(Color.GREEN);
		    else
		        et3.setTextColor(Color.RED);
			// The security text comes from the same Status value as the connection text.
			et4.setText(CommonUtilities.getSecurityStatus(s3));
			
		}
		catch(Exception e){
			e.printStackTrace();
			DataManager.addErrorLog(CommonUtilities.getActivatedContext(), "01", "", "00-00-00-00-00-00", this.getClass().getName());
		}
		
		return convertView;
	}

}
