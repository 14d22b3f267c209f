/*
 * Routes network events to whichever screen ApplicationStateManager reports as current, and runs a
 * 20-second loading timeout. setLoadingTimer posts a Runnable on a Handler. Unless stopTimer
 * cancels it first, called directly or through sendUpdateUIMessage with interrupt_loading true,
 * SocketTimeout runs. SocketTimeout asks the current screen to retry or to show a no-response
 * message, or else closes every open progress bar. Status checks and notifications go to
 * MainActivity while it exists and is not finishing, otherwise to MonitoringService. The static
 * Handler and Runnable are the state the timer methods share.
 */
package com.AltaBex.MobileACS;

import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;

import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.UpdateUIMessage;
import com.AltaBex.MobileACS.Utilities.CommonUtilities;

public class EventDispatcher {
	/**
	 * Both fields stay null until the first setLoadingTimer call; before then, stopTimer's catch
	 * absorbs the NullPointerException from calling removeCallbacks on a null Handler.
	 */
	private static Handler ListeningTimer;
	private static Runnable Timer;

	public static void SocketTimeout() {

		Log.d("SocketTimeout", "1");
		// Cancels any pending timer, so a direct call here is not followed by a second timeout
		// from the loading timer.
		stopTimer();
		Log.d("SocketTimeout", "2");

		System.out.println("time out event dispatched to "
				+ ApplicationStateManager.getCurrentState().ordinal());

		Log.d("SocketTimeout", "3=" + ApplicationStateManager.getCurrentState());

		try {
			// Each case fetches the screen's static instance. The list states are served by the
			// detail screens: LanListActivity goes to LanDetailActivity, WanListActivity to
			// WanDetailActivity, and UsbAppActivity to USBActivity.
			switch (ApplicationStateManager.getCurrentState()) {
			case BindIPActivity:
				BindIPActivity.current_instance().retry();
				break;
			case BackupAndRestoreActivity:
				BackUpAndRestoreActivity.getInstance().retry();
				break;
			case LanListActivity:
				LanDetailActivity.current_instance().retry();
				break;
			case SystemMaintenanceActivity:
				SystemMaintenanceActivity.current_instance().retry();
				break;
			case WlanDetailActivity:
				WlanDetailActivity.getInstance().retry();
				break;
			// MainActivity and AddCPEActivity get a DeviceNoResponse UI message instead of a
			// retry. Only MainActivity is null-checked here; a null AddCPEActivity instance ends
			// in the NullPointerException catch below.
			case MainActivity:
				if (MainActivity.getInstance() != null)
					MainActivity.getInstance().sendUpdateUIMessage(
							new UpdateUIMessage(
									Constants.UpdateUIAction.DeviceNoResponse,
									false, "Device no response"));
				break;
			case AddSessionLimitActivity:
				AddSessionLimitActivity.current_instance().retry();
				break;
			case AddCPEActivity:
				AddCPEActivity.current_instance()
						.sendUpdateUIMessage(
								new UpdateUIMessage(
										Constants.UpdateUIAction.DeviceNoResponse,
										false, "Device no response"));
				break;
			case DeviceMainMenuActivity:
				DeviceMainMenuActivity.current_instance().retry();
				break;
			case WanListActivity:
				WanDetailActivity.current_instance().retry();
				break;
			case ApplicationDetailActivity:
				ApplicationDetailActivity.current_instance().retry();
				break;
			case UsbAppActivity:
				USBActivity.current_instance().retry();
				break;
			default:
				// No retry for this state: close any open progress bars.
				Log.d("SocketTimeout",
						"4 1=" + ApplicationStateManager.getCurrentState());
				// Dismisses progress bars on every screen instance that exists, not just the
				// current one, each guarded by its own null check.
				if (AddCPEActivity.current_instance() != null) {
					AddCPEActivity.current_instance().dismissProgressBar();
				}
				if (DeviceMainMenuActivity.current_instance() != null)
					DeviceMainMenuActivity.current_instance()
							.dismissProgressBar();
				if (WanDetailActivity.current_instance() != null)
					WanDetailActivity.current_instance().dismissProgressBar();
				if (LanDetailActivity.current_instance() != null)
					LanDetailActivity.current_instance().dismissProgressBar();
				if (WlanDetailActivity.getInstance() != null)
					WlanDetailActivity.getInstance().dismissProgressBar();
				if (MainActivity.getInstance() != null)
					MainActivity.getInstance().dismissProgressBar();
				if (SystemMaintenanceActivity.current_instance() != null)
					SystemMaintenanceActivity.current_instance()
							.dismissProgressBar();
				if (ApplicationDetailActivity.current_instance() != null)
					ApplicationDetailActivity.current_instance()
							.dismissProgressBar();
				if (BackUpAndRestoreActivity.getInstance() != null)
					BackUpAndRestoreActivity.getInstance().dismissProgressBar();
				if (BindIPActivity.current_instance() != null)
					BindIPActivity.current_instance().dismissProgressBar();
				if (AddSessionLimitActivity.current_instance() != null)
					AddSessionLimitActivity.current_instance()
							.dismissProgressBar();
				if (USBActivity.current_instance() != null)
					USBActivity.current_instance().dismissProgressBar();
				Log.d("SocketTimeout",
						"4 2=" + ApplicationStateManager.getCurrentState());
				break;
			}
		} catch (NullPointerException e) {
			DataManager.addErrorLog(CommonUtilities.getActivatedContext(), "1",
					"(NPE)", "00-00-00-00-00-00",
					"com.AltaBex.MobileACS.EventDispatcher");
		} catch (Exception e) {
			DataManager.addErrorLog(CommonUtilities.getActivatedContext(), "2",
					"", "00-00-00-00-00-00",
					"com.AltaBex.MobileACS.EventDispatcher");
		}

		Log.d("SocketTimeout", "5=" + ApplicationStateManager.getCurrentState());
	}

	public static void checkStatus(int deviceIndex) {

		// With no live MainActivity, the check goes to MonitoringService, so it still runs without
		// a visible screen.
		if (MainActivity.getInstance() == null
				|| MainActivity.getInstance().isFinishing()) {
			MonitoringService.getInstance().verifyResults(deviceIndex);
		} else {
			MainActivity.getInstance().verifyResults(deviceIndex);
		}

	}

	public static void pushNotification(Constants.NotificationType NType,
			String Title, String Msg) {

		// Uses the same fallback as checkStatus, so a notification is still shown by
		// MonitoringService when MainActivity is gone or finishing.
		if (MainActivity.getInstance() == null
				|| MainActivity.getInstance().isFinishing()) {
			MonitoringService.getInstance().pushNotification(NType, Title, Msg);
		} else {
			MainActivity.getInstance().pushNotification(NType, Title, Msg);
		}

	}

	public static void sendUpdateUIMessage(UpdateUIMessage messageToSend,
			boolean interrupt_loading) {
		// A message that ends loading cancels the 20-second timeout first, so SocketTimeout does
		// not fire after the response has arrived.
		if (interrupt_loading)
			stopTimer();
		// Unlisted states drop the message. Apart from MainActivity, instances are not
		// null-checked, and with no catch here a missing screen throws NullPointerException to the
		// caller.
		switch (ApplicationStateManager.getCurrentState()) {
		case BindIPActivity:
			BindIPActivity.current_instance().sendUpdateUIMessage(messageToSend);
			break;
		case SystemStatusActivity:
			SystemStatusActivity.current_instance().sendUpdateUIMessage(messageToSend);
			break;
		case BackupAndRestoreActivity:
			BackUpAndRestoreActivity.getInstance().sendUpdateUIMessage(messageToSend);
			break;
		case LanListActivity:
			LanDetailActivity.current_instance()
					.sendUpdateUIMessage(messageToSend);
			break;
		case SystemMaintenanceActivity:
			SystemMaintenanceActivity.current_instance().sendUpdateUIMessage(messageToSend);
			break;
		case WlanDetailActivity:
			WlanDetailActivity.getInstance().sendUpdateUIMessage(messageToSend);
			break;
		// The password screen's only session is MainActivity's login.
		case AskForPasswordActivity:
		case MainActivity:
			if (MainActivity.getInstance() != null)
				MainActivity.getInstance().sendUpdateUIMessage(messageToSend);
			break;
		case AddBandwidthLimitActivity:
			AddBandwidthLimitActivity.current_instance()
					.sendUpdateUIMessage(messageToSend);
			break;
		case AddSessionLimitActivity:
			AddSessionLimitActivity.current_instance()
					.sendUpdateUIMessage(messageToSend);
			break;
		case AddCPEActivity:
			AddCPEActivity.current_instance().sendUpdateUIMessage(
					messageToSend);
			break;
		case BWMActivity:
			BWMActivity.current_instance().sendUpdateUIMessage(messageToSend);
			break;
		case DeviceMainMenuActivity:
			DeviceMainMenuActivity.current_instance().sendUpdateUIMessage(messageToSend);
			break;
		case WanListActivity:
			WanDetailActivity.current_instance().sendUpdateUIMessage(messageToSend);
			break;
		case ApplicationDetailActivity:
			ApplicationDetailActivity.current_instance().sendUpdateUIMessage(messageToSend);
			break;
		case UsbAppActivity:
			USBActivity.current_instance().sendUpdateUIMessage(messageToSend);
			break;
		default:
			break;
		}
	}

	public static void stopTimer() {
		try {
			// Removes only pending posts of the current Timer; any exception is deliberately
			// ignored.
			ListeningTimer.removeCallbacks(Timer);

		} catch (Exception e) {
		}
	}

	// Calls SocketTimeout if loading has not finished within 20 seconds.
	public static void setLoadingTimer(final ProgressDialog wait_dialog) {
		// Each call cancels a timer still pending and replaces Timer and ListeningTimer, so only
		// the most recent timer can fire.
		stopTimer();
		Timer = new Runnable() {
			@Override
			public void run() {
				EventDispatcher.SocketTimeout();
			}
		};
		// Handler() binds to the calling thread's Looper, so this method must run on a thread that
		// has one, such as the UI thread; otherwise the constructor throws.
		ListeningTimer = new Handler();
		// 20000 ms is 20 seconds, after which SocketTimeout runs on the Handler's thread.
		ListeningTimer.postDelayed(Timer, 20000);
	}
}
