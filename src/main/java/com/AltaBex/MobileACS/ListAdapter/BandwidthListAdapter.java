/*
 * Shows bandwidth limit rules as list rows, each reading one rule's start IP, end IP, TX limit and
 * RX limit from the selected device's parameters. Row position p maps to Limitation instance p+1.
 * getView reuses or inflates a row, records its holder in itemViews and fills in the text. It also
 * attaches a click handler that rebuilds a BandwidthInfo from the shown text and opens
 * AddBandwidthLimitActivity in mode 1 for that instance.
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

import com.AltaBex.MobileACS.AddBandwidthLimitActivity;
import com.AltaBex.MobileACS.BWMActivity;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.BandwidthInfo;
import com.AltaBex.MobileACS.R;

import java.util.HashMap;
import java.util.Map;

public class BandwidthListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Keyed by list position: the holder that shows each position now.
     */
    private Map<Integer, ItemView> itemViews;
    /**
     * Fixed when the adapter is built; each position from 0 to count-1 is read as Limitation
     * instance position+1.
     */
    private int count;

    public BandwidthListAdapter(Context c, int count) {
        itemViews = new HashMap<Integer, ItemView>();
        this.count = count;
        mContext = c;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public boolean isEnabled(int i) {
        // Rows still react to taps through the click listener each one gets in getView.
        return false; // disabled all, to prevent selection of list
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row holder, or null if no row shows that position now.
        return this.itemViews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ItemView getItemView(int position) {
        return this.itemViews.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemView item;
        // A recycled row already carries its holder as its tag, so the findViewById lookups run
        // only once per inflated row.
        if (convertView != null) {
            item = (ItemView) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.bandwidth_limit_row, null);
            
            item = new ItemView();

            item.ItemImage = (ImageView) convertView
                    .findViewById(R.id.ItemImage);

            item.ItemName = (TextView) convertView.findViewById(R.id.ItemName);
            item.ItemInfo = (TextView) convertView.findViewById(R.id.ItemInfo);

            item.ItemTXMax = (TextView) convertView.findViewById(R.id.MaxTXField);
            item.ItemRXMax = (TextView) convertView.findViewById(R.id.MaxRXField);

            convertView.setTag(item);
        }
            
            // The listener is set again on every bind so that the captured position matches the
            // data the row shows now.
            convertView.setOnClickListener(new View.OnClickListener() {                
                @Override
                public void onClick(View v) {
                    // The tag is the holder of the clicked row, so the values come from the text
                    // it shows.
                    ItemView itemData = (ItemView) v.getTag();
                    
                    Intent edit = new Intent(BWMActivity.current_instance(),
                            AddBandwidthLimitActivity.class);
                    edit.putExtra("Key_Mode", 1);
                    
                    // name, info, tx, rx
                    BandwidthInfo b = new BandwidthInfo(
                    		itemData.ItemName.getText().toString().substring(2),
                    		itemData.ItemInfo.getText().toString().substring(2),
                    		itemData.ItemTXMax.getText().toString(),
                    		itemData.ItemRXMax.getText().toString()
                    		);
                    
                    edit.putExtra("KEY_OBJECT", b);
                    // Key_Cursor carries the 1-based instance number used in the parameter paths
                    // below.
                    edit.putExtra("Key_Cursor", position + 1);
                    BWMActivity.current_instance().startActivity(edit);
                }
            });


        // The holder is stored under the position it shows now, and under no other.
        itemViews.values().remove(item);
        itemViews.put(position, item);
        
        // == start: setting data ==
        
        String start_ip = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
        		"InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.Limitation." + String.valueOf(position + 1) + ".StartIP");
        String end_ip = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
        		"InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.Limitation." + String.valueOf(position + 1) + ".EndIP");
        
        String tx_limit = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
        		"InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.Limitation." + String.valueOf(position + 1) + ".TXLimit");
        String rx_limit = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
        		"InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.Limitation." + String.valueOf(position + 1) + ".RXLimit");
        
        
        // Integer.valueOf throws NumberFormatException if a limit is not plain integer text, such
        // as an empty string.
        int tx_int = Integer.valueOf(tx_limit);
        int rx_int = Integer.valueOf(rx_limit);
        
        // handle tx limit
        if (tx_int >= 1024) {
        	if(tx_int % 1024 == 0) {
        		tx_limit = new StringBuilder( String.valueOf(tx_int/1024) ).append("M").toString();
        	}else {
        		tx_limit = new StringBuilder( String.valueOf(tx_limit) ).append("K").toString();
        	}
        } else {
        	tx_limit = new StringBuilder( String.valueOf(tx_limit) ).append("K").toString();
        }
        
        // handle rx limit
        if (rx_int >= 1024) {
        	if(rx_int % 1024 == 0) {
        		rx_limit = new StringBuilder( String.valueOf(rx_int/1024) ).append("M").toString();
        	}else {
        		rx_limit = new StringBuilder( String.valueOf(rx_limit) ).append("K").toString();
        	}
        } else {
        	rx_limit = new StringBuilder( String.valueOf(rx_limit) ).append("K").toString();
        }

        // The click handler strips this ": " prefix again with substring(2).
        item.ItemName.setText(": " + start_ip);
        item.ItemInfo.setText(": " + end_ip);
        item.ItemTXMax.setText(tx_limit);
        item.ItemRXMax.setText(rx_limit);

        
        // == end: setting data ==

        return convertView;
    }

    /**
     * Holder for one row's views, kept as the row view's tag and in itemViews.
     */
    public class ItemView {

        public ImageView ItemImage;
        public TextView ItemName;
        public TextView ItemInfo;
        public TextView ItemTXMax;
        public TextView ItemRXMax;
    }

}
