/*
 * Shows discovered devices as list rows, each with its model, its IP address and an "ADDED" badge
 * when a device with the same MAC is already stored. Each row's button opens the add-profile
 * screen for that device through MainActivity's instance, unless twelve profiles are already
 * stored, in which case a notice dialog appears instead. Rows are recycled through an ItemView
 * holder kept as the row's tag, so every bind rewrites all of the row's content.
 */
package com.AltaBex.MobileACS.ListAdapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.AltaBex.MobileACS.AddCPEActivity;
import com.AltaBex.MobileACS.MainActivity;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.DeviceInfo;
import com.AltaBex.MobileACS.R;
import com.AltaBex.MobileACS.Utilities.CommonUtilities;

import java.io.Serializable;
import java.util.ArrayList;

public class DiscoveryListAdapter extends BaseAdapter{
	/**
	 * The list is held by reference, not copied, so changes to it show only after the adapter is
	 * told the data changed.
	 */
	private ArrayList<DeviceInfo> devices;
	private Context mContext;
	private LayoutInflater mInflater;
	
	
	public DiscoveryListAdapter(Context c, ArrayList<DeviceInfo> data) {
		super();
		this.mContext = c;
		mInflater = (LayoutInflater)mContext.getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
		this.devices = data;
	}
	
	/**
	 * Rows never act as selectable list items; only the button inside each row reacts to taps.
	 */
	@Override
	public boolean isEnabled(int position){
		return false;
	}
	
	public int getCount() {
		return devices.size();	
	}
	
	public Object getItem(int position) {
		return devices.get(position);	
	}
	
	public long getItemId(int position) {
		return position;	
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		if (convertView != null) {
		    itemView = (ItemView) convertView.getTag();
		} else {
		    convertView = mInflater.inflate(R.layout.discovery_row, null);
		    itemView = new ItemView();
		    itemView.ItemImage = (TextView) convertView.findViewById(R.id.ItemImage);
		    itemView.ItemName  = (TextView) convertView.findViewById(R.id.ItemName);
		    itemView.ItemInfo  = (TextView) convertView.findViewById(R.id.ItemInfo);
		    itemView.ItemButton = (Button) convertView.findViewById(R.id.ItemButton);
		    convertView.setTag(itemView);
		}
		itemView.ItemInfo.setText(devices.get(position).IP);
		itemView.ItemName.setText(devices.get(position).Model);
		// The else branch clears the badge text and background, so a recycled row that last showed
		// an added device does not keep its marker.
		if(DataManager.deviceExists(devices.get(position).MAC, mContext)){ 
			itemView.ItemImage.setText("ADDED");
			itemView.ItemImage.setTextSize(12f);
			itemView.ItemImage.setTextColor(itemView.ItemImage.getResources().getColor(R.color.black));
			itemView.ItemImage.setBackgroundResource(R.color.grey);
		}else{
			itemView.ItemImage.setText("");
			itemView.ItemImage.setBackgroundResource(0);
		}
		// A new listener is set on every bind, so a recycled row's button captures the current
		// position rather than the one the row was first built for.
		itemView.ItemButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					// Stored profiles are counted when the button is tapped, not when the row is
					// bound, so a profile added since the row was drawn still counts; with 12
					// stored, another add is refused.
					if(DataManager.getCPEs(MainActivity.getInstance()).size() >= 12)
						CommonUtilities.getAlertDialog(
								MainActivity.getInstance(), 
								"Notice", 
								"You can only add 12 device profile in free version.").show();
					else {
						Intent intent = new Intent(MainActivity.getInstance(), AddCPEActivity.class);
						// Mode 1 and the device itself are passed as extras for AddCPEActivity.
						intent.putExtra("Key_Mode", 1);
						intent.putExtra("KEY_OBJECT", (Serializable)devices.get(position));
						MainActivity.getInstance().startActivity(intent);
						
					}				
			}
		});
	    
		return convertView;
	}
	
	
	
	public class ItemView {		
		public TextView ItemImage;		
		public TextView ItemName;		
		public TextView ItemInfo;		
		public Button    ItemButton;

	}
	
}
