package com.AltaBex.MobileACS.ListAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.AltaBex.MobileACS.BackUpAndRestoreActivity;
import com.AltaBex.MobileACS.Params.ConfigItem;
import com.AltaBex.MobileACS.R;
import com.AltaBex.MobileACS.SwipeListView.SwipeListView;

import java.util.ArrayList;

/**
 * Adapter for the backup files of BackUpAndRestoreActivity, shown in device_row rows. context must
 * be that activity and parent a SwipeListView. Tapping a row's front asks to restore its file;
 * the swipe button opens the row and its delete button asks to delete the file.
 */
public class ConfigListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ConfigItem> data;

    public ConfigListAdapter(Context context, ArrayList<ConfigItem> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ConfigItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.device_row, parent, false);
        }
        ((SwipeListView) parent).recycle(convertView, position);

        ConfigItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.ItemImage)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.ItemName)).setText(item.getName());

        // Set on every bind, after recycle, so a reused row acts for the position it now shows.
        convertView.findViewById(R.id.front).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BackUpAndRestoreActivity) context).promptBackupDialog(position);
            }
        });
        convertView.findViewById(R.id.DeviceSwipeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SwipeListView) parent).openAnimate(position);
            }
        });
        convertView.findViewById(R.id.DeleteItemBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BackUpAndRestoreActivity) context).promptRemoveDialog(position);
            }
        });
        return convertView;
    }
}
