/*
 * Shows a status table for the currently selected CPE. onCreate loads the device, then
 * requestStatusData starts a Client whose queued steps send a system status request and finish
 * with a PostData UI action. Results arrive as UpdateUIMessage objects on UpdateUIHandler, which
 * builds the list from DataManager parameters, retries, or reports no response. failCount and the
 * loading dialog are shared by requestStatusData, retry and the handler, so the dialog opened by
 * the first request stays up across retries until a handler branch dismisses it.
 */
package com.AltaBex.MobileACS;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.widget.ListView;
import android.widget.Toast;

import com.AltaBex.MobileACS.ApplicationStateManager.AppStates;
import com.AltaBex.MobileACS.Client.Client;
import com.AltaBex.MobileACS.Constants.Actions;
import com.AltaBex.MobileACS.Constants.RequestMessages;
import com.AltaBex.MobileACS.Constants.UpdateUIAction;
import com.AltaBex.MobileACS.ListAdapter.StatusListAdapter;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.CPE;
import com.AltaBex.MobileACS.Params.FSMStates;
import com.AltaBex.MobileACS.Params.Request;
import com.AltaBex.MobileACS.Params.UpdateUIMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class SystemStatusActivity extends Activity {

/****************************************************************************************************
 * 
 * Private Variables 
 * 
 ***************************************************************************************************/	
	private static SystemStatusActivity this_instance;
	/**
	 * Set in onCreate, and read by requestStatusData and putStatusList, so both depend on onCreate
	 * having run first.
	 */
	private CPE device_info;
	private ProgressDialog loading;
	/**
	 * Failed attempts since the last non-retry request; reset to 0 only by
	 * requestStatusData(false).
	 */
	private int failCount = 0;

/****************************************************************************************************
 * 
 * Handle message and update User Interface. 
 * 
 ***************************************************************************************************/
	private final Handler UpdateUIHandler = new Handler() {
		// The Handler binds to the looper of the thread that built the activity, so these UI
		// updates run there. The Retry branch leaves the dialog open because the new attempt
		// reuses it.
		public void handleMessage(Message msg) {
			UpdateUIMessage message = (UpdateUIMessage) msg.obj;
			switch (message.getActionToDo()) {
			case PostData:
				putStatusList();
				dismissProgressBar();
				break;
			case DeviceNoResponse:
				Toast
				.makeText(SystemStatusActivity.this,
				"Device no response",
				Toast.LENGTH_SHORT)
				.show();
				dismissProgressBar();
				break;
			case Retry:
				requestStatusData(true);
				break;
         	}
		}
	};

	public void retry() {
		Message msg = new Message();
		// The check happens before the increment: failCount 0 and 1 each send Retry, and 2 sends
		// DeviceNoResponse. That gives two retries after the first failure before giving up.
		if (failCount < 2) {
			msg.obj = new UpdateUIMessage(UpdateUIAction.Retry,false);
		} else {
			msg.obj = new UpdateUIMessage(UpdateUIAction.DeviceNoResponse,false);
		}
		UpdateUIHandler.sendMessage(msg);
		failCount ++;
	}
	
	public void sendUpdateUIMessage(UpdateUIMessage message) {
		Message msg = new Message();
		msg.obj = message;
		UpdateUIHandler.sendMessage(msg);
	}

@Override
	protected void onResume(){
		super.onResume();
		ApplicationStateManager.setState(AppStates.SystemStatusActivity);
	}
	
	/**
	 * Returns the instance recorded in onCreate, or constructs a new one if none has been recorded
	 * yet.
	 */
	public static SystemStatusActivity current_instance(){
		if(this_instance==null){
			this_instance = new SystemStatusActivity();
		}
		return this_instance;
	}
	
@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_status);
		ApplicationStateManager.setState(AppStates.SystemStatusActivity);
		this_instance = this;
		device_info =  DataManager.getCurrentSelectedCPE(this);
		// false makes this a fresh attempt, which resets failCount and opens the dialog.
		requestStatusData(false);
	}
	
	public void requestStatusData(boolean retry) { 	
		Queue<FSMStates> states = new LinkedList<FSMStates>();
		// The steps run in queue order: the request is sent first, then the Done step carries
		// PostData back to the handler.
		states.add(new FSMStates(Actions.SendMessage,RequestMessages.GetSystemStatusRequest,null));
		states.add(new FSMStates(Actions.Done,null,UpdateUIAction.PostData));
		new Client(true , new Request(DataManager.getCurrentSelectedCPEIndex(),states,true,this),device_info.getProtocol(),device_info.getURL(), device_info.getUname(), device_info.getPword()).start();
		// A retry keeps the earlier dialog and failure count, so the limit in retry() counts
		// across the whole sequence.
		if(!retry){
			failCount=0;
			loading = ProgressDialog.show(this, "", "Loading...",true);
		}
		// On a retry this passes the dialog opened by the first attempt.
		EventDispatcher.setLoadingTimer(loading);
		
	}
	
	public void dismissProgressBar() {
		if (loading != null) {
			loading.dismiss();
		}
	}
	
@Override
	protected void onDestroy() {
		dismissProgressBar();
		super.onDestroy();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.lan_detail, menu);
		return true;
	}
	public void putStatusList() {
		  
		ArrayList<HashMap<String, Object>> Item = new ArrayList<HashMap<String,Object>>();
		
		HashMap<String, Object> title = new HashMap<String, Object>();  
	    int deviceIndex = device_info.getIndexInDb();
	    // Decides how many WAN rows follow the LAN row.
	    int wanNumber = DataManager.getIntegerParameter(deviceIndex,"InternetGatewayDevice.WANDeviceNumberOfEntries");
		title.put("ItemName", "Name");
		title.put("Status", "Status");
		title.put("TXPackets", "TXPackets");
		title.put("RXPackets", "RXPackets");
		// The header row is drawn in black; data rows use green or red for status and grey for
		// packets.
		title.put("StatusColor", Color.argb(255, 0, 0, 0));
		title.put("PacketsColor", Color.argb(255, 0, 0, 0));
			
		Item.add(title);
		// The LAN status is fixed to "Up", so the LAN row is always green. Only its packet counts
		// come from the device.
		String status = "Up";
		String txpackets = DataManager.getStringParameter(deviceIndex,"InternetGatewayDevice.X_00507F_Status.LAN.TXPackets");
		String rxpackets = DataManager.getStringParameter(deviceIndex,"InternetGatewayDevice.X_00507F_Status.LAN.RXPackets");
		int statusColor = status.equals("Up")? Color.argb(255, 0, 255, 0) : Color.argb(255, 255, 0, 0);;
		
	    HashMap<String, Object> map = new HashMap<String, Object>();
	    map.put("ItemName", "LAN ");
	    map.put("Status", status);
	    map.put("TXPackets", txpackets);
	    map.put("RXPackets", rxpackets);
	    map.put("StatusColor", statusColor);
	    map.put("PacketsColor", Color.argb(255, 200, 200, 200)); 
			
		Item.add(map);
		
		// WAN indexes start at 1. For example, wanNumber 2 yields the rows header, LAN, WAN 1, WAN
		// 2; a WAN status other than "Up" is shown in red.
		for(int i=0;i<wanNumber;i++){
			String number = String.valueOf(i+1);
			status = DataManager.getStringParameter(deviceIndex,"InternetGatewayDevice.WANDevice."+number+".WANEthernetInterfaceConfig.Status");
			txpackets = DataManager.getStringParameter(deviceIndex,"InternetGatewayDevice.X_00507F_Status.WAN." + number + ".TXPackets");
			rxpackets = DataManager.getStringParameter(deviceIndex,"InternetGatewayDevice.X_00507F_Status.WAN." + number + ".RXPackets");
			statusColor = status.equals("Up")? Color.argb(255, 0, 255, 0) : Color.argb(255, 255, 0, 0);;
						
	        HashMap<String, Object> tempmap = new HashMap<String, Object>();
		    tempmap.put("ItemName", "WAN " + number);
		    tempmap.put("Status", status);
	        tempmap.put("TXPackets", txpackets);
	        tempmap.put("RXPackets", rxpackets);
	        tempmap.put("StatusColor", statusColor);
	        tempmap.put("PacketsColor", Color.argb(255, 200, 200, 200)); 
		    Item.add(tempmap);
		}
		
		// Six keys are passed but only four view ids, so the two colour keys have no matching
		// view.
		StatusListAdapter adapter = new StatusListAdapter(this,Item,
			R.layout.statuslistadapter,
	        new String[] { "ItemName", "Status" , "TXPackets", "RXPackets", "StatusColor" , "PacketsColor"},
	        new int[] {R.id.ItemName, R.id.Connection, R.id.TXPackets, R.id.RXPackets});
		
		ListView statusList = (ListView) findViewById(R.id.StatusList);
		statusList.setAdapter(adapter);
	}
}
