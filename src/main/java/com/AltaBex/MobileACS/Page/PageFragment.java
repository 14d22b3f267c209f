/*
 * Builds one page of the per-device settings and status screens and returns its inflated view.
 * onCreateView reads a Constants.PageLayout from the fragment arguments and hands off to a
 * matching init method. Each init method inflates a layout and fills its widgets from DataManager
 * parameter values for the currently selected CPE, often driven by ViewManager lists that pair
 * view IDs with parameter names. Row-based pages (SSID, LAN, DDNS) build all their rows up front
 * into per-page maps; the list adapters take these maps, and click handlers read them back by
 * position. Some pages attach listeners that write choices back through DataManager or
 * ServiceManager, or that show and hide dependent fields.
 */
package com.AltaBex.MobileACS.Page;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.AltaBex.MobileACS.ApplicationDetailActivity;
import com.AltaBex.MobileACS.BWMActivity;
import com.AltaBex.MobileACS.Constants;
import com.AltaBex.MobileACS.LanDetailActivity;
import com.AltaBex.MobileACS.ListAdapter.BandwidthListAdapter;
import com.AltaBex.MobileACS.ListAdapter.BindListAdapter;
import com.AltaBex.MobileACS.ListAdapter.DDNSListAdapter;
import com.AltaBex.MobileACS.ListAdapter.LanListAdapter;
import com.AltaBex.MobileACS.ListAdapter.NotificationListAdapter;
import com.AltaBex.MobileACS.ListAdapter.SSIDListAdapter;
import com.AltaBex.MobileACS.ListAdapter.SessionListAdapter;
import com.AltaBex.MobileACS.ListAdapter.SetParamLogAdapter;
import com.AltaBex.MobileACS.ListAdapter.StationListAdapter;
import com.AltaBex.MobileACS.MainActivity;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Manager.ServiceManager;
import com.AltaBex.MobileACS.Manager.ViewManager;
import com.AltaBex.MobileACS.Params.CPE;
import com.AltaBex.MobileACS.Params.ListItemView;
import com.AltaBex.MobileACS.Params.Notification;
import com.AltaBex.MobileACS.Params.SetParamInfo;
import com.AltaBex.MobileACS.Params.ViewInfo;
import com.AltaBex.MobileACS.R;
import com.AltaBex.MobileACS.SettingsActivity;
import com.AltaBex.MobileACS.USBActivity;
import com.AltaBex.MobileACS.Utilities.AnimationUtilities;
import com.AltaBex.MobileACS.Utilities.CommonUtilities;
import com.AltaBex.MobileACS.WlanDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance serves one page, chosen by its arguments. Because of this, only the row map
 * belonging to that page is ever created, and the public helpers that read rows work only for the
 * page that built them.
 */
public class PageFragment extends Fragment {

	/**
	 * Bundle key under which the creator must store the Constants.PageLayout value that
	 * onCreateView switches on.
	 */
	public final static String ARG_OBJECT = "object";

	/**
	 * Context passed to the DataManager lookups and listeners. It comes from the one-argument
	 * constructor, or from CommonUtilities.getActivatedContext() when onCreateView finds it null.
	 */
	private Context context;
    /**
     * Row maps keyed by zero-based row position. Each map is created by its page's init method and
     * stays null on every other page, so the matching get...ItemView getter and the row click
     * handlers depend on that page having been built.
     */
    private Map<Integer,ListItemView> ssidItemViews;
    private Map<Integer,ListItemView> ddnsItemViews;
    private Map<Integer,ListItemView> lanItemViews;
	
	/**
	 * Keeps the supplied context, so onCreateView does not need to look one up.
	 */
	public PageFragment(Context context) { // activity 
		this.context = context;
	}
	
	/**
	 * Public no-argument constructor that Android needs to recreate a fragment. It leaves context
	 * null, and onCreateView fills it in later.
	 */
	public PageFragment() {}
	
	/**
	 * Root view returned by the last onCreateView call. It is null before the first call, and also
	 * when the page value matched no case.
	 */
	private View view;
	/**
	 * Gives the hosting code the root view built for this page, so that it can read back widget
	 * values.
	 */
	public View getRootView() {
		return view;
	}

	/**
	 * Dispatches to one init method per page value and records the result in the view field. A
	 * page value with no case leaves the root view null, and that null is returned to the
	 * framework.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Get the page layout based on the argument
    	Constants.PageLayout page = (Constants.PageLayout)getArguments().getSerializable(ARG_OBJECT);
        View rootView = null;

        // The context is resolved here, before any init method runs, because every init method
        // reads through DataManager with it.
        if (context==null) {
        	context = CommonUtilities.getActivatedContext();
        }
        
        switch (page) {
        case SysServices:
        {
        	rootView = initServiceLayout(inflater, container);
        }
    		break;
        // The admin page is only inflated; this fragment binds no data into it.
        case SysAdmin:
        {
        	rootView = inflater.inflate(R.layout.sys_admin_layout, container, false);
        }
    		break;
        case SysTime:
        {
        	rootView = initSysTimeLayout(inflater, container);
        } 
      		break;    	
        case WlanGeneral:
        {
            rootView = initWlanGeneralLayout(inflater, container);
        }
        	break;    	
        case WlanSSID:
        {
        	rootView = initWlanSSIDLayout(inflater, container);
        }
        	break;
    	case WlanStationList:
    	{
    		rootView = initWlanStationListLayout(inflater,container);
    	}
		break;
        case LanGeneral:
        {
        	rootView = initLanGeneralLayout(inflater, container);
        }
    		break;
    	case LanBindIP:
    	{
    		rootView = initLanBindIPLayout(inflater,container);
    	}
    	break;
        case AlarmWan:
        {
        	rootView = initAlarmWanLayout(inflater, container);
        } 
      		break;
        case AlarmLan:
        {
        	rootView = initAlarmLanLayout(inflater, container);
        } 
      		break;
        case AlarmVpn:
        {
        	rootView = initAlarmVpnLayout(inflater, container);
        } 
        	break;
        case AlarmError:
        {
        	rootView = initAlarmErrorLayout(inflater, container);
        }
        	break;
        case BwmSession:
            rootView = initBWMSessionLayout(inflater, container);
            break;
        case BwmBandwitdh:
            rootView = initBWMBandwidthLayout(inflater, container);
            break;
        case BwmGeneral:
        	rootView = initBWMGeneralLayout(inflater,container);
        	break;
        case AppRadius:
        	rootView = initAppGeneralLayout(inflater, container);
        	break;
        case AppDDNS:
        	rootView = initAppDdnsLayout(inflater,container);
        	break;
        case AppUPnP:
        	rootView = initAppUpnpLayout(inflater,container);
        	break;
        case SettingGeneral:
        	rootView = initSettingGeneralLayout(inflater,container);
			break;
        case SettingMonitor:
        	rootView = initSettingMonitorLayout(inflater,container);
        	break;
        case UsbSetting:
        	rootView = initUsbGeneralSettingLayout(inflater,container);
	        break;
        case UsbStatus:
        	rootView = initUsbDiskStatusLayout(inflater, container);
        	break;
        case UsbFtpUser:
        	rootView = initUsbFtpUserLayout(inflater, container);
        	break;        	
   		default:
   			break;   			
       }       
        // The view is saved so that getRootView can return it.
        view = rootView;
        return rootView;
	}
	

 	
 	/**
 	 * Lists the set-parameter log entries recorded for the selected CPE's MAC, newest first, or
 	 * shows the empty hint when there are none.
 	 */
 	private View initAlarmErrorLayout(LayoutInflater inflater,ViewGroup container) {
 		// Uses the same layout as the VPN alarm page. The IDs EventList and EmptyHint must
 		// therefore exist in it.
 		View rootView = inflater.inflate(R.layout.alarm_vpn_layout,container,false);
 		
 		CPE cpe = DataManager.getCurrentSelectedCPE(context);
 		String MAC = cpe.getMAC();
 		// Measures how long the log read takes; only the debug log line below uses the result.
 		long startTime = System.currentTimeMillis();
 		ArrayList<SetParamInfo> infoArray = DataManager.getSetParamLog(context, MAC);
		Log.d("SetParamLog", "PageFragment.init time=" + (System.currentTimeMillis() - startTime) + ", count=" + infoArray.size());
 		
		// The list adapter is created only when there are entries. With zero entries the list
		// keeps no adapter and EmptyHint is shown instead.
		if (infoArray.size() > 0) {
 			// sort..
 			Collections.sort(infoArray, new Comparator<SetParamInfo>() {
 		        public int compare(SetParamInfo o1, SetParamInfo o2) {
 		        	Date dl = CommonUtilities.stringToDate(o1.startTime);
 		        	Date dr = CommonUtilities.stringToDate(o2.startTime);
 		            return dr.compareTo(dl);    
 		        }
 		    });
 			
 			SetParamLogAdapter adapter = new SetParamLogAdapter(infoArray, context);
 			ListView SetParamList = (ListView)rootView.findViewById(R.id.EventList);
 			SetParamList.setAdapter(adapter);
 			((TextView)rootView.findViewById(R.id.EmptyHint)).setVisibility(View.GONE);
 		} else { // empty
 			((TextView)rootView.findViewById(R.id.EmptyHint)).setVisibility(View.VISIBLE);
 		}

 		return rootView;
 	}
 	
 	/**
 	 * Inflates the USB disk status layout and returns it without binding any data.
 	 */
 	private View initUsbDiskStatusLayout(LayoutInflater inflater, ViewGroup container) {
 		View rootView = inflater.inflate(R.layout.usb_disk_status_layout,container,false);
 		return rootView;
 	}
 	
 	/**
 	 * Reuses the VPN alarm layout and passes it to USBActivity.updateUI with 2 to fill it. The
 	 * general setting page passes 1 instead.
 	 */
 	private View initUsbFtpUserLayout(LayoutInflater inflater, ViewGroup container) {
		Log.d("USB","(USB)[PageFragment]init usb Ftp User Layout");
 		View rootView = inflater.inflate(R.layout.alarm_vpn_layout,container,false);
 		USBActivity.updateUI(rootView, 2);
 		return rootView;
 	}
 	
 	private View initUsbGeneralSettingLayout(LayoutInflater inflater, ViewGroup container) {
 		View rootView = inflater.inflate(R.layout.usb_general_setting_layout,container,false);
 		USBActivity.updateUI(rootView, 1);
 		return rootView;
 	}
 	
 	/**
 	 * Fills the system time page from ViewManager.getSystemTimeViewList(). EditTexts get the raw
 	 * string parameter, and CheckBoxes get it converted with CommonUtilities.stringToBoolean.
 	 */
 	private View initSysTimeLayout(LayoutInflater inflater,ViewGroup container) {
 		View rootView = inflater.inflate(R.layout.system_time_layout,container,false);
		ArrayList<ViewInfo> viewList = ViewManager.getSystemTimeViewList();
		for (int i = 0; i < viewList.size(); i++) {
			switch (viewList.get(i).getViewType()) {
    		case EditText:
    			EditText editText = (EditText)rootView.findViewById(viewList.get(i).getViewID());
    			editText.setText(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), viewList.get(i).getParameterName()));
    			break;
    		case CheckBox:
    			CheckBox checkBox = (CheckBox)rootView.findViewById(viewList.get(i).getViewID());
    			checkBox.setChecked(CommonUtilities.stringToBoolean(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), viewList.get(i).getParameterName())));
    			break;
    		// Any Spinner entry ignores its ViewInfo parameter name. It always selects the stored
    		// LocalTimeZoneName inside the TimeZone string array.
    		case Spinner:
    			Spinner spinner = (Spinner)rootView.findViewById(viewList.get(i).getViewID());
    			String [] timeZones = spinner.getResources().getStringArray(R.array.TimeZone);
    			spinner.setSelection(CommonUtilities.getPositionInStringArray(timeZones, DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.Time.LocalTimeZoneName")));
    			break;
    		default:
    			break;
    		}
		}
		
		return rootView;
 	}
 	
 	/**
 	 * Binds the two per-device prompt flags to their checkboxes. Each toggle writes the new value
 	 * straight back by MAC.
 	 */
 	private View initSettingGeneralLayout(LayoutInflater inflater,ViewGroup container) {
		View rootView = inflater.inflate(R.layout.setting_general_layout,container,false);
		
		CheckBox UpdateAsk = (CheckBox)rootView.findViewById(R.id.DoAskCheckBox);
		CheckBox PasswordAsk = (CheckBox)rootView.findViewById(R.id.DoAskPassword);
		// The listeners are attached before the initial setChecked calls. As a result, restoring a
		// stored "1" fires the listener and writes the same value back once.
		PasswordAsk.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				DataManager.updateCPEInfoByMAC("_ASKPASSWORD", isChecked,DataManager.getCurrentSelectedCPE(context).getMAC(), context);				
			}
		});
		
		UpdateAsk.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
					DataManager.updateCPEInfoByMAC("_ASKUPDATE", isChecked,DataManager.getCurrentSelectedCPE(context).getMAC(), context);
			}
		});
		// A flag counts as set only when its stored string is exactly "1". Any other value leaves
		// the box unchecked.
		String AskUpdate = DataManager.getCPEInfo("_ASKUPDATE", DataManager.getCurrentSelectedCPEIndex(),context);
		String AskPass = DataManager.getCPEInfo("_ASKPASSWORD", DataManager.getCurrentSelectedCPEIndex(),context);
		UpdateAsk.setChecked(AskUpdate.equals("1")?true:false);
		PasswordAsk.setChecked(AskPass.equals("1")?true:false);
		
		return rootView;
	}
 	
	/**
	 * Builds the monitor settings page. The mode spinner and the period spinner both write to the
	 * CPE info store, and they start or stop the monitoring service through ServiceManager.
	 */
	private View initSettingMonitorLayout(LayoutInflater inflater, ViewGroup container) {
		final View rootView = inflater.inflate(R.layout.setting_monitor_layout,container,false);
		Spinner spinner = (Spinner)rootView.findViewById(R.id.MonitorModeSpinner);
		Spinner FreqSpinner = (Spinner)rootView.findViewById(R.id.PeriodSpinner);
		FreqSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Converts the chosen period index to a period value and saves it as _FREQ. The
				// service is restarted with the new period only while the stored mode is "0", the
				// first mode entry.
				int FreqValue = CommonUtilities.getPeriodByIndex(position);
				String serviceID = DataManager.getCPEInfo("_SERVICEID",DataManager.getCurrentSelectedCPEIndex(), context);
				CPE cpe = DataManager.getCurrentSelectedCPE(context);
				DataManager.updateCPEInfoByMAC("_FREQ",String.valueOf(FreqValue),cpe.getMAC(),context);
				
				String mode = DataManager.getCPEInfoByMAC(MainActivity.getInstance(), "_MONITOR", cpe.getMAC());
				if (mode.equals("0")) {
					ServiceManager.setMonitorService(MainActivity.getInstance(), true, cpe.getMAC(),
							Integer.valueOf(serviceID), FreqValue);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		// The position of each title is the value stored in _MONITOR. Index 0 therefore stands for
		// periodic background checks, and the restore below selects by that stored number.
		ArrayList<String> title = new ArrayList<String>();
		title.add("Periodically in the background");
		title.add("Only when App connects to router");
		title.add("Don't check at all");
		ArrayAdapter adapter = new ArrayAdapter<Object>(SettingsActivity.getInstance(),R.layout.custom_spinner,title.toArray());

		spinner.setAdapter(adapter);

		// _MONITOR and _FREQ must both hold integer strings; Integer.valueOf throws on anything
		// else. The stored period is mapped back to its spinner index through
		// CommonUtilities.getIndexByPeriod.
		String mode = DataManager.getCPEInfo("_MONITOR",DataManager.getCurrentSelectedCPEIndex(), context);
		String sPeriod = DataManager.getCPEInfo("_FREQ",DataManager.getCurrentSelectedCPEIndex(), context);
        int period = Integer.valueOf(sPeriod);
        int index = CommonUtilities.getIndexByPeriod(period);
		spinner.setSelection(Integer.valueOf(mode));
		FreqSpinner.setSelection(index);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Switching the mode updates _MONITOR and the monitoring service. It also shows the period
		// row only when position 0 is selected.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				CPE cpe = DataManager.getCurrentSelectedCPE(context);
				LinearLayout FreqLayout = (LinearLayout) rootView.findViewById(R.id.FreqGrid);
				String serviceID = DataManager.getCPEInfo("_SERVICEID",DataManager.getCurrentSelectedCPEIndex(), context);
				String mode = DataManager.getCPEInfoByMAC(MainActivity.getInstance(),"_MONITOR", cpe.getMAC());

				switch (position)
				{
				// For position 0, the mode is written and the service is started with the stored
				// period only when the mode was not already "0". Re-selecting the current mode
				// therefore does not restart the service.
				case 0:
					if (!mode.equals("0"))
					{
						DataManager.updateCPEInfoByMAC("_MONITOR", String.valueOf(position),cpe.getMAC(),context);
					    String sPeriod = DataManager.getCPEInfo("_FREQ",DataManager.getCurrentSelectedCPEIndex(), context);
						ServiceManager.setMonitorService(MainActivity.getInstance(), true, cpe.getMAC(),
								Integer.valueOf(serviceID), Integer.valueOf(sPeriod));
					}
					FreqLayout.setVisibility(View.VISIBLE);
					break;
					
				// Any other mode stores its position and calls setMonitorService with false. The
				// 5000 period argument is passed even though the service is being switched off.
				default:
					DataManager.updateCPEInfoByMAC("_MONITOR",String.valueOf(position), cpe.getMAC(),context);
					ServiceManager.setMonitorService(MainActivity.getInstance(), false, cpe.getMAC(), Integer.valueOf(serviceID), 5000);
					FreqLayout.setVisibility(View.GONE);
				}				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});
		
		return rootView;
	}
	
	/**
	 * Fills the UPnP page. It sets the three enable flags and a WAN selector built from the
	 * device's WAN count.
	 */
	private View initAppUpnpLayout(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(R.layout.application_upnp_layout,container,false);
		CheckBox enable = (CheckBox)rootView.findViewById(R.id.UpnpEnable);
		CheckBox enablecontrol = (CheckBox)rootView.findViewById(R.id.UpnpEnableControl);
		CheckBox enablestatus = (CheckBox)rootView.findViewById(R.id.UpnpEnableStatus);
		Spinner wan = (Spinner)rootView.findViewById(R.id.UpnpSpinner);
		int num = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.WANDeviceNumberOfEntries");
		// Index 0 is "Default WAN", and WANn sits at index n. For example, a count of 2 gives
		// three entries, and a stored WANInterface of 2 selects "WAN2".
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("Default WAN");
		for (int i = 1; i <= num; i++) {
			titles.add("WAN" + i);
		}
		ArrayAdapter adapter = new ArrayAdapter<Object>(ApplicationDetailActivity.current_instance(),R.layout.custom_spinner,titles.toArray());
		
		enable.setChecked(DataManager.getBooleanParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Applications.UPnP.Enable"));
		enablecontrol.setChecked(DataManager.getBooleanParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Applications.UPnP.ControlEnable"));
		enablestatus.setChecked(DataManager.getBooleanParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Applications.UPnP.StatusEnable"));
		wan.setAdapter(adapter);
		// The stored integer is used directly as the spinner position, so it has to be less than
		// the number of titles built above.
		wan.setSelection(DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Applications.UPnP.WANInterface"));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		return rootView;
	}

	/**
	 * Fills the RADIUS application layout from ViewManager.getApplicationDetailViewList(). It
	 * handles only the EditText and CheckBox entries.
	 */
	private View initAppGeneralLayout(LayoutInflater inflater,
			ViewGroup container) {
		View rootView = inflater.inflate(R.layout.application_radius_layout,container,false);
		
		ArrayList<ViewInfo> viewList = ViewManager.getApplicationDetailViewList();
		for (int i = 0; i < viewList.size(); i++) {
			switch (viewList.get(i).getViewType()) {
    		case EditText:
    			EditText editText = (EditText)rootView.findViewById(viewList.get(i).getViewID());
    			
    			editText.setText(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), viewList.get(i).getParameterName()));
    			break;
    		case CheckBox:
    			CheckBox checkBox = (CheckBox)rootView.findViewById(viewList.get(i).getViewID());
    			checkBox.setChecked(CommonUtilities.stringToBoolean(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), viewList.get(i).getParameterName())));
    			break;
    		default:
    			break;
    		}
		}
		return rootView;
	}
	
	/**
	 * Fills one DDNS row. The parameter name is prefix + row number + suffix, where the row number
	 * is one-based. For example, position 0 reads the prefix, then "1", then the suffix.
	 */
	private void initDdnsView(View root,int position) {
 		ArrayList<ViewInfo> viewList = ViewManager.getDdnsViewList();
        String DDNSNumber = String.valueOf(position + 1);
        for (int i = 0; i < viewList.size(); i++) {
            switch(viewList.get(i).getViewType()) {
            case EditText:
                EditText editText = (EditText)root.findViewById(viewList.get(i).getViewID());
                editText.setText(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), viewList.get(i).getPrefix() + DDNSNumber + viewList.get(i).getParameterName()));

                break;
            case CheckBox:
                CheckBox checkBox = (CheckBox)root.findViewById(viewList.get(i).getViewID());
                checkBox.setChecked(CommonUtilities.stringToBoolean(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), viewList.get(i).getPrefix() + DDNSNumber + viewList.get(i).getParameterName())));
                break;
   			default:
   			    break;
            }
        }
	}

    /**
     * Inflates one DDNS account row and fills its fields. It registers the row in ddnsItemViews
     * itself and sets its title and status from the account's Enable, HostName and DomainName
     * parameters.
     */
    private ListItemView buildDdnsRowView(final int position) {
        LayoutInflater mInflater = (LayoutInflater) MainActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View convertView = mInflater.inflate(R.layout.ddns_row, null);
        ListItemView itemView = new ListItemView();
        ImageView icon = (ImageView)convertView.findViewById(R.id.ItemImage);
        TextView name = (TextView)convertView.findViewById(R.id.ItemName);
        final TextView info = (TextView)convertView.findViewById(R.id.ItemInfo);
        itemView.InfoGrid = (LinearLayout)convertView.findViewById(R.id.infoGrid);
        itemView.ParentView = ((RelativeLayout)convertView.findViewById(R.id.bgview));
        final Button button = (Button)convertView.findViewById(R.id.ListButton);
        CheckBox enable = (CheckBox)convertView.findViewById(R.id.ddns_enable);
        
        convertView.setTag(itemView);
        initDdnsView(convertView,position);
        // The row must be in the map before any click arrives, because the expand handler looks it
        // up by position instead of capturing itemView.
        ddnsItemViews.put(position, itemView);

        // Only the status label changes here. Toggling the account checkbox does not write
        // anything back.
        enable.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					info.setTextColor(Color.GREEN);
					info.setText("Enabled");
				} else {
					info.setTextColor(Color.RED);
					info.setText("Disabled");
				}
			}
        });
        
        // Flips the row's shown flag and expands or collapses its info grid. It then swaps the
        // button background to the up or down selector to match.
        button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ddnsItemViews.get(position).shown == false) {
					AnimationUtilities.expand(ddnsItemViews.get(position).InfoGrid);
					ddnsItemViews.get(position).shown = true;
					button.setBackgroundResource(R.layout.up_button_selector);
				}
				else {
				    ddnsItemViews.get(position).shown = false;
					AnimationUtilities.collapse(ddnsItemViews.get(position).InfoGrid);
					button.setBackgroundResource(R.layout.down_button_selector);
				}
			}
		});
        
        boolean enabled = CommonUtilities.stringToBoolean(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Applications.DynamicDNS.Accounts." + String.valueOf(position + 1) + ".Enable"));

        String host = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Applications.DynamicDNS.Accounts." + String.valueOf(position + 1) + ".HostName");
        String domain= DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), 
        		"InternetGatewayDevice.X_00507F_Applications.DynamicDNS.Accounts." + String.valueOf(position + 1) + ".DomainName");
        // A title is built only when both parts are non-empty. For example, host "a" and domain
        // "b" give "a.b", while an empty domain gives "Domain Name Not Set".
        String name_str = ((host.length() > 0) && (domain.length() > 0)) ? (host + "." + domain) : "Domain Name Not Set";
        String info_str = enabled ? "Enabled" : "Disabled";
        
        name.setText(name_str);
        if (info_str.equals("Disabled")) {
        	info.setTextColor(Color.RED);
        } else {
        	info.setTextColor(Color.GREEN);
        }
        info.setText(info_str);
        
        icon.setImageResource(R.drawable.ic_user);
        itemView.RootView = convertView;
        return itemView;
    }
    
    /**
     * Sets the global DDNS enable flag, then builds a fixed three account rows and hands the map
     * to DDNSListAdapter.
     */
    private View initAppDdnsLayout(LayoutInflater inflater,ViewGroup container) {
    	View rootView = inflater.inflate(R.layout.application_ddns_layout, container,false);
    	
    	CheckBox enable = (CheckBox)rootView.findViewById(R.id.AppDDNSEnable);
        enable.setChecked(DataManager.getBooleanParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Applications.DynamicDNS.Enable"));
    	
    	ddnsItemViews = new HashMap<Integer,ListItemView>();
    	// The return value is not needed here, because buildDdnsRowView already puts each row into
    	// ddnsItemViews.
    	for (int i=0; i<3; i++) {
    		buildDdnsRowView(i);
    	}
    	
    	DDNSListAdapter ddnsListAdapter = new DDNSListAdapter(ddnsItemViews);
    	ListView view = (ListView)rootView.findViewById(R.id.DDNSAccountList);
    	view.setAdapter(ddnsListAdapter);
    	
    	return rootView;
    }
    
   /**
    * Fills the bandwidth management general page. Numeric fields are paired with a unit spinner
    * found through ViewManager.getCorrespondingBWMSpinner.
    */
   private View initBWMGeneralLayout(LayoutInflater inflater,ViewGroup container) {
 		View rootView = inflater.inflate(R.layout.bwm_general_layout,container,false);
 		
 		 ArrayList<ViewInfo> views = ViewManager.getBWMViewList();
	        for (int i = 0; i < views.size(); i++) {
	            switch (views.get(i).getViewType()) {
	            case EditText: {
	                EditText edit = (EditText)(rootView.findViewById(views.get(i).getViewID()));

	                // The SessionDefault field has no unit spinner, so its stored string is shown
	                // unchanged.
	                if (views.get(i).getViewID() == R.id.SessionDefault) {
	                    edit.setText(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), views.get(i).getParameterName()));
	                } else {
	                    int value = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), views.get(i).getParameterName());
	                    Spinner spinner = (Spinner)(rootView.findViewById(ViewManager.getCorrespondingBWMSpinner(views.get(i).getViewID())));
	                    // A value that is a positive multiple of 1024 is shown divided by 1024,
	                    // with spinner index 1. Any other value is shown raw with index 0. For
	                    // example, 2048 shows "2" at index 1, while 1500 or 0 shows itself at
	                    // index 0.
	                    if (value % 1024 != 0 || value < 1024) {
	                        spinner.setSelection(0);
	                    } else {
	                        spinner.setSelection(1);
	                        value = value / 1024;
	                    }

	                    edit.setText(String.valueOf(value));
	                }
	            }
	                break;
	            case CheckBox: {
	                CheckBox box = (CheckBox)(rootView.findViewById(views.get(i).getViewID()));
	                box.setChecked((CommonUtilities.stringToBoolean(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), views.get(i).getParameterName()))));
	            } 
	                break;
   			default:
   				break;
	            }
	        }
 		return rootView;
 	}
   
	/**
	 * Lists the session limit entries. The adapter is given one fewer than the reported count, so
	 * a count of 0 or 1 shows the empty hint. For example, a count of 4 gives the adapter 3.
	 */
	private View initBWMSessionLayout(LayoutInflater inflater,ViewGroup container) {
	    View rootView = inflater.inflate(R.layout.bwm_session_layout,container,false);
        int num = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.LimitationNumberOfEntries");
        TextView hint = (TextView)rootView.findViewById(R.id.EmptyHint);
        if (num>1) {
        	hint.setVisibility(View.GONE);
            SessionListAdapter adapter = new SessionListAdapter(BWMActivity.current_instance(),num-1);
            ListView view = (ListView)rootView.findViewById(R.id.List);
            view.setAdapter(adapter);
        } else {
        	hint.setVisibility(View.VISIBLE);
        }
		
		return rootView;
	}
	
	/**
	 * Same count rule as the session page, applied to bandwidth limit entries. For example, a
	 * count of 1 shows the hint, and a count of 3 gives the adapter 2.
	 */
	private View initBWMBandwidthLayout(LayoutInflater inflater, ViewGroup container) {
	    View rootView = inflater.inflate(R.layout.bwm_bandwidth_layout,container,false);
        int num = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.LimitationNumberOfEntries");
        TextView hint = (TextView)rootView.findViewById(R.id.EmptyHint);
        if (num>1) {
        	hint.setVisibility(View.GONE);
            BandwidthListAdapter adapter = new BandwidthListAdapter(BWMActivity.current_instance(),num-1);
            ListView view = (ListView)rootView.findViewById(R.id.List);
            view.setAdapter(adapter);
        } else {
        	hint.setVisibility(View.VISIBLE);
        }
	    return rootView;
	}
	
	/**
	 * Shows the selected CPE's WAN-group notifications newest first, or shows the empty hint when
	 * there are none.
	 */
	private View initAlarmWanLayout(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(R.layout.alarm_wan_layout,container,false);

		ArrayList<Notification> notifications = DataManager.getDeviceNotificationFromGroup(DataManager.getCurrentSelectedCPE(context).getMAC(),"WAN", context);
		if (notifications.size() > 0) {
	        // Sorts descending by parsed time, exactly as the other alarm pages do.
	        Collections.sort(notifications, new Comparator<Notification>() {
	            public int compare(Notification o1, Notification o2) {
	            	Date dl = CommonUtilities.stringToDate(o1.time);
	            	Date dr = CommonUtilities.stringToDate(o2.time);
	                return dr.compareTo(dl);    
	            }
	        });
	        
	        NotificationListAdapter adapter = new NotificationListAdapter(notifications);
			ListView WanList = (ListView)rootView.findViewById(R.id.WanEventList);
	        WanList.setAdapter(adapter);
			((TextView)rootView.findViewById(R.id.EmptyHint)).setVisibility(View.GONE);
		} else {
			((TextView)rootView.findViewById(R.id.EmptyHint)).setVisibility(View.VISIBLE);
		}
		return rootView;
	}

	/**
	 * The VPN alarm page, which works like the WAN page but reads the "VPN" group and uses the
	 * EventList view ID.
	 */
	private View initAlarmVpnLayout(LayoutInflater inflater, ViewGroup container) {
 		View rootView = inflater.inflate(R.layout.alarm_vpn_layout,container,false);
		
 	      ArrayList<Notification> notifications = DataManager.getDeviceNotificationFromGroup(DataManager.getCurrentSelectedCPE(context).getMAC(),"VPN", context);
	      if (notifications.size() > 0) {
	          Collections.sort(notifications, new Comparator<Notification>() {
	              public int compare(Notification o1, Notification o2) {
	              	Date dl = CommonUtilities.stringToDate(o1.time);
	              	Date dr = CommonUtilities.stringToDate(o2.time);
	                  return dr.compareTo(dl);    
	              }
	          });
	          
	          NotificationListAdapter adapter = new NotificationListAdapter(notifications);
		      ListView EventList = (ListView)rootView.findViewById(R.id.EventList);
		      EventList.setAdapter(adapter);		      
		      ((TextView)rootView.findViewById(R.id.EmptyHint)).setVisibility(View.GONE);
	      } else {
	    	  TextView hint = (TextView)rootView.findViewById(R.id.EmptyHint);
	    	  hint.setVisibility(View.VISIBLE);
	      }
 		return rootView;
 	}
	
 	/**
 	 * The LAN alarm page, which works like the WAN page but reads the "LAN" group and uses the
 	 * LanEventList view ID.
 	 */
 	private View initAlarmLanLayout(LayoutInflater inflater, ViewGroup container) {
 		final View rootView = inflater.inflate(R.layout.alarm_lan_layout,container,false);
 		
 		ArrayList<Notification> notifications = DataManager.getDeviceNotificationFromGroup(DataManager.getCurrentSelectedCPE(context).getMAC(),"LAN", context);
 		if (notifications.size() > 0) {
	        Collections.sort(notifications, new Comparator<Notification>() {
	            public int compare(Notification o1, Notification o2) {
	            	Date dl = CommonUtilities.stringToDate(o1.time);
	            	Date dr = CommonUtilities.stringToDate(o2.time);
	                return dr.compareTo(dl);    
	            }
	        });
	        
	        NotificationListAdapter adapter = new NotificationListAdapter(notifications);
			ListView LanList = (ListView)rootView.findViewById(R.id.LanEventList);
	        LanList.setAdapter(adapter);
			((TextView)rootView.findViewById(R.id.EmptyHint)).setVisibility(View.GONE);
		} else {
	    	  TextView hint = (TextView)rootView.findViewById(R.id.EmptyHint);
	    	  hint.setVisibility(View.VISIBLE);
		}
 		
 		return rootView;
 	}
	

 	/**
 	 * Selects the stored value in one of the two security spinners of an SSID row. Spinner IDs
 	 * other than SecurityMode and SecurityWEPEncode are left untouched.
 	 */
 	public void setSpinnerSelection(View view,int view_id,String current) {
 			Spinner spinner = (Spinner)view.findViewById(view_id);
 			switch (view_id) {
 			case R.id.SecurityMode:
 				spinner.setSelection(ModeValueMapping(view, current));
 				break;
 			case R.id.SecurityWEPEncode:
 				spinner.setSelection(WEPModeValueMapping(view, current));
 				break;
			default:
				break;
 			}
 	}
 	
 	/**
 	 * Returns the index of the first exact match in the WlanSecurityMode array. An unknown or
 	 * empty mode falls back to index 0.
 	 */
 	public int ModeValueMapping(View view,String mode) {
 		String [] modes = view.getResources().getStringArray(R.array.WlanSecurityMode);
 		for (int i=0; i<modes.length; i++)
 		{
 			if (modes[i].equals(mode))
 				return i;
 		}
 		return 0;
 	}
 	
 	/**
 	 * Works like ModeValueMapping, but matches against the WEPEncodingMode array, again falling
 	 * back to 0.
 	 */
 	public int WEPModeValueMapping(View view,String mode) {
 		String [] modes = view.getResources().getStringArray(R.array.WEPEncodingMode);
 		for (int i=0; i<modes.length; i++)
 		{
 			if (modes[i].equals(mode))
 				return i;
 		}
 		return 0;
 	}
	/**
	 * Shows or hides the encryption-mode, WEP-key and WPA-key fields for a security spinner index.
	 * Index 0 and indices 2 to 5 hide all three fields. Index 1 shows the encryption-mode and
	 * WEP-key fields. Indices 6 to 8 show only the WPA key. Any other index leaves visibility as
	 * it is.
	 */
	private void reflectUIChanges(View view,int SpinnerIndex) {
    	LinearLayout encrypt_mode = (LinearLayout)view.findViewById(R.id.encryptModeField);
    	LinearLayout wpapsk = (LinearLayout)view.findViewById(R.id.wpaKeyField);
    	LinearLayout wepkey = (LinearLayout)view.findViewById(R.id.wepKeyField);
    	
    	switch (SpinnerIndex) {
         	case 0: {
    			encrypt_mode.setVisibility(View.GONE);
    			wpapsk.setVisibility(View.GONE);
    			wepkey.setVisibility(View.GONE);
    		}
         		break;
         	case 1: {
    			encrypt_mode.setVisibility(View.VISIBLE);
    			wepkey.setVisibility(View.VISIBLE);
    			wpapsk.setVisibility(View.GONE);
    		}
         		break;
         	case 2:
         	case 3:
         	case 4:
         	case 5: {
    			encrypt_mode.setVisibility(View.GONE);
    			wepkey.setVisibility(View.GONE);
    			wpapsk.setVisibility(View.GONE);
    		}
         		break;
         	case 6:
         	case 7:
         	case 8: {
    			encrypt_mode.setVisibility(View.GONE);
    			wepkey.setVisibility(View.GONE);
    			wpapsk.setVisibility(View.VISIBLE);
    		}
         		break;
         	default:
         		break;		 
         	}
	}
		
	
	/**
	 * Fills one SSID row from ViewManager.getSSIDViewList(). Each parameter name is prefix +
	 * one-based SSID number + suffix.
	 */
	private void initSsidView(View convertView, int position) {
        ArrayList<ViewInfo> viewList = ViewManager.getSSIDViewList();
        String SSIDNumber = String.valueOf(position + 1);
        for (int i = 0; i < viewList.size(); i++) {
            switch (viewList.get(i).getViewType()) {
            case EditText:
                EditText editText = (EditText)convertView.findViewById(viewList.get(i).getViewID());
                
                editText.setText(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), viewList.get(i).getPrefix() + SSIDNumber + viewList.get(i).getParameterName()));
                break;
            case CheckBox:
                CheckBox checkBox = (CheckBox)convertView.findViewById(viewList.get(i).getViewID());
                checkBox.setChecked(CommonUtilities.stringToBoolean(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), viewList.get(i).getPrefix() + SSIDNumber + viewList.get(i).getParameterName())));
                break;
            case Spinner:
               	// Spinners go through setSpinnerSelection. Its mapping works only because
               	// buildSsidRowView sets the SecurityMode adapter before calling this method.
               	setSpinnerSelection(convertView, viewList.get(i).getViewID(), DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), viewList.get(i).getPrefix() + SSIDNumber + viewList.get(i).getParameterName()));
               	break;
   			default:
   				break;
            }
        }
    }
	
	/**
	 * Fills a LAN row's EditTexts from parameters named "InternetGatewayDevice.LANDevice." +
	 * one-based LAN number + suffix. Other view types are skipped.
	 */
	private void initLanView(View convertView,int position) {
		ArrayList<ViewInfo> viewList = ViewManager.getLanDetailViewList();
		String lanNumber = String.valueOf(position + 1);
		
		for (int i = 0; i < viewList.size(); i++) {
			switch (viewList.get(i).getViewType()) {
			case EditText:
				EditText editText = (EditText)convertView.findViewById(viewList.get(i).getViewID());
				editText.setText(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.LANDevice." + lanNumber + viewList.get(i).getParameterName()));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Returns the background view of an SSID row. ssidItemViews must hold that position, which
	 * holds only after initWlanSSIDLayout has run.
	 */
	public View getSsidItemView(int position) {
		return ssidItemViews.get(position).ParentView;
	}
		
	/**
	 * Returns the background view of a DDNS row, which is available only after initAppDdnsLayout
	 * has built the rows.
	 */
	public View getDdnsItemView(int position) {
		return ddnsItemViews.get(position).ParentView;
	}
	
	/**
	 * Returns the background view of a LAN row, which is available only after initLanGeneralLayout
	 * has built the rows.
	 */
	public View getLanItemView(int position) {
		return lanItemViews.get(position).ParentView;
	}
	
	/**
	 * Inflates and fills one SSID row. It wires the enable, security, expand and isolate controls,
	 * then sets the title, status and icon from the SSID's Enable, ESSID and IsolateMember
	 * parameters.
	 */
	private ListItemView buildSsidRowView(final int position) {
        LayoutInflater mInflater = (LayoutInflater) MainActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View convertView = mInflater.inflate(R.layout.ssid_row, null);
        ListItemView itemView = new ListItemView();
        final ImageView icon = (ImageView)convertView.findViewById(R.id.ItemImage);
        TextView name = (TextView)convertView.findViewById(R.id.ItemName);
        final TextView info = (TextView)convertView.findViewById(R.id.ItemInfo);
        itemView.InfoGrid = (LinearLayout)convertView.findViewById(R.id.infoGrid);
        itemView.ParentView = ((RelativeLayout)convertView.findViewById(R.id.bgview));
        final Button button = (Button)convertView.findViewById(R.id.ListButton);
        CheckBox enable = (CheckBox)convertView.findViewById(R.id.EnableCheckBox);
        Spinner spinner = (Spinner)convertView.findViewById(R.id.SecurityMode);
        final CheckBox isolateBox = (CheckBox)convertView.findViewById(R.id.SSIDIsolateCheckBox);
        
        convertView.setTag(itemView);
        // The security spinner gets its adapter before initSsidView runs, so that the stored mode
        // can be selected by index.
        String[] listTitle = spinner.getResources().getStringArray(R.array.WlanSecurityMode);
		    
        ArrayAdapter adapter = new ArrayAdapter<String>(WlanDetailActivity.getInstance(),R.layout.custom_spinner,listTitle);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        initSsidView(convertView,position);
        // The row is registered before the listeners are attached, because the spinner and button
        // handlers look it up in ssidItemViews by position.
        ssidItemViews.put(position, itemView);

        enable.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					info.setText("Enabled");
					info.setTextColor(Color.GREEN);
				} else {
					info.setText("Disabled");
					info.setTextColor(Color.RED);
				}
			}
		});
        // The first SSID's enable checkbox is hidden, but it still receives its checked state
        // below.
        if (position == 0) enable.setVisibility(View.GONE);
        
        // Every security mode change re-runs reflectUIChanges on the row's background view, so
        // only the key fields that match the mode stay visible.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {	
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int index, long arg3) {
				View view = ssidItemViews.get(position).ParentView;
				reflectUIChanges(view,index);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
       
        button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ssidItemViews.get(position).shown == false) {
					AnimationUtilities.expand(ssidItemViews.get(position).InfoGrid);
					ssidItemViews.get(position).shown = true;
					button.setBackgroundResource(R.layout.up_button_selector);
				}
				else {
					ssidItemViews.get(position).shown = false;
					AnimationUtilities.collapse(ssidItemViews.get(position).InfoGrid);
					button.setBackgroundResource(R.layout.down_button_selector);
				}
			}
		});
        
        // Switches the row icon between the isolated and the normal user drawable as the isolate
        // checkbox changes.
        isolateBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				int resID = (isChecked) ? R.drawable.ic_user_isolate : R.drawable.ic_user;  
				icon.setImageDrawable(icon.getResources().getDrawable(resID));
			}
		});
        
        // Enable is set after its listener is attached, so a true value also runs the listener.
        // The label and color set afterwards match that result.
        boolean enabled = CommonUtilities.stringToBoolean(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_WirelessLAN.General.SSID." + String.valueOf(position + 1) + ".Enable"));
        String name_str = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_WirelessLAN.General.SSID." + String.valueOf(position + 1) + ".ESSID");
        String info_str = enabled ? "Enabled" : "Disabled";
        enable.setChecked(enabled);
        
        boolean isolated = CommonUtilities.stringToBoolean(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_WirelessLAN.General.SSID." + String.valueOf(position + 1) + ".IsolateMember"));
        
        name.setText(name_str);
        if (info_str.equals("Disabled")) {
        	info.setTextColor(Color.RED);
        } else {
        	info.setTextColor(Color.GREEN);
        }
        info.setText(info_str);
        int iconValue = (isolated) ? R.drawable.ic_user_isolate : R.drawable.ic_user;
        icon.setImageDrawable(icon.getResources().getDrawable(iconValue));
        itemView.RootView = convertView;
        return itemView;
	}
	
	/**
	 * Inflates one LAN row, fills it from the LAN parameters, and registers it in lanItemViews.
	 * Its title is "LAN n", and its status text is the first IP interface address.
	 */
	private ListItemView buildLanView(final int position) {
		LayoutInflater mInflater = (LayoutInflater) LanDetailActivity.current_instance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View convertView = mInflater.inflate(R.layout.lan_row, null);
		ListItemView itemView = new ListItemView();
		ImageView icon = (ImageView)convertView.findViewById(R.id.ItemImage);
        TextView name = (TextView)convertView.findViewById(R.id.ItemName);
        TextView info = (TextView)convertView.findViewById(R.id.ItemInfo);
        itemView.InfoGrid = (LinearLayout)convertView.findViewById(R.id.infoGrid);
        itemView.ParentView = ((RelativeLayout)convertView.findViewById(R.id.bgview));
        final Button expand = (Button)convertView.findViewById(R.id.ListButton);
        convertView.setTag(itemView);
        
        initLanView(convertView,position);
        
        lanItemViews.put(position, itemView);
      
        expand.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lanItemViews.get(position).shown == false) {
					AnimationUtilities.expand(lanItemViews.get(position).InfoGrid);
					lanItemViews.get(position).shown = true;
					expand.setBackgroundResource(R.layout.up_button_selector);
				}
				else {
					lanItemViews.get(position).shown = false;
					AnimationUtilities.collapse(lanItemViews.get(position).InfoGrid);
					expand.setBackgroundResource(R.layout.down_button_selector);
				}
			}
		});
        
        String name_str = "LAN " + String.valueOf(position + 1);
        String info_str = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
        		"InternetGatewayDevice.LANDevice." + String.valueOf(position + 1) + ".LANHostConfigManagement.IPInterface.1.IPInterfaceIPAddress");
        
        name.setText(name_str);
        info.setText(info_str);
  
        // The status list is indexed by row position, so it must hold at least as many entries as
        // the LAN count used by initLanGeneralLayout.
        ArrayList<String> lanStatusFound = DataManager.getCurrentLanStatus(DataManager.getCurrentSelectedCPEIndex()); 
        int resValue = (lanStatusFound.get(position).equals("Up")) ? R.drawable.ic_eth_giga_lan : R.drawable.ic_eth_no_cable_lan;
        icon.setImageDrawable(icon.getResources().getDrawable(resValue));
        // The icon is chosen from the link status, with "Up" mapping to the giga icon, but the
        // icon view is then hidden.
        icon.setVisibility(View.GONE);
        itemView.RootView = convertView;
        return itemView;
	}
	
	/**
	 * Lists the IP-to-MAC bind entries. The empty hint shows when the count is 1 or less, while
	 * the adapter always receives the count minus one.
	 */
	private View initLanBindIPLayout(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.lan_bindip_layout, container, false);
        
        int num = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_LAN.IPBindMAC.BindListNumberOfEntries");
        TextView hint = (TextView)rootView.findViewById(R.id.EmptyHint);
        hint.setVisibility((num > 1)? View.GONE:View.VISIBLE);
        BindListAdapter adapter = new BindListAdapter(LanDetailActivity.current_instance(),num - 1);
        ListView view = (ListView)rootView.findViewById(R.id.BindList);
        view.setAdapter(adapter);		
		return rootView;
	}
	
	/**
	 * Builds one row per reported LAN device. A count of 0 gives an empty map and an empty list.
	 */
	private View initLanGeneralLayout(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(R.layout.lan_general_layout, container, false);
        int num = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.LANDeviceNumberOfEntries");
        
        lanItemViews = new HashMap<Integer,ListItemView>();
        for (int i=0; i<num; i++) {
        	lanItemViews.put(i,buildLanView(i));
        }
        
        LanListAdapter lanListAdapter = new LanListAdapter(lanItemViews);
        ListView view = (ListView)rootView.findViewById(R.id.LanList);
        view.setAdapter(lanListAdapter);
		
		return rootView;
	}
	
    /**
     * Unlike the session and bind lists, the station list adapter receives the full reported
     * station count.
     */
    private View initWlanStationListLayout(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.wlan_station_layout,container,false);
        int num = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN.StationList.StationNumberOfEntries");

        StationListAdapter adapter = new StationListAdapter(WlanDetailActivity.getInstance(),num);
        ListView List = (ListView)rootView.findViewById(R.id.List);
        List.setAdapter(adapter);
        return rootView;
    }
	
	/**
	 * Builds one row per reported SSID into a fresh map and hands that map to SSIDListAdapter.
	 */
	private View initWlanSSIDLayout(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.wlan_ssid_layout, container, false);
        int num = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN.General.SSIDNumberOfEntries");
        
        ssidItemViews = new HashMap<Integer, ListItemView>();
        for (int i = 0; i < num; i++) {
        	ssidItemViews.put(i,buildSsidRowView(i));
        }
        SSIDListAdapter ssidListAdapter = new SSIDListAdapter(ssidItemViews);
        ListView view = (ListView)rootView.findViewById(R.id.SSIDList);
        view.setAdapter(ssidListAdapter);

        return rootView;
	}
  	/**
  	 * Returns the index of channel in the full ChannelValues array, or 0 when there is no match.
  	 * It uses the fragment's own resources, so the fragment must be attached.
  	 */
  	public  int ChannelValueMapping(String channel) {
		String [] channels = getResources().getStringArray(R.array.ChannelValues); 
		for (int i=0; i<channels.length; i++)
		{
			if (channels[i].equals(channel))
				return i;
		}
		return 0;
	}
	/**
	 * Returns the index of mode in the ModeValues array, or 0 when there is no match. This
	 * overload uses the fragment's own resources.
	 */
	public  int ModeValueMapping(String mode) {
		String [] modes = getResources().getStringArray(R.array.ModeValues); 
		for (int i=0; i<modes.length; i++)
		{
			if (modes[i].equals(mode))
				return i;
		}
		return 0;
	}
	
	/**
	 * Fills the general wireless page: the mode, a channel list that depends on mode and region,
	 * and the WLAN and WPS enable flags.
	 */
	private View initWlanGeneralLayout(LayoutInflater inflater, ViewGroup container) {
        final View rootView = inflater.inflate(R.layout.wlan_general_layout, container, false);
        Spinner mode = (Spinner)rootView.findViewById(R.id.ModeSpinner);
        String c_Mode = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN.General.Mode");
        mode.setSelection(ModeValueMapping(c_Mode));

        final String country = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN.General.FrequencyDomain");
        final Spinner channel = (Spinner)rootView.findViewById(R.id.ChannelSpinner);
        DataManager.getCurrentSelectedCPE(context);
		
		String[] listTitle = WlanDetailActivity.getInstance().getResources().getStringArray(R.array.ChannelValues);
		    
		// When mode index 2 is selected and the frequency domain is not "Europe", the channel list
		// is cut to its first 12 entries, indices 0 to 11.
		if (mode.getSelectedItemPosition() == 2) {
			if (!country.equals("Europe")) {
				listTitle = Arrays.copyOfRange(listTitle, 0, 12);
			}
		}		    
        ArrayAdapter adapter = new ArrayAdapter<String>(WlanDetailActivity.getInstance(),R.layout.custom_spinner, listTitle);
        channel.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The stored channel is mapped against the full ChannelValues array. The index it returns
        // can therefore exceed the length of a shortened list.
        channel.setSelection(ChannelValueMapping(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN.General.Channel")));
        
        // Rebuilds the channel list each time the mode changes, using the same 12-entry cut as at
        // startup.
        mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int index, long arg3) {
				DataManager.getCurrentSelectedCPE(context);
				
				String[] listTitle = WlanDetailActivity.getInstance().getResources().getStringArray(R.array.ChannelValues);
				    
				if (index == 2) {
					if (!country.equals("Europe")) {
						listTitle = Arrays.copyOfRange(listTitle, 0, 12);
					}
				}
				ArrayAdapter adapter = new ArrayAdapter<String>(WlanDetailActivity.getInstance(),R.layout.custom_spinner, listTitle);
				channel.setAdapter(adapter);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				// The stored channel is re-selected only when its index fits the new list. For
				// example, an index of 12 against a 12-entry list leaves the spinner on its
				// default item.
				if (ChannelValueMapping(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN.General.Channel")) < listTitle.length)
					 channel.setSelection(ChannelValueMapping(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN.General.Channel")));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        });
        
        CheckBox box_wireless_enable = (CheckBox)rootView.findViewById(R.id.WirelessOn);
        box_wireless_enable.setChecked(DataManager.getBooleanParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN.General.EnableWLAN"));
        
        CheckBox box = (CheckBox)rootView.findViewById(R.id.WPSOn);
        box.setChecked(DataManager.getBooleanParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN.WPS.WPSEnable"));
		
        return rootView;
	}
	
	/**
	 * Shows the service sub-options group while internet access is allowed, and hides it
	 * otherwise.
	 */
	public void reflectAllowInternetUI(View rootView,boolean isChecked) {
		LinearLayout ServiceOptionsLayout = (LinearLayout)rootView.findViewById(R.id.ServiceSubOptions);
		if (isChecked) {
			ServiceOptionsLayout.setVisibility(View.VISIBLE);
		} else {
			ServiceOptionsLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Enables or disables the five management port fields together. Disabled fields show the
	 * Constants default ports; enabled fields show the device's stored ports.
	 */
	public void setPorts(View rootView,boolean IsActive) {
		EditText ftp = (EditText)rootView.findViewById(R.id.SysFTPPort);
		EditText http = (EditText)rootView.findViewById(R.id.SysHTTPPort);
		EditText https = (EditText)rootView.findViewById(R.id.SysHTTPSPort);
		EditText telnet = (EditText)rootView.findViewById(R.id.SysTelnetPort);
		EditText ssh = (EditText)rootView.findViewById(R.id.SysSSHPort);
			
		ftp.setEnabled(IsActive);
		http.setEnabled(IsActive);
		https.setEnabled(IsActive);
		telnet.setEnabled(IsActive);
		ssh.setEnabled(IsActive);
		
		if (!IsActive) {
			ftp.setText(Constants.FTP_DEFAULT_PORT);
			http.setText(Constants.HTTP_DEFAULT_PORT);
			https.setText(Constants.HTTPS_DEFAULT_PORT);
			telnet.setText(Constants.TELNET_DEFAULT_PORT);
			ssh.setText(Constants.SSH_DEFAULT_PORT);
		} else {
			ftp.setText(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_System.Management.ManagementPort.FTPPort"));
			http.setText(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_System.Management.ManagementPort.HTTPPort"));
			https.setText(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_System.Management.ManagementPort.HTTPSPort"));
			telnet.setText(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_System.Management.ManagementPort.TelnetPort"));
			ssh.setText(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_System.Management.ManagementPort.SSHPort"));
		}
	}

	/**
	 * Fills the system services page from ViewManager.getSystemServiceViewList(). It then links
	 * each service checkbox to its port field and the allow-internet box to the sub-options group.
	 */
	public View initServiceLayout(LayoutInflater inflater, ViewGroup container) {
        final View rootView = inflater.inflate(R.layout.sys_service_layout, container, false);
        ArrayList<ViewInfo> viewList = ViewManager.getSystemServiceViewList();

        // This listener is attached before the stored values are loaded below. A stored true
        // therefore fires it and shows the sub-options; a stored false fires nothing, so the group
        // keeps the visibility the layout gives it.
        CheckBox allowInternetBox = (CheckBox)rootView.findViewById(R.id.SysAllowInternet);
        allowInternetBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				reflectAllowInternetUI(rootView, checked);
			}
		});
        
        for (int i = 0; i < viewList.size(); i++) {  
        	switch (viewList.get(i).getViewType()) {
        	case EditText:
        		EditText editText = (EditText)rootView.findViewById(viewList.get(i).getViewID());
        		editText.setText(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), viewList.get(i).getParameterName()));
        		break;
        	case CheckBox:
        		CheckBox checkBox = (CheckBox)rootView.findViewById(viewList.get(i).getViewID());
        		checkBox.setChecked(CommonUtilities.stringToBoolean(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), viewList.get(i).getParameterName())));
        		break;
        	default:
        		break;
        	}
        }
        
        
        // This runs after the values are loaded, so each port field's first visibility follows the
        // stored checkbox state. Unchecked fields become INVISIBLE rather than GONE, so they still
        // keep their space in the layout.
        ArrayList<Integer> checkBoxes = ViewManager.getSystemServiceCheckBoxList();
        for (int i = 0; i < checkBoxes.size(); i++) {
        	final CheckBox box = (CheckBox)rootView.findViewById(checkBoxes.get(i));
        	final EditText field = (EditText)rootView.findViewById(ViewManager.getCorrespondingPortField(checkBoxes.get(i)));
        	field.setVisibility((box.isChecked())? View.VISIBLE : View.INVISIBLE);
        	box.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean checked) {
					field.setVisibility((checked)? View.VISIBLE : View.INVISIBLE);
				}
			});
        }
        return rootView;
	}
}
