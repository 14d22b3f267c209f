/*
 * Shows and edits a device's USB application settings on four tabbed pages: general settings,
 * status, FTP user management and temperature sensor. On a fresh start it queues get requests for
 * the general settings and the FTP users, two users per request, and runs them through a Client.
 * When that queue reaches its Done state, a PostData message comes back through UIHandler and
 * initView builds the pager, while updateUI fills a page's views from DataManager. Saving first
 * validates the general fields, then queues set requests; getSetGeneralParameterStructs and
 * getFTPUserParameterStructs turn the page views into parameter name/value pairs. Failures arrive
 * through retry, which re-runs lastRequest twice before giving up. The static fields
 * this_instance, ftpAdapter and oldConfigInt outlive any single activity object and carry state
 * into the next one.
 */
package com.AltaBex.MobileACS;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.AltaBex.MobileACS.ApplicationStateManager.AppStates;
import com.AltaBex.MobileACS.Client.Client;
import com.AltaBex.MobileACS.Constants.Actions;
import com.AltaBex.MobileACS.Constants.RequestMessages;
import com.AltaBex.MobileACS.Constants.UpdateUIAction;
import com.AltaBex.MobileACS.ListAdapter.FTPUserListAdapter;
import com.AltaBex.MobileACS.ListAdapter.FTPUserListAdapter.ItemViews;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Manager.ViewManager;
import com.AltaBex.MobileACS.Page.ViewPagerAdapter;
import com.AltaBex.MobileACS.Params.CPE;
import com.AltaBex.MobileACS.Params.FSMStates;
import com.AltaBex.MobileACS.Params.Request;
import com.AltaBex.MobileACS.Params.UpdateUIMessage;
import com.AltaBex.MobileACS.Params.ViewInfo;
import com.AltaBex.MobileACS.Utilities.CommonUtilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

public class USBActivity extends FragmentActivity 
{
	/**
	 * Set in onCreate to the live activity, so static callers such as updateUI can reach it.
	 */
	private static USBActivity this_instance;
	/**
	 * Created in onCreate, so the messages it handles run on the main thread that owns the views.
	 */
	private Handler UpdateUIHandler;
	private CPE device_info;
	private ProgressDialog loading;
	private ViewPagerAdapter pagerAdapter;
	/**
	 * Repeats the most recent load or save with retry=true; UIHandler calls it on a Retry message.
	 */
	private Callable<Void> lastRequest;
	private ViewPager mViewPager;
	/**
	 * Built by updateUI for the user management page; it stays null until that page is filled, and
	 * trySaveDetails checks it before queuing user set requests.
	 */
	private static FTPUserListAdapter ftpAdapter = null;
	
	/**
	 * Page selectors passed to updateUI as its index argument.
	 */
	public static final int GENERAL_SETTING = 0x01;
	public static final int FTP_USER_MGMT = 0x02;
	
	/**
	 * Counts failures of the current request; requestData and trySaveDetails reset it only on a
	 * fresh (non-retry) call.
	 */
	private int failCount=0;
	/**
	 * Written in onDestroy from getChangingConfigurations and read by the next onCreate to tell a
	 * rotation from a fresh start.
	 */
	private static int oldConfigInt;
	
	
	public static USBActivity getInstance()
	{
		if ( this_instance == null)
			this_instance = new USBActivity();
		return this_instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usb_app);
		UpdateUIHandler = new UIHandler(this);
		
		ApplicationStateManager.setState(AppStates.UsbAppActivity);
		this_instance =this;
		// The selected CPE supplies the title here and the protocol, URL and credentials for every
		// Client started below.
		device_info = DataManager.getCurrentSelectedCPE(this);
        
        ActionBar actionBar = getActionBar();
        actionBar.setTitle("USB Applications("+device_info.getName()+")");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(getResources().getDrawable(R.layout.back_button_selector));
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.addTab(actionBar.newTab().setText("USB General").setTabListener(getTabListener()));
        actionBar.addTab(actionBar.newTab().setText("USB Status").setTabListener(getTabListener()));
        actionBar.addTab(actionBar.newTab().setText("User Management").setTabListener(getTabListener()));
        actionBar.addTab(actionBar.newTab().setText("Temperature Sensor").setTabListener(getTabListener()));
        
        
        // Recreated after an orientation change: reuse the data already loaded
        if((oldConfigInt&ActivityInfo.CONFIG_ORIENTATION)==ActivityInfo.CONFIG_ORIENTATION)
        {
			// With no permit free on the connection lock, the dialog is shown instead of building
			// the pages now; the pages are built later by a PostData message.
			if(Constants.ConnectionLock.availablePermits()==0)
			{
				loading = ProgressDialog.show(this, "", "Loading...", true);
			}
			else
				initView();
		}
		else
		{
			// A fresh start queues a full load; the pages are built only after its PostData
			// message comes back.
			requestData(false);
		}
	}
	
	/**
	 * Returns a new listener for each tab; selecting a tab moves the pager to the same position,
	 * and initView's page listener moves the tab back, keeping the two in step.
	 */
	private ActionBar.TabListener getTabListener()
	{
		return new ActionBar.TabListener() 
        {
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				// The pager is null until initView runs, so tab clicks made while loading are
				// ignored.
				if(mViewPager != null) {
					mViewPager.setCurrentItem(tab.getPosition());
				}
				String tabTag = (String) tab.getText();
				if("User Management".equals(tabTag))
				{
				}
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
        };
	}
	
	public void dismissProgressBar()
	{
		if(loading != null)
			loading.dismiss();
	}
	
	/**
	 * Static nested class with a weak reference, so queued messages do not keep a finished
	 * activity alive.
	 */
	private static class UIHandler extends Handler
	{
		WeakReference<USBActivity> act;
		public UIHandler(USBActivity usb)
		{
			act= new WeakReference<USBActivity>(usb);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			USBActivity usb = act.get();
			UpdateUIMessage message = (UpdateUIMessage) msg.obj;
			switch(message.getActionToDo())
			{
			// The load finished: drop the dialog and build the pages from the data now in
			// DataManager.
			case PostData:
				usb.dismissProgressBar();
				usb.initView(); break;
			// Re-runs the stored request; if it throws, this is treated the same as
			// DeviceNoResponse.
			case Retry:
				try {
					usb.lastRequest.call();
				} catch (Exception e) {
					Toast.makeText(usb, "Device no response", Toast.LENGTH_SHORT).show();
					usb.dismissProgressBar();
					usb.finish();
				}
				break;
			case DeviceNoResponse:
				Toast.makeText(usb, "Device no response", Toast.LENGTH_SHORT).show();
				usb.dismissProgressBar(); 
				usb.finish();
				break;
			case SaveComplete:
				// On success the activity closes; on failure it stays open so the user can edit
				// and save again.
				if(message.isSuccessful())
				{
					Toast.makeText(usb, "Save Success", Toast.LENGTH_LONG).show();
					usb.dismissProgressBar();
					usb.finish();
				}
				else
				{
					Toast.makeText(usb, "Save Failed", Toast.LENGTH_LONG).show();
					usb.dismissProgressBar();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The retry flag stops a retry from replacing lastRequest, resetting failCount or opening a
	 * second dialog; a retry reuses the existing dialog and hands it to the loading timer again.
	 */
	private void requestData(boolean retry)
	{
		// The Queue to store FSMStates
		Queue<FSMStates> states = new LinkedList<FSMStates>();
		int cpeIndex = DataManager.getCurrentSelectedCPEIndex();
		
		// get User Number Of Entries
		int number = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
									   					 "InternetGatewayDevice.X_00507F_USBApplication.ManagenmentNumberOfEntries");
		Log.d("USB", "(USB)[reuqestData] get user number = "+number);
		//push in requests
		states.add(new FSMStates(Actions.SendMessage, RequestMessages.GetUsbGeneralSetting, null));
		
		
		buildGetFtpUserRequestStates(states, number);
		// The Done state carries PostData, which becomes the UIHandler message that builds the
		// pages.
		states.add(new FSMStates(Actions.Done, null, UpdateUIAction.PostData));
		// Kick off the client
		new Client(true, new Request(cpeIndex, states, true, this), device_info.getProtocol(), device_info.getURL(), device_info.getUname(), device_info.getPword()).start();
		if(retry == false)
		{
			lastRequest= new Callable<Void>() 
			{
				@Override
				public Void call() throws Exception {
					requestData(true);
					return null;
				}
			};
			failCount=0;
			loading = ProgressDialog.show(this, "", "Loading...", true);
		}
		EventDispatcher.setLoadingTimer(loading);
	}// end of requestData
	
	/**
	 * Treats num-1 as the highest user index, matching updateUI, which lists userEntries-1 rows.
	 * Example: num=6 gives 5, so the pairs are (1,2), (3,4) and (5,5). A num of 1 or less queues
	 * nothing.
	 */
	private void buildGetFtpUserRequestStates(Queue<FSMStates> states, int num) 
	{
		int index = 1;
		num = num - 1;
		// Request the users two at a time
		while(num >= index) 
		{
			// An odd count leaves one last user, which is requested alone as (index, index).
			if ( index != num){
				states.add(new FSMStates(Actions.SendMessage, RequestMessages.GetUsbFtpUserSetting, null, index, index + 1));
				index = index + 2;
			}
			else 
			{
				states.add(new FSMStates(Actions.SendMessage, RequestMessages.GetUsbFtpUserSetting, null, index, index));
				index++;
			}
		}
		
	}
	
	private void initView()
	{	
		// The page order here must match the tab order in onCreate, since tab and pager positions
		// are used as each other's indexes.
		pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), new ArrayList<Constants.PageLayout>(Arrays.asList(new Constants.PageLayout[]{Constants.PageLayout.UsbSetting,
				Constants.PageLayout.UsbStatus, Constants.PageLayout.UsbFtpUser, Constants.PageLayout.UsbTemperature})), this);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(
	        		new ViewPager.SimpleOnPageChangeListener() {
	                    @Override
	                    public void onPageSelected(int position) {
	                    	getActionBar().setSelectedNavigationItem(position);
	                    }
	                });
        // With four pages, a limit of 3 keeps every page alive from any position, so their views
        // can be read at save time without being rebuilt.
        mViewPager.setOffscreenPageLimit(3);
        
	}
	
	public static USBActivity current_instance()
	{
		if (this_instance == null) {
			this_instance = new USBActivity();
		}
		return this_instance;
	}
	
	/**
	 * Lets other objects post UI updates; the handler runs them on the main thread, whatever
	 * thread calls this.
	 */
	public void sendUpdateUIMessage(UpdateUIMessage message)
	{
		Message msg = new Message();
		msg.obj=message;
		UpdateUIHandler.sendMessage(msg);
	}
	  
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Read in onDestroy, so the next onCreate can test the orientation bit.
		oldConfigInt = this.getChangingConfigurations();
		dismissProgressBar();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		ApplicationStateManager.setState(AppStates.UsbAppActivity);
	}
	
	/**
	 * With failCount checked before it is raised: 0 and 1 send Retry, and 2 or more send
	 * DeviceNoResponse, so a request runs at most three times.
	 */
	public void retry()
	{
		Message msg = new Message();
		if(failCount<2)
			msg.obj = new UpdateUIMessage(UpdateUIAction.Retry, false);
		else
			msg.obj = new UpdateUIMessage(UpdateUIAction.DeviceNoResponse, false);
		this.UpdateUIHandler.sendMessage(msg);
		failCount++;
	}
	
	public void trySaveDetails(boolean retry)
	{
		Queue<FSMStates> states = new LinkedList<FSMStates>();
		// get User Number Of Entries
		int userEntries = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
				 									 "InternetGatewayDevice.X_00507F_USBApplication.ManagenmentNumberOfEntries");
		
		// The general settings set request goes first; a failure here completes the save with
		// SaveComplete.
		states.add(new FSMStates(Actions.SendMessage, RequestMessages.SetUsbGeneralSetting, UpdateUIAction.SaveComplete));
		
		// User set requests are added only once the user page has built its adapter; otherwise
		// only the general settings are saved.
		if ( ftpAdapter != null) 
			buildSetFtpUserRequestStates(states, userEntries - 1);
		states.add(new FSMStates(Actions.Done, null, UpdateUIAction.SaveComplete));
		new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), states, true, this), 
				device_info.getProtocol(), device_info.getURL(), 
				device_info.getUname(), device_info.getPword()).start();
		if(retry == false)
		{
			loading = ProgressDialog.show(this, "", "Saving...", true);
			failCount = 0;
			lastRequest = new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					trySaveDetails(true);
					return null;
				}
			};
		}
		EventDispatcher.setLoadingTimer(loading);
	}

	/**
	 * Here size is already the highest user index, and the pairing matches
	 * buildGetFtpUserRequestStates. Example: size=3 queues (1,2) and (3,3).
	 */
	private void buildSetFtpUserRequestStates(Queue<FSMStates> states,
											  int size) 
	{
		int index = 1;
		// Send the users two at a time
		while(size >= index) 
		{
			if ( index != size){
				states.add(new FSMStates(Actions.SendMessage, RequestMessages.SetUsbUserSetting, null, index, index + 1));
				index = index + 2;
			}
			else 
			{
				states.add(new FSMStates(Actions.SendMessage, RequestMessages.SetUsbUserSetting, null, index, index));
				index++;
			}
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()) {
		case R.id.action_save:
			// A failed check has already shown a toast, so the save is just skipped.
			if(verifyInput())
			{
				trySaveDetails(false);
			}
			break;
		case android.R.id.home:
			this.finish();
			break;
		default: result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	

	/**
	 * Reads the general page fields by view ID and stops at the first invalid one, showing a toast
	 * for it.
	 */
	private boolean verifyInput() {
		boolean isReturn = true;
		EditText connectNum = (EditText) this.findViewById(R.id.ftpConnections);
		int connect;
		try {
			// Text that is empty or not a number becomes 0, which the range check below rejects.
			connect = Integer.parseInt(connectNum.getText().toString());
		} catch (NumberFormatException e) {
			connect = 0;
		}
		// Matches one or more characters, none of them . ; : " < > * + = / or a backslash; an
		// empty field therefore fails.
		String regexSave="[^\\.;:\"<>\\*\\+=/\\\\]+";
		String errorStr="Workgroup Name cannot contain any of the following: . ; : \" < > * + = / \\ | ?.";
		// Only 1 to 6 simultaneous connections are accepted.
		if ( connect > 6|| connect <= 0) {
			Toast.makeText(this, "FTP Connections should be btween 1 to 6!", Toast.LENGTH_SHORT).show();
			return false;
		}
		EditText workgroup =  (EditText) findViewById(R.id.ftpWorkgroup);
		String sWorkgroup = workgroup.getText().toString();
		if(!sWorkgroup.matches(regexSave))
		{
			Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
			return false;
		} 
		if(sWorkgroup.length() > 15)
		{
			Toast.makeText(this, "Workgroup can have up to 15 characters", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		EditText hostName =  (EditText) findViewById(R.id.ftpHostName);
		String sHostName = hostName.getText().toString();
		errorStr="Host Name cannot contain any of the following: . ; : \" < > * + = / \\ | ?.";
		if(!sHostName.matches(regexSave))
		{
			Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
			return false;
		} 
		if(sHostName.length() > 15)
		{
			Toast.makeText(this, "Host Name can have up to 15 characters", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		
		
		return isReturn;
	}


	/**
	 * Fills one page's views from DataManager. GENERAL_SETTING loads the general view list and
	 * then falls into the shared case, which walks that list. FTP_USER_MGMT leaves viewList null,
	 * so it takes the else branch and builds the user list instead.
	 */
	public static void updateUI(View view, int index) 
	{
		ArrayList<ViewInfo> viewList = null;
		switch( index ) 
		{
		case GENERAL_SETTING :
			viewList = ViewManager.getUsbGeneralSettingViewList();
		case FTP_USER_MGMT :
			if(viewList!=null)
			for ( int i=0; i<viewList.size(); i++) {
				ViewInfo viewInfo = viewList.get(i);
				switch( viewInfo.getViewType() ) 
				{
				case Spinner:
					Spinner spinner = (Spinner)view.findViewById(viewList.get(i).getViewID());
					if("InternetGatewayDevice.X_00507F_USBApplication.Settings.DefaultCharset".equals(viewList.get(i).getParameterName()))
					{
						String sCharset = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), viewList.get(i).getParameterName());
						// Spinner positions 0 to 3 map to English, Chinese(Simple),
						// Chinese(Traditional) and German, the same mapping
						// getSetGeneralParameterStructs uses in reverse; any other value shows
						// position 0.
						if("Chinese(Simple)".equals(sCharset))
							spinner.setSelection(1);
						else if("Chinese(Traditional)".equals(sCharset))
							spinner.setSelection(2);
						else if("German".equals(sCharset))
							spinner.setSelection(3);
						else
							spinner.setSelection(0);                                                                                     
					}
					else if("InternetGatewayDevice.X_00507F_USBApplication.Settings.AccessMode".equals(viewList.get(i).getParameterName()))
					{
						// The stored access mode number is used directly as the spinner position.
						spinner.setSelection(DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), viewList.get(i).getParameterName()));
					}
					break;

				case CheckBox:
					CheckBox checkBox = (CheckBox)view.findViewById(viewList.get(i).getViewID());
					boolean flag = CommonUtilities.stringToBoolean(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), viewList.get(i).getParameterName()));
					checkBox.setChecked(flag);
					if("InternetGatewayDevice.X_00507F_USBApplication.Settings.SambaServiceSettings".equals(viewList.get(i).getParameterName()))
					{
						// The Samba section starts hidden when the box is unchecked, and the
						// listener below shows or hides it whenever the box changes.
						if(!checkBox.isChecked()){
							LinearLayout sambaLayout = (LinearLayout)view.findViewById(R.id.sambaServerSetting);
							sambaLayout.setVisibility(View.GONE);
						}
						Log.d("debug", "at samba set on click");
						
						checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					         @Override
					         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					            if(isChecked == true)
					            {
					            	LinearLayout sambaLayout = (LinearLayout)view.findViewById(R.id.sambaServerSetting);
					            	sambaLayout.setVisibility(View.VISIBLE);
					            }
					            else
					            {
					            	LinearLayout sambaLayout = (LinearLayout)view.findViewById(R.id.sambaServerSetting);
					            	sambaLayout.setVisibility(View.GONE);
					            }
					         }
					      });
					}
					break;

				case EditText:
					EditText editText = (EditText)view.findViewById(viewList.get(i).getViewID());
					String value = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), viewList.get(i).getParameterName());
 					if ( "InternetGatewayDevice.X_00507F_USBApplication.Settings.SimultaneousFTPConnections".equals(viewList.get(i).getParameterName())) {
						editText.setText(value);
					}
					else{
						editText.setText(value);
					}
					break;

				default:
					break;
				}
			}
			else{	

				int userEntries = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
							 "InternetGatewayDevice.X_00507F_USBApplication.ManagenmentNumberOfEntries");
				TextView emptyBaseList = (TextView) view.findViewById(R.id.EmptyHint);
				// The hint shows when the count is 1 or less, the case in which the adapter gets
				// no rows.
				emptyBaseList.setVisibility((userEntries > 1) ? View.GONE : View.VISIBLE);
				// Stored in the static field so that trySaveDetails and getFTPUserParameterStructs
				// can use the same rows and their views.
				ftpAdapter = new FTPUserListAdapter(userEntries - 1, this_instance);
				ListView ftpList = (ListView)view.findViewById(R.id.EventList);				
				ftpList.setAdapter(ftpAdapter);
			}
			break;
		default:
			break;
		}
	}

	/*
	 * USBActivity
	 * GENERAL_SETTING
	 */

	public ArrayList<Pair<String, String>> getSetGeneralParameterStructs() {
		ArrayList<Pair<String, String>> pstruct = new ArrayList<Pair<String, String>>();
		
		// Page 0 is the general page; its views still exist because initView keeps every page
		// alive offscreen.
		View general = this.pagerAdapter.getPage(0).getRootView();
		//get the values of views
		String ftpConnect = ((EditText)general.findViewById(R.id.ftpConnections)).getText().toString();
		
		String charset="English";
		// Positions other than 0 to 3 keep the default English.
		switch (((Spinner)general.findViewById(R.id.ftpCharset)).getSelectedItemPosition()) {
		case 0: charset="English"; break;
		case 1: charset="Chinese(Simple)"; break;
		case 2: charset="Chinese(Traditional)"; break;
		case 3: charset="German"; break;
		}
		
		boolean  samba = ((CheckBox)general.findViewById(R.id.isSamba)).isChecked();
		// The access mode is sent as the spinner position, the inverse of updateUI's setSelection.
		int accessMode = ((Spinner)general.findViewById(R.id.ftpAccessMode)).getSelectedItemPosition();
		String workgroup = ((EditText)general.findViewById(R.id.ftpWorkgroup)).getText().toString();
		String hostName = ((EditText)general.findViewById(R.id.ftpHostName)).getText().toString();
		
		//Store the values of viewId to struct
		pstruct.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_USBApplication.Settings.SimultaneousFTPConnections"
				, ftpConnect));
		
		pstruct.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_USBApplication.Settings.DefaultCharset"
				, charset+""));
		
		pstruct.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_USBApplication.Settings.SambaServiceSettings"
				, CommonUtilities.booleanToString(samba)));
		
		pstruct.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_USBApplication.Settings.AccessMode" , accessMode+""));
		
		pstruct.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_USBApplication.Settings.WorkgroupName", workgroup));
		
		pstruct.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_USBApplication.Settings.HostName", hostName));
		
		return pstruct;
	}

	/*
	 * USBActivity
	 * FTP_USER_MGMT
	 */
	public ArrayList<Pair<String, String>> getFTPUserParameterStructs(int startIndex,
																	  int endIndex) 
	{
		ArrayList<Pair<String, String>> pstruct = new ArrayList<Pair<String, String>>();
		ArrayList<ItemViews> itemViews = ftpAdapter.getItemViews();
		Log.d("USB", "(USB)[USBActivity]getFTPUserParameterStructs size="+itemViews.size()+", From="+startIndex+", to="+endIndex);
		String[] FTP_SUB_LEAF = Constants.FTP_USER_MANAGEMENT_POSTFIX;
		for(int i=startIndex-1;i<endIndex;i++)
		{
			ItemViews item = itemViews.get(i);
			// Each row yields one pair per postfix in Constants.FTP_USER_MANAGEMENT_POSTFIX, in
			// that array's order.
			for( String subLeaf : FTP_SUB_LEAF ) {
				String name="";
				String value="";
				
				
				name =	"InternetGatewayDevice.X_00507F_USBApplication.Managenment." 
						+ Integer.toString(i + 1) + subLeaf;
				
				// Checkbox values are sent as "1" or "0"; any postfix not matched by name falls
				// through to the directory remove box.
				if(".FTP/SMB".equals(subLeaf))
					value = item.ftp_smb.isChecked()?"1":"0";
				else if(".Username".equals(subLeaf))
					value = item.username.getText().toString();
				else if(".Password".equals(subLeaf))
					value = item.passwd.getText().toString();
				else if(".HomeFolder".equals(subLeaf))
					value = item.homeFolder.getText().toString();
				else if(".File.Read".equals(subLeaf))
					value = item.fileRead.isChecked()?"1":"0";
				else if(".File.Write".equals(subLeaf))
					value = item.fileWrite.isChecked()?"1":"0";
				else if(".File.Delete".equals(subLeaf))
					value = item.fileDelete.isChecked()?"1":"0";
				else if(".Directory.List".equals(subLeaf))
					value = item.dirList.isChecked()?"1":"0";
				else if(".Directory.Create".equals(subLeaf))
					value = item.dirCreate.isChecked()?"1":"0";
				else
					value = item.dirRemove.isChecked()?"1":"0";
				
				
				pstruct.add(new Pair<String, String>(name, value));
			}
		}
		return pstruct;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.lan_detail, menu);
		return true;
	}

}
