/*
 * Shows notifications as non-selectable rows, each with an icon, a title, a prefix, a status or
 * message part and a time. Each bind splits the notification content into a prefix and the part
 * after it. The title is coloured yellow for "Warning" and green otherwise, and the icon is the
 * warning or message one depending on the notification type. Rows are recycled through an ItemView
 * holder kept as the row's tag.
 */
package com.AltaBex.MobileACS.ListAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.AltaBex.MobileACS.MainActivity;
import com.AltaBex.MobileACS.Params.Notification;
import com.AltaBex.MobileACS.R;

import java.util.ArrayList;

public class NotificationListAdapter extends BaseAdapter {

	ArrayList<Notification> notifications;
	/**
	 * The inflater is set up when the adapter is created, so MainActivity's instance must already
	 * exist before construction.
	 */
	LayoutInflater mInflater = (LayoutInflater) MainActivity.getInstance()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	public NotificationListAdapter(ArrayList<Notification> data) {
		super();
		this.notifications = data;
	}

	@Override
	public int getCount() {
		return notifications.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows expose no item object; callers get null for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ItemView itemView;
		if (convertView != null) {
			itemView = (ItemView) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.notification_row, null);
			itemView = new ItemView();
			itemView.ItemImage = (ImageView) convertView
					.findViewById(R.id.ItemImage);
			itemView.ItemName = (TextView) convertView
					.findViewById(R.id.ItemName);
			itemView.ItemInfo = (TextView) convertView
					.findViewById(R.id.ItemInfo);
			itemView.ItemTime = (TextView) convertView
					.findViewById(R.id.ItemTime);
			convertView.setTag(itemView);
		}
		
		// The prefix view is not kept in the holder, so it is looked up again on every bind.
		TextView pre = (TextView) convertView.findViewById(R.id.ItemPre);

		
		// split the content into a prefix and the status/message part
		String content = notifications.get(position).content;
		String additional = "";
		// The prefix is reset first so a recycled row shows no stale prefix when the content is
		// null or matches no pattern; in that case the info text is also empty.
		pre.setText("");
		if(content != null){

			// "disconnected!" must be tested before "connected!" because it contains that word.
			// For "Router disconnected!" (20 characters), the prefix is substring(0, 6) =
			// "Router", which drops the 13-character word and the space before it.
			if(content.indexOf("disconnected!") != -1){
				pre.setText(content.substring(0, content.length()-14)); 
				additional = "disconnected!";
			}else if(content.indexOf("connected!") != -1){
				// For "Router connected!" (17 characters), the prefix is substring(0, 6) =
				// "Router"; the 11 covers the 10-character word plus its space.
				pre.setText(content.substring(0, content.length()-11));
				additional = "connected!";
			}else if(content.indexOf("Error Code:") != -1){
				// For content starting "Error Code: 9002", the prefix is the first 10 characters,
				// "Error Code", and the info text is everything from index 11, here " 9002".
				pre.setText(content.substring(0, 10));
				additional = content.substring(11);
			}		
		}
		


		String name = notifications.get(position).title;		
		String time = notifications.get(position).time;


		itemView.ItemName.setText(name);
		if(name.equals("Warning")){
			itemView.ItemName.setTextColor(itemView.ItemName.getResources().getColor(R.color.yellow));
		}else{
			itemView.ItemName.setTextColor(itemView.ItemName.getResources().getColor(R.color.green));
		}
		itemView.ItemInfo.setText(additional);
		itemView.ItemTime.setText(time);

		int imgId;

		// Only the Warning type gets its own icon; every other type uses the message icon.
		switch (notifications.get(position).type) {
		case Warning:
			imgId = R.drawable.ic_warning;
			break;

		default:
			imgId = R.drawable.ic_message;
			break;
		}
		itemView.ItemImage.setImageDrawable(itemView.ItemImage.getResources()
				.getDrawable(imgId));

		return convertView;
	}

	public class ItemView {
		public ImageView ItemImage;
		public TextView ItemName;
		public TextView ItemInfo;
		public TextView ItemTime;
	}

}
