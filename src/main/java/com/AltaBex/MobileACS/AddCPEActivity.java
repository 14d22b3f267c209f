/*
 * This activity adds or edits a stored CPE device record, in one of three modes taken from the
 * "Key_Mode" intent extra. Mode 0 is a device typed in by hand. Mode 1 is a device discovered
 * earlier and passed in as a DeviceInfo. Mode 2 edits the currently selected CPE. In mode 0 the
 * button starts a Client thread that queries the device, and messages handed to
 * sendUpdateUIMessage are then processed by UpdateUIHandler, which on VerificationSuccess stores
 * the device. Modes 1 and 2 store directly without a network check. Each add path sets
 * MainActivity.added, refreshes MainActivity's device list and closes the activity.
 */
package com.AltaBex.MobileACS;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AltaBex.MobileACS.Client.Client;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.CPE;
import com.AltaBex.MobileACS.Params.DeviceInfo;
import com.AltaBex.MobileACS.Params.FSMStates;
import com.AltaBex.MobileACS.Params.Request;
import com.AltaBex.MobileACS.Params.UpdateUIMessage;
import com.AltaBex.MobileACS.Utilities.CommonUtilities;
import com.AltaBex.MobileACS.Utilities.NetworkingUtilities;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class AddCPEActivity extends Activity {

	/**
	 * Set to the live activity in onCreate. current_instance builds an object with new only when
	 * no activity has set it yet.
	 */
	private static AddCPEActivity this_instance = null;

	/**
	 * 0, 1 or 2, read from "Key_Mode" with default 0. It picks both the form layout in onCreate
	 * and the button's action.
	 */
	private int Mode;
	/**
	 * Only assigned in mode 2, either from DataManager's selected CPE or from cacheProfile.
	 */
	private CPE editProfile;

	/**
	 * Filled by putInfo in mode 1; addDeviceInfo takes the model from it.
	 */
	private DeviceInfo currentDeviceInfo;
	/**
	 * Stays null until getDeviceInfo shows the dialog, which is why dismissProgressBar checks for
	 * null.
	 */
	private ProgressDialog loading;
	/**
	 * Parallel to the spinner titles: entry i is the address shown for title i.
	 */
	private ArrayList<String> ips;

	/**
	 * The handler is bound to the looper of the thread that builds the activity, so its code may
	 * touch views.
	 */
	private final Handler UpdateUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Every message is expected to carry an UpdateUIMessage in obj, as sendUpdateUIMessage
			// sets. Actions not listed below are ignored.
			UpdateUIMessage message = (UpdateUIMessage) msg.obj;

			switch (message.getActionToDo()) {

			case AuthenticationComplete:

				// On failure the error is shown and the dialog closed. On success the dialog stays
				// open with new text, because the device's answer arrives later as another
				// message.
				if (!message.isSuccessful()) {

					Toast.makeText(AddCPEActivity.this, message.getMessage(),
							Toast.LENGTH_SHORT).show();

					dismissProgressBar();
					// check the message and show them
				} else if (loading != null)
					loading.setMessage("Waiting for response...");

				break;

			case DeviceNoResponse:

				Toast.makeText(AddCPEActivity.this, "Device no response",
						Toast.LENGTH_SHORT).show();

				dismissProgressBar();
				break;

			case VerificationSuccess:

				// Values are read under index -1, the same index given to the Request in
				// getDeviceInfo.
				String strMAC = CommonUtilities.formalizeMAC(DataManager
						.getStringParameter(
								-1,
								"InternetGatewayDevice.LANDevice.1.LANEthernetInterfaceConfig.1.MACAddress"));
				String strModel = DataManager.getStringParameter(-1,
						"InternetGatewayDevice.DeviceInfo.ModelName");

				TextView unameTextView = (TextView) findViewById(R.id.AddDeviceUnameField);
				TextView urlTextView = (TextView) findViewById(R.id.AddDeviceURLField);
				TextView pwordTextView = (TextView) findViewById(R.id.AddDevicePwordField);
				TextView desTextView = (TextView) findViewById(R.id.AddDeviceDescriptionField);
				TextView portTextView = (TextView) findViewById(R.id.PortField);

				// Integer.valueOf throws NumberFormatException when the port text is not a decimal
				// number; verifyInputs only checks that the text is non-empty.
				CPE newCPE = new CPE(desTextView.getText().toString(),
						strModel, urlTextView.getText().toString(), strMAC,
						Integer.valueOf(portTextView.getText().toString())
								.intValue(), unameTextView.getText().toString(),
						pwordTextView.getText().toString());

				// Falls back to CommonUtilities' activated context when no instance is set.
				if (this_instance != null)
					DataManager.addCPEDevice(newCPE, this_instance);
				else
					DataManager.addCPEDevice(newCPE,
							CommonUtilities.getActivatedContext());

				MainActivity.added = true;
				MainActivity.getInstance().PutDeviceList();

				dismissProgressBar();

				AddCPEActivity.this.finish();
				break;
			}
		}

	};

	private void getDeviceInfo() {
		TextView unameTextView = (TextView) findViewById(R.id.AddDeviceUnameField);
		TextView urlTextView = (TextView) findViewById(R.id.AddDeviceURLField);
		TextView pwordTextView = (TextView) findViewById(R.id.AddDevicePwordField);
		TextView portTextView = (TextView) findViewById(R.id.PortField);

		// Actions run in queue order: first send the GetDeviceInfo request, then Done, which
		// carries VerificationSuccess as the UI update.
		Queue<FSMStates> actions = new LinkedList<FSMStates>();
		actions.add(new FSMStates(Constants.Actions.SendMessage,
				Constants.RequestMessages.GetDeviceInfo, null));
		actions.add(new FSMStates(Constants.Actions.Done, null,
				Constants.UpdateUIAction.VerificationSuccess));

		String protocol = "https";
		String port = portTextView.getText() + "";
		if (Constants.HTTP_DEFAULT_PORT.equals("" + portTextView.getText())) {
			port = "8069";
			protocol = "http";
		}
		String request_url = protocol + "://" + urlTextView.getText() + ":"
				+ port + "/cwm/CRN.html";

		// start() runs the client on its own thread, so the progress dialog is shown straight
		// after and handed to EventDispatcher's timer.
		new Client(true, new Request(-1, actions, false, this),
				protocol, request_url, unameTextView.getText().toString(),
				pwordTextView.getText().toString()).start();

		loading = ProgressDialog.show(this, "", "Authenticating...");
		EventDispatcher.setLoadingTimer(loading);
	}

	/**
	 * Can be called from any thread; each message is queued and processed in order on the
	 * handler's thread.
	 */
	public void sendUpdateUIMessage(UpdateUIMessage message) {
		Message msg = new Message();
		msg.obj = message;

		this.UpdateUIHandler.sendMessage(msg);
	}

	private void updateDeviceInfo() {
		TextView unameTextView = (TextView) findViewById(R.id.AddDeviceUnameField);
		TextView urlTextView = (TextView) findViewById(R.id.AddDeviceURLField);
		TextView pwordTextView = (TextView) findViewById(R.id.AddDevicePwordField);
		TextView desTextView = (TextView) findViewById(R.id.AddDeviceDescriptionField);
		TextView portTextView = (TextView) findViewById(R.id.PortField);
		// The in-memory profile is updated first, and each field is then written back by its
		// database index.
		editProfile.update(urlTextView.getText().toString(), Integer
				.valueOf(portTextView.getText().toString()),
				desTextView.getText().toString(), unameTextView.getText()
						.toString(), pwordTextView.getText().toString());

		DataManager.updateCPEInfoByID("_UNAME",
				editProfile.getUname(), editProfile.getIndexInDb(), this);
		DataManager.updateCPEInfoByID("_PWORD",
				editProfile.getPword(), editProfile.getIndexInDb(), this);
		DataManager.updateCPEInfoByID("_PORT",
				editProfile.getPortNumber(), editProfile.getIndexInDb(), this);
		DataManager.updateCPEInfo("_IP", editProfile.getIP(),
				editProfile.getIndexInDb(), this);
		DataManager.updateCPEInfo("_NAME",
				editProfile.getName(), editProfile.getIndexInDb(), this);

		// Closes without contacting the device, unlike mode 0.
		AddCPEActivity.this.finish();
	}

	private void addDeviceInfo() {

		TextView unameTextView = (TextView) findViewById(R.id.AddDeviceUnameField);
		TextView urlTextView = (TextView) findViewById(R.id.AddDeviceURLField);
		TextView pwordTextView = (TextView) findViewById(R.id.AddDevicePwordField);
		TextView desTextView = (TextView) findViewById(R.id.AddDeviceDescriptionField);
		TextView portTextView = (TextView) findViewById(R.id.PortField);
		TextView macTextView = (TextView) findViewById(R.id.AddDeviceMACField);

		// The MAC comes from the field putInfo filled, and the model comes from the discovered
		// info.
		CPE newCPE = new CPE(desTextView.getText().toString(),
				currentDeviceInfo.Model, urlTextView.getText().toString(),
				macTextView.getText().toString(), Integer.valueOf(
						portTextView.getText().toString()).intValue(),
				unameTextView.getText().toString(), pwordTextView.getText()
						.toString());

		DataManager.addCPEDevice(newCPE, this);

		MainActivity.added = true;
		MainActivity.getInstance().PutDeviceList();

		dismissProgressBar();

		AddCPEActivity.this.finish();
	}

	/**
	 * Only the port is checked, and only for being non-empty.
	 */
	private boolean verifyInputs() {
		boolean valid = true;

		TextView portTextView = (TextView) findViewById(R.id.PortField);

		if (portTextView.getText().length() < 1) {
			Toast.makeText(this, "Please provide the HTTPS port (default 443)",
					Toast.LENGTH_SHORT).show();
			valid = false;
		}

		return valid;
	}

	/**
	 * Returns the activity last set by onCreate, or else an object built directly rather than by
	 * the framework.
	 */
	public static AddCPEActivity current_instance() {
		if (this_instance == null)
			this_instance = new AddCPEActivity();
		return this_instance;
	}

	/**
	 * Static, so it outlives the activity. Mode 2 falls back to it when DataManager has no
	 * selected CPE.
	 */
	private static CPE cacheProfile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_cpe);
		ApplicationStateManager
				.setState(ApplicationStateManager.AppStates.AddCPEActivity);
		// Set before the form is built so the handler and callers of current_instance reach this
		// activity.
		this_instance = this;

		// Masks the password with dots while keeping the default font.
		EditText editText = (EditText) findViewById(R.id.AddDevicePwordField);
		editText.setTypeface(Typeface.DEFAULT);
		editText.setTransformationMethod(new PasswordTransformationMethod());

		final Intent intent = getIntent();

		Mode = intent
				.getIntExtra("Key_Mode", 0);

		// Reset on each opening, so it is true only after this visit stores a device.
		MainActivity.added = false;

		TextView urlTextView = (TextView) findViewById(R.id.AddDeviceURLField);

		Button OKButton = (Button) findViewById(R.id.RegisterDeviceButton);

		TextView portTextView = (TextView) findViewById(R.id.PortField);

		Spinner ipSelector = (Spinner) findViewById(R.id.AddDeviceIPSelector);

		switch (Mode) {

		// new device entered by hand
		case 0:

			ipSelector.setVisibility(View.GONE);
			urlTextView.setVisibility(View.VISIBLE);
			portTextView.setVisibility(View.VISIBLE);

			// Prefills the HTTPS default port for manual entry.
			portTextView.setText(Constants.HTTPS_DEFAULT_PORT);
			urlTextView
					.setBackgroundResource(R.layout.edit_box_small_selector);

			// Weight 1.0 gives the field the full row; mode 1 uses 0.6 so the IP spinner fits
			// beside it.
			urlTextView.setLayoutParams(new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT, (int) CommonUtilities.dpToPx(
							this, 50), 1.0f));

			OKButton.setText("ADD");
			break;

		// new device picked from a discovered list
		case 1:

			// putInfo decides the layout from this device's Port.
			DeviceInfo selectedDevice = (DeviceInfo) intent
					.getSerializableExtra("KEY_OBJECT");
			putInfo(selectedDevice);
			EditText unameTextView = (EditText) findViewById(R.id.AddDeviceUnameField);
			unameTextView.requestFocus();
			urlTextView.setBackgroundResource(R.layout.edit_box_selector);
			urlTextView.setLayoutParams(new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT, (int) CommonUtilities.dpToPx(
							this, 50), 0.6f));
			OKButton.setText("ADD");
			break;

		// edit the selected device
		case 2:

			ipSelector.setVisibility(View.GONE);
			urlTextView.setVisibility(View.VISIBLE);
			urlTextView
					.setBackgroundResource(R.layout.edit_box_small_selector);

			portTextView.setVisibility(View.VISIBLE);

			urlTextView.setLayoutParams(new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT, (int) CommonUtilities.dpToPx(
							this, 50), 1.0f));

			// Prefers the current selection and refreshes the cache with it; otherwise it reuses
			// the cached profile.
			editProfile = DataManager.getCurrentSelectedCPE(this);

			if (editProfile == null)
				editProfile = cacheProfile;
			else
				cacheProfile = editProfile;

			putEditInfo();
			OKButton.setText("SAVE");
			break;
		}

		OKButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Mode is read at click time and still holds the value set in onCreate.
				switch (Mode) {

				case 0:
					if (verifyInputs())
						getDeviceInfo();
					break;

				case 1:
					if (verifyInputs())
						addDeviceInfo();
					break;

				case 2:
					// The list refresh still runs after updateDeviceInfo calls finish(), since
					// finish() does not stop the current method.
					if (verifyInputs()) {
						updateDeviceInfo();
						MainActivity.getInstance().PutDeviceList();
					}
					break;

				default:
					break;
				}

			}
		});
	}

	private void putEditInfo() {

		EditText urlTextView = (EditText) findViewById(R.id.AddDeviceURLField);
		TextView desTextView = (TextView) findViewById(R.id.AddDeviceDescriptionField);
		TextView unameTextView = (TextView) findViewById(R.id.AddDeviceUnameField);
		TextView pwordTextView = (TextView) findViewById(R.id.AddDevicePwordField);
		TextView portTextView = (TextView) findViewById(R.id.PortField);

		// Copies the stored profile into the form for editing.
		portTextView.setText(String.valueOf(editProfile.getPortNumber()));
		urlTextView.setText(editProfile.getIP());
		desTextView.setText(editProfile.getName());
		unameTextView.setText(editProfile.getUname());
		pwordTextView.setText(editProfile.getPword());
	}

	private void putInfo(DeviceInfo info) {

		currentDeviceInfo = info;

		EditText urlTextView = (EditText) findViewById(R.id.AddDeviceURLField);
		TextView desTextView = (TextView) findViewById(R.id.AddDeviceDescriptionField);
		TextView portTextView = (TextView) findViewById(R.id.PortField);
		TextView unameTextView = (TextView) findViewById(R.id.AddDeviceUnameField);
		TextView pwordTextView = (TextView) findViewById(R.id.AddDevicePwordField);
		TextView macTextView = (TextView) findViewById(R.id.AddDeviceMACField);

		Spinner ipSelector = (Spinner) findViewById(R.id.AddDeviceIPSelector);

		macTextView.setText(info.MAC);

		// A MAC already stored hides the credential fields. addDeviceInfo still reads their
		// current text.
		if (DataManager.deviceExists(info.MAC, this)) {
			unameTextView.setVisibility(View.GONE);
			pwordTextView.setVisibility(View.GONE);
		}

		// A negative Port means no address list: the host and port fields are shown, and the port
		// is prefilled with the HTTPS default.
		if (info.Port < 0) {
			ipSelector.setVisibility(View.GONE);
			urlTextView.setVisibility(View.VISIBLE);
			portTextView.setVisibility(View.VISIBLE);

			portTextView.setText(Constants.HTTPS_DEFAULT_PORT);
			urlTextView.setText(info.IP);
			urlTextView
					.setBackgroundResource(R.layout.edit_box_small_selector);

			urlTextView.setLayoutParams(new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT, (int) CommonUtilities.dpToPx(
							this, 50), 1.0f));
		}

		else {
			ArrayList<String> strDDNS = info.ddns;
			ArrayList<Long> wans = info.wan;

			ips = new ArrayList<String>();
			ArrayList<String> listTitle = new ArrayList<String>();

			int i;

			// LAN is always entry 0. WAN titles use the position in the wan list, so zero entries
			// leave gaps; e.g. wans [0, x] gives titles LAN and WAN2. DDNS titles are numbered
			// from 1 after them.
			listTitle.add("LAN");
			ips.add(info.IP);

			for (i = 0; i < wans.size(); i++)
				if (wans.get(i) > 0) {
					ips.add(NetworkingUtilities.longToStringIp(wans.get(i)));
					listTitle.add("WAN" + String.valueOf(i + 1));
				}

			if (strDDNS.size() > 0) {
				for (i = 0; i < strDDNS.size(); i++) {
					ips.add(strDDNS.get(i));
					listTitle.add("DDNS" + String.valueOf(i + 1));
				}
			}

			ArrayAdapter adapter = new ArrayAdapter(this,
					R.layout.custom_spinner, listTitle.toArray());
			ipSelector.setAdapter(adapter);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			ipSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {

					EditText URLField = (EditText) findViewById(R.id.AddDeviceURLField);

					URLField.setText(ips.get(position));

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			// The key listener is kept in the tag and removed, so the address changes only through
			// the spinner.
			urlTextView.setTag(urlTextView.getKeyListener());
			urlTextView.setKeyListener(null);

			// The discovered port is used as is and hidden from editing.
			portTextView.setText(String.valueOf(info.Port));
			portTextView.setVisibility(View.GONE);
			urlTextView.setText(info.IP);

			desTextView.setText(info.Model);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the app state to this activity when it returns to the foreground.
		ApplicationStateManager
				.setState(ApplicationStateManager.AppStates.AddCPEActivity);
	}

	/**
	 * Does nothing when no dialog has been shown yet.
	 */
	public void dismissProgressBar() {
		if (loading != null)
			loading.dismiss();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.add_cpe, menu);
		return true;
	}

}
