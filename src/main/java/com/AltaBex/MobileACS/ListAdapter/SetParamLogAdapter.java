/*
 * Lists SetParamInfo log entries, each row showing status, start time and page, with a green
 * message icon for "Success" and a yellow warning otherwise. A down button toggles a detail table
 * under the row; the first expand fills it from DataManager.getParamDetailList for the entry's
 * key, and later toggles only animate the rows already built. The holder records which entry it
 * shows, and buildDetail reads the entry through that position, so getView clears and collapses a
 * recycled holder whose position changes. Tapping a name or value cell opens a dialog showing
 * name=value.
 */
package com.AltaBex.MobileACS.ListAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.AltaBex.MobileACS.MainActivity;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.SetParamInfo;
import com.AltaBex.MobileACS.R;
import com.AltaBex.MobileACS.Utilities.AnimationUtilities;

import java.util.ArrayList;

public class SetParamLogAdapter extends BaseAdapter
{
	private LayoutInflater		mInflater;
	/**
	 * Held as passed in; getCount reads its size on each call and buildDetail indexes it by the
	 * holder's position.
	 */
	private ArrayList<SetParamInfo> infos;
	
	private Context context;

	public SetParamLogAdapter(ArrayList<SetParamInfo> infos, Context parent)
	{
		this.infos = infos;
		// Rows are inflated through MainActivity's inflater, while the context passed in builds
		// the detail cells and dialogs.
		this.mInflater = (LayoutInflater) MainActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		context = parent;
	}

	@Override
	public int getCount()
	{
		return infos.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ItemView itemView;
		// Start of the timing written to the log at the end of getView.
		long startTime =System.currentTimeMillis();
		if (convertView != null)
		{
			itemView = (ItemView) convertView.getTag();
		}
		else
		{
			itemView = new ItemView();
			
			// Inflating with parent and false gives the row the parent's layout params without
			// attaching it.
			convertView = mInflater.inflate(R.layout.set_param_row, parent,false);
			itemView.ItemImage = (ImageView) convertView.findViewById(R.id.state_image);
			itemView.ItemTime = (TextView) convertView.findViewById(R.id.set_param_time);
			itemView.ItemName = (TextView) convertView.findViewById(R.id.set_param_title);
			itemView.ItemInfo = (TextView) convertView.findViewById(R.id.set_param_info);
			itemView.itemPre = (TextView) convertView.findViewById(R.id.set_param_pre);
			
			itemView.detail = (TableLayout) convertView.findViewById(R.id.set_param_detail);

			itemView.down = (Button) convertView.findViewById(R.id.set_param_show);
			itemView.bg = (RelativeLayout) convertView.findViewById(R.id.set_param_list_bg);
			itemView.show = false;
			// position is the entry the row shows; buildDetail reads it later.
			itemView.position = position;
			itemView.rootView = convertView;
			
			//Make all table column stretch
			itemView.detail.setStretchAllColumns(true);
			
			convertView.setTag(itemView);
			
			// The button's tag points to its holder, so the one listener per row finds the current
			// holder when clicked.
			itemView.down.setOnClickListener(onDownClick());
			itemView.down.setTag(itemView);
		}

		if (itemView.position != position)
		{
			// A row reused for another entry starts closed, without the detail of the one it showed.
			itemView.position = position;
			// An empty table makes the next expand call buildDetail again for the new entry.
			itemView.detail.removeAllViews();
			AnimationUtilities.collapse(itemView.detail);
			itemView.down.setBackgroundResource(R.layout.down_button_selector);
			itemView.show = false;
		}

		SetParamInfo info = this.infos.get(position);
		
		// Comparing from the literal keeps a null status out of a NullPointerException; it goes to
		// the warning branch.
		if ("Success".equals(info.status))
		{
			itemView.ItemImage.setImageDrawable(itemView.ItemImage.getResources().getDrawable(R.drawable.ic_message));
			itemView.ItemName.setTextColor(itemView.ItemName.getResources().getColor(R.color.green));
		}
		else
		{
			itemView.ItemImage.setImageDrawable(itemView.ItemImage.getResources().getDrawable(R.drawable.ic_warning));
			itemView.ItemName.setTextColor(itemView.ItemName.getResources().getColor(R.color.yellow));
		}
		itemView.ItemName.setText(info.status);
		itemView.ItemTime.setText(info.startTime);
		// Cleared on every bind so a recycled row shows no text left from the entry it held
		// before.
		itemView.ItemInfo.setText("");
		itemView.itemPre.setText(info.page);
		
		Log.d("SetParamLog","Adapter.getView time="+(System.currentTimeMillis()-startTime));
		
		return convertView;
	}
	
	private View.OnClickListener onDownClick()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ItemView itemView = (ItemView) v.getTag();
				// show records whether the table is open; the button background flips between the
				// up and down selectors to match.
				if (itemView.show)
				{
					AnimationUtilities.collapse(itemView.detail);
					v.setBackgroundResource(R.layout.down_button_selector);
					itemView.show = false;
				}
				else
				{
					// The table keeps its rows between toggles, so the detail list is read only
					// when the table is empty.
					if(itemView.detail.getChildCount()==0)						
						buildDetail(itemView);
					v.setBackgroundResource(R.layout.up_button_selector);
					AnimationUtilities.expand(itemView.detail);
					
					itemView.show = true;
				}
			}
		};
	}
	
	protected void buildDetail(ItemView report)
	{
		SetParamInfo rpt = infos.get(report.position);
		
		// The fetched list replaces any earlier detailData on the entry each time the table is
		// built.
		rpt.detailData = DataManager.getParamDetailList(context, rpt.key);
		Log.d("SetParamLog","(SetParamLogAdapter) buildDetail Count="+rpt.detailData.size()+", key="+rpt.key);
		
		TableLayout.LayoutParams rowLayout = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		// Cells are sized from the row background's current size: a 1000x100 background gives
		// 700x90 name cells and 200x90 value cells.
		TableRow.LayoutParams itemLayout = new TableRow.LayoutParams((int)(report.bg.getWidth() * 0.7), (int)(report.bg.getHeight() * 0.9));
		TableRow.LayoutParams valLayout = new TableRow.LayoutParams((int)(report.bg.getWidth() * 0.2), (int)(report.bg.getHeight() * 0.9));
		TextView item;
		TextView value;
		for(Pair<String,String>tmp : rpt.detailData)
		{
			
			TableRow tr = new TableRow(context);
			tr.setLayoutParams(rowLayout);
			
			item = new TextView(context);
			item.setBackgroundResource(R.drawable.listitembg);
			item.setPadding(3, 1, 3, 1);
			item.setGravity(Gravity.CENTER);
			item.setLayoutParams(itemLayout);
			item.setSingleLine(true);
			// Truncating at the start keeps the end of a long parameter name visible, while values
			// below are cut at the end.
			item.setEllipsize(TextUtils.TruncateAt.START); 
			item.setText("  "+tmp.first+"  ");
			// Both cells carry the pair so the click dialog can show it.
			item.setTag(tmp);
			
			item.setOnClickListener(onTextViewClick());
			
			value = new TextView(context);
			value.setBackgroundResource(R.drawable.listitembg_pressed);
			value.setPadding(1, 1, 1, 1);
			value.setGravity(Gravity.CENTER);
			value.setLayoutParams(valLayout);
			value.setSingleLine(true);
			value.setText(tmp.second);
			value.setEllipsize(TextUtils.TruncateAt.END); 
			value.setTag(tmp);
			value.setOnClickListener(onTextViewClick());

			tr.addView(item);
			tr.addView(value);

			report.detail.addView(tr);
		}
	}
	
	/**
	 * Each call makes a new listener, and it reads the pair from the clicked cell's tag.
	 */
	private View.OnClickListener onTextViewClick()
	{
		return new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				@SuppressWarnings("unchecked")
				Pair<String,String> data = (Pair<String,String>)v.getTag();
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				
				dialog.setTitle("Detail Log");
				dialog.setMessage(data.first+"="+data.second);
				dialog.setPositiveButton("OK", null);
				dialog.show();
			}};
	}

	/**
	 * Holder per row: show tracks whether the detail table is expanded, and position is the index
	 * into infos of the entry shown.
	 */
	public class ItemView
	{
		public ImageView	ItemImage;
		public TextView		ItemName;
		public TextView		ItemInfo;
		public TextView		ItemTime;
		public TextView itemPre;

		public TableLayout	detail;

		public Button		down;
		public RelativeLayout bg;
		public View rootView;
		public boolean		show;
		public int position;
	}

}
