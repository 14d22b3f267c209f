/*
 * Shows and edits the LAN settings of the selected CPE in two tabbed pages, General and Bind IP,
 * held in a ViewPager. Loading and saving each build a queue of FSMStates, and a Client started on
 * that queue works through it: send the requests in order, then finish with a Done state. Results
 * come back as UpdateUIMessage objects through UpdateUIHandler, whose PostData, Retry,
 * DeviceNoResponse and SaveComplete cases build the pages, repeat the last request or close the
 * screen. The loading dialog, lastRequest and failCount are shared by the load and save paths. The
 * static oldConfigInt lets a rotated instance reuse data that has already been fetched.
 */
package com.AltaBex.MobileACS;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.AltaBex.MobileACS.Client.Client;
import com.AltaBex.MobileACS.ListAdapter.BindListAdapter;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Manager.ViewManager;
import com.AltaBex.MobileACS.Page.ViewPagerAdapter;
import com.AltaBex.MobileACS.Params.CPE;
import com.AltaBex.MobileACS.Params.FSMStates;
import com.AltaBex.MobileACS.Params.Request;
import com.AltaBex.MobileACS.Params.UpdateUIMessage;
import com.AltaBex.MobileACS.Params.ViewInfo;
import com.AltaBex.MobileACS.Utilities.NetworkingUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * Tabs and pager pages use the same indexes: 0 is General, with one item view per LAN, and 1 is
 * Bind IP.
 */
public class LanDetailActivity extends FragmentActivity {

    private Menu menuBar;
    private ProgressDialog loading;
    /**
     * Re-runs the most recent load or save with isRetry true; the Retry case of UpdateUIHandler
     * calls it.
     */
    private Callable<Void> lastRequest;
    ViewPager mViewPager;
    /**
     * Static so it outlives the destroyed instance: onDestroy writes it and the next onCreate
     * reads it to spot an orientation change.
     */
    private static int oldConfigInt;
    /**
     * Failures since the last fresh request; only a non-retry load or save resets it to 0.
     */
    private int failCount = 0;

    ViewPagerAdapter pagerAdapter;

    /**
     * Appends one (parameter path, text) pair per EditText field for a single LAN. The field list
     * is split in half so each half fits one request: firstHalf takes [0, size/2) and otherwise
     * [size/2, size). With 7 fields that is 0..2, then 3..6. Checkbox and other view types add
     * nothing.
     */
    public void putLANStructs(int lanIndex, ArrayList<Pair<String, String>> requestTemplate, boolean firstHalf) {
        int start = 0;
        int end = 0;
        ArrayList<ViewInfo> fields = ViewManager.getLanDetailViewList();
        // Page 0 is the General page; each LAN's fields live in the item view at lanIndex.
        View layout = pagerAdapter.getPage(0).getLanItemView(lanIndex);
        if(!firstHalf) start = fields.size() / 2;
        if(firstHalf) end = fields.size() / 2;
        else end = fields.size();
        // The TR-069 path uses 1-based numbers, so lanIndex 0 becomes
        // InternetGatewayDevice.LANDevice.1, and each field's parameter name is appended with no
        // separator added.
        String prefix = "InternetGatewayDevice.LANDevice." + String.valueOf(lanIndex + 1);
        for(int i = start; i < end; i ++) {
            switch (fields.get(i).getViewType()) {
                case EditText:
                    EditText lanField = (EditText) layout.findViewById(fields.get(i).getViewID());
                    requestTemplate.add(new Pair<String, String>(prefix + fields.get(i).getParameterName(), lanField.getText().toString()));
                    break;
                case CheckBox:
                    break;
                default:
                    break;
            }
        }



    }

    /**
     * Collects the same half of the fields from every LAN, LAN 1 first; with zero LAN entries the
     * list is empty.
     */
    public ArrayList<Pair<String, String>> getSetLanParameterStructs(boolean firstHalf) {
        ArrayList<Pair<String, String>> lanParameters = new ArrayList<Pair<String, String>>();
        int lanTotalCount = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.LANDeviceNumberOfEntries");
        for(int i = 0; i < lanTotalCount; i ++) {
            putLANStructs(i, lanParameters, firstHalf);
        }
        return lanParameters;
    }

    /**
     * The first two failures ask for a retry and the third gives up. With failCount 0 or 1 a Retry
     * message is sent; at 2 DeviceNoResponse is sent. The count only goes up here, because retries
     * pass isRetry true and skip the reset.
     */
    public void retry() {
        Message message = new Message();
        if(failCount < 2)
            message.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
        else
            message.obj = new UpdateUIMessage(Constants.UpdateUIAction.DeviceNoResponse, false);
        UpdateUIHandler.sendMessage(message);
        ++failCount;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = true;
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_save:
                // Nothing is sent unless every LAN's addresses pass verifyInputs; the false
                // argument makes this a fresh save with a new dialog and count.
                if(verifyInputs()) {
                    trySaveDetails(false);
                }
                break;
            case R.id.action_add:
                Intent addLANIntent = new Intent(this, BindIPActivity.class);
                startActivity(addLANIntent);
                break;
            default:
                status = super.onOptionsItemSelected(item);
                break;
        }
        return status;
    }

    private static LanDetailActivity this_instance;

    /**
     * Returns the instance that onCreate recorded; if onCreate has not run yet, it builds one with
     * new, which has no window or views.
     */
    public static LanDetailActivity current_instance() {
        if(this_instance == null) this_instance = new LanDetailActivity();
        return this_instance;
    }

    private CPE device_info;

    /**
     * Since super is not called, nothing from this activity is put into the bundle, so a recreated
     * instance gets new fragments from initView.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Do not let Android save the fragment state.
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every return to the foreground, not only in onCreate.
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.LanListActivity);
    }

    public void initView() {
        // The two layouts are listed in tab order, which getPage(0) and getPage(1) rely on
        // elsewhere.
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), new ArrayList<Constants.PageLayout>(Arrays.asList(Constants.PageLayout.LanGeneral, Constants.PageLayout.LanBindIP)), this);
        mViewPager = (ViewPager)findViewById(R.id.pager);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the action-bar tab in step when the user swipes between pages.
                getActionBar().setSelectedNavigationItem(position);
                // menuBar is only set in onCreateOptionsMenu, so it has to exist before the first
                // page change. Menu item 1 is shown only while the Bind IP page (position 1) is
                // current.
                if(menuBar.hasVisibleItems()) {
                    MenuItem add = menuBar.getItem(1);
                    add.setVisible(position == 1);
                }
            }
        });
    }

    /**
     * Runs every field of the LAN's list through isIPValid except LanDNS, and casts each to
     * EditText, so any other field that is not an EditText would fail the cast. It returns false
     * on the first bad field.
     */
    public boolean isLanValid(int where) {
        View dataSource = pagerAdapter.getPage(0).getLanItemView(where);
        ArrayList<ViewInfo> validator = ViewManager.getLanDetailViewList();
        for(int i = 0; i < validator.size(); i ++) {
            if(validator.get(i).getViewID() == R.id.LanDNS) continue;
            EditText toValidate = (EditText) dataSource.findViewById(validator.get(i).getViewID());
            if(!NetworkingUtilities.isIPValid(toValidate.getText().toString(), true)) return false;
        }
        return true;
    }

    /**
     * Stops at the first invalid LAN and names it by 1-based number, so an error at index 1 reads
     * "LAN2".
     */
    public boolean verifyInputs() {
        int lanEntries = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.LANDeviceNumberOfEntries");
        for(int i = 0; i < lanEntries; i ++) {
            if(!isLanValid(i)) {
                Toast.makeText(this, "Invalid IP Address in LAN" + String.valueOf(i + 1), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lan_list);
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.LanListActivity);
        this_instance = this;
        // When no CPE is selected, the stored device_info's database index is reused. A newly
        // created instance has device_info null, so finish() is called, and since finish() does
        // not return, execution still reaches the lookup below.
        if(-1 == DataManager.getCurrentSelectedCPEIndex()) {
            if(device_info == null)
                finish();
            else
                DataManager.setSelectedCPEInfo(device_info.getIndexInDb());
        }
        // DataManager's current CPE wins. Otherwise the stored device_info is kept, and if neither
        // exists the method returns so nothing below touches a null device_info.
        CPE tempCpe = DataManager.getCurrentSelectedCPE(this);
        if(tempCpe != null)
            device_info = tempCpe;
        else if(device_info == null) {
            finish();
            return;
        }
        // Show the Up button in the action bar.
        final ActionBar actionBar = getActionBar();
        actionBar.setTitle("LAN Settings(" + device_info.getName() + ")");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(getResources().getDrawable(R.layout.back_button_selector));
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        ActionBar.TabListener listener = new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                if(mViewPager != null)
                    mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

            }
        };
        actionBar.addTab(actionBar.newTab().setText("General").setTabListener(listener));
        actionBar.addTab(actionBar.newTab().setText("Bind IP").setTabListener(listener));
        // After a rotation, no permits left on ConnectionLock means a request is still running, so
        // only the dialog is shown; otherwise the data is already there and the pages are built
        // without fetching again. Any other start fetches from the device.
        if((oldConfigInt & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION) { // Changed orientation
            if(Constants.ConnectionLock.availablePermits() == 0) { // Still getting data
                loading = ProgressDialog.show(this, "", "Loading...", true/*indeterminate*/);
            } else
                initView();
        } else requestLanList(false);
    }

    /**
     * Queues the two set requests and then a Done state that reports SaveComplete. Only a fresh
     * save shows the dialog, resets failCount and stores a lastRequest that repeats the save with
     * isRetry true. Retries therefore reuse the same dialog and keep counting failures.
     */
    public void trySaveDetails(boolean isRetry) {
        Queue<FSMStates> postStates = new LinkedList<FSMStates>();
        postStates.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetLanFirstRequest, null));
        postStates.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetLanSecondRequest, null));
        postStates.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));
        Client client = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), postStates, true, this), device_info.getProtocol(), device_info.getURL(),
                device_info.getUname(), device_info.getPword());
        client.start();
        if(!isRetry) {
            loading = ProgressDialog.show(this, "", "Saving...", true/*indeterminate*/);
            failCount = 0;
            lastRequest = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    trySaveDetails(true);
                    return null;
                }
            };
        }
        // Runs for retries too, handing the current dialog to the timer again.
        EventDispatcher.setLoadingTimer(loading);
    }

    /**
     * Queues both LAN halves, then the bind-list chunks, then a Done state that reports PostData.
     * Fresh and retry calls are handled as in trySaveDetails.
     */
    public void requestLanList(boolean isRetry) {
        Queue<FSMStates> states = new LinkedList<FSMStates>();
        states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetLanFirstHalfRequest, null));
        states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetLanLastHalfRequest, null));
        // This is the count already held in DataManager before this request runs, and it decides
        // how many chunk requests are queued.
        int bindListCount = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_LAN.IPBindMAC.BindListNumberOfEntries");
        generateStates(states, bindListCount);
        states.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.PostData));
        Client client = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(),
                states, true, this),
                device_info.getProtocol(), device_info.getURL(),
                device_info.getUname(), device_info.getPword());
        client.start();
        if(!isRetry) {
            loading = ProgressDialog.show(this, "", "Loading...", true/*indeterminate*/);
            failCount = 0;
            lastRequest = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    requestLanList(true);
                    return null;
                }
            };
        }
        EventDispatcher.setLoadingTimer(loading);
    }

    /**
     * Returns the next start index and the inclusive range for one request of at most
     * 20 / numberPerEntry items. With numberPerEntry 1 and num 45, the ranges are 1-20, 21-40 and
     * 41-45, and the last call returns 46 (num + 1). numberPerEntry must be from 1 to 20. A larger
     * numberPerEntry gives a chunk size of 0, so i never advances.
     */
    private Pair<Integer, Pair<Integer, Integer>> caculateFromTo(int i, int num, int numberPerEntry) {
        int maxItemPerRequest = 20 / numberPerEntry;
        if (i + maxItemPerRequest - 1 < num) {
            return new Pair<Integer, Pair<Integer, Integer>>(i + maxItemPerRequest, new Pair<Integer, Integer>(i, i + maxItemPerRequest - 1));
        } else {
            return new Pair<Integer, Pair<Integer, Integer>>(num + 1, new Pair<Integer, Integer>(i, num));
        }
    }

    /**
     * Walks from 1 to num inclusive, moving i to the next start that caculateFromTo returns, and
     * queues one SendMessage per chunk with its from and to bounds. If num is 0 or less, nothing
     * is queued; a num of 45 queues three states.
     */
    private void generateReqs(Queue<FSMStates> queue, Constants.RequestMessages msg, int num, int numberPerEntry) {
        for(int i = 1; i <= num; ) {
            Pair<Integer, Pair<Integer, Integer>> fromToCal = caculateFromTo(i, num, numberPerEntry);
            i = fromToCal.first;
            queue.add(new FSMStates(Constants.Actions.SendMessage, msg, null,
                    fromToCal.second.first, fromToCal.second.second));
        }
    }

    /**
     * Asks for bindCount - 1 entries at 20 per request, matching the bindListNum - 1 rows in
     * putBindList. A bindCount of 1 queues nothing; a bindCount of 22 asks for 1-20 and then
     * 21-21.
     */
    public void generateStates(Queue<FSMStates> queue, int bindCount) {
        generateReqs(queue, Constants.RequestMessages.GetBindList, bindCount - 1, 1);
    }

    /**
     * Built with no Looper argument, so it runs on the thread that creates the activity. Messages
     * posted from the Client's thread therefore change views on that thread.
     */
    private final Handler UpdateUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            UpdateUIMessage updateUI = (UpdateUIMessage) msg.obj;
            switch(updateUI.getActionToDo()) {
                case PostData:
                    // The dialog is closed before initView builds the pager from the data just
                    // loaded.
                    dismissProgressBar();
                    initView();
                    break;
                case DeviceNoResponse:
                    Toast.makeText(LanDetailActivity.this, "Device no response", Toast.LENGTH_SHORT).show();
                    dismissProgressBar();
                    finish();
                    break;
                case Retry:
                    try {
                        // Repeats whichever load or save last set lastRequest. If that throws, an
                        // error is logged and the screen closes as if the device did not respond.
                        lastRequest.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                        DataManager.addErrorLog(this_instance, "01", "(connection fail, retrying)", device_info.getMAC(), this_instance.getClass().getName());
                        Toast.makeText(LanDetailActivity.this, "Device no response", Toast.LENGTH_SHORT).show();
                        dismissProgressBar();
                        finish();
                    }
                    break;
                case SaveComplete:
                    if(updateUI.isSuccessful()) {
                        Toast.makeText(LanDetailActivity.this, "Save Success",Toast.LENGTH_LONG).show();
                        dismissProgressBar();
                        finish();
                        // The warning is shown through the main menu activity, when there is one,
                        // because this one has just been finished.
                        if(DeviceMainMenuActivity.current_instance() != null)
                            DeviceMainMenuActivity.current_instance().getAlertDialog("Warning", "The device needs to be reboot if configuration has changed.").show();
                    }
                    else {
                        // A failed save keeps the activity open with the user's edits, so Save can
                        // be pressed again.
                        Toast.makeText(LanDetailActivity.this, "Save Failed", Toast.LENGTH_LONG).show();
                        dismissProgressBar();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stops the dispatcher's timer before the request times out, then posts PostData so the pages
     * are built on the handler's thread.
     */
    public void setUpLanList() {
        EventDispatcher.stopTimer();
        Message message = new Message();
        message.obj = new UpdateUIMessage(Constants.UpdateUIAction.PostData, false);
        UpdateUIHandler.sendMessage(message);
    }

    /**
     * Fills the Bind IP page with bindListNum - 1 rows; the empty hint shows while the count is 1
     * or less. A count of 3 gives 2 rows and hides the hint.
     */
    public void putBindList() {
        View bindListView = pagerAdapter.getPage(1).getRootView();
        int bindListNum = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_LAN.IPBindMAC.BindListNumberOfEntries");
        TextView emptyHint = (TextView) bindListView.findViewById(R.id.EmptyHint);
        emptyHint.setVisibility(bindListNum > 1 ? View.GONE : View.VISIBLE);
        BindListAdapter adapter = new BindListAdapter(current_instance(), bindListNum - 1);
        ListView bindList = (ListView) bindListView.findViewById(R.id.BindList);
        bindList.setAdapter(adapter);
        dismissProgressBar();
    }

    public void dismissProgressBar() {
        if(loading != null) loading.dismiss();
    }

    /**
     * Lets code on other threads send an update to the handler.
     */
    public void sendUpdateUIMessage(UpdateUIMessage message) {
        Message msg = new Message();
        msg.obj = message;
        UpdateUIHandler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // During a rotation this includes CONFIG_ORIENTATION, which onCreate checks. An ordinary
        // finish gives 0, so the next open fetches again.
        oldConfigInt = getChangingConfigurations();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.lan_detail, menu);
        // Kept for the page-change listener, which shows or hides item 1 of this menu.
        menuBar = menu;
        return super.onCreateOptionsMenu(menu);
    }

}
