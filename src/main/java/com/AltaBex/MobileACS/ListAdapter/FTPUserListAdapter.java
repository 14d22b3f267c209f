/*
 * Builds an editable list of FTP user rows, one per user slot, each filled once from the
 * parameters of the CPE currently selected in DataManager. The constructor creates every row up
 * front and caches both the inflated View and its ItemViews holder, so later getView calls only
 * hand back cached rows. Each row has an expand button that slides its detail area open or shut, a
 * clear button that blanks the row after confirmation, and a home-folder button edited through a
 * dialog. Edits stay in the widgets, and getItemViews exposes the holders in user order.
 */
package com.AltaBex.MobileACS.ListAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.AltaBex.MobileACS.Constants;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.R;
import com.AltaBex.MobileACS.Utilities.AnimationUtilities;

import java.util.ArrayList;

public class FTPUserListAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Number of user slots, fixed for the adapter's lifetime and equal to the number of cached
	 * rows.
	 */
	private int count;
	private LayoutInflater inflater;
	/**
	 * Holders and row views are appended together, so index i in either list refers to the same
	 * user.
	 */
	private ArrayList<ItemViews> itemViews;
	private ArrayList<View> rows = new ArrayList<View>();
	
	public FTPUserListAdapter(int count, Context context) {
		super();
		this.count = count;
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemViews = new ArrayList<ItemViews>();
		// Each user's row is built and filled once, in user order, so row i is always user i+1.
		for (int i = 0; i < count; i++) getView(i, null, null);
	}

	@Override
	public int getItemViewType(int position) {
		return IGNORE_ITEM_VIEW_TYPE; // rows are kept per user, never recycled for another one
	}

	@Override
	public int getCount() {
		return this.count;
	}

	@Override
	public Object getItem(int position) {
		return itemViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cached rows are returned as they are, so scrolling never reloads values from DataManager
		// and edits made in the widgets survive.
		if(position < rows.size()) return rows.get(position);
		if(convertView == null){ 
			// The parent is null when this is called from the constructor; with attachToRoot
			// false, the row is only created and not added to any parent.
			convertView = inflater.inflate( R.layout.ftp_user_row, parent, false);			
			
			ItemViews itemView = new ItemViews();
			itemView.title = (TextView)convertView.findViewById(R.id.ftp_username_title);
			itemView.expand = (Button)convertView.findViewById(R.id.ftp_expand_button);
			itemView.detailLayout = convertView.findViewById(R.id.ftp_user_detail);
			itemView.ftp_smb = (CheckBox)convertView.findViewById(R.id.ftp_smb);
			itemView.clearBtn = (Button)convertView.findViewById(R.id.ftp_user_clear);
			itemView.username = (EditText)convertView.findViewById(R.id.ftp_username);
			itemView.passwd = (EditText)convertView.findViewById(R.id.ftp_password);
			itemView.homeFolder = (Button)convertView.findViewById(R.id.ftp_home_folder);
			itemView.fileRead = (CheckBox)convertView.findViewById(R.id.read);
			itemView.fileWrite = (CheckBox)convertView.findViewById(R.id.write);
			itemView.fileDelete = (CheckBox)convertView.findViewById(R.id.delete);
			itemView.dirList = (CheckBox)convertView.findViewById(R.id.list);
			itemView.dirCreate = (CheckBox)convertView.findViewById(R.id.create);
			itemView.dirRemove = (CheckBox)convertView.findViewById(R.id.remove);
			itemView.isExpand = false;
			
			itemView.expand.setOnClickListener(onExpandClick());
			itemView.homeFolder.setOnClickListener(onHomeFolderClick());
			itemView.clearBtn.setOnClickListener(onClearClick());
			
			convertView.setTag(itemView);
			// The expand and clear buttons carry the holder as their tag, because their shared
			// listeners can find the row only through the clicked view.
			itemView.expand.setTag(itemView);
			itemView.clearBtn.setTag(itemView);
			itemViews.add(itemView);
			rows.add(convertView);

			// fill the row from the stored CPE parameters
			for(String postfix: Constants.FTP_USER_MANAGEMENT_POSTFIX){
				// Slot numbers are 1-based: position 0 with ".Username" reads the parameter ending
				// in "Managenment.1.Username".
				String parameter = "InternetGatewayDevice.X_00507F_USBApplication.Managenment." + Integer.toString(position+1) + postfix;
				String val = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), parameter);

				if(".FTP/SMB".equals(postfix)){
					// A box is checked only when the stored value is exactly "1"; any other text
					// leaves it unchecked.
					itemView.ftp_smb.setChecked(val.equals("1"));
				}else if(".Username".equals(postfix)){
					itemView.username.setText(val);
					itemView.title.setText(val);
				}else if(".Password".equals(postfix)){
					itemView.passwd.setText(val);
				}else if(".HomeFolder".equals(postfix)){
					itemView.homeFolder.setText(val);
				}else if(".File.Read".equals(postfix)){
					itemView.fileRead.setChecked(val.equals("1"));					
				}else if(".File.Write".equals(postfix)){
					itemView.fileWrite.setChecked(val.equals("1"));					
				}else if(".File.Delete".equals(postfix)){
					itemView.fileDelete.setChecked(val.equals("1"));					
				}else if(".Directory.List".equals(postfix)){
					itemView.dirList.setChecked(val.equals("1"));					
				}else if(".Directory.Create".equals(postfix)){
					itemView.dirCreate.setChecked(val.equals("1"));					
				}else {
					// Any postfix not matched above sets the remove-directory box, so each other
					// entry in the postfix list must match one of the named branches.
					itemView.dirRemove.setChecked(val.equals("1"));					
				}
			}
		}
		return convertView;
	}	
	
	public class ItemViews{
		public TextView title;
		public Button clearBtn;
		public Button expand;
		public boolean isExpand;
		public View detailLayout;
		public CheckBox ftp_smb;
		public EditText username;
		public EditText passwd;
		public Button homeFolder;
		public CheckBox fileRead;
		public CheckBox fileWrite;
		public CheckBox fileDelete;
		public CheckBox dirList;
		public CheckBox dirCreate;
		public CheckBox dirRemove;
		
		/**
		 * Blanks only this row's widgets; nothing is written to DataManager here.
		 */
		public void clear(){
			title.setText("");
			username.setText("");
			passwd.setText("");
			homeFolder.setText("");
			ftp_smb.setChecked(false);
			fileRead.setChecked(false);
			fileWrite.setChecked(false);
			fileDelete.setChecked(false);
			dirList.setChecked(false);
			dirCreate.setChecked(false);
			dirRemove.setChecked(false);
		}
	}
	
	private View.OnClickListener onClearClick(){
		return new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Log.d("USB", "(USB)[adapter]on clear click");
				try{
					final ItemViews itemView = (ItemViews) v.getTag();
					
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setTitle("Cleaer");
					dialog.setMessage("Do you want to clear this profile?");
					dialog.setNegativeButton("No", null);
					dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// This runs only when the user confirms with Yes; No just dismisses
							// the dialog.
							itemView.clear();
						}
					});
					dialog.show();
				}catch(Exception e){}

			}
		};
	}
	
	private View.OnClickListener onHomeFolderClick(){
		return new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// This listener is attached only to home-folder buttons, so the clicked view is
				// the button whose text holds the folder.
				final Button homeFolder = (Button) v;
				EditText editFolder = new EditText(context);
				editFolder.setText(homeFolder.getText());
								
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle("Select Home Folder");
				dialog.setView(editFolder);
				
				dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK copies the typed text into the button and Clean empties it; closing
						// the dialog any other way leaves the button text unchanged.
						homeFolder.setText(editFolder.getText());					
					}
				});
				dialog.setNegativeButton("Clean", new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						homeFolder.setText("");									
					}
				});
				dialog.show();
			}
		};
	}
	
	private View.OnClickListener onExpandClick(){
		return new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				ItemViews itemView = (ItemViews) v.getTag();
				// isExpand starts false for each row, so the first tap expands it; the button
				// background switches to the up or down selector to match the new state.
				if(itemView.isExpand){
					AnimationUtilities.collapse(itemView.detailLayout);	
					itemView.isExpand = false;	
					v.setBackgroundResource(R.layout.down_button_selector);
				}else {
					AnimationUtilities.expand(itemView.detailLayout);		
					v.setBackgroundResource(R.layout.up_button_selector);
					itemView.isExpand = true;
				}
			}
		};
	}
	
	/**
	 * Returns the live list in user order, not a copy.
	 */
	public ArrayList<ItemViews> getItemViews(){
		return itemViews;
	}
}
