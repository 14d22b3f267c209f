/*
 * Shows a fixed number of wireless station rows, each bound from the MACAddress, Associatedwith
 * and Status parameters of one Station entry of the current CPE. The SSID index is taken from the
 * Associatedwith text and used to look up that SSID's ESSID, shown next to it. An expand button on
 * each row toggles its InfoGrid, with the open state kept in the holder's shown flag found through
 * a map by position. Any exception while binding is printed and sent to DataManager.addErrorLog,
 * and the view is returned as bound so far.
 */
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

public class StationListAdapter extends BaseAdapter 
{

	private Context mContext;
    private LayoutInflater mInflater;
    private Map<Integer,ListItemView> itemViews;
    /**
     * Row count is set by the constructor only.
     */
    int num=0;
    
	public StationListAdapter(Context context,int num)
	{
	    this.num=num;
	    itemViews=new HashMap<Integer, ListItemView>();
		this.mContext=context;
		mInflater=(LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Rows cannot be selected through the list; the expand button still takes clicks.
	 */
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
			// A recycled row carries its holder in the tag; a new one is inflated and only the
			// grid and background are kept in the holder.
			if(convertView!=null)
	        {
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

	        // These texts are looked up on every bind rather than kept in the holder.
	        TextView nameText=(TextView)convertView.findViewById(R.id.ItemName);
			TextView infoText=(TextView)convertView.findViewById(R.id.ItemInfo);
	        TextView connectionText=(TextView)convertView.findViewById(R.id.ConnectionStatusField);
	        TextView securityText=(TextView)convertView.findViewById(R.id.SecurityStatusField);

	        // The click handler below finds the holder through this map by its captured position,
	        // not through the view.
	        itemViews.put(position, itemView);
	        final Button expand=(Button)convertView.findViewById(R.id.ListButton);
	        // Set again on every bind so the captured position matches the entry the row now
	        // shows.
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
	        
	        // Station instances are 1-based, so position 0 reads Station.1.
	        String macKey="InternetGatewayDevice.X_00507F_WirelessLAN.StationList.Station."+String.valueOf(position+1)+".MACAddress";
			String associatedWithKey="InternetGatewayDevice.X_00507F_WirelessLAN.StationList.Station."+String.valueOf(position+1)+".Associatedwith";
			String statusKey="InternetGatewayDevice.X_00507F_WirelessLAN.StationList.Station."+String.valueOf(position+1)+".Status";
			
			String mac=DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), macKey);
			
			String associatedWith=DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), associatedWithKey);
			String status=DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), statusKey);
			
			// The first four characters of Associatedwith are dropped and the rest parsed as the
			// SSID number, so a value whose text after those four is "2" reads SSID.2.ESSID; a
			// shorter or non-numeric value throws and lands in the catch below.
			int index=Integer.valueOf(associatedWith.substring(4));
			String essidKey="InternetGatewayDevice.X_00507F_WirelessLAN.General.SSID."+index+".ESSID";
			String essid=DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), essidKey);
			
			nameText.setText(mac);
			
			
			infoText.setText(associatedWith+":"+essid);
			String connectionStatus=CommonUtilities.getConnectionStatus(status);
			
			connectionText.setText(CommonUtilities.getConnectionStatus(status));
			// Only "Connected" and "Connecting" show green; any other status text shows red.
			if(connectionStatus.equals("Connected")||connectionStatus.equals("Connecting"))
		        connectionText.setTextColor(Color.GREEN);
		    else
		        connectionText.setTextColor(Color.RED);
			securityText.setText(CommonUtilities.getSecurityStatus(status));
			
		}
		catch(Exception e){
			// The exception is printed and logged with code "01" and this class's name, and
			// binding stops where it failed.
			e.printStackTrace();
			DataManager.addErrorLog(CommonUtilities.getActivatedContext(), "01", "", "00-00-00-00-00-00", this.getClass().getName());
		}
		
		return convertView;
	}

}
