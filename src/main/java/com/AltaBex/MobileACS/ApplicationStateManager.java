/*
 * Tracks which screen or service of the app is current, as one static value that components set
 * when they come forward, and turns that value into a live Context. getCurrentContext switches on
 * the stored state and asks the matching class for its static instance, so code that holds no
 * Context of its own can still reach the one in front. The state starts as MainActivity until some
 * component sets another.
 */
package com.AltaBex.MobileACS;

import android.content.Context;

public class ApplicationStateManager {
		
	/**
	 * Shared static state with no synchronization; each component writes its own value in onCreate
	 * or onResume, so it always reflects the last writer.
	 */
	private static AppStates current_state = AppStates.MainActivity;
	
	public static void setState(AppStates state)
	{
		current_state = state;
	}
	
	/**
	 * Result depends on the state last passed to setState and on what each class's static accessor
	 * returns at that moment.
	 */
	public static Context getCurrentContext()
	{
		Context current_context = null;
		// No default branch, so a state without a matching case keeps the initial null.
		switch(getCurrentState())
		{
		case MainActivity:
			current_context = MainActivity.getInstance();
		
		break;
		case AddBandwidthLimitActivity:
			current_context = AddBandwidthLimitActivity.current_instance();
		break;
		case AddBwLimitActivity:
			
		break;
		case AddCPEActivity:		
			current_context = AddCPEActivity.current_instance();
		break;
		case AddSessionLimitActivity:
			current_context = AddSessionLimitActivity.current_instance();
		break;
		case AlarmActivity:
			current_context = AlarmActivity.getInstance();
		break;
		case ApplicationDetailActivity:
			current_context = ApplicationDetailActivity.current_instance();
		break;
		case BWMActivity:
			current_context = BWMActivity.current_instance();
		break;
		case BackupAndRestoreActivity:
			current_context = BackUpAndRestoreActivity.getInstance();
		break;
		case BindIPActivity:
			current_context = BindIPActivity.current_instance();
		break;
		case DeviceMainMenuActivity:
			current_context = DeviceMainMenuActivity.current_instance();
		break;
		case IPListActivity:
			
		break;
		case LanListActivity:
			current_context = LanDetailActivity.current_instance();
		break;
		case MonitoringService:
			current_context = MonitoringService.getInstance();
		break;
		case SettingsActivity:
			current_context = SettingsActivity.getInstance();
		break;
		case SystemMaintenanceActivity:
			current_context = SystemMaintenanceActivity.current_instance();
		break;
		case SystemStatusActivity:
			current_context = SystemStatusActivity.current_instance();
		break;
		case WanListActivity:
			current_context = WanDetailActivity.current_instance();
		break;
		case WlanDetailActivity:
			current_context = WlanDetailActivity.getInstance();
		break;
		case AskForPasswordActivity:
			current_context = AskForPasswordActivity.current_instance();
		break;
		case UsbAppActivity:
			current_context = USBActivity.current_instance();
		break;
		
		
		}
		
		return current_context;
	}
	
	public static AppStates getCurrentState()
	{
		return current_state;
	}
	
	/**
	 * Only read through the switch above, so the order of the constants carries no meaning here.
	 */
	public enum AppStates
	{
		BindIPActivity,
		SystemStatusActivity,
		MonitoringService,
		BackupAndRestoreActivity,
		LanListActivity,
		SystemMaintenanceActivity,
		WlanDetailActivity,
		MainActivity,
		SettingsActivity,
		AddSessionLimitActivity,
		AddBandwidthLimitActivity,
		AddBwLimitActivity,
		AddCPEActivity,
		BWMActivity,
		AlarmActivity,
		DeviceMainMenuActivity,
		WanListActivity,
		ApplicationDetailActivity,
		IPListActivity,
		AskForPasswordActivity,
		UsbAppActivity
	}
}
