/*
 * Builds the CWMP SOAP messages sent to a CPE and the replies to its Inform and TransferComplete
 * messages. BuildRequest reads the message kind from an FSMStates value and hands off to one
 * builder. Get builders make a list of parameter names and pass it to BuildGetParameterRequest.
 * The names come from fixed strings, ViewManager view lists, counts held by DataManager, or a
 * from/to range carried by the state. Set builders take name/value pairs from screen classes and
 * go through buildSetParameterRequest, which can log them via DataManager. The Gen builders can
 * also queue follow-up ranged Get states on the session, so count requests have to be answered
 * before the lists they size are requested.
 */
package com.AltaBex.MobileACS.Soap;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.AltaBex.MobileACS.AddBandwidthLimitActivity;
import com.AltaBex.MobileACS.AddSessionLimitActivity;
import com.AltaBex.MobileACS.ApplicationDetailActivity;
import com.AltaBex.MobileACS.BWMActivity;
import com.AltaBex.MobileACS.BindIPActivity;
import com.AltaBex.MobileACS.Client.Session;
import com.AltaBex.MobileACS.Constants;
import com.AltaBex.MobileACS.LanDetailActivity;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Manager.ViewManager;
import com.AltaBex.MobileACS.Params.FSMStates;
import com.AltaBex.MobileACS.Params.ViewInfo;
import com.AltaBex.MobileACS.SystemMaintenanceActivity;
import com.AltaBex.MobileACS.USBActivity;
import com.AltaBex.MobileACS.Utilities.CommonUtilities;
import com.AltaBex.MobileACS.Utilities.TR069Utilities;
import com.AltaBex.MobileACS.WanDetailActivity;
import com.AltaBex.MobileACS.WlanDetailActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Has no fields and only static builders, so each message depends only on its arguments and on
 * what DataManager, ViewManager and the screen classes return at call time.
 */
public class SoapMessageFactory {
	
	/**
	 * The whole state goes to getSetWanRequestStructs, and the pairs it returns are sent with
	 * logging on.
	 */
	public static SoapMessage buildSetWanRequest(FSMStates currentState,String req_num, Session session) {
		return buildSetParameterRequest(req_num , WanDetailActivity.current_instance().getSetWanRequestStructs(currentState), session);
	}

	/**
	 * Only currentState.isFirst() reaches the application screen; the state's from/to range and
	 * other fields are not passed on.
	 */
	public static SoapMessage buildSetApplicationRequest(FSMStates currentState,String req_num, Session session) {
		return buildSetParameterRequest(req_num , ApplicationDetailActivity.current_instance().getSetApplicationRequestStructs(currentState.isFirst()), session);
	}

	/**
	 * BuildRequest passes true for SetLanFirstRequest and false for SetLanSecondRequest;
	 * buildSetWlanRequest is driven the same way.
	 */
	public static SoapMessage buildSetLanRequest(String req_num, boolean first,Session session) {
        return buildSetParameterRequest( req_num, LanDetailActivity.current_instance().getSetLanParameterStructs(first),session); 
	
	}

	/*
	 * Acknowledges a TransferComplete message using its cwmp:ID
	 */
	public static SoapMessage buildTransferCompleteResponse(SoapMessage msg) {
		// The reply reuses the incoming message's cwmp:ID with surrounding whitespace trimmed, so
		// the ID sent back is exactly the tag's text.
		SoapMessage res = new SoapMessage();
		res.BuildTransferCompleteResponse(msg.textOfTag("cwmp:ID").trim());
		return res;
	}
	
	
	/**
	 * Same ID echo as buildTransferCompleteResponse, but the result is an InformResponse;
	 * BuildInformResponse further down takes the ID as a string instead.
	 */
	public static SoapMessage buildInformResponse(SoapMessage msg){
		SoapMessage res = new SoapMessage();
		res.BuildInformResponse(msg.textOfTag("cwmp:ID").trim());
		return res ;
	}
	
	/**
	 * The system screen gets no flag or range, so all of its pairs go out in one message.
	 */
	public static SoapMessage buildSetSysRequest(String req_num,
			Session session) {
		return buildSetParameterRequest(req_num, SystemMaintenanceActivity.current_instance().getSetSysRequestStructs(), session);
	}

	/**
	 * The add, save and delete builders for bindings, session limits and bandwidth limits differ
	 * only in which screen getter supplies the pairs. BuildRequest maps the Insert, Update and
	 * Delete states onto them.
	 */
	public static SoapMessage buildAddBindInfoRequest(String req_num,
			Session session) {
		return buildSetParameterRequest(req_num, BindIPActivity.current_instance().getAddBindStructs(), session);
	}

	public static SoapMessage buildSaveBindInfoRequest(String req_num,
			Session session) {
		return buildSetParameterRequest(req_num, BindIPActivity.current_instance().getSaveBindStructs(), session);
	}

	public static SoapMessage buildDeleteBindInfoRequest(String req_num,
			Session session) {
		return buildSetParameterRequest(req_num, BindIPActivity.current_instance().getDeleteBindStructs(), session);
	}

	public static SoapMessage buildAddSessionInfoRequest(String req_num,
			Session session) {
		return buildSetParameterRequest(req_num, AddSessionLimitActivity.current_instance().getAddSessionStructs(), session);
	}

	public static SoapMessage buildSaveSessionInfoRequest(String req_num,
			Session session) {
		return buildSetParameterRequest(req_num, AddSessionLimitActivity.current_instance().getSaveSessionStructs(), session);
	}

	public static SoapMessage buildDeleteSessionInfoRequest(String req_num,
			Session session) {
		return buildSetParameterRequest(req_num, AddSessionLimitActivity.current_instance().getDeleteSessionStructs(), session);
	}

	public static SoapMessage buildAddBandwidthInfoRequest(String req_num,
			Session session) {
		return buildSetParameterRequest(req_num, AddBandwidthLimitActivity.current_instance().getAddBandwidthStructs(), session);
	}

	/**
	 * Private, unlike the bandwidth add builder above, so this class reaches it only through
	 * BuildRequest's UpdateBandwidthInfo case.
	 */
	private static SoapMessage buildSaveBandwidthInfoRequest(String req_num,
			Session session) {
		return buildSetParameterRequest(req_num, AddBandwidthLimitActivity.current_instance().getSaveBandwidthStructs(), session);
	}

	private static SoapMessage buildDeleteBandwidthInfoRequest(String req_num,
			Session session) {
		return buildSetParameterRequest(req_num, AddBandwidthLimitActivity.current_instance().getDeleteBandwidthStructs(), session);
	}

	/**
	 * The first flag picks between the pairs for SetWlanFirstRequest and for SetWlanSecondRequest.
	 */
	public static SoapMessage buildSetWlanRequest(String req_num,boolean first, Session session ) {
        return buildSetParameterRequest( req_num, WlanDetailActivity.getInstance().getSetWlanParameterStructs(first),session); 
	}
	
	public static SoapMessage buildSetBWMGeneralRequest(String req_num, Session session ) {
        return buildSetParameterRequest( req_num, BWMActivity.current_instance().getSetGeneralParameterStructs(),session); 
	}
	

	/**
	 * Builds the message before logging, so the SOAP body comes from the list exactly as passed.
	 * When logToDB is true, the same pairs are also recorded against the session by
	 * DataManager.addSetParamLog. In this class only buildRefreshStationListRequest passes false,
	 * so the station scan trigger is not logged.
	 */
	public static SoapMessage buildSetParameterRequest(String req_num,ArrayList<Pair<String, String>> setRequestStructs, Session session,boolean logToDB)
	{
		SoapMessage msg = new SoapMessage();
		
		msg.BuildSetParameterRequest(req_num, setRequestStructs);
		
		if( logToDB )
		{
			DataManager.addSetParamLog(setRequestStructs ,session);
		}
		
		return msg;
	}
	
	
	/**
	 * Default overload, which always logs; every screen-driven set builder in this class goes
	 * through it.
	 */
	public static SoapMessage buildSetParameterRequest(String req_num,ArrayList<Pair<String, String>> setRequestStructs, Session session)
	{
		return buildSetParameterRequest(req_num,setRequestStructs,session,true);
	}
	

	/**
	 * Picks one builder from currentState.getMessage() and passes it only the arguments it needs.
	 * A message kind with no case falls to default, and null is returned. The Gen cases can also
	 * add follow-up states to the session while building.
	 */
	public static SoapMessage BuildRequest(Session session, FSMStates currentState,int cpeIndex,String req_num) {
		
		SoapMessage msg = null ;
		
		switch (currentState.getMessage()) {
		case GetWanNumberOfEntries:
			msg = BuildWanNumberOfEntriesRequest(req_num);	
			break;
		case GetLanNumberOfEntries:
			msg = BuildLanNumberOfEntriesRequest(req_num);
			break;
		case SsidNumberOfEntries:
			msg = BuildWlanSSIDNumberOfEntriesRequest(req_num);
			break;
		case GetWanRequest:
			msg = buildGetWanRequest(currentState,req_num);	
			break;
		case GetSysRequest:
			msg = BuildGetSysRequest(req_num);
			break;
		case GetWlanFirstRequest:
			// The SSID count is read from DataManager for cpeIndex; this is the name the
			// SsidNumberOfEntries request asks for. A count of zero means BuildWlanRequest adds no
			// per-SSID names.
			int wlan_max_index = DataManager.getIntegerParameter(cpeIndex, "InternetGatewayDevice.X_00507F_WirelessLAN.General.SSIDNumberOfEntries") ;
			msg = BuildWlanRequest(req_num, wlan_max_index,true);
			break;
		case GetWlanSecondRequest:
			// wlan_max_index is declared in the case above and is in scope here because the
			// unbraced cases share the switch block, so that declaration must stay in an earlier
			// case.
			wlan_max_index = DataManager.getIntegerParameter(cpeIndex, "InternetGatewayDevice.X_00507F_WirelessLAN.General.SSIDNumberOfEntries") ;
			msg = BuildWlanRequest(req_num, wlan_max_index,false);
			break;
		case GetLanFirstHalfRequest:
		{
			// The braces give each LAN case its own lan_number, unlike the WLAN cases that share
			// one variable.
			int lan_number = DataManager.getIntegerParameter(cpeIndex, "InternetGatewayDevice.LANDeviceNumberOfEntries") ;
			msg = BuildLanFirstHalfRequest(req_num, lan_number);
		}
			break;
		case GetLanLastHalfRequest:
		{
			int lan_number = DataManager.getIntegerParameter(cpeIndex, "InternetGatewayDevice.LANDeviceNumberOfEntries") ;
			msg = BuildLanLastHalfRequest(req_num, lan_number);
		}
			break;
		case SetWanRequest:
			msg = buildSetWanRequest(currentState,req_num,session);
			break;
		case SetWlanFirstRequest:
			msg = buildSetWlanRequest(req_num,true,session);
			break;
		case SetWlanSecondRequest:
			msg = buildSetWlanRequest(req_num,false,session);
			break;
		case SetSysRequest:
			msg = buildSetSysRequest(req_num,session);
			break;
		case SetLanFirstRequest:
			msg = buildSetLanRequest(req_num,true,session);
			break;
		case SetLanSecondRequest:
			msg = buildSetLanRequest(req_num,false,session);
			break;
		case SetApplicationRequest:
			msg = buildSetApplicationRequest(currentState,req_num,session);
			break;
		case GetApplicationRequest:
			msg = BuildGetApplicationRequest(req_num);
			break;
		case GetDeviceInfo:
			msg = BuildGetDeviceInfoRequest(req_num);
			break;
		case GetConfigFile:
			msg = BuildGetConfigRequest(req_num);
			break;
		case GetSystemStatusRequest : 
		{
			 msg = BuildGetSystemStatusRequest(cpeIndex,req_num);	
		}
		break;
		case SetConfigFile:
		{
			// The file path comes from the state's additional argument and the Context comes from
			// the session; both go straight to BuildDownloadConfigFileRequest.
			msg = BuildSetConfigRequest(req_num,currentState.getAdditionalArgument(),session.getCallerContext());
		}
			break;
		case ForTesting:
		{
			msg = BuildTestingRequest(req_num,session.getCallerContext());
		}
		break;
		case InsertBindInfo : 
		{
			msg = buildAddBindInfoRequest( req_num, session);
		}
			break;
		case InsertSessionInfo : 
		{
			msg = buildAddSessionInfoRequest( req_num, session);
		}
			break;
		case InsertBandwidthInfo : 
		{
			msg = buildAddBandwidthInfoRequest( req_num, session);
		}
			break;
		case UpdateBindInfo : 
		{
			msg = buildSaveBindInfoRequest( req_num, session);
		}
			break;
		case UpdateSessionInfo : 
		{
			msg = buildSaveSessionInfoRequest( req_num, session);
		}
			break;
		case UpdateBandwidthInfo : 
		{
			msg = buildSaveBandwidthInfoRequest( req_num, session);
		}
			break;
		case GetMonitorParameterRequest:
		{
			msg = BuildMonitorReqeust( cpeIndex , req_num);
		}
			break;
		case GetNumberOfEntries:
		{
			msg = BuildNumberOfEntriesRequest( cpeIndex, req_num);
		}
			break;
		case GetBindList:
		{
			msg = BuildGetBindListRequest(currentState, req_num);
		}
		break;
		case GetBWMGeneralRequest :
		{
			msg = buildGetBWMGeneralRequest(req_num);
		}
			break;
		case SetReboot:
		{
			msg = BuildSetRebootRequest(req_num) ;
		}
			break;
		case GetSessionLimitList:
		{
			msg = buildGetSessionLimitListRequest(currentState, req_num);
		}
			break;
		case GetBandwidthLimitList:
		{
			msg = buildGetBandwidthLimitListRequest(currentState, req_num);
		}
			break;
		case SetBWMGeneralRequest:
		{
			msg = buildSetBWMGeneralRequest(req_num, session);
		}
			break;
		case GetDDNSListRequest:
		{
			msg = BuildGetDdnsListRequest(req_num);
		}
			break;
		// Gen cases size a list and can queue ranged Get states, such as GetWlanStationList or
		// GetVPNStatus; those states later arrive at the matching Get cases here.
		case GenWlanStationListRequest :
		{
			msg = buildGenWlanStationListRequest(session,req_num);
		}
			break;
		case GetWlanStationList:
		{
			msg = buildGetWlanStationListRequest(currentState, req_num);
		}
			break;
		case RefreshWlanStationList: 
		{
			msg = buildRefreshStationListRequest(req_num,session);
		}
			break;
		case GenVPNStatus:
		{
			msg = buildGenVpnStatusRequest(session, cpeIndex, req_num);
		}
			break;
		case GetVPNStatus:
		{
			msg = buildGetVpnStatusRequest(currentState, req_num);
		}
			break;
		case DeleteBindInfo:
		{
			msg = buildDeleteBindInfoRequest(req_num,session);
		}
			break;
		case DeleteSessionInfo:
		{
			msg = buildDeleteSessionInfoRequest(req_num,session);
		}
			break;
		case DeleteBandwidthInfo:
		{
			msg = buildDeleteBandwidthInfoRequest(req_num,session);
		}
			break;
		case GetUsbGeneralSetting:
		{
			msg = buildGetUsbGeneralSetting(req_num); 
		}
			break;
		case SetUsbGeneralSetting:
		{
			msg = buildSetUsbGeneralSettingRequest(currentState,req_num,session);
		}
			break;
		case GetUsbFtpUserSetting:
		{
			msg = buildGetUsbFtpUserSettingRequest(currentState,req_num,session);
		}
			break;
		case SetUsbUserSetting :
		{
			msg = buildSetUsbFtpUserSettingRequest(currentState,req_num,session);
		}
			break;
		default:
			break;
		}
		
		return msg;	
	}

	private static SoapMessage buildSetUsbFtpUserSettingRequest(FSMStates currentState,String req_num, Session session) {
		// The state's from/to pair picks which FTP user entries the USB screen returns pairs for.
		int from = currentState.getFromTo().first;
		int to = currentState.getFromTo().second;
		return buildSetParameterRequest(req_num, USBActivity.getInstance().getFTPUserParameterStructs(from,to), session);
	}

	private static SoapMessage buildGetUsbFtpUserSettingRequest(FSMStates currentState,
			String req_num, Session session) {
		// For each entry from..to inclusive, adds one name per suffix in
		// Constants.FTP_USER_MANAGEMENT_POSTFIX, grouped by entry. With four suffixes and from=1,
		// to=2 that gives 8 names.
		ArrayList<String> reqParams = new ArrayList<String>();
		int from = currentState.getFromTo().first;
		int to = currentState.getFromTo().second;
		for( int i = from ; i<= to ; i++)
		{
			for( String param : Constants.FTP_USER_MANAGEMENT_POSTFIX )
			{
				reqParams.add("InternetGatewayDevice.X_00507F_USBApplication.Managenment"+"."+i+param);
			}
		}
		return BuildGetParameterRequest(req_num,reqParams);
	}

	private static SoapMessage buildSetUsbGeneralSettingRequest(FSMStates currentState,
			String req_num, Session session) {
		// The general USB pairs come from USBActivity.current_instance() and are logged like the
		// other set requests.
		return buildSetParameterRequest(req_num, USBActivity.current_instance().getSetGeneralParameterStructs(), session);
	}

	private static SoapMessage buildGetUsbGeneralSetting(String req_num) {
		ArrayList<String> reqParams = new ArrayList<String>();
		// One name per ViewInfo, in view-list order; the loop after it only writes each name to
		// the debug log.
		ArrayList<ViewInfo> viewList = ViewManager.getUsbGeneralSettingViewList();
		for( int i = 0 ; i < viewList.size() ; i++)
		{
			reqParams.add(viewList.get(i).getParameterName());
		}
		for( String x : reqParams )
		{
			Log.d("debug", "at SoapFact build Get usb setting="+x);
		}
		return BuildGetParameterRequest(req_num, reqParams);
	}

	private static SoapMessage buildGenVpnStatusRequest(Session session, int cpeIndex,
			String req_num) {
		// The connection count stored for cpeIndex decides both which branch runs and how many
		// follow-up states are queued.
		int num = DataManager.getIntegerParameter(cpeIndex, "InternetGatewayDevice.X_00507F_VPN.TotalConnections");
		ArrayList<String> reqParams = new ArrayList<String>();
		
		// More than 20 connections asks only for connection 1 in this message and queues every
		// connection in chunks right after it. With 20 or fewer,
		// every Name goes in one message, e.g. 3 connections give ConnStatus.1.Name to
		// ConnStatus.3.Name. A count of zero or less leaves the list empty, and
		// BuildGetParameterRequest then swaps in the model name.
		if( num > 20 )
		{
			reqParams.add("InternetGatewayDevice.X_00507F_VPN.ConnStatus"+"."+"1"+".Name");
			// generateReqs fills a fresh queue with GetVPNStatus states for num entries. The queue
			// is copied into a new ArrayList before it goes to addAdditionalStates.
			Queue<FSMStates> stateQueue = new LinkedList<FSMStates>();
			CommonUtilities.generateReqs(stateQueue, Constants.RequestMessages.GetVPNStatus, num,1);
			session.addAdditionalStates(new ArrayList<FSMStates>(stateQueue));
		}else
		{
			for( int i=1;i<=num;i++)
			{
				reqParams.add("InternetGatewayDevice.X_00507F_VPN.ConnStatus"+"."+i+".Name");
			}
		}
		
		Log.d("soap", "1="+reqParams.size());
		return BuildGetParameterRequest(req_num,reqParams);
		
	}

	private static SoapMessage buildGetVpnStatusRequest(FSMStates currentState,
			String req_num) {
		ArrayList<String> reqParams = new ArrayList<String>();
		// Both ends are inclusive, so a state with from=21 and to=25 asks for five Name values.
		int from = currentState.getFromTo().first;
		int to = currentState.getFromTo().second;
		for( int i=from;i<=to;i++)
		{
			reqParams.add("InternetGatewayDevice.X_00507F_VPN.ConnStatus"+"."+i+".Name");
		}
		
		Log.d("soap", "12="+reqParams.size());
		return BuildGetParameterRequest(req_num,reqParams);
	}

	private static SoapMessage buildGetWlanStationListRequest(
			FSMStates currentState, String req_num) {
		ArrayList<String> reqParams = new ArrayList<String>();
		// Three names per station, in MACAddress, Status, Associatedwith order, both ends
		// inclusive. For example, from=7, to=9 gives 9 names.
		int from= currentState.getFromTo().first;
		int to =currentState.getFromTo().second;
		for (int i = from ; i<= to;i++ )
		{
			reqParams.add("InternetGatewayDevice.X_00507F_WirelessLAN.StationList.Station"+"."+i+".MACAddress");
			reqParams.add("InternetGatewayDevice.X_00507F_WirelessLAN.StationList.Station"+"."+i+".Status");
			reqParams.add("InternetGatewayDevice.X_00507F_WirelessLAN.StationList.Station"+"."+i+".Associatedwith");
		}
		Log.d("soap", "14="+reqParams.size());
		return BuildGetParameterRequest(req_num,reqParams);
	}

	private static SoapMessage buildGenWlanStationListRequest(
			Session session, String req_num) {
		
		// The count is read for DataManager's currently selected CPE, because this builder gets no
		// cpeIndex.
		int num = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN.StationList.StationNumberOfEntries");
		ArrayList<String> reqParams = new ArrayList<String>();
		// Each station costs three names. Six stations (18 names) still fit in one message, but
		// seven (21) or more ask only for station 1 here and queue every station in chunks right
		// after it. This cutoff is on the
		// number of names; the VPN builder compares the number of connections against 20 instead.
		if( num * 3 >= 20 )
		{
			reqParams.add("InternetGatewayDevice.X_00507F_WirelessLAN.StationList.Station"+"."+"1"+".MACAddress");
			reqParams.add("InternetGatewayDevice.X_00507F_WirelessLAN.StationList.Station"+"."+"1"+".Status");
			reqParams.add("InternetGatewayDevice.X_00507F_WirelessLAN.StationList.Station"+"."+"1"+".Associatedwith");
			
			// Queues states the same way as the VPN builder, but with GetWlanStationList states
			// and 3 as the last argument to generateReqs.
			Queue<FSMStates> stateQueue = new LinkedList<FSMStates>();
			CommonUtilities.generateReqs(stateQueue, Constants.RequestMessages.GetWlanStationList, num,3);
			session.addAdditionalStates(new ArrayList<FSMStates>(stateQueue));
		}else
		{
			for( int i=1;i<=num;i++)
			{
				reqParams.add("InternetGatewayDevice.X_00507F_WirelessLAN.StationList.Station"+"."+i+".MACAddress");
				reqParams.add("InternetGatewayDevice.X_00507F_WirelessLAN.StationList.Station"+"."+i+".Status");
				reqParams.add("InternetGatewayDevice.X_00507F_WirelessLAN.StationList.Station"+"."+i+".Associatedwith");
			}
		}
		Log.d("soap", "2="+reqParams.size());
		return BuildGetParameterRequest(req_num,reqParams);
	}

	private static SoapMessage buildRefreshStationListRequest(String req_num,
			Session session) {
		ArrayList<Pair<String, String>> items = new ArrayList<Pair<String,String>>();
		// The whole request is one pair that sets StationScan to the string true; no screen
		// supplies pairs here.
		items.add( new Pair<String,String>("InternetGatewayDevice.X_00507F_WirelessLAN.StationList.StationScan", "true"));
		return buildSetParameterRequest(req_num, items, session,false);
	}

	private static SoapMessage buildGetBWMGeneralRequest(String req_num) {
		ArrayList<String> reqParams = new ArrayList<String>();
		// TR069Utilities fills the list; if it adds nothing, BuildGetParameterRequest falls back
		// to the model name.
		TR069Utilities.putBwmGeneralRequestParameter(reqParams);
		Log.d("soap", "6="+reqParams.size());
		return BuildGetParameterRequest(req_num,reqParams);
	}

	private static SoapMessage buildGetBandwidthLimitListRequest(
			FSMStates currentState, String req_num) {
		ArrayList<String> reqParams = new ArrayList<String>();
		
		// For each index in the state's inclusive range, TR069Utilities appends that entry's
		// names, so the message grows with to - from + 1.
		int from = currentState.getFromTo().first;
		int to = currentState.getFromTo().second;
		for( int i = from ; i<=to ; i++)
		{
			TR069Utilities.putBandwidthLimitListRequestParameter(i, reqParams);
		}
		Log.d("soap", "4="+reqParams.size());
		return BuildGetParameterRequest( req_num, reqParams);
	}

	private static SoapMessage buildGetSessionLimitListRequest(
			FSMStates currentState, String req_num) {
		ArrayList<String> reqParams = new ArrayList<String>();
		
		// Three names per limitation, in StartIP, EndIP, MaxSessions order; for example, from=1,
		// to=2 gives 6 names.
		int from = currentState.getFromTo().first;
		int to = currentState.getFromTo().second;
		for( int i = from ; i<=to ; i++)
		{
			reqParams.add("InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.Limitation"+"."+i+".StartIP");
			reqParams.add("InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.Limitation"+"."+i+".EndIP");
			reqParams.add("InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.Limitation"+"."+i+".MaxSessions");
		}
		Log.d("soap", "9="+reqParams.size());
		return BuildGetParameterRequest( req_num, reqParams);
	}

	private static SoapMessage BuildGetDeviceInfoRequest(String req_num) {
		ArrayList<String> reqParams = new ArrayList<String>();
		
		// Five fixed names. The MAC address is taken from LAN device 1's first Ethernet interface,
		// so this message does not depend on any stored count.
		reqParams.add("InternetGatewayDevice.LANDevice."+"1"+".LANEthernetInterfaceConfig.1.MACAddress");
		reqParams.add("InternetGatewayDevice.DeviceInfo.ModelName");
		reqParams.add("InternetGatewayDevice.DeviceInfo.UpTime");
		reqParams.add("InternetGatewayDevice.DeviceInfo.SoftwareVersion");
		reqParams.add("InternetGatewayDevice.DeviceInfo.ModemFirmwareVersion");
		
		Log.d("soap", "8="+reqParams.size());
		
		return BuildGetParameterRequest(req_num, reqParams);
	}
	
	private static SoapMessage BuildSetRebootRequest(String req_num)
	{
		// No parameter list is involved; SoapMessage builds the reboot body from the ID alone.
		SoapMessage msg = new SoapMessage();
		msg.BuildRebootRequest(req_num);
		Log.d("soap", "reboot..");
		return msg ; 
	}

	private static SoapMessage BuildGetDdnsListRequest(String req_num) {
		ArrayList<String> reqParams = new ArrayList<String>();
		
		// Always asks for entries 1, 2 and 3, with no count read first.
		for( int i = 1 ; i<=3 ; i++)
		{
			TR069Utilities.putDdnsListRequestParameter(i, reqParams);
		}
		Log.d("soap", "7="+reqParams.size());
		return BuildGetParameterRequest( req_num, reqParams);
	}

	private static SoapMessage BuildGetBindListRequest(FSMStates currentState,
			String req_num) {
		ArrayList<String> reqParams = new ArrayList<String>();
		
		int from = currentState.getFromTo().first;
		int to = currentState.getFromTo().second;
		// One BindedIPMAC name per entry, both ends inclusive. from=5, to=5 still gives one name.
		// If from is greater than to, no names are added, and the model-name fallback is sent
		// instead.
		for( int i = from ; i<=to ; i++)
		{
			reqParams.add("InternetGatewayDevice.X_00507F_LAN.IPBindMAC.BindList"+"."+i+".BindedIPMAC");
		}
		Log.d("soap", "5="+reqParams.size());
		return BuildGetParameterRequest( req_num, reqParams);
		
	}

	public static SoapMessage BuildGetSystemStatusRequest(int cpeIndex,String req_num) {
		
		ArrayList<String> reqParams = new ArrayList<String>();
		
		// The WAN count drives both loops. With 2 WAN devices the list holds 2 LAN counters, 4 WAN
		// counters and 2 status names, 8 in all, with all counters before the statuses.
		int WanNumber = DataManager.getIntegerParameter(cpeIndex, "InternetGatewayDevice.WANDeviceNumberOfEntries") ;
		
		
		reqParams.add("InternetGatewayDevice.X_00507F_Status.LAN.TXPackets");
		reqParams.add("InternetGatewayDevice.X_00507F_Status.LAN.RXPackets");
		
		for( int i = 0 ; i < WanNumber ;i++ )
		{		
			// Instance numbers start at 1, hence i+1 on a zero-based loop.
			reqParams.add("InternetGatewayDevice.X_00507F_Status.WAN."+String.valueOf(i+1)+".TXPackets");
			reqParams.add("InternetGatewayDevice.X_00507F_Status.WAN."+String.valueOf(i+1)+".RXPackets");	
		}
		
		for( int i = 0 ; i < WanNumber ;i++ )
		{
			reqParams.add("InternetGatewayDevice.WANDevice."+String.valueOf(i+1)+".WANEthernetInterfaceConfig.Status");
		}
		
		Log.d("soap", "11="+reqParams.size());
		return BuildGetParameterRequest(req_num, reqParams);
	}
	
	public static SoapMessage BuildSetConfigRequest(String req_num, String file_path, Context context) {
		
		SoapMessage msg = new SoapMessage();
		// The path and Context go straight to SoapMessage; neither is checked here.
		msg.BuildDownloadConfigFileRequest(req_num, file_path, context);
		return msg;
	}
	
	public static SoapMessage BuildNumberOfEntriesRequest(int cpeIndex ,
			String req_num) {
		
		ArrayList<String> reqParams = new ArrayList<String>();
		
		// TR069Utilities decides which NumberOfEntries names are added for this CPE.
		TR069Utilities.putNumberOfEntriesRequestParameter(cpeIndex,reqParams);
		
		Log.d("soap", "19="+reqParams.size());
		
		return BuildGetParameterRequest(req_num, reqParams);
	}

	public static SoapMessage BuildGetConfigRequest(String req_num) {
		SoapMessage msg = new SoapMessage();
		// The upload request is built from the ID only; no file path is passed.
		msg.BuildUploadConfigFileRequest(req_num);
		return msg;
	}
	
	public static SoapMessage BuildTestingRequest(String req_num,Context context) {
		
		// The file name is built from the selected CPE index, so index 2 gives config2.cfg. It is
		// then sent the same way as BuildSetConfigRequest.
		String file_path = "config"+DataManager.getCurrentSelectedCPEIndex()+".cfg";
		SoapMessage msg = new SoapMessage();
		msg.BuildDownloadConfigFileRequest(req_num, file_path, context);
		return msg;
	}

	public static SoapMessage BuildMonitorReqeust(int cpeIndex, String req_num) {
		ArrayList<String> reqParams = new ArrayList<String>();
		// With 1 LAN and 2 WAN devices this gives 3 names: LAN status first, then WAN status in
		// device order. Counts of zero leave the list empty, and the model-name fallback is sent.
		int WanNumber = DataManager.getIntegerParameter(cpeIndex, "InternetGatewayDevice.WANDeviceNumberOfEntries") ;
		int LanNumber = DataManager.getIntegerParameter(cpeIndex, "InternetGatewayDevice.LANDeviceNumberOfEntries");
		
		for( int i = 0 ; i < LanNumber ;i++ )
		{
			reqParams.add("InternetGatewayDevice.LANDevice."+String.valueOf(i+1)+".LANEthernetInterfaceConfig.1.Status");
		}
		
		for( int i = 0 ; i < WanNumber ; i++ )
		{
			reqParams.add("InternetGatewayDevice.WANDevice."+String.valueOf(i+1)+".WANEthernetInterfaceConfig.Status");
		}
		
		Log.d("soap", "18="+reqParams.size());
		return BuildGetParameterRequest(req_num, reqParams);
	}

	public static SoapMessage BuildLanNumberOfEntriesRequest(
			String req_num) {
		ArrayList<String> reqParams = new ArrayList<String>();
		// This is the same name BuildRequest later reads through DataManager to size the LAN half
		// requests.
		reqParams.add("InternetGatewayDevice.LANDeviceNumberOfEntries");
		Log.d("soap", "17="+reqParams.size());
		return BuildGetParameterRequest(req_num, reqParams);
	}

	public static SoapMessage BuildWanNumberOfEntriesRequest(
			String req_num) {
		ArrayList<String> reqParams = new ArrayList<String>();
		// BuildGetSystemStatusRequest and BuildMonitorReqeust read this same name through
		// DataManager to size their WAN loops.
		reqParams.add("InternetGatewayDevice.WANDeviceNumberOfEntries");
		Log.d("soap", "20="+reqParams.size());
		return BuildGetParameterRequest(req_num, reqParams);
	}
	
	public static SoapMessage BuildWlanSSIDNumberOfEntriesRequest(
			String req_num) {
		ArrayList<String> reqParams = new ArrayList<String>();
		// BuildRequest's WLAN cases read this same name to size BuildWlanRequest.
		reqParams.add("InternetGatewayDevice.X_00507F_WirelessLAN.General.SSIDNumberOfEntries");
		Log.d("soap", "22="+reqParams.size());
		return BuildGetParameterRequest(req_num, reqParams);
	}
	
	/**
	 * For callers that already hold the ID; unlike buildInformResponse, no trimming happens here.
	 */
	public static SoapMessage BuildInformResponse(String response_id)
	{
		
		SoapMessage msg = new SoapMessage();
		msg.BuildInformResponse(response_id);
		return msg;
	}

	private static SoapMessage buildGetWanRequest(FSMStates currentState,
			String req_num) {
		ArrayList<String> reqParams = new ArrayList<String>();
		// For each instance in the inclusive range, TR069Utilities adds that WAN entry's names,
		// keyed by the number as a string.
		int from = currentState.getFromTo().first;
		int to = currentState.getFromTo().second;
		for( int i = from ; i<=to ; i++)
		{
			TR069Utilities.putWanRequestParameterAt(String.valueOf(i), reqParams);
		}
		Log.d("soap", "13="+reqParams.size());
		return BuildGetParameterRequest(req_num, reqParams);
	}
	
	public static SoapMessage BuildGetApplicationRequest(String req_num) {
		ArrayList<String> reqParams = new ArrayList<String>();
		// View-list names come first, then five fixed DynamicDNS and UPnP names, which are always
		// appended.
		ArrayList<ViewInfo> viewList = ViewManager.getApplicationDetailViewList();
		
		for( int i = 0 ; i < viewList.size() ;i++ )
		{
			reqParams.add(viewList.get(i).getParameterName());
		}
		
		reqParams.add("InternetGatewayDevice.X_00507F_Applications.DynamicDNS.Enable");
		reqParams.add("InternetGatewayDevice.X_00507F_Applications.UPnP.Enable");
		reqParams.add("InternetGatewayDevice.X_00507F_Applications.UPnP.ControlEnable");
		reqParams.add("InternetGatewayDevice.X_00507F_Applications.UPnP.StatusEnable");
		reqParams.add("InternetGatewayDevice.X_00507F_Applications.UPnP.WANInterface");
		
		Log.d("soap", "3="+reqParams.size());
		
		return BuildGetParameterRequest(req_num, reqParams);
	}
	
	public static SoapMessage BuildLanLastHalfRequest(String req_num,int number_of_entries) {
	
		ArrayList<String> reqParams = new ArrayList<String>();
		
		// The loop is zero-based but instance keys start at 1, so 3 entries give keys 1, 2 and 3.
		// BuildLanFirstHalfRequest below uses the same numbering with a different parameter set.
		for( int i = 0 ; i < number_of_entries ; i++ )
		{
			TR069Utilities.putLanLastRequestParameterAt(String.valueOf(i+1), reqParams);
		}
		
		Log.d("soap", "16="+reqParams.size());
		
		return BuildGetParameterRequest(req_num, reqParams);
	
	}

	public static SoapMessage BuildLanFirstHalfRequest(String req_num,int number_of_entries) {
		
		ArrayList<String> reqParams = new ArrayList<String>();
		
		for( int i = 0 ; i < number_of_entries ; i++ )
		{
			TR069Utilities.putLanFirstRequestParameterAt(String.valueOf(i+1), reqParams);
		}
		
		Log.d("soap", "15="+reqParams.size());
		
		return BuildGetParameterRequest(req_num, reqParams);
	}

	public static SoapMessage BuildGetSysRequest(String req_num) {
		
		ArrayList<String> reqParams = new ArrayList<String>();
		// A fresh list gathers the service, admin and time view lists in that order, so the names
		// go out grouped the same way.
		ArrayList<ViewInfo> viewList = new ArrayList<ViewInfo>();
		viewList.addAll(ViewManager.getSystemServiceViewList());
		viewList.addAll(ViewManager.getSystemAdminViewList());
		viewList.addAll(ViewManager.getSystemTimeViewList());
		
		for( int i = 0 ; i < viewList.size() ; i++ )
		{
			reqParams.add(viewList.get(i).getParameterName());
		}
		
		Log.d("soap", "10="+reqParams.size());
		return BuildGetParameterRequest(req_num, reqParams);
	
	}
	
	public static SoapMessage BuildWlanRequest(String req_num,int number_of_ssid_entries,boolean first) {
		
		ArrayList<String> reqParams = new ArrayList<String>();
		
		// Adds per-SSID names for keys 1..number_of_ssid_entries and passes first through to
		// TR069Utilities. Only when first is true are five general WLAN names appended after them.
		for( int i = 0 ; i < number_of_ssid_entries ; i++ )
		{
			TR069Utilities.putWlanSsidRequestParameter(String.valueOf(i+1), reqParams,first);
		}
		if (first) {
			reqParams.add("InternetGatewayDevice.X_00507F_WirelessLAN.General.FrequencyDomain");
			reqParams.add("InternetGatewayDevice.X_00507F_WirelessLAN.General.EnableWLAN");
			reqParams.add("InternetGatewayDevice.X_00507F_WirelessLAN.General.Mode");
			reqParams.add("InternetGatewayDevice.X_00507F_WirelessLAN.General.Channel");
			reqParams.add("InternetGatewayDevice.X_00507F_WirelessLAN.WPS.WPSEnable");
		}
		Log.d("soap", "21="+reqParams.size());
		
		return BuildGetParameterRequest(req_num, reqParams);
	}
	
	
	/**
	 * Shared end point of every get builder. When the list is empty, the model name is added to
	 * the caller's own list, so that list holds it afterwards. A null list throws on size().
	 */
	public static SoapMessage BuildGetParameterRequest(String id,ArrayList<String> parameter_names)
	{
		SoapMessage msg = new SoapMessage();
		
		// An empty request is never sent; ask for the model name instead
		if( parameter_names.size() <= 0 )
		{
			parameter_names.add("InternetGatewayDevice.DeviceInfo.ModelName");
		}
		
		msg.BuildGetParameterRequest(id , parameter_names);
		
		return msg;
	}

}
