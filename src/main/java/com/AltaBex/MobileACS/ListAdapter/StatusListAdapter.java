package com.AltaBex.MobileACS.ListAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.AltaBex.MobileACS.R;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter for the status rows that also colours the Connection text with the row's
 * "StatusColor" and both packet counts with its "PacketsColor" (Integer colour values).
 */
public class StatusListAdapter extends SimpleAdapter {
    private List<? extends Map<String, ?>> data;

    public StatusListAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
            String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Map<String, ?> item = data.get(position);
        int packetsColor = (Integer) item.get("PacketsColor");
        ((TextView) view.findViewById(R.id.Connection)).setTextColor((Integer) item.get("StatusColor"));
        ((TextView) view.findViewById(R.id.TXPackets)).setTextColor(packetsColor);
        ((TextView) view.findViewById(R.id.RXPackets)).setTextColor(packetsColor);
        return view;
    }
}
