/*
 * Shows and edits the WLAN settings of the selected device on three pages (general, SSID, station
 * list), reading values from the device and writing them back. requestWlanData, trySaveDetails and
 * refresh each queue FSMStates steps ending in a Done step that names an UpdateUIAction, start a
 * Client with that queue, and on a first attempt show a progress dialog and store a Callable that
 * repeats the same call with retry set. Results come back as UpdateUIMessage objects through
 * sendUpdateUIMessage or retry() to UpdateUIHandler, which builds the pager, rebuilds the station
 * list, closes the activity or replays the last request. Saving first runs verifyInputs over every
 * SSID row. The parameters are then collected from the page views in two halves by
 * getSetWlanParameterStructs.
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
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.AltaBex.MobileACS.Client.Client;
import com.AltaBex.MobileACS.Constants.Actions;
import com.AltaBex.MobileACS.Constants.PageLayout;
import com.AltaBex.MobileACS.Constants.RequestMessages;
import com.AltaBex.MobileACS.Constants.UpdateUIAction;
import com.AltaBex.MobileACS.ListAdapter.StationListAdapter;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Manager.ViewManager;
import com.AltaBex.MobileACS.Page.ViewPagerAdapter;
import com.AltaBex.MobileACS.Params.CPE;
import com.AltaBex.MobileACS.Params.FSMStates;
import com.AltaBex.MobileACS.Params.Request;
import com.AltaBex.MobileACS.Params.UpdateUIMessage;
import com.AltaBex.MobileACS.Params.ViewInfo;
import com.AltaBex.MobileACS.Utilities.CommonUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

public class WlanDetailActivity extends FragmentActivity {

	/**
	 * Static, so it outlives the activity object: onDestroy stores the pending configuration
	 * changes here and the next onCreate reads the orientation bit to tell a rotation from a fresh
	 * start.
	 */
	private static int oldConfigInt;
	ViewPagerAdapter pagerAdapter;
	private CPE device_info;
	/**
	 * Set by onCreate to the running activity. getInstance() returns it as the Context for toasts
	 * and the station list adapter, and the Retry error log uses it.
	 */
	private static WlanDetailActivity this_instance = null;
    /**
     * Created only by a first attempt; retries keep the same dialog, so every attempt passes one
     * dialog to EventDispatcher.setLoadingTimer. Stays null if no request has run.
     */
    private ProgressDialog loading;
    /**
     * Replaced only by non-retry calls, so a Retry always repeats the operation the user started,
     * with retry set to true.
     */
    private Callable<Void> lastRequest;
    ViewPager mViewPager;
    
    /**
     * Set in onCreateOptionsMenu; the page change listener reads item 1 from it.
     */
    Menu menuBar;
    
    /**
     * Created with the no-argument Handler constructor while the activity is constructed, so
     * handleMessage runs on that thread's Looper and may touch views. Every msg.obj must be an
     * UpdateUIMessage or the cast throws.
     */
    private final Handler UpdateUIHandler = new Handler() {

		public void handleMessage(Message msg) {
			UpdateUIMessage incoming_message = (UpdateUIMessage) msg.obj;
			
			switch (incoming_message.getActionToDo()) {
			// Last step of requestWlanData's queue. The pager is built only here once the full
			// read sequence ends, except on the rotation path in onCreate.
			case PostData:
				/* initialized the view info */
				initView();

				dismissProgressBar();
				break;
			// A failed save leaves the activity open so the user can edit and save again; only
			// success closes it.
			case SaveComplete:
				if (!incoming_message.isSuccessful()) {
					Toast.makeText(WlanDetailActivity.this, "Save Failed", 2000).show();
					dismissProgressBar();
				} else {
					Toast.makeText(WlanDetailActivity.this, "Save Success", 2000).show();
					dismissProgressBar();
					finish();
				}
				break;
			// Posted by retry() once two replays have been used up; closes the activity.
			case DeviceNoResponse:
				Toast.makeText(WlanDetailActivity.this, "Device no response",
						Toast.LENGTH_SHORT).show();

				dismissProgressBar();
				finish();

				break;
			// Replays lastRequest, which calls the same method with retry true, so no new dialog
			// appears and failCount is not reset. Any exception, including a null lastRequest, is
			// logged and ends the same way as no response.
			case Retry:
				try {
					lastRequest.call();
				} catch (Exception e) {
					
					e.printStackTrace();
					DataManager.addErrorLog(this_instance, "01", "(connection fail, retrying)", device_info.getMAC(),
							this_instance.getClass().getName());
					Toast.makeText(WlanDetailActivity.this, "Device no response",
							Toast.LENGTH_SHORT).show();
					dismissProgressBar();
					finish();
				}

				break;
			// Last step of refresh()'s queue; only the station list is rebuilt, and the other
			// pages keep their edits.
			case RefreshComplete:
				
				putStationList();
				
				dismissProgressBar();
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Reset to 0 by each non-retry request and raised by every retry() call.
	 */
	private int failCount = 0;
	
	/* 
	 * retries twice when failed, then reports that the device does not respond
	 */ 
	public void retry() {
        // failCount 0 and 1 post Retry, 2 and above post DeviceNoResponse. The initial attempt
        // thus gets at most two replays. The count rises after sendMessage only queues the
        // message.
        Message msg = new Message();
        if (failCount < 2)
			msg.obj = new UpdateUIMessage(UpdateUIAction.Retry, false);
		else
			msg.obj = new UpdateUIMessage(UpdateUIAction.DeviceNoResponse, false);
		UpdateUIHandler.sendMessage(msg);
		
		failCount++;
    }
	
	/*
	 * notify message to the UI side
	 * 
	 * @param msg UI notification
	 */
	public void sendUpdateUIMessage(UpdateUIMessage msg) {
		// Wraps the result in a Message so a caller on any thread hands it to the handler's
		// thread.
		Message sendMsg = new Message();
		sendMsg.obj = msg;
		UpdateUIHandler.sendMessage(sendMsg);		
	}
	
	/**
	 * Returns the position of channel in the ChannelValues array; a value not in the array also
	 * returns 0, the same as the first entry.
	 */
	public int ChannelValueMapping(String channel) {
		String channels[] = getResources().getStringArray(
				R.array.ChannelValues);
		for (int i = 0; i < channels.length; i++) {
			if (channels[i].equals(channel))
				return i;
		}
		return 0;
	}
	
	/**
	 * Returns the activity recorded by onCreate when one has run.
	 */
	public static WlanDetailActivity getInstance() {
		if (this_instance == null)
			this_instance = new WlanDetailActivity();

		return this_instance;
	}
	
	/**
	 * Returns the index of mode in the ModeValues array, or 0 when nothing matches, the same as
	 * the first entry; a mode equal to the third entry gives 2.
	 */
	public int ModeValueMapping(String mode) {
		String modes[] = getResources().getStringArray(R.array.ModeValues);
		for (int i = 0; i < modes.length; i++) {
			if (modes[i].equals(mode))
				return i;
		}
		return 0;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ApplicationStateManager
		.setState(ApplicationStateManager.AppStates.WlanDetailActivity);
	}
	
	
	/**
	 * Page order General, SSID, StationList gives positions 0, 1 and 2. These match the
	 * getPage(0), (1) and (2) calls elsewhere and the order of the tabs added in onCreate.
	 */
	public void initView() {
		pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),
				new ArrayList<PageLayout>(Arrays.asList(
						PageLayout.WlanGeneral, PageLayout.WlanSSID, PageLayout.WlanStationList)),this);
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(pagerAdapter);

		// Keeps the tab bar in step with swipes; the tab listener moves the pager the other way.
		mViewPager.setOnPageChangeListener(new SimpleOnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				getActionBar().setSelectedNavigationItem(position);
				
				// Menu item 1 is shown only on the Stations page. The listener depends on
				// onCreateOptionsMenu having already set menuBar.
				int visibile_position = 2;
				
				MenuItem item = menuBar.getItem(1);
				item.setVisible((position == visibile_position) ? true : false);
				
			}
			
		});

		// With three pages, a limit of 2 keeps every page created while any one is shown. The view
		// lookups through getPage for checking, saving and the station list rely on that.
		mViewPager.setOffscreenPageLimit(2); // prefetch view
	}	
	
	private boolean verifyInputs()
	{
		// The row count comes from the value stored in DataManager; a count of 0 makes every check
		// pass.
		int ssidcount = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN.General.SSIDNumberOfEntries");
		
		for (int i=0;i<ssidcount;i++)
		{
			if (!isSSIDInfoValid(i))
				return false;
		}
		
		return true;
	}
	
	
	/**
	 * row is the zero-based index of an item on the SSID page.
	 */
	public boolean isSSIDInfoValid(int row)
	{		
		View view  = pagerAdapter.getPage(1).getSsidItemView(row);
		return verifyInput(view);		
	}
	
	 @Override
	 public void onDestroy() {
		 super.onDestroy();
		 // Holds the configuration change bits that caused this destruction; when the activity is
		 // simply finishing the value is 0.
		 oldConfigInt = getChangingConfigurations();		 
	 }
	 
	 /**
	  * An empty key passes. A key starting with "0x" must be exactly 64 characters counting the
	  * prefix, and any other key 8 to 63. For example, "0x" plus 62 characters passes. Characters
	  * themselves are not checked, and a failure also shows a toast.
	  */
	 private boolean verifyWPAPSK(String wpapsk_)
		{
			boolean result = true;; 
			if (wpapsk_.length()==0)
				return result;
			
			if ((wpapsk_.length()>=2) && wpapsk_.charAt(0) == '0' && wpapsk_.charAt(1) == 'x')
			{
				if (wpapsk_.length()!=64)
				{
					Toast.makeText(WlanDetailActivity.getInstance(), "hexidecimal key must have 64 digits", Toast.LENGTH_SHORT).show();				
					result = false;
				}
					
			}				
			else
			{
				if (wpapsk_.length()<8 || wpapsk_.length()>63 )
				{
					Toast.makeText(WlanDetailActivity.getInstance(), "ASCII key must have 8~63 digits", Toast.LENGTH_SHORT).show();				
					result = false;
				}
					
			}
						
			return result;
		}
		
		/**
		 * keylength is the WEP encoding spinner position: 0 applies the 64-bit rules and any other
		 * value the 128-bit rules. Hex lengths count the "0x" prefix, so "0x" plus 8 characters is
		 * the required 10; ASCII keys need 5 or 13. An empty key passes.
		 */
		private boolean verifyWEPKey(String wepkey, int keylength)
		{
			boolean result = true; 
			if (wepkey.length()==0)
				return result;
			if (keylength==0) // 64 bit
			{
				if ((wepkey.length()>=2) && wepkey.charAt(0) == '0' && wepkey.charAt(1) == 'x')
				{
					if (wepkey.length()!=10)
					{
						Toast.makeText(WlanDetailActivity.getInstance(), "64 bit hexidecimal key must have 10 digits", Toast.LENGTH_SHORT).show();				
						result = false;
					}						
				}	
				else
				{
					if (wepkey.length()!=5)
					{
						Toast.makeText(WlanDetailActivity.getInstance(), "64 bit ASCII key must have 5 digits", Toast.LENGTH_SHORT).show();				
						result = false;
					}							
				}
				
					
			}
			else // 128 bit
			{
				if ((wepkey.length()>=2) && wepkey.charAt(0) == '0' && wepkey.charAt(1) == 'x')
				{
					if (wepkey.length()!=26)
					{
						Toast.makeText(WlanDetailActivity.getInstance(), "128 bit hexidecimal key must have 26 digits", Toast.LENGTH_SHORT).show();				
						result = false;
					}						
				}	
				else
				{
					if (wepkey.length()!=13)
					{
						Toast.makeText(WlanDetailActivity.getInstance(), "128 bit ASCII key must have 13 digits", Toast.LENGTH_SHORT).show();				
						result = false;
					}							
				}			
			}						
			return result;
		}	
		
		/**
		 * Reads the stored station count and sets a new adapter each time, so the list always
		 * reflects the latest stored data.
		 */
		private void putStationList()
		{
			View view  = pagerAdapter.getPage(2).getRootView();			
			// The count comes from DataManager, so this must run after the station list requests
			// have stored it.
			int count = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_WirelessLAN.StationList.StationNumberOfEntries");
			
			StationListAdapter adapter = new StationListAdapter(getInstance(),count);	                
	        // Getting a reference to the station list view
	        final ListView registeredstationlistView = ( ListView )view.findViewById( R.id.List );	        
	        
	        // Setting the adapter to the listView
	        registeredstationlistView.setAdapter(adapter);		
		}
		
		/**
		 * The security mode position picks the check: 1 checks the WEP key, 6 to 8 the WPA PSK,
		 * and 0 and 2 to 5 need no key. Any other position, including AdapterView.INVALID_POSITION
		 * (-1) when nothing is selected, fails.
		 */
		private boolean verifyInput(View view)
		{
			boolean result=true;
	    	Spinner spinner_WlanSecurityMode = (Spinner)view.findViewById(R.id.SecurityMode);
	    	Spinner spinner_WEPKeyLength = (Spinner)view.findViewById(R.id.SecurityWEPEncode);
	    	EditText securityWPAPSK = (EditText)view.findViewById(R.id.SecurityWPAPSK);
	    	EditText securityWEPKey = (EditText)view.findViewById(R.id.SecurityWEPKey);	  
	    	
	    	switch (spinner_WlanSecurityMode.getSelectedItemPosition())
	    	{
	    		case 0:
	    		case 2:
	    		case 3:
	    		case 4:
	    		case 5:
		    		break;
	    		case 1:
	    			result = verifyWEPKey(securityWEPKey.getText().toString(),spinner_WEPKeyLength.getSelectedItemPosition());
	    			break;
	    		case 6:
	    		case 7:
	    		case 8:
	    			result = verifyWPAPSK(securityWPAPSK.getText().toString());
	    			break; 
	    			
	    		default:
	    			result = false;
	    		
	    	}
	    	
	    	return result;
		}		
		
		/**
		 * Re-reads only the station list: two sends, then Done with RefreshComplete.
		 */
		private void refresh(boolean retry)
		{
			Queue<FSMStates> list = new LinkedList<FSMStates>();			
			list.add(new FSMStates(Actions.SendMessage,
					RequestMessages.RefreshWlanStationList, null));							
			list.add(new FSMStates(Actions.SendMessage,
					RequestMessages.GenWlanStationListRequest, null));			
			list.add(new FSMStates(Actions.Done, null,
					UpdateUIAction.RefreshComplete));

			Client c = new Client(true, new Request(
					DataManager.getCurrentSelectedCPEIndex(), list, true, this),device_info.getProtocol(),
					device_info.getURL(), device_info.getUname(),
					device_info.getPword());
			c.start();
			
			// Only a user-started refresh shows the dialog, clears failCount and stores the replay
			// Callable. A retry skips this so the first attempt's dialog and count carry on.
			if (!retry) {
				loading = ProgressDialog.show(WlanDetailActivity.this, "",
						"Loading...", true);
				failCount = 0;
				lastRequest = new Callable<Void>() {
					public Void call() throws Exception {
						refresh(true);
						return null;
					}
				};
			}

			EventDispatcher.setLoadingTimer(loading);
		}	
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			case R.id.action_save:
				if (verifyInputs())
					trySaveDetails(false);			
				break;	
				
			case R.id.action_refresh:
				refresh(false);				
				break;
				
			default:
				return super.onOptionsItemSelected(item);
			}
			return true;
		}
		
	 /* instance state is not saved */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
	
	/**
	 * onCreate records the app state, resolves the device, wires the save button, tabs and title,
	 * then either loads data or reuses it after a rotation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wlan_detail);
		
		ApplicationStateManager
				.setState(ApplicationStateManager.AppStates.WlanDetailActivity);
	
		// Set before anything below can reach getInstance().
		this_instance = this;
		
		// -1 means no device is selected: device_info restores the selection when it is set,
		// otherwise the activity is finished.
		if (-1 == DataManager.getCurrentSelectedCPEIndex()) {
			if (device_info != null)
				DataManager.setSelectedCPEInfo(device_info.getIndexInDb());
			else
				finish();
		}
		
		// The stored selection wins over device_info. With neither present it returns early, so
		// the later uses of device_info never see null.
		CPE temp_cpe = DataManager.getCurrentSelectedCPE(this);
		if (temp_cpe != null)
			device_info = temp_cpe;
		else {
			if (device_info == null) {
				finish();
				return;
			}
		}
		
		Button saveButton = (Button) findViewById(R.id.WlanSave);    	 	
		
		OnClickListener saveButtonListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (verifyInputs())
					trySaveDetails(false);
			}
		};
		saveButton.setOnClickListener(saveButtonListener);
		
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("WLAN Settings(2.4G)(" + device_info.getName() +")");
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(getResources().getDrawable(
				R.layout.back_button_selector));
		// Three tabs are added in the same order as the pager pages, so a tab position is a page
		// position.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Create Actionbar Tabs
		ActionBar.TabListener tabListener = new ActionBar.TabListener() {
			@Override
			public void onTabSelected(ActionBar.Tab tab,
					FragmentTransaction ft) {
				// when the tab is selected, switch to it's corresponding page
				if (mViewPager != null)
					mViewPager.setCurrentItem(tab.getPosition());

			}

			@Override
			public void onTabReselected(ActionBar.Tab tab,
					FragmentTransaction ft) {
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab,
					FragmentTransaction ft) {
			}
		};

		actionBar.addTab(actionBar.newTab()
				.setText("General")
				.setTabListener(tabListener));
		actionBar.addTab(actionBar.newTab()
				.setText("SSID")
				.setTabListener(tabListener));
		actionBar.addTab(actionBar.newTab()
				.setText("Stations")
				.setTabListener(tabListener));
		
		// When the previous instance was destroyed by a rotation, no new read is sent. With no
		// free permits on ConnectionLock only a loading dialog is shown and initView is not called
		// here. Otherwise the pager is built at once from data already in DataManager. Any other
		// case sends a full requestWlanData.
		if ((oldConfigInt & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION)
		{
			if (Constants.ConnectionLock.availablePermits()==0) 
			{
				loading = ProgressDialog.show(this, "", "Loading...", true);					
			}
			else				
				initView();
			
		}	
		else					
			requestWlanData(false);
		
		
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.wlan_detail, menu);
		// Kept for the page change listener, which toggles item 1.
		menuBar = menu;
		
		return super.onCreateOptionsMenu(menu);
	}
	
	
	
	/**
	 * Writes each SSID field into DataManager under prefix + row number + parameter name, where
	 * the row number is one-based, so row 0 uses tail "1". EditText and Spinner values are stored
	 * only when enabled; check boxes always are.
	 */
	public void saveSSIDDetails(int rowposition)
	{
		ArrayList<ViewInfo> viewinfolist = ViewManager.getSSIDViewList();		
		View view = pagerAdapter.getPage(1).getSsidItemView(rowposition);			
		String tail = String.valueOf(rowposition+1);		
				 			
		for (int i=0;i<viewinfolist.size();i++)
		{			
			switch (viewinfolist.get(i).getViewType())
			{
				case EditText:
					EditText text = (EditText)view.findViewById(viewinfolist.get(i).getViewID());
					if (text.isEnabled())
					{
						DataManager.storeParameter(DataManager.getCurrentSelectedCPEIndex(),viewinfolist.get(i).getPrefix()+tail+viewinfolist.get(i).getParameterName(), text.getText().toString());
					}			 
					break;
				case Spinner:
					Spinner spinner = (Spinner)view.findViewById(viewinfolist.get(i).getViewID());
					if (spinner.isEnabled())
					{
						DataManager.storeParameter(DataManager.getCurrentSelectedCPEIndex(),viewinfolist.get(i).getPrefix()+tail+viewinfolist.get(i).getParameterName(), getSelectedSpinnerText(view,viewinfolist.get(i).getViewID()));
					}							
					break;
				case CheckBox:
					CheckBox check = (CheckBox)view.findViewById(viewinfolist.get(i).getViewID());
					DataManager.storeParameter(DataManager.getCurrentSelectedCPEIndex(),viewinfolist.get(i).getPrefix()+tail+viewinfolist.get(i).getParameterName(), CommonUtilities.booleanToString(check.isChecked()));
					break;	
			}
		}		
	}	
	
	/**
	 * Uses the activity-wide lookup to find the channel spinner on the General page, then maps its
	 * position back through ChannelValues, the reverse of ChannelValueMapping.
	 */
	public String getSelectedChannelText()
	{
		Spinner spinner_Channel = (Spinner)findViewById(R.id.ChannelSpinner);
		int selectedindex = spinner_Channel.getSelectedItemPosition();
		String channels[] = getResources().getStringArray(R.array.ChannelValues);
		return channels[selectedindex];    	
	}
	
	/**
	 * Reads the given SSID item view's spinner and maps its position through the WlanSecurityMode
	 * array.
	 */
	public String getSelectedSecurityModeText(View view)
	{
		Spinner spinner_Mode = (Spinner)view.findViewById(R.id.SecurityMode);
		int selectedindex = spinner_Mode.getSelectedItemPosition();
		String modes[] = getResources().getStringArray(R.array.WlanSecurityMode);
		return modes[selectedindex];    	
	}
	
	/**
	 * Maps the General page mode spinner's position back through ModeValues, the reverse of
	 * ModeValueMapping.
	 */
	public String getSelectedModeText()
	{
		Spinner spinner_Mode = (Spinner)findViewById(R.id.ModeSpinner);
		int selectedindex = spinner_Mode.getSelectedItemPosition();
		String modes[] = getResources().getStringArray(R.array.ModeValues);
		return modes[selectedindex];    	
	}
	
	/**
	 * Maps the SSID item view's WEP encoding spinner position through the WEPEncodingMode array.
	 */
	public String getSelectedWEPModeText(View view)
	{
		Spinner spinner_Mode = (Spinner)view.findViewById(R.id.SecurityWEPEncode);
		int selectedindex = spinner_Mode.getSelectedItemPosition();
		String modes[] = getResources().getStringArray(R.array.WEPEncodingMode);
		return modes[selectedindex];    	
	}
	
	/**
	 * Only the SecurityMode id is told apart; any other id is answered from the SecurityWEPEncode
	 * spinner of the view, whatever spinner the id named.
	 */
	public String getSelectedSpinnerText(View view, int spinner_id)
	{
		String value;
		switch(spinner_id)
		{
			case  R.id.SecurityMode:
				value = getSelectedSecurityModeText(view);
				break;	
			default:
				value = getSelectedWEPModeText(view);
				break;						
		 }
		 return value;
	}
	
	/**
	 * Splits the SSID view list by index: firstHalf takes [0, size/2) and the other call [size/2,
	 * size). With 7 entries the first half gets 3 and the second 4. EditTexts are added only when
	 * enabled and non-empty. Spinners and check boxes are always added, even when disabled.
	 */
	public void putSSIDStructs(int rowposition, ArrayList<Pair<String,String>> param_structs,boolean firstHalf) 
	{
		ArrayList<ViewInfo> viewinfolist = ViewManager.getSSIDViewList();		
		View view = pagerAdapter.getPage(1).getSsidItemView(rowposition);		
		int first = firstHalf?0:(viewinfolist.size()/2);
		int last = firstHalf?(viewinfolist.size()/2):viewinfolist.size();
		String tail = String.valueOf(rowposition+1);		
				 			
		for (int i=first;i<last;i++)
		{			
			switch (viewinfolist.get(i).getViewType())
			{
				case EditText:
					EditText text = (EditText)view.findViewById(viewinfolist.get(i).getViewID());
					if (text.isEnabled() && text.length() >0)
						param_structs.add(new Pair<String,String>(viewinfolist.get(i).getPrefix()+tail+viewinfolist.get(i).getParameterName(),text.getText().toString())); 				 
					break;
				case Spinner:
					param_structs.add(new Pair<String,String>(viewinfolist.get(i).getPrefix()+tail+viewinfolist.get(i).getParameterName(),getSelectedSpinnerText(view,viewinfolist.get(i).getViewID()))); 				 
					break;
				case CheckBox:
					CheckBox check = (CheckBox)view.findViewById(viewinfolist.get(i).getViewID());
					param_structs.add(new Pair<String,String>(viewinfolist.get(i).getPrefix()+tail+viewinfolist.get(i).getParameterName(), CommonUtilities.booleanToString(check.isChecked())));				 
					break;	
			}
		}		
	}	
	
	/**
	 * firstHalf true yields every row's first half plus the four general keys; false yields every
	 * row's second half only.
	 */
	public ArrayList<Pair<String,String>> getSetWlanParameterStructs(boolean firstHalf)
	{
		ArrayList<Pair<String,String>> result = new ArrayList<Pair<String,String>>();
		int ssidcount = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN.General.SSIDNumberOfEntries");
		// All SSID rows come first; the general page values are added only to the firstHalf
		// set.
		for (int i=0;i<ssidcount;i++)
		{			
			putSSIDStructs(i,result,firstHalf);
		}
		// general
		if (firstHalf)
		{			
			View view = pagerAdapter.getPage(0).getRootView();	
			CheckBox box_wireless_enable = (CheckBox)view.findViewById(R.id.WirelessOn);   	
	        result.add(new Pair<String,String>("InternetGatewayDevice.X_00507F_WirelessLAN.General.EnableWLAN",CommonUtilities.booleanToString(box_wireless_enable.isChecked())));			
	        CheckBox box = (CheckBox)view.findViewById(R.id.WPSOn);   	
	        result.add(new Pair<String,String>("InternetGatewayDevice.X_00507F_WirelessLAN.WPS.WPSEnable",CommonUtilities.booleanToString(box.isChecked())));		
	        result.add(new Pair<String,String>("InternetGatewayDevice.X_00507F_WirelessLAN.General.Mode",getSelectedModeText()));
	        result.add(new Pair<String,String>("InternetGatewayDevice.X_00507F_WirelessLAN.General.Channel",getSelectedChannelText()));
		}
		 
		 // Logs only the parameter names, not their values.
		 Log.d("wlan_dbg", "=========== at getSetWlanParameterStructs ================");
		 for (Pair<String,String> param : result)
			 Log.d("wlan_dbg", "first = " + param.first);     
		 Log.d("wlan_dbg", "========== at getSetWlanParameterStructs (end) ============");
		 
		 return result;		
	}
	
	/**
	 * Sends two set requests, then Done with SaveComplete. Callers run verifyInputs first, and a
	 * retry resends the values as the views hold them at that moment.
	 */
	public void trySaveDetails(boolean retry) {
		
		Queue<FSMStates> list = new LinkedList<FSMStates>();
		list.add(new FSMStates(Actions.SendMessage,
				RequestMessages.SetWlanFirstRequest, null));		
		list.add(new FSMStates(Actions.SendMessage,
				RequestMessages.SetWlanSecondRequest, null));		
		list.add(new FSMStates(Actions.Done, null,
				UpdateUIAction.SaveComplete));		

		Client c = new Client(true, new Request(
				DataManager.getCurrentSelectedCPEIndex(), list, true, this),device_info.getProtocol(),
				device_info.getURL(), device_info.getUname(),
				device_info.getPword());
		c.start();
		
		// Only a user-started save shows the dialog, clears failCount and stores the replay
		// Callable.
		if (!retry) {
			loading = ProgressDialog.show(WlanDetailActivity.this, "",
					"Saving...", true);
			failCount = 0;
			lastRequest = new Callable<Void>() {
				public Void call() throws Exception {
					trySaveDetails(true);
					return null;
				}
			};
		}

		EventDispatcher.setLoadingTimer(loading);
	}
	
	/**
	 * Reads the SSID count, both halves of the WLAN parameters and the station list in that queue
	 * order, then posts PostData so initView runs once after all of them.
	 */
	public void requestWlanData(boolean retry)
	{		
		Queue<FSMStates> list = new LinkedList<FSMStates>();
		list.add(new FSMStates(Actions.SendMessage,
				RequestMessages.SsidNumberOfEntries, null));
		list.add(new FSMStates(Actions.SendMessage,
				RequestMessages.GetWlanFirstRequest, null));		
		list.add(new FSMStates(Actions.SendMessage,
				RequestMessages.GetWlanSecondRequest, null));
		list.add(new FSMStates(Actions.SendMessage,
				RequestMessages.RefreshWlanStationList, null));							
		list.add(new FSMStates(Actions.SendMessage,
				RequestMessages.GenWlanStationListRequest, null));
		
		list.add(new FSMStates(Actions.Done, null,
				UpdateUIAction.PostData));

		Client c = new Client(true, new Request(
				DataManager.getCurrentSelectedCPEIndex(), list, true, this),device_info.getProtocol(),
				device_info.getURL(), device_info.getUname(),
				device_info.getPword());
		c.start();
		
		// Only the first attempt shows the dialog, clears failCount and stores the Callable that
		// replays this read.
		if (!retry) {
			loading = ProgressDialog.show(WlanDetailActivity.this, "",
					"Loading...", true);
			failCount = 0;
			lastRequest = new Callable<Void>() {
				public Void call() throws Exception {
					requestWlanData(true);
					return null;
				}
			};
		}

		EventDispatcher.setLoadingTimer(loading);

	}
	
	/**
	 * loading may be null, for example after a rotation with a free lock, when no dialog was
	 * created.
	 */
	public void dismissProgressBar() {
		if (loading != null)
			loading.dismiss();
	}
}
