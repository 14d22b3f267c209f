/*
 * Shows the device's IP-to-MAC binding entries as list rows, reading the BindedIPMAC value of
 * BindList instance p+1 for each position p. That value is split into IP and MAC with
 * NetworkingUtilities, and both are shown beside a fixed bind icon. Tapping a row opens
 * BindIPActivity in mode 1 with a BindIpInfo built from the shown IP and MAC and the 1-based
 * instance number. The row count is fixed at construction.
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

import com.AltaBex.MobileACS.BindIPActivity;
import com.AltaBex.MobileACS.LanDetailActivity;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.BindIpInfo;
import com.AltaBex.MobileACS.R;
import com.AltaBex.MobileACS.Utilities.NetworkingUtilities;

import java.util.ArrayList;
import java.util.Scanner;

public class BindListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ItemView> itemViews;
    private int count;

    public BindListAdapter(Context c, int count) {
        this.itemViews = new ArrayList<ItemView>(); 
        this.mContext = c;
        this.count = count;
        
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public boolean isEnabled(int i) {
        // Selection is off, but each row still handles taps through the listener set in getView.
        return false; // disabled all, to prevent selection of list
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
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
        // Recycled rows reuse the holder kept in their tag, so the view lookups run only for a
        // newly inflated row.
        if (convertView != null) {
            item = (ItemView) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.bind_row, null);
            
            item = new ItemView();
            
            item.ItemImage = (ImageView) convertView
                    .findViewById(R.id.ItemImage);

            item.ItemName = (TextView) convertView.findViewById(R.id.ItemName);
            item.ItemInfo = (TextView) convertView.findViewById(R.id.ItemInfo);

            convertView.setTag(item);
        }

            // The anonymous listener below needs a final reference to the holder bound in this
            // call.
            final ItemView view = item;

            // Reattached on each bind so the captured position and holder match what the row shows
            // now.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent edit = new Intent(LanDetailActivity.current_instance(),
                            BindIPActivity.class);
                    edit.putExtra("Key_Mode", 1);

                    BindIpInfo b = new BindIpInfo(
                    		view.ItemName.getText().toString(),
                    		view.ItemInfo.getText().toString());

                    
                    edit.putExtra("KEY_OBJECT", b);
                    // position+1 is the 1-based BindList instance number used in the parameter
                    // path below.
                    edit.putExtra("Key_Cursor", position + 1);
                    LanDetailActivity.current_instance().startActivity(edit);
                }
            });

        
        // == start: settings data ==
        String ipmac_str = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
    			"InternetGatewayDevice.X_00507F_LAN.IPBindMAC.BindList." + String.valueOf(position+1) + ".BindedIPMAC");
        
        // Both the IP and the MAC come from the one combined BindedIPMAC string.
        String ipaddr = NetworkingUtilities.getIPFromIPMAC(ipmac_str);
        String mac_addr = NetworkingUtilities.getMACFromIPMAC(ipmac_str);
        
        item.ItemName.setText(ipaddr);
        item.ItemInfo.setText(mac_addr);
        item.ItemImage.setImageDrawable(item.ItemImage.getResources().getDrawable(
    			R.drawable.ic_bind));
        
        // == end: settings data ==
        
        return convertView;
    }


    /**
     * Rewrites a colon-separated MAC with hyphens, so "aa:bb:cc:dd:ee:ff" becomes
     * "aa-bb-cc-dd-ee-ff"; text without a colon is returned unchanged.
     */
    public String restructMAC(String mac) {
        if (mac.contains(":")) {
            Scanner scan = new Scanner(mac);
            scan.useDelimiter("[:]");
            
            String newFormat = "";
            
            // Reads exactly six fields: with fewer, Scanner.next throws NoSuchElementException,
            // and any fields past the sixth are dropped.
            for(int i = 0; i < 6; i++) {
            	newFormat = new StringBuilder(newFormat).append(scan.next()).append("-").toString();
            }
            
            // Drops the trailing hyphen left by the last append.
            mac = newFormat.substring(0, newFormat.length() - 1);
            return mac;
        }
        
        return mac;
    }

    public class ItemView {

        public ImageView ItemImage;
        public TextView ItemName;
        public TextView ItemInfo;
    }

}
