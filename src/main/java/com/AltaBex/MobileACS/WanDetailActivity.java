/*
 * Shows and edits the WAN interfaces of the currently selected CPE as expandable rows, reading
 * values from DataManager and writing them back to the device. requestWanList and trySaveDetails
 * queue FSMStates requests ending in a Done state, then hand them to a background Client. Client
 * results come back as UpdateUIMessage objects through UpdateUIHandler, which builds the rows,
 * retries, reports a save, or closes the screen. Views are filled from and saved to TR-069 style
 * parameter paths under InternetGatewayDevice.WANDevice.N, with N the 1-based WAN number. State
 * shared across calls includes lastRequest, failCount, the progress dialog and the static
 * oldConfigInt used to detect orientation changes.
 */
package com.AltaBex.MobileACS;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.AltaBex.MobileACS.ApplicationStateManager.AppStates;
import com.AltaBex.MobileACS.Client.Client;
import com.AltaBex.MobileACS.Constants.Actions;
import com.AltaBex.MobileACS.Constants.RequestMessages;
import com.AltaBex.MobileACS.Constants.UpdateUIAction;
import com.AltaBex.MobileACS.ListAdapter.WanListAdapter;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Manager.ViewManager;
import com.AltaBex.MobileACS.Params.CPE;
import com.AltaBex.MobileACS.Params.FSMStates;
import com.AltaBex.MobileACS.Params.ListItemView;
import com.AltaBex.MobileACS.Params.Request;
import com.AltaBex.MobileACS.Params.UpdateUIMessage;
import com.AltaBex.MobileACS.Params.ViewInfo;
import com.AltaBex.MobileACS.Utilities.AnimationUtilities;
import com.AltaBex.MobileACS.Utilities.CommonUtilities;
import com.AltaBex.MobileACS.Utilities.NetworkingUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;

public class WanDetailActivity extends Activity {

    /**
     * Private member(s)
     */
    private int selectedCPEIndex;
    /**
     * Re-runs the last load or save with forRetry set to true; the Retry branch of UpdateUIHandler
     * invokes it, so it must be set before any retry message arrives.
     */
    private Callable<Void> lastRequest;
    private CPE device_info; /* Current selected device info */
    /**
     * Set in onCreate and returned by current_instance, so code outside the activity can reach the
     * live screen.
     */
    private static WanDetailActivity this_instance;
    /**
     * The Loading or Saving dialog; may be null when no request was started (for example, after an
     * orientation change with no request in flight), which is why dismissProgressBar checks it.
     */
    private ProgressDialog loading;
    /**
     * Rows keyed by 0-based WAN position, so WAN N sits under key N-1; rebuilt as a new map by
     * every initView call.
     */
    private Map<Integer, ListItemView> wanItemViews;

    /**
     * Package-private member variable(s)
     */
    ArrayList<View> tabs;

    /**
     * Private static member(s)
     */
    private static int oldConfigInt;
    
    /**
     * A no-arg Handler binds to the looper of the thread that creates it, here the one
     * constructing the activity, so the switch below runs there even when messages come from the
     * Client thread.
     */
    private final Handler UpdateUIHandler = new Handler() {
    	
        @Override
        public void handleMessage(Message msg) {
            // Calls back is generic in a sense that it can be used for displaying status of either setting or getting of data
        	UpdateUIMessage message = (UpdateUIMessage) msg.obj;
        	// Each action both updates the UI and ends the loading dialog, except Retry, which
        	// keeps it open while the request is resent.
        	switch(message.getActionToDo()){
				// The requested WAN parameters are now in DataManager, so the rows can be built
				// from them.
				case PostData:
					initView();
					dismissProgressBar();
					break;
				// Sent by retry after failCount reaches 2; the screen is closed because it has no
				// data to show.
				case DeviceNoResponse:
					Toast.makeText(WanDetailActivity.this, "Device no response", Toast.LENGTH_SHORT).show();
					dismissProgressBar();
					finish();
					break;
				case Retry:
					try {
						// Re-runs either requestWanList(true) or trySaveDetails(true), whichever
						// set lastRequest last; if the call throws, the failure is logged and the
						// screen closes as in DeviceNoResponse.
						lastRequest.call();
					} catch (Exception e) {
						e.printStackTrace();
						DataManager.addErrorLog(this_instance, "01", "(connection fail, retrying)", device_info.getMAC(), this_instance.getClass().getName());
						Toast.makeText(WanDetailActivity.this, "Device no response", Toast.LENGTH_SHORT).show();
						dismissProgressBar();
						finish();
					}
					break;
                // Reached through the Done state appended in trySaveDetails; on failure the screen
                // stays open so the user can edit and save again.
                case SaveComplete:
                    if(message.isSuccessful()){
                        Toast.makeText(WanDetailActivity.this, "Save Success", Toast.LENGTH_LONG).show();
                        dismissProgressBar();
                        // This screen is closing, so the reboot warning is shown on the device
                        // menu activity instead, when there is one.
                        finish();

                        // The menu activity may not exist, so the warning is only shown when an
                        // instance is available.
                        if(DeviceMainMenuActivity.current_instance() != null)
                            DeviceMainMenuActivity.current_instance().getAlertDialog("Warning", "The device needs to be reboot if configuration has changed.").show();
                    }else{
                        Toast.makeText(WanDetailActivity.this, "Save Failed", Toast.LENGTH_LONG).show();
                        dismissProgressBar();
                    }
                    break;
				default:
					break;
        	}
        }
    };

    /**
     * Entry point for messages from outside the activity; wrapping the message and sending it
     * through the handler puts the UI work on the handler's thread.
     */
    public void sendUpdateUIMessage(UpdateUIMessage message) {
        Message msg = new Message();
        msg.obj = message;
        UpdateUIHandler.sendMessage(msg);
    }

    /**
     * Counts failed attempts of the current request; reset only when a fresh load or save starts
     * with forRetry false.
     */
    private int failCount = 0;

    /**
     * Returns the instance stored by onCreate; when none has been stored yet, a new instance is
     * built with the plain constructor.
     */
    public static WanDetailActivity current_instance(){
    	if(this_instance == null){
    		this_instance = new WanDetailActivity();
    	}
    	
    	return this_instance;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the global app state each time the screen returns to the front, since other
        // screens may have changed it.
        ApplicationStateManager.setState(AppStates.WanListActivity);
    }
    
    /**
     * Sets up the screen for the selected CPE; if there is neither a selected index nor device
     * info, or no CPE can be resolved, the activity finishes before any view or request is made.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wan_list);
        
        ApplicationStateManager.setState(AppStates.WanListActivity);

        this_instance = this;

        // An index of -1 means nothing is selected; when device_info is known, its database index
        // is used to restore the selection.
        if(-1 == DataManager.getCurrentSelectedCPEIndex()){
            if(device_info == null){
                finish();
                return;
            }else{
                DataManager.setSelectedCPEInfo(device_info.getIndexInDb());
            }
        }

        /*We need to reget selected CPE.*/
        CPE tempCpe = DataManager.getCurrentSelectedCPE(this);
        // A CPE freshly read from DataManager replaces device_info; the existing device_info is
        // only a fallback when that lookup returns null.
        if(tempCpe != null){
            device_info = tempCpe;
        }else{
            if(device_info == null){
                //No available info to be used.
                finish();
                return;
            }
        }

        // Cached here because initWanView reads parameters through this index rather than asking
        // DataManager each time.
        selectedCPEIndex = DataManager.getCurrentSelectedCPEIndex();
        ActionBar actionBar = getActionBar();

        actionBar.setTitle("WAN Settings(" + device_info.getName() + ")");

        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(this.getResources().getDrawable(R.layout.back_button_selector));

        /*After an orientation change, reuse the loaded data instead of requesting it again.*/
        if ((oldConfigInt & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION) {
            // oldConfigInt holds the changing-configuration flags from the previous onDestroy. If
            // a connection still holds the lock, the loading dialog is shown; otherwise the rows
            // are rebuilt from data already in DataManager.
            if (Constants.ConnectionLock.availablePermits() == 0) {
                loading = ProgressDialog.show(WanDetailActivity.this, "", "Loading...", true);
            } else {
                initView();
            }
        } else {
            // Normal start: fetch the WAN parameters from the device, then initView runs through
            // PostData.
            requestWanList(false);
        }
    }

    /**
     * Checks every EditText of row id against NetworkingUtilities.isIPValid, except the username,
     * password and DNS fields, and stops at the first invalid one; id is the 0-based map key.
     */
    public boolean isWanValid(int id){
        boolean valid = true;
        View parent = wanItemViews.get(id).ParentView;
        ArrayList<ViewInfo> viewList = ViewManager.getWanDetailViewList();

        for(int i = 0; i < viewList.size(); i++){
            switch(viewList.get(i).getViewType()){
                case EditText:
                    EditText field = (EditText) parent.findViewById(viewList.get(i).getViewID());
                    // Only address fields are checked; the three excluded fields may hold text
                    // that is not an IP address.
                    if(viewList.get(i).getViewID() != R.id.WanUname){
                        if(viewList.get(i).getViewID() != R.id.WanPword){
                            if(viewList.get(i).getViewID() != R.id.WanDNS)
                            {
                                if(!NetworkingUtilities.isIPValid(field.getText().toString(), true)){
                                    valid = false;
                                }
                            }
                        }
                    }
                    break;
            }

            if(!valid){
                break;
            }
        }

        return valid;
    }

    /**
     * Checks rows 0 to size-1 in order and toasts only the first bad one; the shown number is
     * 1-based, so a bad row with key 1 shows as WAN2.
     */
    public boolean verifyInputs(){
        boolean valid = true;

        int num = wanItemViews.size();
        for(int i = 0; i < num; i++){
            if(!isWanValid(i)){
                valid = false;
                Toast.makeText(WanDetailActivity.this, "Invalid IP Address in WAN" + String.valueOf(i + 1), Toast.LENGTH_SHORT).show();
                break;
            }
        }

        return valid;
    }

    /**
     * Stricter single-row check that looks only at the IP, mask and gateway fields of row id.
     */
    public boolean verifyInput(int id){
        View root = wanItemViews.get(id).ParentView;

        EditText ip = (EditText) root.findViewById(R.id.WanIP);
        EditText mask = (EditText) root.findViewById(R.id.WanMask);
        EditText gateway = (EditText) root.findViewById(R.id.WanGateway);


        if(!NetworkingUtilities.isIPValid(ip.getText().toString(), true)){
            return false;
        }

        if(!NetworkingUtilities.isIPValid(mask.getText().toString(), true)){
            return false;
        }

        if(!NetworkingUtilities.isIPValid(gateway.getText().toString(), true)){
            return false;
        }

        return true;
}

    /**
     * Sends the set requests for all rows on a new Client thread. Only the first attempt shows a
     * dialog, resets failCount and stores this method as lastRequest, so the retries reuse the
     * same dialog and count.
     */
    public void trySaveDetails(boolean forRetry){
        Queue<FSMStates> states = new LinkedList<FSMStates>();
        generateSetStates(states);
        // The final Done state produces the SaveComplete message that UpdateUIHandler uses to
        // report the result.
        states.add(new FSMStates(Actions.Done, null, UpdateUIAction.SaveComplete));
        // The Request carries this activity, which is how the request is tied back to this screen.
        new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), states, true, this), device_info.getProtocol(), device_info.getURL(), device_info.getUname(), device_info.getPword()).start();

        // Retries skip this block, so a second dialog is not opened and failCount keeps counting.
        if(!forRetry){
            loading = ProgressDialog.show(WanDetailActivity.this, "", "Saving...", true);
            failCount = 0;

            lastRequest = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    trySaveDetails(true);
                    return null;
                }
            };
        }

        // Arms the timer for every attempt, including retries, with the current dialog.
        EventDispatcher.setLoadingTimer(loading);
    }

    /**
     * Home closes the screen; Save sends to the device only if every row passes verifyInputs, and
     * other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch(item.getItemId()) {
            case android.R.id.home:
                //Return to previous activity
                finish();
                break;

            case R.id.action_save:

                //Save all input. Perform update on app and device.
                if(verifyInputs()){
                    // false marks a fresh save, so the dialog opens and the retry counter resets.
                    trySaveDetails(false);
                }

                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Handles a failed attempt. The first two failures post Retry and the third posts
     * DeviceNoResponse: with failCount at 0 and then 1 it retries, then at 2 it gives up,
     * incrementing after each post.
     */
    public void retry(){
        Message msg = new Message();
        if (failCount < 2) {
            msg.obj = new UpdateUIMessage(UpdateUIAction.Retry, false);
        } else {
            msg.obj = new UpdateUIMessage(UpdateUIAction.DeviceNoResponse, false);
        }

        UpdateUIHandler.sendMessage(msg);
        failCount++;
    }

    public void generateGetStates(Queue<FSMStates> states){
        int number = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.WANDeviceNumberOfEntries");
        // The WAN count read from DataManager decides how many get requests CommonUtilities builds
        // into the queue.
        CommonUtilities.generateReqs(states, RequestMessages.GetWanRequest, number, 11);
    }

    public void generateSetStates(Queue<FSMStates> states){
        // Uses the number of built rows rather than the stored count, so only rows that exist on
        // screen are saved.
        int number = wanItemViews.size();
        CommonUtilities.generateReqs(states, RequestMessages.SetWanRequest, number, 10);
    }

    /**
     * Same attempt and retry pattern as trySaveDetails, but it reads the WAN parameters and ends
     * with PostData so the rows are built afterwards.
     */
    private void requestWanList(boolean forRetry){
        Queue<FSMStates> states = new LinkedList<FSMStates>();
        generateGetStates(states);
        states.add(new FSMStates(Actions.Done, null, UpdateUIAction.PostData));
        new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), states, true, this), device_info.getProtocol(), device_info.getURL(), device_info.getUname(), device_info.getPword()).start();

        if(!forRetry){
            loading = ProgressDialog.show(WanDetailActivity.this, "", "Loading...", true);
            failCount = 0;

            lastRequest = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    requestWanList(true);
                    return null;
                }
            };
        }

        EventDispatcher.setLoadingTimer(loading);
    }

	/**
	 * Builds the parameter and value pairs for the WAN numbers in the state's from-to range,
	 * inclusive; each view in the detail list adds one pair, plus two Enable pairs for the
	 * connection mode.
	 */
	public ArrayList<Pair<String, String>> getSetWanRequestStructs(FSMStates state) {
        ArrayList<Pair<String, String>> structs = new ArrayList<Pair<String, String>>();
        ArrayList<ViewInfo> viewList = ViewManager.getWanDetailViewList();

        // from and to are 1-based WAN numbers, as used in the parameter paths.
        int from = state.getFromTo().first;
        int to = state.getFromTo().second;

        for(int j = from; j <= to; j++) {
            // The map is 0-based, so WAN number j is read from key j-1; every number in the range
            // must have a row.
            View rootView = wanItemViews.get(j - 1).ParentView;

            for (int i = 0; i < viewList.size(); i++) {
                switch (viewList.get(i).getViewType()) {
                    case EditText:
                        EditText editText = (EditText) rootView.findViewById(viewList.get(i).getViewID());
                        // The path is the WAN prefix, the number and the view's parameter name
                        // joined directly; with j = 2 and a name ".X" it gives
                        // InternetGatewayDevice.WANDevice.2.X.
                        structs.add(new Pair<String, String>("InternetGatewayDevice.WANDevice." + j + viewList.get(i).getParameterName(), editText.getText().toString()));
                        break;
                    case CheckBox:
                        CheckBox checkBox = (CheckBox) rootView.findViewById(viewList.get(i).getViewID());
                        structs.add(new Pair<String, String>("InternetGatewayDevice.WANDevice." + j + viewList.get(i).getParameterName(), CommonUtilities.booleanToString(checkBox.isChecked())));
                        break;
                    case Spinner:
                        Spinner spinner = (Spinner) rootView.findViewById(viewList.get(i).getViewID());
                        // Each spinner writes its own choice: Static or DHCP, PAP or CHAP.
                        structs.add(new Pair<String, String>("InternetGatewayDevice.WANDevice." + j + viewList.get(i).getParameterName(), spinner.getSelectedItem().toString()));
                        break;
                }
            }

            //Connection type of this WAN (IP or PPP)
            Spinner modeSpinner = (Spinner) rootView.findViewById(R.id.WanModeSpinner);
            // Mode position 0 enables the IP connection and position 1 enables PPP; position 2
            // turns both off, which matches how buildWanView picks the mode when loading.
            structs.add(new Pair<String, String>("InternetGatewayDevice.WANDevice." + j + ".WANConnectionDevice.1.WANIPConnection.1.Enable", CommonUtilities.booleanToString(modeSpinner.getSelectedItemPosition() == 0)));
            structs.add(new Pair<String, String>("InternetGatewayDevice.WANDevice." + j + ".WANConnectionDevice.1.WANPPPConnection.1.Enable", CommonUtilities.booleanToString(modeSpinner.getSelectedItemPosition() == 1)));
        }

        return structs;
    }

	/**
	 * Fills each field in the detail view list for the row at 0-based position from the matching
	 * stored parameter, the inverse of getSetWanRequestStructs.
	 */
	private void initWanView(View convertView, int position) {
        // Parameter paths use 1-based WAN numbers, so position 0 reads WANDevice.1.
        String wanNumber = String.valueOf(position + 1);
        ArrayList<ViewInfo> viewList = ViewManager.getWanDetailViewList();

        for(int i = 0; i < viewList.size(); i++) {
            switch (viewList.get(i).getViewType()) {
                case EditText:
                    EditText editText = (EditText) convertView.findViewById(viewList.get(i).getViewID());
                    editText.setText(DataManager.getStringParameter(selectedCPEIndex, "InternetGatewayDevice.WANDevice." + wanNumber + viewList.get(i).getParameterName()));
                    break;
                case CheckBox:
                    CheckBox checkBox = (CheckBox) convertView.findViewById(viewList.get(i).getViewID());
                    checkBox.setChecked(DataManager.getBooleanParameter(selectedCPEIndex, "InternetGatewayDevice.WANDevice." + wanNumber + viewList.get(i).getParameterName()));
                    break;
                case Spinner:
                    Spinner spinner = (Spinner) convertView.findViewById(viewList.get(i).getViewID());
                    // Spinners store a text value, so getSpinnerSelection turns it into the item
                    // position.
                    spinner.setSelection(getSpinnerSelection(DataManager.getStringParameter(selectedCPEIndex, "InternetGatewayDevice.WANDevice." + wanNumber + viewList.get(i).getParameterName()), viewList.get(i).getViewID()));
                    break;
            }
        }
	}

    /**
     * Maps a stored value to a spinner position. WanAddressing gives 0 for "Static" and 1 for
     * anything else; PPPAuth gives 0 for "PAP" and 1 for anything else; any other spinner gives 0.
     */
    private int getSpinnerSelection(String parameterValue, int id){
        int selection = 0;

        switch (id){
            case R.id.WanAddressing:
                if(!parameterValue.equals("Static")){
                    selection = 1;
                }
                break;
            case R.id.PPPAuth:
                if(!parameterValue.equals("PAP")){
                    selection = 1;
                }
                break;
        }

        return selection;
    }
	
	/**
	 * Inflates one WAN row for the 0-based position, fills it, wires its buttons and spinners, and
	 * sets its title, address text and link icon from DataManager.
	 */
	private ListItemView buildWanView(final int position){
		final LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View convertView = mInflater.inflate(R.layout.wan_row, null);
        final ListItemView itemView = new ListItemView();
		ImageView icon = (ImageView)convertView.findViewById(R.id.ItemImage);
		TextView name = (TextView)convertView.findViewById(R.id.ItemName);
		TextView info = (TextView)convertView.findViewById(R.id.ItemInfo);
		itemView.InfoGrid = (LinearLayout) convertView.findViewById(R.id.infoGrid);
		itemView.ParentView = (RelativeLayout) convertView.findViewById(R.id.bgview);
		final Button expand = (Button) convertView.findViewById(R.id.ListButton);
		final Button power = (Button) convertView.findViewById(R.id.PowerButton);

		// The tag lets the row's ListItemView be found again from its root view.
		convertView.setTag(itemView);

        final Spinner mode = (Spinner) convertView.findViewById(R.id.WanAddressing);
        final LinearLayout editField = (LinearLayout) convertView.findViewById(R.id.DHCPEditField);

        final Spinner wanMode = (Spinner) convertView.findViewById(R.id.WanModeSpinner);
        final LinearLayout pppLayout = (LinearLayout) convertView.findViewById(R.id.PPPLayout);
        final LinearLayout ipLayout = (LinearLayout) convertView.findViewById(R.id.DHCPLayout);

		// Filled before the visibility checks below so they read the stored addressing choice.
		initWanView(convertView, position);

		//Initially hide the fields when DHCP is selected
		if(mode.getSelectedItemPosition() == 1) {
            // Addressing position 1 is the non-Static choice, whose manual address fields are
            // hidden.
            editField.setVisibility(View.GONE);
        } else {
            editField.setVisibility(View.VISIBLE);
        }

        //Hide or expand
        mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {
                // The same rule as the initial check, but animated when the user changes the
                // choice.
                if(index == 1){
                    AnimationUtilities.collapse(editField);
                }else{
                    AnimationUtilities.expand(editField);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        //Init Power status
        String status = DataManager.getStringParameter(selectedCPEIndex, "InternetGatewayDevice.WANDevice." + String.valueOf(position + 1) + ".WANConnectionDevice.1.WANIPConnection.1.Enable");
        // Only the exact string "1" counts as on; any other value shows the off button.
        itemView.powerOn = status.equals("1");
        if(status.equals("1"))
        {
            power.setBackgroundResource(R.layout.power_on_button_selector);
        } else
        {
            power.setBackgroundResource(R.layout.power_off_button_selector);
        }

        power.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Looks up the row through the map on each click instead of capturing itemView, so
                // it acts on whatever row is stored at this position.
                wanItemViews.get(position).powerOn = !wanItemViews.get(position).powerOn;

                if(wanItemViews.get(position).powerOn) {
                    power.setBackground(getResources().getDrawable(R.layout.power_on_button_selector));
                } else {
                    power.setBackground(getResources().getDrawable(R.layout.power_off_button_selector));
                }
            }
        });

		expand.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The shown flag tracks whether the info grid is expanded, choosing whether the
				// next click expands or collapses it.
				if(!wanItemViews.get(position).shown) {
					AnimationUtilities.expand(wanItemViews.get(position).InfoGrid);
                    wanItemViews.get(position).shown = true;
					expand.setBackgroundResource(R.layout.up_button_selector);
				} else {
                    wanItemViews.get(position).shown = false;
					AnimationUtilities.collapse(wanItemViews.get(position).InfoGrid);
					expand.setBackgroundResource(R.layout.down_button_selector);
				}
			}
		});

        wanMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {

                // Position 0 shows IP fields, position 1 shows PPP fields, and position 2 hides
                // both.
                switch (index){
                    case 0:
                        pppLayout.setVisibility(View.GONE);
                        ipLayout.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        pppLayout.setVisibility(View.VISIBLE);
                        ipLayout.setVisibility(View.GONE);
                        break;
                    case 2:
                        pppLayout.setVisibility(View.GONE);
                        ipLayout.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // The connection mode comes from the two Enable flags rather than from a single stored
        // setting.
        boolean pppEnable = DataManager.getBooleanParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.WANDevice." + String.valueOf(position + 1) + ".WANConnectionDevice.1.WANPPPConnection.1.Enable");
        boolean ipEnable = DataManager.getBooleanParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.WANDevice." + String.valueOf(position + 1) + ".WANConnectionDevice.1.WANIPConnection.1.Enable");

        String infoStr;
        // PPP is checked first, so if both are enabled the row shows PPP and its external address.
        if(pppEnable){
            pppLayout.setVisibility(View.VISIBLE);
            ipLayout.setVisibility(View.GONE);

            wanMode.setSelection(1);

            infoStr = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.WANDevice." + String.valueOf(position + 1) + ".WANConnectionDevice.1.WANPPPConnection.1.ExternalIPAddress");
        }else{
            if(ipEnable){
                pppLayout.setVisibility(View.GONE);
                ipLayout.setVisibility(View.VISIBLE);

                wanMode.setSelection(0);

                infoStr = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.WANDevice." + String.valueOf(position + 1) + ".WANConnectionDevice.1.WANIPConnection.1.ExternalIPAddress");
            }else{
                pppLayout.setVisibility(View.GONE);
                ipLayout.setVisibility(View.GONE);

                // Neither connection enabled: the third mode is selected and there is no address
                // to show.
                wanMode.setSelection(2);

                infoStr = "0.0.0.0";
            }
        }

        String nameStr;
        String type = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.WANDevice." + String.valueOf(position + 1) + ".WANCommonInterfaceConfig.WANAccessType");
        // USB links get a labelled title and no expand button, so their detail grid cannot be
        // opened.
        if(!type.equals("USB"))
        {
            nameStr = "WAN " + String.valueOf(position + 1);
        }
        else
        {
            nameStr = "WAN " + String.valueOf(position + 1) + " (USB)";
            expand.setVisibility(View.GONE);
        }

        name.setText(nameStr);

        if("".equals(infoStr) || infoStr == null){
            infoStr = "0.0.0.0";
        }

        info.setText(infoStr);
		
		ArrayList<String> wanStatusFound = DataManager.getCurrentWanStatus(DataManager.getCurrentSelectedCPEIndex());
        int imageResId;
		// The status list is indexed by the same 0-based position, so it must hold an entry for
		// every WAN row.
		if(wanStatusFound.get(position).equals("Up")) {
			imageResId = R.drawable.ic_eth_giga;
		} else {
			imageResId = R.drawable.ic_eth_no_cable;
		}
		icon.setImageDrawable(icon.getResources().getDrawable(imageResId));
		
		itemView.RootView = convertView;
		
		return itemView;
	}
	
	/**
	 * Builds one row per stored WAN entry and gives the new map to the list adapter; a count of
	 * zero leaves an empty list.
	 */
	public void initView(){
		int NumberOfWanInterface = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.WANDeviceNumberOfEntries");

		// A fresh map is made each time, so rows from an earlier build are not kept.
		wanItemViews = new HashMap<Integer, ListItemView>();
		for(int i = 0; i < NumberOfWanInterface; i++){
			ListItemView view = buildWanView(i);
			if(view != null) {
				wanItemViews.put(i, view);
			}
		}
		
		WanListAdapter wanListAdapter = new WanListAdapter(wanItemViews);
		ListView view = (ListView)findViewById(R.id.WanList); 
	    view.setAdapter(wanListAdapter);
	}
	
	/**
	 * Safe to call when no dialog was opened, because loading may still be null.
	 */
	public void dismissProgressBar(){
		if(loading != null){
			loading.dismiss();
		}
	}

    @Override
    protected void onDestroy() {
        dismissProgressBar();
        super.onDestroy();
        // Stored in a static field so the next onCreate can tell whether this destroy came from an
        // orientation change and reuse the loaded data.
        oldConfigInt = getChangingConfigurations();
    }

	
	/**
	 * Adds the menu items, including the save action handled in onOptionsItemSelected.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.wan_list, menu);

		return true;
    }
}
