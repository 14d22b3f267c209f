/*
 * Watches one network device in the background and turns changes in its LAN and WAN link states
 * into stored notices and status-bar alerts. onStartCommand loads the device record for the MAC
 * passed in the intent, schedules a Timer for 6000 units on ListeningTimer, and hands a queue of
 * request states to a Client started by checkDevice. Either verifyResults or SocketTimeout then
 * ends the service with stopSelf, and onDestroy removes the pending Timer. device_info is set in
 * onStartCommand and is read by checkDevice and SocketTimeout, so they need onStartCommand to have
 * run first.
 */
package com.AltaBex.MobileACS;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.AltaBex.MobileACS.Client.Client;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Manager.ViewManager;
import com.AltaBex.MobileACS.Params.CPE;
import com.AltaBex.MobileACS.Params.FSMStates;
import com.AltaBex.MobileACS.Params.Request;
import com.AltaBex.MobileACS.Params.UpdateUIMessage;
import com.AltaBex.MobileACS.Utilities.CommonUtilities;
import com.AltaBex.MobileACS.Utilities.TR069Utilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

public class MonitoringService extends Service {
	/**
	 * Never changed in the shown code, so each pushNotification call replaces the alert already
	 * posted under this id rather than adding another.
	 */
	private int notifyID = 1;
	CPE device_info;
	private Handler ListeningTimer = new Handler();
	private static MonitoringService thisInstance;
	Runnable timer;
	ArrayList<Integer> deviceToWatch;
	
	public static MonitoringService getInstance() {
		if (thisInstance == null)
			thisInstance = new MonitoringService();
		return thisInstance;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	//verify the result received
	
	public void verifyResults(int index){
		System.out.println("Verifying results for device "+ index);
		
		// The stored lists are edited in place below and written back, so they keep the last state
		// that was seen.
		ArrayList<String> lanStatusInDB = DataManager.getLanStatus(this, index);
		ArrayList<String> lanStatusFound = DataManager.getCurrentLanStatus(index);
		ArrayList<String> wanStatusInDB = DataManager.getWanStatus(this, index);
		ArrayList<String> wanStatusFound = DataManager.getCurrentWanStatus(index);
		CPE device = DataManager.getCPE(index, MonitoringService.this);
		System.out.println("Entries:"+lanStatusInDB.size());
		// Only positions present in both lists are compared, so extra entries on either side are
		// ignored.
		for (int i=0;i<lanStatusFound.size()&&i<lanStatusInDB.size();i++){
			System.out.println(lanStatusInDB.get(i)+":"+lanStatusFound.get(i));
			// A stored "Default" takes the found value without any alert. For example, stored
			// ["Default", "Nolink"] and found ["Nolink", "Nolink"] gives no alert at index 0, and
			// index 1 is unchanged, so no alert is raised at all.
			if (lanStatusInDB.get(i).equals("Default"))
				lanStatusInDB.set(i, lanStatusFound.get(i));
			else if (!lanStatusInDB.get(i).equals(lanStatusFound.get(i))) {
				// Any change to "Nolink" counts as a disconnect, and any other change counts as a
				// reconnect. Labels are 1-based, so index 0 is reported as LAN1.
				if (lanStatusFound.get(i).equals("Nolink")){
					DataManager.addNotificationToDB(MonitoringService.this, device.getMAC(), "Warning", "LAN"+String.valueOf(i+1)+" disconnected!", "Warning", CommonUtilities.dateToString(new Date()), "LAN");
					pushNotification(Constants.NotificationType.Warning,DataManager.getCPE(index, MonitoringService.this).getName(),"LAN"+String.valueOf(i+1)+" just disconnected!");
				}
				else{
					DataManager.addNotificationToDB(MonitoringService.this, device.getMAC(), "Notice", "LAN"+String.valueOf(i+1)+" connected!", "Notice", CommonUtilities.dateToString(new Date()), "LAN");
					pushNotification(Constants.NotificationType.Success,DataManager.getCPE(index, MonitoringService.this).getName(),"LAN"+String.valueOf(i+1)+" just reconnected!");
				}
				lanStatusInDB.set(i, lanStatusFound.get(i));
			}
		}
		
		for (int i=0;i<wanStatusInDB.size()&&i<wanStatusFound.size();i++){
			System.out.println(wanStatusInDB.get(i)+":"+wanStatusFound.get(i));
			if (wanStatusInDB.get(i).equals("Default"))
				wanStatusInDB.set(i, wanStatusFound.get(i));
			else if (!wanStatusInDB.get(i).equals(wanStatusFound.get(i))) {
				if (wanStatusFound.get(i).equals("Nolink")){
					DataManager.addNotificationToDB(MonitoringService.this, device.getMAC(), "Warning", "WAN"+String.valueOf(i+1)+" disconnected!", "Warning", CommonUtilities.dateToString(new Date()), "WAN");
					pushNotification(Constants.NotificationType.Warning,DataManager.getCPE(index, MonitoringService.this).getName(),"WAN"+String.valueOf(i+1)+" just disconnected!");
				}
				else{
					DataManager.addNotificationToDB(MonitoringService.this, device.getMAC(), "Notice", "WAN"+String.valueOf(i+1)+" connected!", "Notice", CommonUtilities.dateToString(new Date()), "WAN");
					pushNotification(Constants.NotificationType.Success,DataManager.getCPE(index, MonitoringService.this).getName(),"WAN"+String.valueOf(i+1)+" just reconnected!");
				}
				wanStatusInDB.set(i, wanStatusFound.get(i));
			}
		}
		
		// Written back even when nothing changed, so "Default" entries are replaced by the first
		// values found.
		DataManager.updateWanStatus(device.getMAC(), wanStatusInDB, MonitoringService.this);
		DataManager.updateLanStatus(device.getMAC(), lanStatusInDB, MonitoringService.this);
		
		DataManager.checkAndUpdateVPN(MonitoringService.this, index, device.getMAC());
		
		System.out.println("verification done");
		
		if (MainActivity.getInstance() != null)
			MainActivity.getInstance().sendUpdateUIMessage(new UpdateUIMessage(Constants.UpdateUIAction.UpdateNotiCounter, false));
		// Ends the service, and onDestroy then cancels the timeout so SocketTimeout cannot run
		// after this.
		this.stopSelf();
	}
	
	/**
	 * Runs from Timer when the delay passes. The device is marked "Down" only if DataManager has
	 * no response recorded for index.
	 */
	public void SocketTimeout(int index){
		
		System.out.println("Socket timeout for device "+index);
		if (!DataManager.hasDeviceResponded(index)){
			
			String statusInDB = DataManager.getDeviceStatusFromDB(MonitoringService.this, index);
			
			System.out.println("Device status:"+statusInDB);
		
			statusInDB.equals("Down");
			
			// Uses the device loaded in onStartCommand, not index, to pick the row to update.
			DataManager.updateDeviceStatusInDB(this, device_info.getMAC(), "Down");
		}
		
		stopSelf();
		
	}
	
	public void checkDevice(String MAC){
		System.out.println("checking device "+MAC);
		// States are processed in order. Entry counts are requested before the monitor parameters,
		// and MonitorDone ends the sequence.
		Queue<FSMStates> states = new LinkedList<FSMStates>();
		states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetNumberOfEntries, null));
		states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetMonitorParameterRequest, null));
		states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GenVPNStatus, null));
		states.add(new FSMStates(Constants.Actions.MonitorDone, null, null));
		// The Request carries this service and the device's database index, so the work started
		// here can reach back into this instance.
		new Client(false,new Request(device_info.getIndexInDb(),states,false,MonitoringService.this), device_info.getProtocol(), device_info.getURL(), device_info.getUname(), device_info.getPword()).start();
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// The extra is named "Key_Index" but holds a MAC address. Without it there is nothing to
		// watch and the service stops at once.
		String mac = intent.getStringExtra("Key_Index");
		System.out.println("got id:"+mac);
		if (mac == null){
			stopSelf();
		}
		else{
			device_info = DataManager.getCPEByMAC(MonitoringService.this, mac);
			// Makes getInstance return the running service instead of building a new object.
			thisInstance = this;
			if ((MainActivity.getInstance()!=null) && (!MainActivity.getInstance().isFinishing()))
				System.out.println("MainActivity present");
			else{
				// When no live MainActivity exists, the shared state and utilities are set up here
				// so the client can work without the UI.
				ApplicationStateManager.setState(ApplicationStateManager.AppStates.MonitoringService);
				TR069Utilities.init();
				ViewManager.init();
				System.out.println("MainActivity not present");
			}
			
			timer = new Timer(device_info.getIndexInDb());
			// The timeout is armed before the request starts, so a device that never answers still
			// ends the service through SocketTimeout.
			ListeningTimer.postDelayed(timer, 6000);
			checkDevice(mac);
			System.out.println("Monitoring Service Started");
		}
		// START_NOT_STICKY means the system will not restart this service on its own if it is
		// killed.
		return START_NOT_STICKY;
    }
	
	//push alert notification to the notification status bar 
	@SuppressWarnings("deprecation")
	public void pushNotification(Constants.NotificationType type, String title, String message){
		int icon = -1;
		CommonUtilities.vibrate(MonitoringService.this, 500);
		// Success gets the check icon, and Warning and every other type get the warning icon.
		switch (type){
		case Success:{
			icon = R.drawable.check;
			break;
		}
		case Warning:{
			icon = R.drawable.warning;
			break;
		}
		default:{
			icon = R.drawable.warning;
		}
		}
		
		//create a new notification using notification manager
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Tapping the alert opens MainActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
		
		  @SuppressWarnings("deprecation")
		Notification noti = new NotificationCompat.Builder(this)
		        .setContentTitle(title)
		        .setContentText(message)
		        .setSmallIcon(icon)
		        .setSound(alarmSound)
		        .setContentIntent(contentIntent)
		        .build();
		        
		NotificationManager notificationManager = 
		  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		// FLAG_ONLY_ALERT_ONCE stops sound and vibration when an alert with the same id is already
		// showing, and FLAG_AUTO_CANCEL removes the alert once it is tapped.
		noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		
		notificationManager.notify(notifyID, noti);
	}
	
	//cancel the pending timeout timer
	@Override
	public void onDestroy() {
		System.out.println("Monitoring Service Terminated");
		ListeningTimer.removeCallbacks(timer);
		super.onDestroy();
	}
	
	/**
	 * Holds the device index fixed at scheduling time, so the timeout reports the device that was
	 * being checked.
	 */
	private class Timer implements Runnable{
		
		private int index;

		public Timer(int index) {
			this.index = index;
		}

		@Override
		public void run() {
			MonitoringService.this.SocketTimeout(index);
		}
	}
}
