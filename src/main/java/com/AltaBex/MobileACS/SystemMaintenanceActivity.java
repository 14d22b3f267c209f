/*
 * Shows one device's system settings on three tabbed pages (services, admin, time), loads them
 * from the device and sends edited values back. Each request method starts a Client with a
 * two-step state queue. A first call also shows a progress dialog, resets failCount and stores a
 * callable in lastRequest so retry() can run the same request again. Results reach UpdateUIHandler
 * through sendUpdateUIMessage or retry, and the handler builds the pager, refills fields, or
 * copies the saved port and password into the local record. Static fields hold the latest
 * instance, the configuration flags from onDestroy, and the port and password gathered by
 * getSetSysRequestStructs until the save completes.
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
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.AltaBex.MobileACS.Client.Client;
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

public class SystemMaintenanceActivity extends FragmentActivity {
    /**
     * pagerAdapter and mViewPager are set only in initView, so they stay null until data has
     * loaded or been reused after rotation.
     */
    ViewPagerAdapter pagerAdapter;
    ViewPager mViewPager;

    /**
     * Source of the protocol, URL and credentials passed to every Client; onCreate fills it from
     * DataManager's current selection.
     */
    private CPE device_info;
    /**
     * Dialog shown by the request methods, or by onCreate while a connection is still busy after
     * rotation; a first, non-retry request replaces it.
     */
    private ProgressDialog loading;

    /**
     * Returns the static this_instance, which onCreate sets to the activity being created; only
     * when that is null is an object built with the constructor.
     */
    public static SystemMaintenanceActivity current_instance(){
        if (null == this_instance){
            this_instance = new SystemMaintenanceActivity();
        }
        return this_instance;
    }

    @Override
    public void onDestroy(){
        // Saves the changing-configuration flags in a static field so the next onCreate can tell a
        // rotation re-create from a fresh launch.
        super.onDestroy();
        oldConfigInt = this.getChangingConfigurations();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Home closes the screen and save starts a fresh save attempt; both count as handled, and
        // any other item is left to the superclass.
        boolean isConsumed = true;
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.action_save:
                trySaveDetails(false);
                break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
        }
        return isConsumed;
    }

    /**
     * Runs the most recent request again with retry set to true, so a retry keeps the same dialog
     * and fail counter.
     */
    private Callable<Void> lastRequest;

    public void trySaveDetails(boolean retry){
        // Two steps: send SetSysRequest, then finish with SaveComplete, which later arrives at
        // UpdateUIHandler and is handled in its SaveComplete case.
        Queue<FSMStates> fsm = new LinkedList<>();
        fsm.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetSysRequest, null));
        fsm.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));
        Client client = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), fsm, true, this), device_info.getProtocol(), device_info.getURL(), device_info.getUname(), device_info.getPword());
        client.start();
        // Only a fresh attempt shows a dialog, resets failCount and installs the callable; retries
        // reuse all three.
        if(!retry){
            this.loading = ProgressDialog.show(this, "", "Saving...", true);
            this.failCount = 0;
            this.lastRequest = new Callable<Void>() {
                public Void call() throws Exception {
                    trySaveDetails(true);
                    return null;
                }
            };
        }
        // Runs on retries too, passing the same dialog the first attempt created.
        EventDispatcher.setLoadingTimer(this.loading);
    }

    public void requestSysData(boolean retry) {
        // Same shape as trySaveDetails, but sends GetSysRequest and ends with PostData, which
        // makes the handler build the pages.
        Queue<FSMStates> fsm = new LinkedList<FSMStates>();
        fsm.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetSysRequest, null));
        fsm.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.PostData));
        Client client = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), fsm, true, this), device_info.getProtocol(), device_info.getURL(), device_info.getUname(), device_info.getPword());
        client.start();
        if(!retry){
            this.failCount = 0;
            this.loading = ProgressDialog.show(this, "", "Loading...", true);
            this.lastRequest = new Callable<Void>() {
                public Void call() throws Exception {
                    requestSysData(true);
                    return null;
                }
            };
        }
        EventDispatcher.setLoadingTimer(this.loading);
    }

    public void dismissProgressBar(){
        // The null check covers the case where no request has shown a dialog yet.
        if (null != loading)
            loading.dismiss();
    }

    /**
     * Number of retry() calls since the last fresh request; retry compares it before adding one.
     */
    private int failCount = 0;

    /**
     * Handle UI Update Message
     */
    private final Handler UpdateUIHandler = new Handler() {
        public void handleMessage(Message msg) {

            // Both retry and sendUpdateUIMessage put an UpdateUIMessage in obj; actions without a
            // case here are ignored.
            UpdateUIMessage uiMsg = (UpdateUIMessage) msg.obj;
            switch (uiMsg.getActionToDo()) {
                case Retry:
                    try {
                        // Runs the stored request again; if it throws, error code "01" is logged
                        // with the device MAC, a toast is shown and the screen closes.
                        lastRequest.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                        DataManager.addErrorLog(this_instance,"01", "(connection fail, retrying)",device_info.getMAC(),this_instance.getClass().getName());
                        Toast.makeText(SystemMaintenanceActivity.this, "Device no response", Toast.LENGTH_SHORT).show();
                        dismissProgressBar();
                        SystemMaintenanceActivity.this.finish();
                    }
                    break;
                case DeviceNoResponse:
                    Toast.makeText(SystemMaintenanceActivity.this, "Device no response", Toast.LENGTH_SHORT).show();
                    dismissProgressBar();
                    SystemMaintenanceActivity.this.finish();
                    break;
                case PostData:
                    // Builds the pager first so the views exist, then removes the dialog.
                    initView();
                    dismissProgressBar();
                    break;
                case SaveComplete:
                    if(uiMsg.isSuccessful()){
                        Toast.makeText(SystemMaintenanceActivity.this, "Save Success", Toast.LENGTH_SHORT).show();
                        dismissProgressBar();

                        int current_cpe_index;
                        // httpsPort is above zero only once getSetSysRequestStructs has parsed a
                        // port. The CPE index comes from DeviceMainMenuActivity when it has an
                        // instance, otherwise from device_info's database index.
                        if (0 < httpsPort){
                            current_cpe_index = DeviceMainMenuActivity.current_instance() != null ? DeviceMainMenuActivity.current_instance().getCPEIndex() : device_info.getIndexInDb();
                            if (null != SystemMaintenanceActivity.this_instance){
                                // Uses this activity as the context when a static instance exists,
                                // otherwise the context CommonUtilities reports as active.
                                DataManager.updateCPEInfoByID("_PORT", httpsPort, current_cpe_index, SystemMaintenanceActivity.this_instance);
                            } else {
                                DataManager.updateCPEInfoByID("_PORT", httpsPort, current_cpe_index, CommonUtilities.getActivatedContext());
                            }
                        }
                        // adminPassword is non-empty only if the password field held text when the
                        // save request was built, so the local record follows the password just
                        // sent.
                        if (0 < adminPassword.length()){
                            current_cpe_index = DeviceMainMenuActivity.current_instance() != null ? DeviceMainMenuActivity.current_instance().getCPEIndex() : device_info.getIndexInDb();
                            if (null != SystemMaintenanceActivity.this_instance){
                                DataManager.updateCPEInfoByID("_PWORD", adminPassword, current_cpe_index, SystemMaintenanceActivity.this_instance);
                            } else {
                                DataManager.updateCPEInfoByID("_PWORD", adminPassword, current_cpe_index, CommonUtilities.getActivatedContext());
                            }
                        }

                        // The warning is shown on DeviceMainMenuActivity's instance, when there is
                        // one, because this activity is finishing.
                        SystemMaintenanceActivity.this.finish();
                        if (null != DeviceMainMenuActivity.current_instance())
                            DeviceMainMenuActivity.current_instance().getAlertDialog("Warning","The device needs to be reboot if \"Service\" configuration has changed.").show();
                    }
                    else{
                        // On failure the screen stays open and the services fields are refilled
                        // from DataManager's stored values, dropping the user's edits there.
                        Toast.makeText(SystemMaintenanceActivity.this, "Save Failed", Toast.LENGTH_SHORT).show();
                        dismissProgressBar();
                        postData();
                    }
                    break;
                case DismissProgressbar:
                    // Shows the text carried by the message before removing the dialog.
                    Toast.makeText(SystemMaintenanceActivity.this, uiMsg.getMessage(), Toast.LENGTH_SHORT).show();
                    dismissProgressBar();
                    break;
            }
        }
    };

    public void retry() {
        // The check uses the count before it is raised. Example: first failure, count 0, sends
        // Retry and count becomes 1; second, count 1, Retry and 2; third, count 2,
        // DeviceNoResponse, which closes the screen.
        Message msg = new Message();
        if (failCount < 2) {
            msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
        } else {
            msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.DeviceNoResponse, false);
        }
        // A Handler built with no arguments is bound to the looper of the thread that made the
        // activity, so the UI work in handleMessage runs on that thread.
        UpdateUIHandler.sendMessage(msg);
        failCount++;
    }

    public void sendUpdateUIMessage(UpdateUIMessage msg) {
        // Wraps a result in a Message for the handler; Handler.sendMessage may be called from any
        // thread.
        Message m = new Message();
        m.obj = msg;
        UpdateUIHandler.sendMessage(m);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the app state again each time the screen comes to the front.
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.SystemMaintenanceActivity);
    }

    public void postData() {
        // Only the services page is refilled, from the selected CPE's string parameters. A view
        // that findViewById cannot find is skipped.
        ArrayList<ViewInfo> viewList = ViewManager.getSystemServiceViewList();

        for(int index = 0; index < viewList.size(); index++){

            switch(viewList.get(index).getViewType()) {
                case EditText:
                    EditText e = (EditText) findViewById(viewList.get(index).getViewID());
                    if(e != null) {
                        e.setText(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),viewList.get(index).getParameterName()));
                    }
                    break;
                case CheckBox:
                    CheckBox c =  (CheckBox) findViewById(viewList.get(index).getViewID());
                    if(c != null) {
                        // Check boxes get their state from the stored string through
                        // stringToBoolean.
                        c.setChecked(CommonUtilities.stringToBoolean(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),viewList.get(index).getParameterName())));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void reflectAllowInternetUI(boolean isAllowed) {
        // Enables or disables every check box in the services list except SysAllowInternet and
        // SysDisablePING; text fields are left alone.
        ArrayList<ViewInfo> viewList = ViewManager.getSystemServiceViewList();
        for (int index = 0; index < viewList.size(); index++) {
            int viewID = viewList.get(index).getViewID();
            if (viewList.get(index).getViewType() != Constants.ViewType.EditText &&
                    viewID != R.id.SysAllowInternet &&
                    viewID != R.id.SysDisablePING){
                CheckBox c =  (CheckBox) findViewById(viewID);
                c.setEnabled(isAllowed);
            }
        }
    }

    public ArrayList<Pair<String,String>> getSetSysRequestStructs(){
        // Gathers (parameter name, value) pairs from the services, admin and time pages, in that
        // order. It also sets the static adminPassword and httpsPort, which the SaveComplete case
        // reads later.
        ArrayList<ViewInfo> viewList = new ArrayList<>();
        viewList.addAll(ViewManager.getSystemServiceViewList());
        viewList.addAll(ViewManager.getSystemAdminViewList());
        viewList.addAll(ViewManager.getSystemTimeViewList());
        ArrayList<Pair<String,String>> requestStructs = new ArrayList<>();
        // Cleared first so a password from an earlier save is not stored again if the field is now
        // blank.
        adminPassword = "";
        for (int index = 0; index < viewList.size(); index++){
            switch (viewList.get(index).getViewType()){
                case EditText:
                    EditText e = (EditText)findViewById(viewList.get(index).getViewID());
                    // The admin password is added to the request only when the field has text; a
                    // blank field leaves it out of the request.
                    if (viewList.get(index).getViewID() != R.id.SysAdminPword){
                        requestStructs.add(new Pair<>(viewList.get(index).getParameterName(), e.getText().toString()));
                    } else {
                        if (0 < e.getText().length()) {
                            requestStructs.add(new Pair<>(viewList.get(index).getParameterName(), e.getText().toString()));
                            adminPassword = e.getText().toString();
                        }
                    }
                    // The HTTPS port field must hold an integer at this point; otherwise parseInt
                    // throws NumberFormatException.
                    if (viewList.get(index).getViewID() == R.id.SysHTTPSPort)
                        httpsPort = Integer.parseInt(e.getText().toString());
                    break;
                case CheckBox:
                    CheckBox c = (CheckBox)findViewById(viewList.get(index).getViewID());
                    // Check boxes are sent as the string booleanToString returns.
                    requestStructs.add(new Pair<>(viewList.get(index).getParameterName(), CommonUtilities.booleanToString(c.isChecked())));
                    break;
                case Spinner:
                    // The selected spinner position indexes the TimeZone string array, so the
                    // spinner entries must be in the same order; position 3 sends TimeZone[3].
                    String[] TimeZone = getResources().getStringArray(R.array.TimeZone);
                    Spinner s = (Spinner)findViewById(viewList.get(index).getViewID());
                    requestStructs.add(new Pair<>(viewList.get(index).getParameterName(), TimeZone[s.getSelectedItemPosition()]));
                    break;
                default:
                    break;
            }
        }
        return requestStructs;
    }

    public void initView() {
        // ViewPager and its adapters use support library
        // fragments, so use getSupportFragmentManager.
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), new ArrayList<>(Arrays.asList(Constants.PageLayout.SysServices, Constants.PageLayout.SysAdmin, Constants.PageLayout.SysTime)), this);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(pagerAdapter);
        // Keeps the action bar tab in step with swipes; onCreate's tab listener handles the other
        // direction.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When swiping between pages, select the
                // corresponding tab.
                getActionBar().setSelectedNavigationItem(position);
            }
        });
        // With three pages, a limit of two keeps every page alive, so findViewById can reach views
        // on all pages when the save request is built.
        mViewPager.setOffscreenPageLimit(2);
    }

    private static int oldConfigInt = 0;
    private static SystemMaintenanceActivity this_instance = null;
    /**
     * -1 means no port has been parsed. Because the field is static, its value lasts across
     * instances.
     */
    private static int httpsPort = -1;
    private static String adminPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_maintenance);
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.SystemMaintenanceActivity);
        // Set before the request methods run, since the handler's Retry case and SaveComplete case
        // read it.
        this_instance = this;
        // -1 means no CPE is selected; the selection is then restored from device_info's database
        // index if device_info is present.
        if (-1 == DataManager.getCurrentSelectedCPEIndex()){
            if (null == device_info){
                finish();
            } else {
                DataManager.setSelectedCPEInfo(device_info.getIndexInDb());
            }
        }
        // Prefers DataManager's current CPE; with neither that nor device_info there is nothing to
        // show, so setup stops here.
        CPE tempCpe = DataManager.getCurrentSelectedCPE(this);
        if (null != tempCpe){
            device_info = tempCpe;
        } else {
            if(null == device_info) {
                finish();
                return;
            }
        }
        ActionBar actionBar = getActionBar();
        actionBar.setTitle("System Maintenance(" + device_info.getName() + ")");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(getResources().getDrawable(R.layout.back_button_selector));
        // Tab mode with three tabs, added below in the same order as the pager pages.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.TabListener tabListener =
                new ActionBar.TabListener() {
                    // Required functions for the tab(s) interface:
                    @Override
                    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                        // A tab can be selected before initView has made the pager, hence the null
                        // check.
                        if(mViewPager != null) {
                            mViewPager.setCurrentItem(tab.getPosition());
                        }
                    }
                    @Override
                    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}
                    @Override
                    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
                };

        actionBar.addTab(actionBar.newTab().setText("Services").setTabListener(tabListener));
        actionBar.addTab(actionBar.newTab().setText("Admin").setTabListener(tabListener));
        actionBar.addTab(actionBar.newTab().setText("Time").setTabListener(tabListener));

        ApplicationStateManager.setState(ApplicationStateManager.AppStates.SystemMaintenanceActivity);

        //set click listeners of buttons
        Button btnSysSave = (Button)findViewById(R.id.SysSave);
        Button btnSysCancel = (Button)findViewById(R.id.SysCancel);

        btnSysSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trySaveDetails(false);
            }
        });

        btnSysCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemMaintenanceActivity.this.finish();
            }
        });

        // After an orientation change, reuse the already loaded data
        if((oldConfigInt & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION) {
            // After a rotation re-create, data is not fetched again. With no permits left on
            // ConnectionLock a request is still running, so only a dialog is shown; otherwise the
            // pages are built from data already loaded.
            if (Constants.ConnectionLock.availablePermits() == 0){
                loading = ProgressDialog.show(this, "", "Loading...", true);
            }else{
                initView();
            }
        } else {
            // A fresh launch fetches the settings from the device.
            requestSysData(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.system_maintenance, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }
}
