/*
 * Shows the selected device's history on four synchronized pages, WAN, LAN, VPN and SetParamLog,
 * each with a matching action bar tab. Choosing a tab moves the pager. Changing a page selects the
 * tab and enables the clean menu item only if that page's list is not empty. The clean item opens
 * a confirmation dialog. Confirming deletes the current group's notifications or the device's
 * set-param log, rebuilds the pager at the same page and disables the item. The page listener and
 * the dialog both use menuBar, which onCreateOptionsMenu sets.
 */
package com.AltaBex.MobileACS;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Page.ViewPagerAdapter;
import com.AltaBex.MobileACS.Params.CPE;
import com.AltaBex.MobileACS.Utilities.CommonUtilities;

import java.util.ArrayList;
import java.util.Arrays;

public class AlarmActivity extends FragmentActivity {


    private static AlarmActivity this_instance;
    private CPE device_info;
    private Menu menuBar;
    ViewPager mViewPager;
    ViewPagerAdapter pagerAdapter;

    /**
     * Overridden without calling super, so nothing is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;

            // Asks for confirmation; the dialog's OK handler does the deletion.
            case R.id.action_clean:
            {
                getAlertDialog("Warning","Sure you want to remove all the messages?").show();
            }break;

            default:
                result =  super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Returns the instance set in onCreate, or a bare one with no layout if none exists.
     */
    public static AlarmActivity getInstance()
    {
        if(this_instance == null )
            this_instance = new AlarmActivity();

        return this_instance;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.AlarmActivity);
    }

    public void initView() {
        // Page order must match the tab order and the position-to-group switches below: 0 WAN, 1
        // LAN, 2 VPN, 3 SetParamLog.
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), new ArrayList<Constants.PageLayout>(
                Arrays.asList(Constants.PageLayout.AlarmWan, Constants.PageLayout.AlarmLan,
                        Constants.PageLayout.AlarmVpn, Constants.PageLayout.AlarmError)), this);

        mViewPager= (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // Keeps the tab bar in step when the user swipes between pages.
                getActionBar().setSelectedNavigationItem(position);

                String groupName = "";

                switch(position)
                {
                    case 0:
                        groupName = "WAN";
                        break;
                    case 1:
                        groupName = "LAN";
                        break;
                    case 2:
                        groupName = "VPN";
                        break;
                    case 3:
                        groupName = "SetParamLog";
                        break;
                }

                CPE activeCpe;
                Context context;

                // Uses this activity when it is set, otherwise the activated context, both to find
                // the CPE and to read the logs.
                if(this_instance != null)
                {
                    activeCpe = DataManager.getCurrentSelectedCPE(this_instance);
                    context = this_instance;
                }
                else
                {
                    activeCpe = DataManager.getCurrentSelectedCPE(CommonUtilities.getActivatedContext());
                    context = CommonUtilities.getActivatedContext();
                }
                ArrayList<?> logs;

                // Page 3 lists set-param log entries; the other pages list notifications for their
                // group.
                if(position != 3)
                    logs  =  DataManager.getDeviceNotificationFromGroup(activeCpe.getMAC(),groupName,context);
                else
                    logs = DataManager.getSetParamLog(context,activeCpe.getMAC());

                // Item 0 is taken as the clean button from the inflated alarm menu.
                MenuItem emptyBtn = menuBar.getItem(0);
                emptyBtn.setEnabled(logs.size() > 0);
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.AlarmActivity);

        this_instance = this;

        // With no selected CPE index (-1), the selection is restored from device_info when one is
        // held.
        if(DataManager.getCurrentSelectedCPEIndex() == -1) {
            if(device_info == null)
                finish();
            else
                DataManager.setSelectedCPEInfo(device_info.getIndexInDb());
        }

        // A CPE found in storage replaces device_info; if neither exists the screen closes before
        // the action bar is built.
        CPE tempCpe = DataManager.getCurrentSelectedCPE(this);

        if(tempCpe != null) {
            device_info = tempCpe;
        } else
        if(device_info == null) {
            finish();
            return;
        }


        ActionBar actionBar = getActionBar();
        actionBar.setTitle("History("+device_info.getName()+")");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(getResources().getDrawable(R.layout.back_button_selector));

        // Tabs are added in the pager's page order, so a tab position maps directly to a page
        // index.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        ActionBar.TabListener tabListener = new ActionBar.TabListener()
        {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
            {
                if(mViewPager != null) {
                    mViewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
            {
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }
        };

        actionBar.addTab(actionBar.newTab().setText("WAN").setTabListener(tabListener));
        actionBar.addTab(actionBar.newTab().setText("LAN").setTabListener(tabListener));
        actionBar.addTab(actionBar.newTab().setText("VPN").setTabListener(tabListener));
        actionBar.addTab(actionBar.newTab().setText("SetParamLog").setTabListener(tabListener));

        initView();
    }


    private AlertDialog getAlertDialog(String title, String content)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);

        if(content.length() > 0)
            builder.setMessage(content);

        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String deviceGroup = "";
                int prevPosition = mViewPager.getCurrentItem();

                // Java matches case 3 wherever it sits, so only page 2 and any other unlisted
                // position fall to VPN.
                switch(mViewPager.getCurrentItem())
                {
                    case 0:
                        deviceGroup = "WAN";
                        break;
                    case 1:
                        deviceGroup = "LAN";
                        break;
                    default:
                        deviceGroup = "VPN";
                        break;
                    case 3:
                        deviceGroup = "SetParamLog";
                        break;
                }

                Context context = this_instance;

                if(context == null)
                    context = CommonUtilities.getActivatedContext();

                // Mirrors the page listener: page 3 clears the set-param log, and the others clear
                // that group's notifications.
                if(mViewPager.getCurrentItem() != 3)
                {
                    DataManager.removeNotificationForDeviceByGroup(device_info.getMAC(),deviceGroup,context);
                }
                else
                {
                    DataManager.removeSetParamLogForDevice(device_info.getMAC(),context);
                }

                // A fresh adapter reloads the pages from storage; the saved position then puts the
                // user back on the page they cleared.
                initView();
                mViewPager.setCurrentItem(prevPosition);

                MenuItem emptyBtn = menuBar.getItem(0);
                emptyBtn.setEnabled(false);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        return builder.create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alarm, menu);
        menuBar = menu;

        MenuItem emptyBtn = menu.findItem(R.id.action_clean);
        // The pager opens on page 0, so the initial state checks only WAN notifications.
        emptyBtn.setEnabled(DataManager.getDeviceNotificationFromGroup(device_info.getMAC(),"WAN",this).size()>0);
        
        return super.onCreateOptionsMenu(menu);
    }

}
