/*
 * Lists the configuration files saved for the currently selected device and lets the user back up
 * that device, restore a chosen file to it, or delete a saved file. Backup and restore each queue
 * two FSMStates steps and hand them to a new Client thread. Results return through
 * sendUpdateUIMessage to UpdateUIHandler, which shows a toast or alert, closes the progress dialog
 * and refreshes the list. On failure, retry replays the stored lastRequest twice before reporting
 * no response. onCreate must set device_info before any request or dialog callback runs, since
 * they read its MAC and connection details.
 */
package com.AltaBex.MobileACS;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.AltaBex.MobileACS.Client.Client;
import com.AltaBex.MobileACS.ListAdapter.ConfigListAdapter;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.CPE;
import com.AltaBex.MobileACS.Params.ConfigItem;
import com.AltaBex.MobileACS.Params.FSMStates;
import com.AltaBex.MobileACS.Params.Request;
import com.AltaBex.MobileACS.Params.UpdateUIMessage;
import com.AltaBex.MobileACS.SwipeListView.BaseSwipeListViewListener;
import com.AltaBex.MobileACS.SwipeListView.SwipeListView;
import com.AltaBex.MobileACS.Utilities.CommonUtilities;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

public class BackUpAndRestoreActivity extends Activity {
	public  SwipeListView swipeListView;
	private ConfigListAdapter adapter;
	private int selectedFile;
	private CPE device_info;
	
	private ProgressDialog loading;
	private Callable<Void> lastRequest;
		
	/**
	 * Replies are posted here as Message objects rather than touching views directly, so all UI
	 * work runs on this handler's thread.
	 */
	private final Handler UpdateUIHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			UpdateUIMessage message = (UpdateUIMessage) msg.obj;
			switch(message.getActionToDo()){
			// Only a successful backup refreshes the list, since only then is a new file expected
			// in DataManager.
			case BackupComplete:
				if(message.isSuccessful()) {
					Toast.makeText(BackUpAndRestoreActivity.this, "Backup success!", Toast.LENGTH_LONG).show();
					putConfigList();
				} else {
					Toast.makeText(BackUpAndRestoreActivity.this, "Backup failed!", Toast.LENGTH_LONG).show();
				}
				dismissProgressBar();
				break;		
			case RestoreComplete:
				if(message.isSuccessful()) {
					CommonUtilities.getAlertDialog(BackUpAndRestoreActivity.this, "Restore success!", "Router will be down for a few seconds while it's rebooting").show();
				} else {
					Toast.makeText(BackUpAndRestoreActivity.this, "Restore failed!", Toast.LENGTH_LONG).show();
				}
				dismissProgressBar();
				break;
			// Carries a caller-supplied text and always reloads the list after closing the dialog.
			case DismissProgressbar:
				Toast.makeText(BackUpAndRestoreActivity.this, message.getMessage(), Toast.LENGTH_LONG).show();
				dismissProgressBar();
				putConfigList();
				break;
			// Re-runs the last backup or restore with retry set, which reuses the open dialog and
			// keeps failCount; if that call throws, the error is logged under code "01" and the
			// screen closes.
			case Retry:
				
				try {
					lastRequest.call();
				} catch (Exception e) {
					e.printStackTrace();
					DataManager.addErrorLog(this_instance, "01", "(connection fail, retrying)", device_info.getMAC(), this_instance.getClass().getName());
					Toast.makeText(BackUpAndRestoreActivity.this, "Device no response", Toast.LENGTH_SHORT).show();
					dismissProgressBar();
					finish();
				}
				break;
			case DeviceNoResponse:
				Toast.makeText(BackUpAndRestoreActivity.this, "Device no response", Toast.LENGTH_SHORT).show();
				dismissProgressBar();
				break;
			default:break;
			}
		}
		
	};
	
	/**
	 * Wraps the update in a Message so callers on any thread can hand results to UpdateUIHandler.
	 */
	public void sendUpdateUIMessage(UpdateUIMessage message){
		Message msg = new Message();
		msg.obj = message;
		UpdateUIHandler.sendMessage(msg);
	}
	
	/**
	 * Counts failures of the current request; backupDevice and restoreDevice reset it on a fresh,
	 * non-retry call.
	 */
	private int failCount = 0;
	/**
	 * failCount is checked before it is incremented, so calls with counts 0 and 1 send Retry and
	 * the third call (count 2) sends DeviceNoResponse.
	 */
	public void retry(){
		Message msg = new Message();
		if(failCount < 2)
			msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
		else
			msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.DeviceNoResponse, false);
		UpdateUIHandler.sendMessage(msg);
		failCount++;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ApplicationStateManager.setState(ApplicationStateManager.AppStates.BackupAndRestoreActivity);
	}
	
	/**
	 * Returns the current instance, creating one if none exists.
	 */
	private static BackUpAndRestoreActivity this_instance;
	public static BackUpAndRestoreActivity getInstance() {
		if (null == this_instance)
			this_instance = new BackUpAndRestoreActivity();
		return this_instance;
	}
		
	/**
	 * Rebuilds the adapter from DataManager on every call, so the list always mirrors the stored
	 * files rather than patching the old adapter.
	 */
	public void putConfigList() {
		ArrayList<String> files = DataManager.getConfigFiles(DataManager.getCurrentSelectedCPE(this).getMAC(), this);
		
		LinearLayout emptyHint = (LinearLayout)findViewById(R.id.EmptyHint);
		// The empty hint is shown only when the device has no saved files and hidden otherwise.
		if(files.size() == 0)
			emptyHint.setVisibility(View.VISIBLE);
		else
			emptyHint.setVisibility(View.GONE);
		
		ArrayList<ConfigItem> data = new ArrayList<ConfigItem>();
		for(int i = 0; i < files.size(); ++i) {
			String name = files.get(i);
			// The displayed label drops the first 18 characters of the stored name;
			// getSelectedFileName applies the same cut, so labels and restore names match.
			data.add(new ConfigItem(name.substring(18), R.drawable.config_icon));
		}
		adapter = new ConfigListAdapter(this, data);
		SwipeListView list = (SwipeListView)findViewById(R.id.configList);
		list.setAdapter(adapter);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    ApplicationStateManager.setState(ApplicationStateManager.AppStates.BackupAndRestoreActivity);
		// Stores the live activity so getInstance returns it instead of building a new one.
		this_instance = this;
		
		ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.backup_menu_banner);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false); 
		ImageButton backup = (ImageButton)findViewById(R.id.backupBtn);
		backup.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				backupDevice(false);
			}
			
		});
		
		setContentView(R.layout.activity_back_up_and_restore);

		// With no selected device index, the selection is restored from device_info's database
		// index, or the screen closes if device_info is null.
		if(-1 == DataManager.getCurrentSelectedCPEIndex()){
			if(device_info == null)this.finish();
			else DataManager.setSelectedCPEInfo(device_info.getIndexInDb());
		}
		// The selected device takes precedence; the early return stops setup when neither source
		// supplies a device.
		CPE tempCpe = DataManager.getCurrentSelectedCPE(this);
	     if(tempCpe != null)this.device_info = tempCpe;
	     else if(null == device_info){this.finish(); return;}
		
		// get our listview
		swipeListView = (SwipeListView) findViewById(R.id.configList);

		// this code specifies that our swipedlistview is interested
		// in CAB( choice, action, button ) events

		// this code tells our swipedlistview that
		// the user may make a multiple selection
		swipeListView.setChoiceMode( AbsListView.CHOICE_MODE_MULTIPLE_MODAL  );

		// this code enables our swipedlistview listener to receive events
		// and for the swiping to actually show up, this must be added
		if (Build.VERSION.SDK_INT >= 11) {
			// The mode title tracks the count of checked rows, and leaving the mode clears every
			// checked state in the list.
			swipeListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

				@Override
				public void onItemCheckedStateChanged(ActionMode mode,
						int position, long id, boolean checked) {

					// when our listing item state changes, this sets the title in the
					// interface
					mode.setTitle("Selected (" + swipeListView.getCountSelected() + ")");

				}

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					return true;
				}

				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return true;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {

					swipeListView.unselectedChoiceStates();

				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					// Returning false tells the framework the action menu was not changed.
					return false;
				}
			});
		}

		// we register for the SwipeListView event listener
		swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {

			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}

			@Override
			public void onListChanged() {
			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format("onStartClose %d", position));
			}

			@Override
			public void onClickFrontView(int position) {
				Log.d("swipe", String.format("onClickFrontView %d", position));

			}

			@Override
			public void onClickBackView(int position) {
				Log.d("swipe", String.format("onClickBackView %d", position));
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {

				for (int position : reverseSortedPositions) {
				}
				adapter.notifyDataSetChanged();
			}

		});
		// When no permits of the connection lock are free, another request holds it, so a loading
		// dialog covers the screen until it finishes.
		if(Constants.ConnectionLock.availablePermits() == 0) {
			loading = ProgressDialog.show(this, "", "Loading...", true);
		}
		putConfigList();
	}

	/**
	 * Despite the name, confirming this dialog restores the chosen file; the dialog title is the
	 * file's display name.
	 */
	public void promptBackupDialog(int position) {
		selectedFile = position; // only supporting one selection at the moment
		AlertDialog dialog = getAlertDialog(getSelectedFileName(), "Restoring will reboot the router, tap ok if you are sure about this.", 
			new Callable<Void>(){
	
				@Override
				public Void call() throws Exception {
					restoreDevice(false);
					return null;
				}
			
		});
		dialog.show();
	}
	
	/**
	 * selectedFile indexes a fresh getConfigFiles list, which relies on it keeping the same order
	 * the adapter was built from.
	 */
	private String getSelectedFileName() {
		ArrayList<String> files = DataManager.getConfigFiles(device_info.getMAC(), this);
		System.out.println("Selected file:" +files.get(selectedFile));
		System.out.println("Represented name:" +files.get(selectedFile).substring(18));
		return files.get(selectedFile).substring(18);
	}
	
	/**
	 * The database entry is removed first, then the private app file of the same full name, then
	 * the list is reloaded.
	 */
	private void removeSelectedFile() {
		ArrayList<String> files = DataManager.getConfigFiles(device_info.getMAC(), this);
		DataManager.removeConfigFileFromDB(device_info.getMAC(), files.get(selectedFile), this);
		deleteFile(files.get(selectedFile));
		putConfigList();
	}
	
	public void promptRemoveDialog(int index) {
		selectedFile = index;
		AlertDialog dialog = getAlertDialog("Delete this file?", "", 
			new Callable<Void>(){
				@Override
				public Void call() throws Exception {
					removeSelectedFile();
					return null;
				}
			});
		dialog.show();
	}
	
	/**
	 * Builds a confirm dialog whose OK runs func; an exception from func is logged under code "02"
	 * instead of propagating.
	 */
	private AlertDialog getAlertDialog(String title, String message, final Callable<Void> func) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		// An empty message leaves the dialog with a title only.
		if(message.length() > 0) builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					func.call();
				} catch (Exception e) {
					DataManager.addErrorLog(this_instance, "02", "", device_info.getMAC(), this_instance.getClass().getName());
				}
			}
		});
		// Cancel does nothing beyond the dialog's own dismissal.
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    }
		});
		return builder.create();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item id 0 is the single "Remove" entry added in onCreateContextMenu; it deletes the file
		// at the last selectedFile index.
		if(item.getItemId() == 0) {
			AlertDialog dialog = getAlertDialog("Are you sure?", "", 
				new Callable<Void>(){
					@Override
					public Void call() throws Exception {
						removeSelectedFile();
						return null;
					}
				});
			dialog.show();
		}
	    return super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(contextMenu, view, menuInfo);
	    contextMenu.add(0, 0, 0, "Remove");
	}

	/**
	 * Queues a SetConfigFile send carrying the selected file name, then a Done step that reports
	 * RestoreComplete to the handler, and starts a Client for the selected device with its
	 * protocol, URL and credentials.
	 */
	public void restoreDevice(final boolean retry) {		
		Queue<FSMStates> states = new LinkedList<FSMStates>();
		states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetConfigFile, null, getSelectedFileName()));
		states.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.RestoreComplete, "Transfering data..."));
		
		new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), states, true, this), 
				device_info.getProtocol(), device_info.getURL(), device_info.getUname(), device_info.getPword()).start();
		// Only the first attempt saves a replay callable, resets failCount and opens a dialog;
		// retries reuse all three so the counter keeps growing toward the DeviceNoResponse limit.
		if(!retry)  {
			lastRequest = new Callable<Void>(){
		
				@Override
				public Void call() throws Exception {
					restoreDevice(true);
					return null;
				}		
			};
			failCount = 0;
			loading = ProgressDialog.show(this, "", "Loading...", true);
		}
		// The loading timer gets whichever dialog is current, including the one opened by the
		// first attempt during retries.
		EventDispatcher.setLoadingTimer(loading);

	}
	
	/**
	 * Same flow as restoreDevice but requests GetConfigFile with no file argument and reports
	 * BackupComplete when done.
	 */
	public void backupDevice(final boolean retry) {		
		Queue<FSMStates> states = new LinkedList<FSMStates>();
		states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetConfigFile, null));
		states.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.BackupComplete, "Transfering data..."));
		
		new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), states, true, this), 
				device_info.getProtocol(), device_info.getURL(), device_info.getUname(), device_info.getPword()).start();
		if(!retry)  {
			lastRequest = new Callable<Void>(){
		
				@Override
				public Void call() throws Exception {
					backupDevice(true);
					return null;
				}		
			};
			failCount = 0;
			loading = ProgressDialog.show(this, "", "Loading...", true);
		}
		EventDispatcher.setLoadingTimer(loading);

	}
	
	/**
	 * Dismisses the progress bar if one is shown.
	 */
	public void dismissProgressBar() {
		if (null != loading) loading.dismiss();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
