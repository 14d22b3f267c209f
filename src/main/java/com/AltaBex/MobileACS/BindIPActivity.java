/*
 * Screen for adding, editing or deleting one IP-to-MAC binding entry on the currently selected
 * device. The "Key_Mode" intent extra picks add (0) or edit (1); in edit mode the entry's slot
 * index and current values also come from the intent. Each action builds a queue of FSM states:
 * send the change, read the entry count, the states added by LanDetailActivity.generateStates,
 * then Done with SaveComplete. It hands that queue to a new Client thread. sendUpdateUIMessage and
 * retry post UpdateUIMessage objects to UpdateUIHandler, which closes the screen on success or
 * failure. The loading dialog, failCount and lastRequest are shared between the actions and this
 * retry path.
 */
package com.AltaBex.MobileACS;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.AltaBex.MobileACS.Client.Client;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.BindIpInfo;
import com.AltaBex.MobileACS.Params.CPE;
import com.AltaBex.MobileACS.Params.FSMStates;
import com.AltaBex.MobileACS.Params.Request;
import com.AltaBex.MobileACS.Params.UpdateUIMessage;
import com.AltaBex.MobileACS.Utilities.NetworkingUtilities;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * this_instance is set in onCreate and is used as the context for error logging in the Retry path.
 */
public class BindIPActivity extends Activity {

	/* Dialog */
	private ProgressDialog loading;

	/* Instances */
	static private BindIPActivity this_instance;

	/* Variable */
	private CPE device_info;

	// ** Operation mode **//
	// 0 = Add
	// 1 = Edit
	private int mode;

	// ** POST ** //
	private int currentEditCursor;

	/* Retry Handler */
	private int failCount = 0;
	/**
	 * Set only by the first, non-retry call of addBindInfo, saveBindInfo or deleteBindInfo, as a
	 * callable that repeats that same action with retry true; it stays null until one of those has
	 * run.
	 */
	private Callable<Void> lastRequest;
	
	// UI message handler
	private final Handler UpdateUIHandler = new Handler() {
		// msg.obj must be an UpdateUIMessage, or the cast fails; DeviceNoResponse and SaveComplete
		// both dismiss the dialog and finish the screen, and other actions are ignored.
		public void handleMessage(Message msg) {
			UpdateUIMessage message = (UpdateUIMessage) msg.obj;
			switch (message.getActionToDo()) {
			case DeviceNoResponse:
				Toast.makeText(BindIPActivity.this, "Device no response",
						Toast.LENGTH_SHORT).show();
				dismissProgressBar();
				finish();
				break;
			case Retry:
				// Every retry re-sends the last add, save or delete with retry set, so the open
				// dialog and failCount are kept rather than reset.
				try {
					lastRequest.call();
				} catch (Exception e) {
					// A retry that throws is treated as final: it is logged under code "01" with
					// the device MAC and class name, and the screen closes the same way as
					// DeviceNoResponse.
					e.printStackTrace();

					DataManager.addErrorLog(this_instance, "01",
							"(connection fail, retrying)",
							device_info.getMAC(), this_instance.getClass()
									.getName());
					Toast.makeText(BindIPActivity.this, "Device no response",
							Toast.LENGTH_SHORT).show();
					dismissProgressBar();
					finish();
					break;
				}
				break;
			case SaveComplete:
				Toast.makeText(BindIPActivity.this, "Save Success!",
						Toast.LENGTH_SHORT).show();
				LanDetailActivity.current_instance().putBindList();
				dismissProgressBar();
				finish();
				break;
			default:
				break;
			}
		}
	};

	public ArrayList<Pair<String, String>> getAddBindStructs() {
		final EditText ip = (EditText) findViewById(R.id.BindIPField);
		final EditText mac = (EditText) findViewById(R.id.BindMacField);
		String ipMac = ip.getText().toString() + ","
				+ restructMAC(mac.getText().toString());

		ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
		int message_cursor = DataManager
				.getIntegerParameter(
						DataManager.getCurrentSelectedCPEIndex(),
						"InternetGatewayDevice.X_00507F_LAN.IPBindMAC.BindListNumberOfEntries");

		pairs.add(new Pair<String, String>(
				"InternetGatewayDevice.X_00507F_LAN.IPBindMAC.BindList."
						+ message_cursor + ".BindedIPMAC", ipMac));

		return pairs;
	}

	/**
	 * Same pair as for adding, but the slot is currentEditCursor, taken from the "Key_Cursor"
	 * extra in edit mode.
	 */
	public ArrayList<Pair<String, String>> getSaveBindStructs() {
		final EditText ip = (EditText) findViewById(R.id.BindIPField);
		final EditText mac = (EditText) findViewById(R.id.BindMacField);
		String ipMac = ip.getText().toString() + ","
				+ restructMAC(mac.getText().toString());

		ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();

		pairs.add(new Pair<String, String>(
				"InternetGatewayDevice.X_00507F_LAN.IPBindMAC.BindList."
						+ currentEditCursor + ".BindedIPMAC", ipMac));

		return pairs;
	}

	public ArrayList<Pair<String, String>> getDeleteBindStructs() {

		String ipMac = "0.0.0.0" + "," + restructMAC("00-00-00-00-00-00");

		ArrayList<Pair<String, String>> array_lists = new ArrayList<Pair<String, String>>();
		array_lists.add(new Pair<String, String>(
				"InternetGatewayDevice.X_00507F_LAN.IPBindMAC.BindList."
						+ currentEditCursor + ".BindedIPMAC", ipMac));
		return array_lists;
	}

	/**
	 * Converts a colon-separated MAC to dashes by reading exactly six tokens, so
	 * "aa:bb:cc:dd:ee:ff" becomes "aa-bb-cc-dd-ee-ff". Groups after the sixth are dropped, and
	 * fewer than six makes Scanner.next throw NoSuchElementException. Input without a colon is
	 * returned as is.
	 */
	public String restructMAC(String mac) {
		if (mac.contains(":")) {
			Scanner scan = new Scanner(mac);
			scan.useDelimiter("[:]");
			String newFormat = "";
			for (int i = 0; i < 6; i++) {
				newFormat += scan.next() + "-";
			}
			// Strips the dash appended after the sixth group.
			mac = newFormat.substring(0, newFormat.length() - 1);
			return mac;
		}
		return mac;
	}

	/**
	 * States run in queue order: DeleteBindInfo, GetNumberOfEntries, the generated states, then
	 * Done, which carries SaveComplete to the handler.
	 */
	public void deleteBindInfo(boolean retry) {
		Queue<FSMStates> states = new LinkedList<FSMStates>();
		states.add(new FSMStates(Constants.Actions.SendMessage,
				Constants.RequestMessages.DeleteBindInfo, null));
		states.add(new FSMStates(Constants.Actions.SendMessage,
				Constants.RequestMessages.GetNumberOfEntries, null));
		// Delete and save pass the stored entry count unchanged, while add passes the count plus
		// one.
		LanDetailActivity
				.current_instance()
				.generateStates(
						states,
						DataManager.getIntegerParameter(
								DataManager.getCurrentSelectedCPEIndex(),
								"InternetGatewayDevice.X_00507F_LAN.IPBindMAC.BindListNumberOfEntries"));
		states.add(new FSMStates(Constants.Actions.Done, null,
				Constants.UpdateUIAction.SaveComplete));

		(new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(),
				states, true, this), device_info.getProtocol(), device_info.getURL(),
				device_info.getUname(), device_info.getPword())).start();

		// The dialog is created, failCount reset and lastRequest recorded only on the first
		// attempt. The loading timer is re-armed on every attempt.
		if (!retry) {
			lastRequest = new Callable<Void>() {
				public Void call() throws Exception {
					deleteBindInfo(true);
					return null;
				}
			};
			failCount = 0;
			loading = ProgressDialog.show(this, "", "Saving...", true);
		}
		EventDispatcher.setLoadingTimer(loading);
	}

	/**
	 * Same pipeline as delete, but the first state sends UpdateBindInfo for the slot being edited.
	 */
	public void saveBindInfo(boolean retry) {
		Queue<FSMStates> states = new LinkedList<FSMStates>();
		states.add(new FSMStates(Constants.Actions.SendMessage,
				Constants.RequestMessages.UpdateBindInfo, null));
		states.add(new FSMStates(Constants.Actions.SendMessage,
				Constants.RequestMessages.GetNumberOfEntries, null));
		LanDetailActivity
				.current_instance()
				.generateStates(
						states,
						DataManager.getIntegerParameter(
								DataManager.getCurrentSelectedCPEIndex(),
								"InternetGatewayDevice.X_00507F_LAN.IPBindMAC.BindListNumberOfEntries"));
		states.add(new FSMStates(Constants.Actions.Done, null,
				Constants.UpdateUIAction.SaveComplete));

		(new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(),
				states, true, this), device_info.getProtocol(), device_info.getURL(),
				device_info.getUname(), device_info.getPword())).start();

		if (!retry) {
			lastRequest = new Callable<Void>() {
				public Void call() throws Exception {
					saveBindInfo(true);
					return null;
				}
			};
			failCount = 0;
			loading = ProgressDialog.show(this, "", "Saving...", true);
		}
		EventDispatcher.setLoadingTimer(loading);
	}

	/**
	 * Same pipeline with InsertBindInfo first.
	 */
	public void addBindInfo(boolean retry) {
		Queue<FSMStates> states = new LinkedList<FSMStates>();
		states.add(new FSMStates(Constants.Actions.SendMessage,
				Constants.RequestMessages.InsertBindInfo, null));
		states.add(new FSMStates(Constants.Actions.SendMessage,
				Constants.RequestMessages.GetNumberOfEntries, null));
		// The count passed here is one higher than the stored count, e.g. 4 when 3 entries are
		// stored.
		LanDetailActivity
				.current_instance()
				.generateStates(
						states,
						DataManager.getIntegerParameter(
								DataManager.getCurrentSelectedCPEIndex(),
								"InternetGatewayDevice.X_00507F_LAN.IPBindMAC.BindListNumberOfEntries") + 1);
		states.add(new FSMStates(Constants.Actions.Done, null,
				Constants.UpdateUIAction.SaveComplete));

		(new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(),
				states, true, this), device_info.getProtocol(), device_info.getURL(),
				device_info.getUname(), device_info.getPword())).start();

		if (!retry) {
			lastRequest = new Callable<Void>() {
				public Void call() throws Exception {
					addBindInfo(true);
					return null;
				}
			};
			failCount = 0;
			loading = ProgressDialog.show(this, "", "Saving...", true);
		}
		EventDispatcher.setLoadingTimer(loading);
	}

	/**
	 * Checks the IP before the MAC and toasts only the first field that fails. Delete does not
	 * call this check.
	 */
	public boolean isDetailValid() {
		EditText ip = (EditText) findViewById(R.id.BindIPField);
		EditText mac = (EditText) findViewById(R.id.BindMacField);
		if (!NetworkingUtilities.isIPValid(ip.getText().toString(), false)) {
			Toast.makeText(BindIPActivity.this, "Invalid IP address",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (!NetworkingUtilities.isMACValid(mac.getText().toString(),
				false)) {
			Toast.makeText(BindIPActivity.this, "Invalid MAC address",
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Lets callers hand a result to UpdateUIHandler as a Message instead of touching the views
	 * themselves.
	 */
	public void sendUpdateUIMessage(UpdateUIMessage message) {
		Message msg = new Message();
		msg.obj = message;
		UpdateUIHandler.sendMessage(msg);
	}

	/**
	 * Returns the instance recorded by onCreate; if none has been recorded yet, a new one is built
	 * with the constructor and kept.
	 */
	public static BindIPActivity current_instance() {
		if (this_instance == null) {
			this_instance = new BindIPActivity();
		}
		return this_instance;
	}

	protected void onResume() {
		super.onResume();
		// Runs each time the screen returns to the foreground, so the state is set again after
		// another screen has changed it.
		ApplicationStateManager.setState(ApplicationStateManager.AppStates.BindIPActivity);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_ip);

		/********************************
		 * Initialization
		 ********************************/
		ApplicationStateManager.setState(ApplicationStateManager.AppStates.BindIPActivity);
		this_instance = this;
		// Read once here; every request and the error log use this device's protocol, URL,
		// credentials and MAC.
		device_info = DataManager.getCurrentSelectedCPE(this);
		Intent intent = getIntent();
		// A missing extra defaults to add mode.
		mode = intent.getIntExtra("Key_Mode", 0);

		/* Add/Save button */
		final Button add = (Button) findViewById(R.id.SaveBind);
		add.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Any mode other than 0 or 1 leaves this button doing nothing.
				switch (mode) {
				case 0:
					if (isDetailValid()) {
						addBindInfo(false);
					}
					break;
				case 1:
					if (isDetailValid()) {
						saveBindInfo(false);
					}
					break;
				}
			}
		});

		/* Delete Button */
		final Button delete = (Button) findViewById(R.id.Delete);
		// The delete button is hidden in add mode, so delete only runs in edit mode, where
		// currentEditCursor has been set.
		delete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				deleteBindInfo(false);
			}
		});

		/********************************
		 * Mode specific selector
		 ********************************/
		switch (mode) {
		case 0:
			add.setText("ADD");
			delete.setVisibility(Button.GONE);
			break;
		case 1:
			// Only set in edit mode; in add mode the cursor keeps its default of 0.
			currentEditCursor = intent.getIntExtra("Key_Cursor", 0);
			add.setText("SAVE");
			putInfo((BindIpInfo) intent.getSerializableExtra("KEY_OBJECT"));
			break;
		}

		// If ConnectionLock has no free permits when the screen is created, the Saving dialog is
		// shown straight away.
		if (Constants.ConnectionLock.availablePermits() == 0)
			loading = ProgressDialog.show(this, "", "Saving...", true);
	}

	public void putInfo(BindIpInfo info) {
		final TextView ip = (TextView) findViewById(R.id.BindIPField);
		final TextView mac = (TextView) findViewById(R.id.BindMacField);

		ip.setText(info.ip);
		mac.setText(info.mac);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	/**
	 * failCount is checked before it is incremented: calls made when it is 0 or 1 post Retry, and
	 * the third call, at 2, posts DeviceNoResponse. A new non-retry action resets it to 0.
	 */
	public void retry() {
		Message msg = new Message();

		if (failCount < 2)
			msg.obj = new UpdateUIMessage(
					Constants.UpdateUIAction.Retry, false);
		else
			msg.obj = new UpdateUIMessage(
					Constants.UpdateUIAction.DeviceNoResponse, false);

		UpdateUIHandler.sendMessage(msg);
		failCount++;
	}

	public void dismissProgressBar() {
		// loading is null until an action has started or onCreate found the lock with no free
		// permits.
		if (loading != null)
			loading.dismiss();
	}

	protected void onDestroy() {
		super.onDestroy();
	}
}
