/*
 * Shows a fixed number of session-limit rows, each bound from the StartIP, EndIP and MaxSessions
 * parameters of one Limitation entry of the current CPE. A tap on a row opens
 * AddSessionLimitActivity with mode 1, a SessionInfo rebuilt from the row's visible text, and the
 * entry's 1-based cursor. Row holders are reused through the view tag and also kept in a map by
 * position so getItem and getItemView can return them.
 */
package com.AltaBex.MobileACS.ListAdapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.AltaBex.MobileACS.AddSessionLimitActivity;
import com.AltaBex.MobileACS.BWMActivity;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.SessionInfo;
import com.AltaBex.MobileACS.R;

import java.util.HashMap;
import java.util.Map;

public class SessionListAdapter extends BaseAdapter {

	private Context mContext;
    private LayoutInflater mInflater;
    private Map<Integer, ItemView> itemViews = new HashMap<Integer,ItemView> ();
    /**
     * Row count is set by the constructor only and is not read from the parameters.
     */
    private int count = 0;
    
	public SessionListAdapter(Context context,int count)
	{
		this.count = count;
		this.mContext=context;
		mInflater=(LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Rows cannot be selected through the list; taps still reach the click listener set on each
	 * row view.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	@Override
	public int getCount() {
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		
		return itemViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	public ItemView getItemView(int position)
    {
        return itemViews.get(position);
    }
	
	public class ItemView 
    {
        public ImageView ItemImage;
        public TextView ItemName;
        public TextView ItemInfo;
        public TextView ItemMax;
    }


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ItemView itemView;
		
		// A recycled row already carries its holder in the tag, so only new rows are inflated and
		// looked up.
		if(convertView!=null)
        {
            
            itemView=(ItemView)convertView.getTag();
        }
        else
        {
            
            convertView = mInflater.inflate(R.layout.session_limit_row, null);
            itemView=new ItemView();
            itemView.ItemImage=(ImageView)convertView.findViewById(R.id.ItemImage);
            itemView.ItemName=(TextView)convertView.findViewById(R.id.ItemName);
            itemView.ItemInfo=(TextView)convertView.findViewById(R.id.ItemInfo);
            itemView.ItemMax=(TextView)convertView.findViewById(R.id.MaxField);
            convertView.setTag(itemView);
        }
            // The listener is set again on every bind so the captured position and holder match
            // the entry the row now shows.
            convertView.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(BWMActivity.current_instance(),AddSessionLimitActivity.class);
							intent.putExtra(
									   "Key_Mode",
									   1);
							// substring(2) strips the ": " prefix put on the name and info texts
							// below; MaxSessions text is parsed with Integer.valueOf, so text that
							// is not a number throws inside the click.
							intent.putExtra(
									   "KEY_OBJECT",
									   new SessionInfo(
											   itemView.ItemName.getText().toString().substring(2),
											   itemView.ItemInfo.getText().toString().substring(2),
											   Integer.valueOf(itemView.ItemMax.getText().toString())));

							// The cursor is 1-based to match the Limitation instance number, so
							// the row at position 0 sends 1.
							intent.putExtra(
									   "Key_Cursor",
										position + 1);
							BWMActivity.current_instance().startActivity(intent);	
                        }
                    });
		// The holder is stored under the position it shows now, and under no other.
		itemViews.values().remove(itemView);
		itemViews.put(position, itemView);
		
		// Limitation instances are 1-based, so position 0 reads Limitation.1.
		String startIp=DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.Limitation."+String.valueOf(position+1)+".StartIP");
        String endIp=DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.Limitation."+String.valueOf(position+1)+".EndIP");
        
        String max=DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.Limitation."+String.valueOf(position+1)+".MaxSessions");
        
        // The ": " prefix is what the click handler cuts off again with substring(2).
        itemView.ItemName.setText(": "+startIp);
        itemView.ItemInfo.setText(": "+endIp);
        itemView.ItemMax.setText(max);
		
		return convertView;
	}
}
