/*
 * Shows the saved router profiles in a swipe list and a slide-up pane of routers found on the
 * network, and starts a login to the chosen profile. Each login method queues three FSM states
 * (GetDeviceInfo, GetNumberOfEntries, then Done carrying VerificationSuccess) into a Request,
 * starts a Client session and shows a progress dialog. The session reports back through
 * sendUpdateUIMessage, which posts to a Handler so the results are handled on the main thread.
 * Discovery clears foundDevices, runs AutoDiscovery, and adds devices through putNewDiscovery.
 * onResume reads the previous ApplicationStateManager state to decide what to refresh.
 */
package com.AltaBex.MobileACS;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.AltaBex.MobileACS.ApplicationStateManager.AppStates;
import com.AltaBex.MobileACS.Constants.Actions;
import com.AltaBex.MobileACS.Constants.NotificationType;
import com.AltaBex.MobileACS.Constants.RequestMessages;
import com.AltaBex.MobileACS.Constants.UpdateUIAction;
import com.AltaBex.MobileACS.Client.Client;
import com.AltaBex.MobileACS.ListAdapter.DeviceListAdapter;
import com.AltaBex.MobileACS.ListAdapter.DiscoveryListAdapter;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Manager.ViewManager;
import com.AltaBex.MobileACS.Params.CPE;
import com.AltaBex.MobileACS.Params.DeviceInfo;
import com.AltaBex.MobileACS.Params.DeviceItem;
import com.AltaBex.MobileACS.Params.FSMStates;
import com.AltaBex.MobileACS.Params.Request;
import com.AltaBex.MobileACS.Params.UpdateUIMessage;
import com.AltaBex.MobileACS.SwipeListView.BaseSwipeListViewListener;
import com.AltaBex.MobileACS.SwipeListView.SwipeListView;
import com.AltaBex.MobileACS.Utilities.CommonUtilities;
import com.AltaBex.MobileACS.Utilities.TR069Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MainActivity extends Activity
{
	/**
	 * Set in onCreate so other classes can reach the activity through getInstance; it is null
	 * until the first onCreate and then holds the most recently created instance.
	 */
	private static MainActivity this_instance=null;
	/**
	 * Read only in onResume: when returning from AddCPEActivity with the pane open, it must be
	 * true for the pane to be refreshed.
	 */
	public static boolean added=false;
	public static boolean authInput=false;

	public SwipeListView deviceList=null;
	/**
	 * Created once by PutDeviceList, which onCreate calls; login(int), promptRemoveDialog and
	 * updateNotiCounter depend on it being set.
	 */
	DeviceListAdapter adapter;
	public DiscoveryListAdapter discoveryAdapter;
	/**
	 * Holds only the latest progress dialog; each connect or login call replaces it, so
	 * dismissProgressBar closes just the newest one.
	 */
	private ProgressDialog loading;
	
	/**
	 * A list position, not a database index; the delete callbacks turn it into a database index
	 * through adapter.getItemIndexInDB.
	 */
	private int selectedDevice;
	/**
	 * Never changes, so every pushNotification reuses id 1 and replaces the previous notification
	 * instead of stacking a new one.
	 */
	private int notifyID = 1;
	
	/**
	 * Stores a list position for the no-argument promptRemoveDialog to use later.
	 */
	public void setSelectedProfile(int selectedDeviceIndex){
		this.selectedDevice = selectedDeviceIndex;
	}
	
	/**
	 * UI Update Handler
	 */
	private final Handler UpdateUIHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// msg.obj must be an UpdateUIMessage, as posted by sendUpdateUIMessage; any other
			// object would fail this cast.
			UpdateUIMessage message = (UpdateUIMessage) (msg.obj);
			
			switch (message.getActionToDo())
			{
				// A failed authentication closes the dialog with a toast; on success the dialog
				// stays open with new text, because the queued Done state has not yet reported.
				case AuthenticationComplete:
					if(!message.isSuccessful()){
						Toast.makeText(MainActivity.this, message.getMessage(), Toast.LENGTH_SHORT).show();
						dismissProgressBar();
					}else{
						if (loading != null){
							loading.setMessage("Waiting for response...");
						}
					}
					break;
				case VerificationSuccess:
					dismissProgressBar();
					// The MAC fetched from the router is checked against the MAC saved in the
					// profile, so a profile whose address now reaches a different router does not
					// open the device menu.
					String MAC = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.LANDevice.1.LANEthernetInterfaceConfig.1.MACAddress");
					CPE cpe = DataManager.getCurrentSelectedCPE(CommonUtilities.getActivatedContext());					
					if (cpe!=null){
						if (CommonUtilities.compareMAC(MAC, cpe.getMAC())){
							Intent intent = new Intent(MainActivity.getInstance(), DeviceMainMenuActivity.class);
							startActivity(intent);
						}else{
							Toast.makeText(MainActivity.this, "Please use the correct profile.", Toast.LENGTH_SHORT).show();
							
						}
					}else{
						Toast.makeText(MainActivity.this, "Please use the correct profile.", Toast.LENGTH_SHORT).show();
						
					}
					break;
				case DeviceNoResponse:
					Toast.makeText(MainActivity.this, "Device no response", Toast.LENGTH_SHORT).show();
					dismissProgressBar();
					break;
				case UpdateNotiCounter:
					updateNotiCounter();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Safe to call from a worker thread: the handler was created with this activity on the main
	 * thread, so handleMessage runs there and may touch views.
	 */
	public void sendUpdateUIMessage(UpdateUIMessage message)
	{
		Message msg = new Message();
		msg.obj = message;
		UpdateUIHandler.sendMessage(msg);
	}
	
	/**
	 * Initiate Connection Task
	 */
	public void connect()
	{
		Log.d("CONNECT", "1");
		
		// The Client works through the queue in order: two requests, then Done, which reports
		// VerificationSuccess back through the handler.
		Queue<FSMStates> states = new LinkedList<FSMStates>();
		Log.d("CONNECT", "2");
		
		states.add(new FSMStates(Actions.SendMessage, RequestMessages.GetDeviceInfo, null));
		states.add(new FSMStates(Actions.SendMessage, RequestMessages.GetNumberOfEntries, null));
		states.add(new FSMStates(Actions.Done,null, UpdateUIAction.VerificationSuccess));
		Log.d("CONNECT", "3");
		
		// Uses the profile already selected in DataManager and its stored password; a null result
		// here would throw on getProtocol.
		CPE deviceInfo = DataManager.getCurrentSelectedCPE(this);
		Client session = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(),states, true, this), 
				deviceInfo.getProtocol(), deviceInfo.getURL(), deviceInfo.getUname(), deviceInfo.getPword());
		session.start();
		
		// The dialog is kept in loading so the handler can change its text or dismiss it when the
		// session reports.
		loading = ProgressDialog.show(this, "", "Authenticating...");
		
		Log.d("CONNECT", "4");
	}
	
	/**
	 * Same sequence as connect, but the given key is sent in place of the stored password.
	 */
	public void login(String login_key)
	{
		Log.d("login", "1");
		Queue<FSMStates> states = new LinkedList<FSMStates>();
		
		states.add(new FSMStates(Actions.SendMessage, RequestMessages.GetDeviceInfo, null));
		states.add(new FSMStates(Actions.SendMessage, RequestMessages.GetNumberOfEntries, null));
		states.add(new FSMStates(Actions.Done,null, UpdateUIAction.VerificationSuccess));
		
		Log.d("login", "2");
		
		CPE deviceInfo = DataManager.getCurrentSelectedCPE(this);
		Client session = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(),states, true, this), 
				deviceInfo.getProtocol(), deviceInfo.getURL(), deviceInfo.getUname(), login_key);
		session.start();
		
		loading = ProgressDialog.show(this, "", "Authenticating...");
		
		Log.d("login", "3");
	}
	
	/**
	 * selected is a list position; it is mapped to the database index and stored as the current
	 * selection before the Request is built, so getCurrentSelectedCPEIndex returns that profile.
	 */
	public void login(int selected)
	{
		Log.d("login a", "1");
		Queue<FSMStates> states = new LinkedList<FSMStates>();
		
		states.add(new FSMStates(Actions.SendMessage, RequestMessages.GetDeviceInfo, null));
		states.add(new FSMStates(Actions.SendMessage, RequestMessages.GetNumberOfEntries, null));
		states.add(new FSMStates(Actions.Done,null, UpdateUIAction.VerificationSuccess));
		
		Log.d("login a", "2");
		
		DataManager.setSelectedCPEInfo(adapter.getItemIndexInDB(selected));
		CPE deviceInfo = DataManager.getCPE(adapter.getItemIndexInDB(selected), this);
		Client session = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(),states, true, this), 
				deviceInfo.getProtocol(), deviceInfo.getURL(), deviceInfo.getUname(), deviceInfo.getPword());
		session.start();
		
		Log.d("login a", "3");
		loading = ProgressDialog.show(this, "", "Authenticating...");
		Log.d("login a", "4");
	}
	
	/**
	 * Compares by position: the lists must have equal size and, at each index, equal MAC, ddns
	 * list, wan list and IP. Two empty lists count as identical; the same devices in a different
	 * order do not.
	 */
	private boolean discoveryListIdentical(ArrayList<DeviceInfo> listA, ArrayList<DeviceInfo> listB)
	{
		if(listA.size()==listB.size())
		{
			for(int i=0;i<listA.size();i++)
			{
				if(!listA.get(i).MAC.equals(listB.get(i).MAC))
				{
					return false;
				}
				if(!CommonUtilities.isStringListIdentical(listA.get(i).ddns, listB.get(i).ddns))
				{
					return false;
				}
				if(!CommonUtilities.isIntListIdentical(listA.get(i).wan, listB.get(i).wan))
				{
					return false;
				}
				if(!listA.get(i).IP.equals(listB.get(i).IP))
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * i is the profile index used by DataManager. Stored LAN and WAN status lists are compared
	 * with the current ones, and each change is recorded in the database and shown as a system
	 * notification before the updated lists are saved.
	 */
	public void verifyResults(int i)
	{
		try 
		{
			System.out.println("Veryfying device:"+ i);
			ArrayList<String> lanStatusInDB = DataManager.getLanStatus(this, i);
			ArrayList<String> lanStatusFound = DataManager.getCurrentLanStatus(i);
			
			ArrayList<String> wanStatusInDB = DataManager.getWanStatus(this, i);
			ArrayList<String> wanStatusFound = DataManager.getCurrentWanStatus(i);
			
			CPE device = DataManager.getCPE(i, this);
			
			int widthToCompare;
			
			// Only the shorter length is compared: with 4 stored entries and 2 found, only LAN1
			// and LAN2 are checked, and stored entries 3 and 4 are saved back unchanged.
			widthToCompare = lanStatusFound.size();
			if(lanStatusInDB.size()<widthToCompare)
			{
				widthToCompare = lanStatusInDB.size();
			}
			
			for(int compare=0;compare<widthToCompare;compare++)
			{
				String LanInDB = lanStatusInDB.get(compare);
				// A "Default" entry has no earlier reading, so it takes the current value without
				// raising a notification.
				if(LanInDB.equals("Default")) //Default
				{
					lanStatusInDB.set(compare, lanStatusFound.get(compare));
					continue;
				}
				if(!LanInDB.equals(lanStatusFound.get(compare)))
				{
					// Any change to "Nolink" is a disconnect; a change to any other value counts
					// as a reconnect. compare+1 makes index 0 read as LAN1.
					if(lanStatusFound.get(compare).equals("Nolink")) //Disconnected
					{
						DataManager.addNotificationToDB(this, device.getMAC(),"Warning","LAN"+String.valueOf(compare+1)+" disconnected!","Warning",CommonUtilities.dateToString(new Date()),"LAN");
						// Each change gets its own database row, but with the fixed notifyID only
						// the last system notification of a pass stays visible.
						pushNotification(NotificationType.Warning,DataManager.getCPE(i, this).getName(),"LAN"+String.valueOf(compare+1)+" just disconnected!");
					}
					else //Connected
					{
						DataManager.addNotificationToDB(this, device.getMAC(),"Notice","LAN"+String.valueOf(compare+1)+" connected!","Notice",CommonUtilities.dateToString(new Date()),"LAN");
						pushNotification(NotificationType.Success,DataManager.getCPE(i, this).getName(),"LAN"+String.valueOf(compare+1)+" just reconnected!");
					}
					lanStatusInDB.set(compare, lanStatusFound.get(compare));
				}
			}
			
			// Same rule as the LAN pass: only the first min(found, stored) entries are compared.
			widthToCompare = wanStatusFound.size();
			if(wanStatusInDB.size()<widthToCompare)
			{
				widthToCompare = wanStatusInDB.size();
			}
			for(int compare=0;compare<widthToCompare;compare++)
			{
				String WanInDB = wanStatusInDB.get(compare);
				if(WanInDB.equals("Default")) //Default
				{
					wanStatusInDB.set(compare, wanStatusFound.get(compare));
					continue;
				}
				if(!(WanInDB.equals(wanStatusFound.get(compare))))
				{
					
					if(wanStatusFound.get(compare).equals("Nolink")) //Disconnected
					{					
						DataManager.addNotificationToDB(this, device.getMAC(),"Warning","WAN"+String.valueOf(compare+1)+" disconnected!","Warning",CommonUtilities.dateToString(new Date()),"WAN");
						pushNotification(NotificationType.Warning,DataManager.getCPE(i, this).getName(),"WAN"+String.valueOf(compare+1)+" just disconnected!");
					}
					else //Connected
					{
						DataManager.addNotificationToDB(this, device.getMAC(),"Notice","WAN"+String.valueOf(compare+1)+" connected!","Notice",CommonUtilities.dateToString(new Date()),"WAN");
						pushNotification(NotificationType.Success,DataManager.getCPE(i, this).getName(),"WAN"+String.valueOf(compare+1)+" just reconnected!");
					}
					wanStatusInDB.set(compare, wanStatusFound.get(compare));
				}
			}
			
			// Both lists are written back, including the adopted "Default" entries, so the next
			// pass compares against this reading.
			DataManager.updateWanStatus(device.getMAC(), wanStatusInDB,this);
			DataManager.updateLanStatus(device.getMAC(), lanStatusInDB,this);
			
			DataManager.checkAndUpdateVPN(this, i, device.getMAC());
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure in the pass is logged with code "01" and is not shown to the user.
			DataManager.addErrorLog(this_instance, "01", "", "00-00-00-00-00-00",this_instance.getClass().getName());		
		}
	}
	
	/**
	 * Null-safe, so it may run before any login has created a dialog.
	 */
	public void dismissProgressBar()
	{
		if(loading!=null){
			loading.dismiss();
		}
	}
	
	public static MainActivity getInstance()
	{
		return this_instance;
	}
	
	/**
	 * The index is stored before the dialog opens because the OK callback reads selectedDevice
	 * only when pressed. After deletion, discovery is rerun and the profile list rebuilt.
	 */
	public void promptRemoveDialog(int index)
	{
		selectedDevice=index;
		getAlertDialog("Warning", "Delete this profile?",new Callable<Void>(){

			@Override
			public Void call() throws Exception {
				DataManager.removeCPEFromDB(adapter.getItemIndexInDB(selectedDevice),CommonUtilities.getActivatedContext());
				findDevice();
				PutDeviceList();
				return null;
			}
		}).show();
	}
	
	/**
	 * Relies on selectedDevice having been set earlier through setSelectedProfile or the indexed
	 * overload.
	 */
	public void promptRemoveDialog()
	{
		getAlertDialog("Warning", "Delete this profile?",new Callable<Void>(){

			@Override
			public Void call() throws Exception {
				DataManager.removeCPEFromDB(adapter.getItemIndexInDB(selectedDevice),CommonUtilities.getActivatedContext());
				findDevice();
				PutDeviceList();
				return null;
			}
		}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    // Back with the discovery pane open closes the pane; super is skipped, so the activity
	    // stays open.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)&&discoveryOut)
	    {
	    	toggleDiscoveryPane(true);
	    	return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("onCreate", "1");
		// The state is set before anything else, so onResume can later tell which screen the user
		// came back from.
		ApplicationStateManager.setState(AppStates.MainActivity);
		
		this_instance = this;
		ActionBar actionBar = getActionBar();
	    actionBar.setCustomView(R.layout.main_menu_banner);
	    actionBar.setDisplayShowCustomEnabled(true);
	    actionBar.setDisplayShowHomeEnabled(false);

		Log.d("onCreate", "2");
			
		setContentView(R.layout.activity_main);

		ImageButton addBtn = (ImageButton)findViewById(R.id.addDeviceBtn);
		addBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Checked on each tap against the current profile count in the database, so
				// deleting a profile frees a slot at once.
				if(DataManager.getCPEs(MainActivity.this).size() >= 12){	//limit 12 device for free version
					CommonUtilities.getAlertDialog(MainActivity.this, "Notice", "You can only add 12 device profile in free version.").show();
				}
				else{
					Intent intent = new Intent(MainActivity.this,AddCPEActivity.class);
					startActivity(intent);
				}
			}
		});
		
		// These initialisations run before PutDeviceList reads profiles from DataManager.
		ViewManager.init();
		TR069Utilities.init();
		DataManager.generateKey();

		Log.d("onCreate", "3");
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The pane is parked at Y = screenHeight, just below the visible area. animateHeight is
		// 400 dp in pixels, for example 800 px at density 2.
		screenHeight = displaymetrics.heightPixels;
		
	    LinearLayout disGrid = (LinearLayout)findViewById(R.id.discoveryInfoGrid);
	    disGrid.setY(screenHeight);
		animateHeight = (int)CommonUtilities.dpToPx(this, 400);
		deviceList = (SwipeListView) findViewById(R.id.deviceList);		
	    // The swipe callbacks only log; rows are opened and closed by the SwipeListView itself.
	    deviceList.setSwipeListViewListener(new BaseSwipeListViewListener() {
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
	                Log.d("swipe", String.format("onClickFrontView %d", position));	            }

	            @Override
	            public void onClickBackView(int position) {
	                Log.d("swipe", String.format("onClickBackView %d", position));
	            }

	            @Override
	            public void onDismiss(int[] reverseSortedPositions) {
	            }

	        });
	    Log.d("onCreate", "4");
		// Fills the profile list from the database and creates the adapter on first use.
		PutDeviceList();
		
		Button refreshDisc = (Button)findViewById(R.id.refreshDiscoveryBtn);
		refreshDisc.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				findDevice();
			}
		});
		
		Button btn = (Button)findViewById(R.id.showDiscoveryBtn);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				toggleDiscoveryPane(true);
			}
			
		});
		Log.d("onCreate", "5");
	}
	
	/**
	 * Resets the pane header to a searching state, empties foundDevices and hides the list before
	 * starting a fresh AutoDiscovery task. Found devices are added through putNewDiscovery.
	 */
	public void findDevice(){
		Log.d("findDevice", "1");
		TextView pre = ((TextView) findViewById(R.id.disPreText));
		TextView num = ((TextView) findViewById(R.id.NumIndicator));
		TextView post = ((TextView) findViewById(R.id.disPostText));
		pre.setText("Searching for router...");
		num.setText("");
		post.setText("");
		
		foundDevices.clear();
		
		Log.d("findDevice", "2");
		(((ListView) findViewById(R.id.DiscoveryList))).setVisibility(View.INVISIBLE);
		new AutoDiscovery(this).execute("");
		Log.d("findDevice", "3");
	}
	
	/**
	 * Linear scan by MAC; two entries with the same MAC count as one device.
	 */
	public boolean isDeviceInList(DeviceInfo newInfo){
		for(int i=0;i<foundDevices.size();i++){
			if(foundDevices.get(i).MAC.equals(newInfo.MAC)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A device whose MAC is already listed is ignored. Otherwise the first profile with the same
	 * MAC is checked: if its port differs, the port is saved at once when that MAC's _ASKUPDATE
	 * value is "1", or the user is asked first. Either way the device is added and the pane
	 * redrawn.
	 */
	public void putNewDiscovery(DeviceInfo found){
		final int port = found.Port;
		if(!isDeviceInList(found)){
			// 1. check profile has same MAC or not
			// 2. if 1 then check profile port changed or not
			// 3. if 2 then check user want to update all profile port to new port or not
			ArrayList<CPE> cpes = DataManager.getCPEsWithFilter("_MAC", found.MAC, this);
			if (cpes.size()>0){
				final CPE cpe = cpes.get(0);
				if (cpe.getPortNumber()!=port){
					if (DataManager.getCPEInfoByMAC(this, "_ASKUPDATE", found.MAC).equals("1")){
						// Updates by MAC, so every profile for that router gets the new port; for
						// example port 443 stored and 8443 found saves "_PORT" as "8443".
						DataManager.updateCPEInfoByMAC("_PORT", String.valueOf(port), cpe.getMAC(), this);
					}else{
						getAlertDialog("Profile Update", "HTTPS port has been changed to "+found.Port + " would you like a update related profiles?", new Callable<Void>(){

							@Override
							public Void call() throws Exception {
								DataManager.updateCPEInfoByMAC("_PORT", String.valueOf(port), cpe.getMAC(), CommonUtilities.getActivatedContext());
								return null;
							}
						}).show();
					}
				}
			}
			foundDevices.add(found);
			putDiscoveryList();
		}
	}
	
	/**
	 * The header reads "Found 3 devices!", "Found 1 device!", or "Found nothing..." with an empty
	 * hint instead of the list. A new adapter is built over foundDevices on each call.
	 */
	public void putDiscoveryList(){
		TextView pre = ((TextView) findViewById(R.id.disPreText));
		TextView num = ((TextView) findViewById(R.id.NumIndicator));
		TextView post = ((TextView) findViewById(R.id.disPostText));
		
		pre.setText("Found");
		if(foundDevices.size()>0){
			num.setText(String.valueOf(foundDevices.size()));
			if(foundDevices.size()>1){
				post.setText("devices!");
			}
			else{
				post.setText("device!");
			}
		}
		else{
			num.setText("");
			pre.setText("Found nothing...");
		}
		
		ListView view = (ListView) findViewById(R.id.DiscoveryList);
		view.setVisibility(View.VISIBLE);
		TextView empty = (TextView)findViewById(R.id.EmptyHint);
		LinearLayout padding = (LinearLayout)findViewById(R.id.PaddingBox);
		if (foundDevices.size()>0){
			empty.setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
			padding.setVisibility(View.VISIBLE);
			discoveryAdapter = new DiscoveryListAdapter(getInstance(), foundDevices);
			view.setAdapter(discoveryAdapter);
		}else{
			empty.setVisibility(View.VISIBLE);
			view.setVisibility(View.GONE);
			padding.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The adapter is created once with an empty list; each call rebuilds the rows from the
	 * database and passes them through setDevice. closeOpenedItems stops a row left swiped open
	 * from staying open over changed data.
	 */
	public void PutDeviceList()
	{
		ArrayList<CPE> cpes = DataManager.getCPEs(this);
		ArrayList<DeviceItem> data =new ArrayList<DeviceItem>();
		if(adapter==null)
		{
			adapter = new DeviceListAdapter(this, data);
			deviceList = (SwipeListView) findViewById(R.id.deviceList);
			deviceList.setAdapter(adapter);
		}
		for(int i=0; i < cpes.size(); i++)
		{
			String name= cpes.get(i).getName();
			String info= cpes.get(i).getIP();
			int index = cpes.get(i).getIndexInDb();
			data.add(new DeviceItem(name, info, R.drawable.deviceicon, index));
		}
		adapter.setDevice(data);
		adapter.notifyDataSetChanged();
		deviceList.closeOpenedItems();
	}

	/**
	 * For each row, the profile's notifications are counted by MAC; a count of 0 hides the badge
	 * and any other count is shown as the badge text.
	 */
	public void updateNotiCounter()
	{
			for (int i=0;i<adapter.getCount() ;i++)
			{
				CPE cpe = DataManager.getCPE(adapter.getItem(i).getIndexInDB(), MainActivity.this);
				ArrayList<com.AltaBex.MobileACS.Params.Notification> notifications = DataManager.getNotificationForDevice(cpe.getMAC(), MainActivity.this);
				DeviceListAdapter.ViewHolder holder = adapter.getHolder(i);
				// Rows that no row view shows now have no holder and are skipped.
				if (holder!=null)
				{
					if (notifications.size()>0){
						holder.notiCounter.setVisibility(View.VISIBLE);
						holder.notiCounter.setText(String.valueOf(notifications.size()));
					}else{
						holder.notiCounter.setVisibility(View.GONE);
					}
				}
			}
	}
	
	@Override
	protected void onResume() {
		// The processing lock is released whenever this screen returns to the front.
		Constants.ProcessingLock = false;
		updateNotiCounter();
		
		// The state still names the screen just left, because it is reset to MainActivity only
		// after this switch.
		AppStates left = ApplicationStateManager.getCurrentState();
		switch(left){
		// Returning from the IP list changes nothing here.
		case IPListActivity:
			break; 
		case DeviceMainMenuActivity:
			// After the device menu, profiles and discovery are refreshed and an open pane is
			// closed without animation.
			PutDeviceList();
			findDevice();
			if (discoveryOut) toggleDiscoveryPane(false);
			break;
			
		case AddCPEActivity:
			// After adding a profile, discovery is refreshed only if the pane was open and a
			// profile was added; the animated toggle then closes the pane.
			if (discoveryOut&&added)
			{
				deviceList.closeOpenedItems();
				findDevice();
				toggleDiscoveryPane(true);
			}
			break;		
		default:
			// Any other source, including first launch, runs discovery and closes the pane without
			// animation.
			findDevice();
			if (discoveryOut) toggleDiscoveryPane(false);
			break;
		}
		// The state is reset and the selected profile cleared, so a profile picked on an earlier
		// screen never stays selected here; a login sent from the password screen keeps it.
		ApplicationStateManager.setState(AppStates.MainActivity);
		if (left != AppStates.AskForPasswordActivity) DataManager.resetCurrentSelectedCPEIndex();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the selection so it does not outlive this activity.
		DataManager.resetCurrentSelectedCPEIndex();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The help item shows version, build date and install date in a toast. If the package
		// lookup fails, the toast is empty and code "03" is logged.
		case R.id.action_help:
			String aboutInfo = "";
			try {
				PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				int versionCode = pinfo.versionCode;
				String versionName = pinfo.versionName;
				aboutInfo = "Vigor Manager\nVersion:" + versionName;
				String appInstallDate = DateUtils.getDate("yyyy/MM/dd hh:mm:ss", pinfo.lastUpdateTime);
				String appBuildDate = DateUtils.getDate("yyyy/MM/dd hh:mm:ss", DateUtils.getBuildDate(this));
				aboutInfo = "Vigor Manager\nVersion:" + versionName + "\nBuild date:" + appBuildDate + "\nInstall date:" + appInstallDate;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				DataManager.addErrorLog(this_instance, "03", "", "00-00-00-00-00-00",this_instance.getClass().getName());
			}
			Toast.makeText(this, aboutInfo, Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
		// Every item is reported as handled, including unknown ids.
		return true;
	}
		
	/**
	 * The returned dialog is not yet shown; callers call show. OK runs okAction, and any exception
	 * it throws is logged with code "02". Cancel only closes, and an empty message leaves the
	 * dialog without a body.
	 */
	private AlertDialog getAlertDialog(String title, String message,final Callable<Void> okAction) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		if(message.length()>0) builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					okAction.call();
				} catch (Exception e) {
					e.printStackTrace();
					DataManager.addErrorLog(MainActivity.this_instance, "02", "", "00-00-00-00-00-00",MainActivity.this_instance.getClass().getName());
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builder.create();
		return dialog;
	}
	
	/**
	 * Set in onCreate from the display height; toggleDiscoveryPane uses it as the closed Y
	 * position.
	 */
	private int screenHeight=0;
	/**
	 * Holds the devices found by the current discovery run, kept unique by MAC in putNewDiscovery
	 * and shown through DiscoveryListAdapter.
	 */
	ArrayList<DeviceInfo> foundDevices = new ArrayList<DeviceInfo>();

	/**
	 * The current slide; null or ended means no slide is running and a new toggle may start.
	 */
	TranslateAnimation animation = null;
	
	/**
	 * True while the pane is open; toggleDiscoveryPane flips it as soon as a slide starts, so it
	 * shows where the pane is heading.
	 */
	private boolean discoveryOut=false;
	private int animateHeight=0;
	
	/**
	 * Calls are ignored while a slide is still running, so rapid taps cannot stack animations.
	 * Both directions move the pane vertically by animateHeight, so on a screen 1920 px high with
	 * animateHeight 800 px the open pane sits at Y 1120 and the closed pane at Y 1920, just below
	 * the screen.
	 */
	private void toggleDiscoveryPane(boolean animated){
		final LinearLayout discoveryGrid = (LinearLayout)findViewById(R.id.discoveryInfoGrid);
		if (animation==null||animation.hasEnded()) 
		{
			if (discoveryOut)
			{
				// Closing slides the drawn pane down by animateHeight. TranslateAnimation moves
				// only the drawing, so on end the real Y is set to screenHeight and the animation
				// cleared to remove the kept offset.
				animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
		                Animation.ABSOLUTE, 0.0f,
		                Animation.ABSOLUTE, 0.0f,
		                Animation.ABSOLUTE, animateHeight);
				animation.setAnimationListener(new Animation.AnimationListener(){

					@Override
					public void onAnimationEnd(Animation arg0) {
						discoveryGrid.setY(screenHeight);
						discoveryGrid.clearAnimation();
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationStart(Animation arg0) {
					}
					
				});
			}
			else
			{
				// Opening slides the drawn pane up by animateHeight; the real Y is still the
				// closed position until the end listener moves it.
				animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
		                Animation.ABSOLUTE, 0.0f,
		                Animation.ABSOLUTE, 0.0f,
		                Animation.ABSOLUTE, -animateHeight);
				animation.setAnimationListener(new Animation.AnimationListener(){

					@Override
					public void onAnimationEnd(Animation arg0) {
						// Clearing removes the offset kept by fill-after; the 1 ms zero move that
						// follows sets the open Y when it starts.
						discoveryGrid.clearAnimation();
						// pin the pane at its opened position once the slide has finished
						Animation sanimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f); 
						sanimation.setDuration(1);
						sanimation.setAnimationListener(new Animation.AnimationListener(){

							@Override
							public void onAnimationEnd(Animation arg0) {
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {
							}

							@Override
							public void onAnimationStart(Animation arg0) {
								discoveryGrid.setY(screenHeight - animateHeight);
							}
							
						});
						
						discoveryGrid.startAnimation(sanimation);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationStart(Animation arg0) {
					}
					
				});
			}
			// Flipped before the slide runs, so the listeners above were chosen for the old state
			// and the code below uses the new one.
			discoveryOut=!discoveryOut;
			animation.setDuration(200);
			animation.setFillAfter(true);
			animation.setFillEnabled(true);
			if (animated)
			{
				discoveryGrid.startAnimation(animation);
			}
			else{
				// Without animation the slide object is dropped so the next toggle is not blocked,
				// and Y is set directly to the new position.
				animation = null;
				if (discoveryOut)
				{
					discoveryGrid.setY(screenHeight - animateHeight);
				}
				else
				{
					discoveryGrid.setY(screenHeight);
				}
			}
			
			Button btn = (Button)findViewById(R.id.showDiscoveryBtn);
			// The button image shows the direction the next tap will move the pane.
			if (discoveryOut)
			{
				btn.setBackgroundResource(R.layout.down_button_selector);
			}
			else
			{
				btn.setBackgroundResource(R.layout.up_button_selector);
			}
		}
	}

	public void pushNotification(NotificationType type,String title,String message) {
		// Vibrates for 500 ms and posts a system notification. Success uses the check icon;
		// Warning and any other type use the warning icon.
		CommonUtilities.vibrate(this, 500);
		
    	int icon = R.drawable.warning;
    	switch(type)
    	{
    	case Success:
    		icon = R.drawable.check;
    		break;
    	case Warning:
    		icon = R.drawable.warning;
    		break;
    	default:
    		break;
    	}
    	Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Tapping the notification opens MainActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),0);
    	Notification noti = new NotificationCompat.Builder(this)
    	        .setContentTitle(title)
    	        .setContentText(message)
    	        .setSmallIcon(icon)
    	        .setSound(alarmSound).setContentIntent(contentIntent)
    	        .build();
    	NotificationManager notificationManager = 
    	        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	// AUTO_CANCEL removes the notification when tapped; ONLY_ALERT_ONCE keeps sound and
    	// vibration from repeating while it is still shown.
    	noti.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;

    	notificationManager.notify(notifyID, noti); 
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view,ContextMenu.ContextMenuInfo menuInfo) {
	  super.onCreateContextMenu(contextMenu, view, menuInfo);
	    // Item ids are 0 for Edit and 1 for Remove.
	    contextMenu.add(0, 0, 0, "Edit");
	    contextMenu.add(0, 1, 0, "Remove");
	}
	
	/**
	 * Date helpers for the help toast, formatting in the device's default locale.
	 */
	static class DateUtils
	{
		public static String getDate(String dateFormat)
		{
			// Formats the current time.
			Calendar calendar = Calendar.getInstance();
			return new SimpleDateFormat(dateFormat, Locale.getDefault()).format(calendar.getTime());
		}
		
		public static String getDate(String dateFormat, long currenttimemillis)
		{
			// Formats a millisecond timestamp, such as a package's lastUpdateTime.
			return new SimpleDateFormat(dateFormat, Locale.getDefault()).format(currenttimemillis);
		}
		
		// uses the timestamp of classes.dex inside the installed APK as the build date
		public static long getBuildDate(Context context)
		{
			// Any failure, including a missing classes.dex entry, is swallowed and 0 is returned,
			// which the help toast shows as the start of the epoch.
			long buildTime = 0;
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
				ZipFile zip = new ZipFile(ai.sourceDir);
				ZipEntry ze = zip.getEntry("classes.dex");
				zip.close();
				buildTime = ze.getTime();
			} catch (Exception e) {
			}
			return buildTime;
		}
	}
}
