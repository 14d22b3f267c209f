/*
 * Serves rows that are already built: each position's row is the RootView of the ListItemView
 * stored under that key in a map supplied by the caller, and convertView is never used.
 */
package com.AltaBex.MobileACS.ListAdapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.AltaBex.MobileACS.Params.ListItemView;

import java.util.Map;

public class DDNSListAdapter extends BaseAdapter {

    // reference to views
    private Map<Integer, ListItemView> itemViews;

    // constructor
    public DDNSListAdapter(Map<Integer, ListItemView> itemViews) {
        // Keeps the caller's map itself, so later changes to that map change what the adapter
        // reports.
        this.itemViews = itemViews;
    }

    @Override
    public int getCount() {
        // The count is the map size, so keys must run from 0 to size-1, or getView finds no entry
        // and throws a NullPointerException.
        return itemViews.size();
    }

    @Override
    public Object getItem(int position) {
        return this.itemViews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ListItemView getItemView(int position) {
        return this.itemViews.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return itemViews.get(position).RootView;
    }
    
    public class ItemView {

        public TextView ItemName;
        public TextView ItemInfo;
        public Button ItemButton;
        public RelativeLayout ParentView;
        public RelativeLayout InfoGrid;
        public ImageView ItemImage;
        public Spinner ItemMode;
        public CheckBox ItemIsolated;

        boolean shown = false;
    }
}
