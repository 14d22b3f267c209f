/*
 * Shows and edits the application settings (RADIUS, DDNS and UPnP) of the currently selected CPE
 * on three swipeable pages linked to action bar tabs. On first creation it queues a read sequence
 * (DDNS list, then application data) for a Client thread; results come back as UpdateUIMessage
 * objects that UpdateUIHandler handles on the UI thread to build the pages, retry, report no
 * response or finish. Saving checks the RADIUS IP, then queues two SetApplicationRequest steps and
 * waits for SaveComplete. lastRequest and failCount let a failed request be repeated by retry()
 * with the same parameters, while a static configuration mask lets a rotation reuse data that is
 * already loaded.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.AltaBex.MobileACS.Client.Client;
import com.AltaBex.MobileACS.Constants.Actions;
import com.AltaBex.MobileACS.Constants.RequestMessages;
import com.AltaBex.MobileACS.Constants.UpdateUIAction;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Manager.ViewManager;
import com.AltaBex.MobileACS.Page.ViewPagerAdapter;
import com.AltaBex.MobileACS.Params.CPE;
import com.AltaBex.MobileACS.Params.FSMStates;
import com.AltaBex.MobileACS.Params.Request;
import com.AltaBex.MobileACS.Params.UpdateUIMessage;
import com.AltaBex.MobileACS.Params.ViewInfo;
import com.AltaBex.MobileACS.Utilities.CommonUtilities;
import com.AltaBex.MobileACS.Utilities.NetworkingUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

public class ApplicationDetailActivity extends FragmentActivity {


    /**
     * Device picked in DataManager when the activity was created; its protocol, URL and
     * credentials are passed to every Client this activity starts.
     */
    private CPE device_info;
    /**
     * Repeats the most recent load or save with its retry flag set to true, so a retry neither
     * resets failCount nor opens a second dialog.
     */
    private Callable<Void> lastRequest;
    /**
     * Dialog opened by the first (non-retry) load or save and reused across its retries; it may be
     * null if no request has shown it yet.
     */
    private ProgressDialog loading;
    /**
     * Failures since the last new request; retry() allows two repeats before giving up.
     */
    private int failCount = 0;
    /**
     * Set in onCreate so static code and the error log can reach the running activity.
     */
    private static ApplicationDetailActivity this_instance;
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that builds the
     * activity; Client threads send messages here instead of touching views themselves.
     */
    private final Handler UpdateUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            UpdateUIMessage theMessage = (UpdateUIMessage) msg.obj;
            switch (theMessage.getActionToDo()) {
                // Data for the current CPE has arrived, so the pages can be built and the dialog
                // closed.
                case PostData:
                    initView();
                    dismissProgressBar();
                    break;
                case DeviceNoResponse:
                    Toast.makeText(ApplicationDetailActivity.this, "Device no response", Toast.LENGTH_SHORT).show();  // Show no response message
                    dismissProgressBar();
                    finish();
                    break;
                case Retry:
                    // Runs requestAppData(true) or trySaveDetails(true), whichever was started
                    // last; if starting it throws, the failure is logged and the screen closes as
                    // if the device gave no answer.
                    try {
                        lastRequest.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                        DataManager.addErrorLog(ApplicationDetailActivity.this_instance, "01", "(connection fail, retrying)", device_info.getMAC(), ApplicationDetailActivity.this_instance.getClass().getName());
                        Toast.makeText(ApplicationDetailActivity.this, "Device no response", Toast.LENGTH_SHORT).show();  // Show no response message
                        dismissProgressBar();
                        finish();
                    }
                    break;
                case SaveComplete:
                    if (theMessage.isSuccessful()) {
                        Toast.makeText(ApplicationDetailActivity.this, "Save Success", Toast.LENGTH_LONG).show();
                        dismissProgressBar();
                        finish();
                    } else {
                        Toast.makeText(ApplicationDetailActivity.this, "Save Failed", Toast.LENGTH_LONG).show();
                        dismissProgressBar();
                        postData();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called after a request fails. Trace: first failure, failCount 0 gives Retry and becomes 1;
     * second, 1 gives Retry and becomes 2; third, 2 gives DeviceNoResponse. So a request runs at
     * most three times before the screen closes.
     */
    public void retry() {
        Message message = new Message();
        if (failCount < 2) {
            message.obj = new UpdateUIMessage(UpdateUIAction.Retry, false);
        } else {
            message.obj = new UpdateUIMessage(UpdateUIAction.DeviceNoResponse, false);
        }
        UpdateUIHandler.sendMessage(message);
        failCount++;
    }


    /**
     * Wraps the message in an android.os.Message so it can be passed from a worker thread to the
     * UI thread.
     */
    public void sendUpdateUIMessage(UpdateUIMessage theMessage) {
        Message message = new Message();
        message.obj = theMessage;
        UpdateUIHandler.sendMessage(message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.ApplicationDetailActivity);

    }

    /**
     * Returns the instance recorded in onCreate, and builds a new object only when none has been
     * recorded yet.
     */
    public static ApplicationDetailActivity current_instance() {
        if (this_instance == null) this_instance = new ApplicationDetailActivity();
        return this_instance;
    }

    ViewPager mViewPager;

    /**
     * Provides the RADIUS, DDNS and UPnP pages shown in the view pager.
     */
    ViewPagerAdapter pagerAdapter;

    /**
     * Copies the stored values of the current CPE into the views listed by ViewManager, matching
     * each view to its parameter name; spinner entries are left untouched.
     */
    public void postData() {
        ArrayList<ViewInfo> viewInfos = ViewManager.getApplicationDetailViewList();
        for (int i = 0; i < viewInfos.size(); i++) {
            switch (viewInfos.get(i).getViewType()) {
                case EditText:
                    EditText et = (EditText) findViewById(viewInfos.get(i).getViewID());
                    et.setText(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), viewInfos.get(i).getParameterName()));
                    break;
                case CheckBox:
                    CheckBox cb = (CheckBox) findViewById(viewInfos.get(i).getViewID());
                    cb.setChecked(CommonUtilities.stringToBoolean(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), viewInfos.get(i).getParameterName())));
                    break;
                case Spinner:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the RADIUS IP on page 0 is checked, and an empty field counts as invalid here, unlike
     * isDetailValid.
     */
    private boolean verifyInput() {
        boolean result = false;
        View pageView = pagerAdapter.getPage(0).getRootView();
        TextView textView;
        textView = (TextView) pageView.findViewById(R.id.AppRadiusIP);
        if (NetworkingUtilities.isIPValid(textView.getText().toString(), false)) {

            result = true;
        } else {
            Toast.makeText(this, "Radius IP is invalid", Toast.LENGTH_LONG).show();
        }
        return result;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_save:
                if (verifyInput()) {
                    // Passing false marks this as a new save, which resets the failure count and
                    // opens the "Saving..." dialog.
                    trySaveDetails(false);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Static so it survives the activity being destroyed and re-created; it holds the
     * configuration change mask seen by the last onDestroy.
     */
    private static int oldConfigInt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applcation_detail);

        ApplicationStateManager.setState(ApplicationStateManager.AppStates.ApplicationDetailActivity);

        this_instance = this;
        device_info = DataManager.getCurrentSelectedCPE(this);

        final ActionBar ab = getActionBar();
        // Title shows the device name, for example "Applications(Router1)".
        ab.setTitle("Applications" + "(" + device_info.getName() + ")");
        ab.setHomeButtonEnabled(true);
        ab.setIcon(getResources().getDrawable(R.layout.back_button_selector));

        // Specify that tabs should be displayed in the action bar
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Create a tab listener that is called when the user changes tabs
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            // Tab positions 0, 1 and 2 match pager pages RADIUS, DDNS and UPnP; the pager may
            // still be null before initView runs.
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                // show the given tab

                if (mViewPager != null)
                    mViewPager.setCurrentItem(tab.getPosition());
            }

            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }

            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }
        };

        // Add 3 tabs, specifying the tab's text and TabListener

        ab.addTab(ab.newTab().setText("RADIUS").setTabListener(tabListener));
        ab.addTab(ab.newTab().setText("DDNS").setTabListener(tabListener));
        ab.addTab(ab.newTab().setText("UPnP").setTabListener(tabListener));

        // After an orientation change, reuse the loaded data instead of requesting it again
        if ((oldConfigInt & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION) {
            // No free permit on the connection lock means a request is still running, so only the
            // loading dialog is shown and the pages wait for its PostData message; with a permit
            // free the data is already there and the pages are built at once.
            if (Constants.ConnectionLock.availablePermits() == 0) {
                loading = ProgressDialog.show(ApplicationDetailActivity.this, "", "Loading...", true);
            } else {
                initView();
            }
        } else
            requestAppData(false);
    }

    /**
     * The page order here must match the tab order and the indexes 0 (RADIUS), 1 (DDNS) and 2
     * (UPnP) used by verifyInput and getSetApplicationRequestStructs.
     */
    public void initView() {
        pagerAdapter = new ViewPagerAdapter(this.getSupportFragmentManager(), new ArrayList<Constants.PageLayout>(Arrays.asList(Constants.PageLayout.AppRadius, Constants.PageLayout.AppDDNS, Constants.PageLayout.AppUPnP)), this);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When swiping between pages, select the
                // corresponding tab.
                getActionBar().setSelectedNavigationItem(position);
            }
        });

        // With three pages, a limit of two keeps all of them alive whichever page is showing, so
        // views on pages the user has not opened can still be read when saving.
        mViewPager.setOffscreenPageLimit(2);

    }


    /**
     * retry is false for a new load and true when called through lastRequest.
     */
    public void requestAppData(boolean retry) {
        final Queue<FSMStates> stateQueue = new LinkedList<>();
        stateQueue.add(new FSMStates(Actions.SendMessage, RequestMessages.GetDDNSListRequest, null));
        stateQueue.add(new FSMStates(Actions.SendMessage, RequestMessages.GetApplicationRequest, null));
        // Done is the last state; it makes the client report PostData so the handler builds the
        // pages.
        stateQueue.add(new FSMStates(Actions.Done, null, UpdateUIAction.PostData));

        Client theClient = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), stateQueue, true, this), device_info.getProtocol(), device_info.getURL(), device_info.getUname(), device_info.getPword());
        theClient.start();

        // Only a new load stores a callable and resets the count; retries reuse the stored
        // callable and the dialog that is already open.
        if (!retry) {
            lastRequest = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    requestAppData(true);
                    return null;
                }
            };
            failCount = 0;
            loading = ProgressDialog.show(ApplicationDetailActivity.this, "", "Loading...", true);
        }
        // Called on every attempt, including retries, and passes the current dialog to the
        // dispatcher's timer.
        EventDispatcher.setLoadingTimer(loading);
    }

    /**
     * Adds the fields of one DDNS account row to theArrayList. Index 0 becomes account "1", so a
     * parameter name is appended to "...DynamicDNS.Accounts.1". Empty text fields are skipped,
     * while a checkbox always adds "true" or "false" through booleanToString.
     */
    public void putDDNSStructs(int index, ArrayList<Pair<String, String>> theArrayList) {

        ArrayList<ViewInfo> viewInfos = ViewManager.getDdnsViewList();
        View pageView = pagerAdapter.getPage(1).getDdnsItemView(index);
        String ddnsAccountName = String.valueOf(index + 1);
        for (int i = 0; i < viewInfos.size(); i++) {
            switch (viewInfos.get(i).getViewType()) {
                case EditText:
                    EditText et = (EditText) pageView.findViewById(viewInfos.get(i).getViewID());
                    if (et.getText().length() > 0)
                        theArrayList.add(new Pair<>("InternetGatewayDevice.X_00507F_Applications.DynamicDNS.Accounts." + ddnsAccountName + viewInfos.get(i).getParameterName(), et.getText().toString()));
                    break;
                case CheckBox:
                    CheckBox cb = (CheckBox) pageView.findViewById(viewInfos.get(i).getViewID());
                    theArrayList.add(new Pair<>("InternetGatewayDevice.X_00507F_Applications.DynamicDNS.Accounts." + ddnsAccountName + viewInfos.get(i).getParameterName(), CommonUtilities.booleanToString(cb.isChecked())));
                    break;
                case Spinner:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * When true, gathers the RADIUS fields from page 0, the DDNS enable box and the UPnP settings;
     * when false, only the three DDNS account rows. The WANInterface value sent is the spinner's
     * selected position as a number, not its label.
     */
    public ArrayList<Pair<String, String>> getSetApplicationRequestStructs(boolean isAppRequest) {
        View DDNSView = pagerAdapter.getPage(1).getRootView();
        View RadiusView = pagerAdapter.getPage(0).getRootView();
        View UpnpView = pagerAdapter.getPage(2).getRootView();
        ArrayList<ViewInfo> viewInfos = ViewManager.getApplicationDetailViewList();
        ArrayList<Pair<String, String>> theArrayList = new ArrayList<>();

        if (isAppRequest) {
            for (int i = 0; i < viewInfos.size(); i++) {
                switch (viewInfos.get(i).getViewType()) {
                    case EditText:
                        EditText et = (EditText) RadiusView.findViewById(viewInfos.get(i).getViewID());
                        theArrayList.add(new Pair<>(viewInfos.get(i).getParameterName(), et.getText().toString()));
                        break;
                    case CheckBox:
                        CheckBox cb = (CheckBox) RadiusView.findViewById(viewInfos.get(i).getViewID());
                        theArrayList.add(new Pair<>(viewInfos.get(i).getParameterName(), CommonUtilities.booleanToString(cb.isChecked())));
                        break;
                }
            }
            CheckBox CB_DDNS = (CheckBox) DDNSView.findViewById(R.id.AppDDNSEnable);
            CheckBox CB_UPnP = (CheckBox) UpnpView.findViewById(R.id.UpnpEnable);
            CheckBox CB_ControlPoint = (CheckBox) UpnpView.findViewById(R.id.UpnpEnableControl);
            CheckBox CB_Status = (CheckBox) UpnpView.findViewById(R.id.UpnpEnableStatus);
            Spinner SP_UpnpSpinner = (Spinner) UpnpView.findViewById(R.id.UpnpSpinner);

            theArrayList.add(new Pair<>("InternetGatewayDevice.X_00507F_Applications.DynamicDNS.Enable", CommonUtilities.booleanToString(CB_DDNS.isChecked())));
            theArrayList.add(new Pair<>("InternetGatewayDevice.X_00507F_Applications.UPnP.Enable", CommonUtilities.booleanToString(CB_UPnP.isChecked())));
            theArrayList.add(new Pair<>("InternetGatewayDevice.X_00507F_Applications.UPnP.ControlEnable", CommonUtilities.booleanToString(CB_ControlPoint.isChecked())));
            theArrayList.add(new Pair<>("InternetGatewayDevice.X_00507F_Applications.UPnP.StatusEnable", CommonUtilities.booleanToString(CB_Status.isChecked())));
            theArrayList.add(new Pair<>("InternetGatewayDevice.X_00507F_Applications.UPnP.WANInterface", String.valueOf(SP_UpnpSpinner.getSelectedItemPosition())));
            System.out.println("size:" + theArrayList.size());
            System.out.println(SP_UpnpSpinner.getSelectedItemPosition());
        } else {

            // Always writes account rows 0 to 2, that is accounts 1 to 3.
            for (int i = 0; i < 3; i++) {
                putDDNSStructs(i, theArrayList);
            }
        }
        return theArrayList;
    }

    public void PutAccountList() {
    }


    /**
     * Builds the save sequence. The two SetApplicationRequest steps differ only in their last
     * flag, and the Done step then reports SaveComplete with the result.
     */
    public void trySaveDetails(boolean retry) {
        Queue<FSMStates> stateQueue = new LinkedList<>();
        stateQueue.add(new FSMStates(Actions.SendMessage, RequestMessages.SetApplicationRequest, null, false));

        stateQueue.add(new FSMStates(Actions.SendMessage, RequestMessages.SetApplicationRequest, null, true));
        stateQueue.add(new FSMStates(Actions.Done, null, UpdateUIAction.SaveComplete));

        Client theClient = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), stateQueue, true, this), device_info.getProtocol(), device_info.getURL(), device_info.getUname(), device_info.getPword());
        theClient.start();

        // As in requestAppData, only a new save stores the callable, resets failCount and opens a
        // dialog; retries reuse them.
        if (!retry) {
            lastRequest = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    trySaveDetails(true);
                    return null;
                }
            };
            failCount = 0;
            loading = ProgressDialog.show(ApplicationDetailActivity.this, "", "Saving...", true);
        }
        EventDispatcher.setLoadingTimer(loading);
    }


    /**
     * Unlike verifyInput, this accepts an empty RADIUS IP as valid. It searches the whole activity
     * layout rather than page 0.
     */
    public boolean isDetailValid() {
        EditText ip = (EditText) findViewById(R.id.AppRadiusIP);
        return NetworkingUtilities.isIPValid(ip.getText().toString(), false) || ip.getText().length() == 0;
    }

    /**
     * Guards against the case where no dialog has been opened yet.
     */
    public void dismissProgressBar() {
        if (loading != null)
            loading.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Saves the change mask so the next onCreate can tell whether the screen was only rotated.
        oldConfigInt = getChangingConfigurations();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lan_detail, menu);
        return true;
    }

}
