/*
 * Maps CWMP and SOAP element names to the RPC_Method enum through a static table. init() must run
 * before getMethodType, or the table is still null. The remaining methods append TR-069 parameter
 * paths to a caller-supplied list, which is never cleared, for a given entry or device number,
 * building the names that a parameter-value request asks for.
 */
package com.AltaBex.MobileACS.Utilities;

import com.AltaBex.MobileACS.Manager.DataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TR069Utilities {

	/**
	 * Undefined is returned for any name the table does not hold.
	 */
	public enum RPC_Method{RebootResponse, DownloadResponse, TransferComplete, UploadResponse, Inform, Fault, GetParamsResponse, SetParamsResponse, Undefined}
	
	/**
	 * Shared static state. It stays null until init() runs, and each later init() call replaces it
	 * with a new table.
	 */
	private static Map<String, RPC_Method> method_table;
	
	public static void init()
	{
		method_table = new HashMap<String, RPC_Method>();
		
		// Keys keep their namespace prefix and are matched exactly, so "Inform" without "cwmp:"
		// maps to Undefined.
		method_table.put("cwmp:Inform", RPC_Method.Inform);
		method_table.put("cwmp:GetParameterValuesResponse", RPC_Method.GetParamsResponse);
		method_table.put("cwmp:SetParameterValuesResponse", RPC_Method.SetParamsResponse);
		
		method_table.put("cwmp:UploadResponse", RPC_Method.UploadResponse);
		method_table.put("cwmp:TransferComplete", RPC_Method.TransferComplete);
		method_table.put("cwmp:DownloadResponse", RPC_Method.DownloadResponse);
		method_table.put("cwmp:RebootResponse", RPC_Method.RebootResponse);
		
		method_table.put("soap:Fault", RPC_Method.Fault);
	}

	public static void putBandwidthLimitListRequestParameter(int index, ArrayList<String> parameters)
	{
		// Four paths per limitation entry. For example, index 2 gives "...Limitation.2.StartIP"
		// and so on, appended in this order.
		parameters.add("InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.Limitation." + index + ".StartIP");
		parameters.add("InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.Limitation." + index + ".EndIP");
		parameters.add("InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.Limitation." + index + ".TXLimit");
		parameters.add("InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.Limitation." + index + ".RXLimit");
	}

	public static void putBwmGeneralRequestParameter(ArrayList<String> parameters)
	{
		// Five fixed global settings, with no entry index.
		parameters.add("InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.Enable");
		parameters.add("InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.DefaultMaxSessions");
		parameters.add("InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.Enable");
		parameters.add("InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.DefaultRXLimit");
		parameters.add("InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.DefaultTXLimit");
	}

	public static void putDdnsListRequestParameter(int index, ArrayList<String> parameters)
	{
		// Six paths for the dynamic DNS account at this index.
		parameters.add("InternetGatewayDevice.X_00507F_Applications.DynamicDNS.Accounts." + index + ".Enable");
	    parameters.add("InternetGatewayDevice.X_00507F_Applications.DynamicDNS.Accounts." + index + ".HostName");
	    parameters.add("InternetGatewayDevice.X_00507F_Applications.DynamicDNS.Accounts." + index + ".DomainName");
	    parameters.add("InternetGatewayDevice.X_00507F_Applications.DynamicDNS.Accounts." + index + ".Wildcards");
	    parameters.add("InternetGatewayDevice.X_00507F_Applications.DynamicDNS.Accounts." + index + ".BackupMX");
	    parameters.add("InternetGatewayDevice.X_00507F_Applications.DynamicDNS.Accounts." + index + ".LoginName");
	}
	
	//put number of entries request
	public static void putNumberOfEntriesRequestParameter(int index, ArrayList<String> parameters)
	{			
		// These are all count or total values. Here index is not an entry number: it selects the
		// device whose cached model name is read below.
		parameters.add("InternetGatewayDevice.LANDeviceNumberOfEntries");
		parameters.add("InternetGatewayDevice.X_00507F_LAN.IPBindMAC.BindListNumberOfEntries");
		parameters.add("InternetGatewayDevice.WANDeviceNumberOfEntries");
		parameters.add("InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.LimitationNumberOfEntries");
		parameters.add("InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.LimitationNumberOfEntries");
		parameters.add("InternetGatewayDevice.X_00507F_USBApplication.ManagenmentNumberOfEntries");
		
		// station list is only requested for models with "n" in the name
		
		String model = DataManager.getStringParameter(index, "InternetGatewayDevice.DeviceInfo.ModelName");
		
		// The fixed prefix is removed first because it contains an "n" itself. The test is
		// case-sensitive, so a remainder like "2860n" adds the station count while "2860" does
		// not. A null model skips it.
		if(model != null && (model.replaceAll("Vigor", "").indexOf("n") != -1))
		{
			parameters.add("InternetGatewayDevice.X_00507F_WirelessLAN.StationList.StationNumberOfEntries");
		}
		
		// Always appended last, after the optional station count.
		parameters.add("InternetGatewayDevice.X_00507F_VPN.TotalConnections");
	}
	
	//wlan ssid request path
	public static void putWlanSsidRequestParameter(String ssid_number, ArrayList<String> dest, boolean first)
	{
		// true appends the three key fields (WEP mode, WPA PSK, WEP key). false appends SSID
		// enable, name and isolation plus the security mode. ssid_number is inserted into the path
		// as given.
		if(first)
		{
			dest.add("InternetGatewayDevice.X_00507F_WirelessLAN.Security." + ssid_number + ".WEPEncMode");
			dest.add("InternetGatewayDevice.X_00507F_WirelessLAN.Security." + ssid_number + ".WPAPSK");
	    	dest.add("InternetGatewayDevice.X_00507F_WirelessLAN.Security." + ssid_number + ".WEPKey");
		}else
		{
			dest.add("InternetGatewayDevice.X_00507F_WirelessLAN.General.SSID." + ssid_number + ".Enable");
			dest.add("InternetGatewayDevice.X_00507F_WirelessLAN.General.SSID." + ssid_number + ".ESSID");
			dest.add("InternetGatewayDevice.X_00507F_WirelessLAN.General.SSID." + ssid_number + ".IsolateMember");
			dest.add("InternetGatewayDevice.X_00507F_WirelessLAN.Security." + ssid_number + ".Mode");
		}
	}
	
	public static void putLanFirstRequestParameterAt(String number, ArrayList<String> dest)
	{
		// Reads only IP interface instance 1 of the given LAN device: its address and subnet mask.
		dest.add("InternetGatewayDevice.LANDevice." + number + ".LANHostConfigManagement.IPInterface.1.IPInterfaceIPAddress");
    	dest.add("InternetGatewayDevice.LANDevice." + number + ".LANHostConfigManagement.IPInterface.1.IPInterfaceSubnetMask");
	}
	
	public static void putLanLastRequestParameterAt(String number, ArrayList<String> dest)
	{
		// Gateway and DNS servers of the same LAN device.
		dest.add("InternetGatewayDevice.LANDevice." + number + ".LANHostConfigManagement.IPRouters");
    	dest.add("InternetGatewayDevice.LANDevice." + number + ".LANHostConfigManagement.DNSServers");	
	}
	
	public static void putWanRequestParameterAt(String number, ArrayList<String> dest)
	{
		// Eleven paths, all under connection device 1 and connection instance 1. They cover both
		// the IP and the PPP connection, plus the access type.
		dest.add("InternetGatewayDevice.WANDevice." + number + ".WANConnectionDevice.1.WANIPConnection.1.DefaultGateway");
    	dest.add("InternetGatewayDevice.WANDevice." + number + ".WANConnectionDevice.1.WANIPConnection.1.SubnetMask");
    	dest.add("InternetGatewayDevice.WANDevice." + number + ".WANConnectionDevice.1.WANIPConnection.1.ExternalIPAddress");
    	dest.add("InternetGatewayDevice.WANDevice." + number + ".WANConnectionDevice.1.WANIPConnection.1.DNSServers");
    	dest.add("InternetGatewayDevice.WANDevice." + number + ".WANCommonInterfaceConfig.WANAccessType");
    	dest.add("InternetGatewayDevice.WANDevice." + number + ".WANConnectionDevice.1.WANIPConnection.1.Enable");
    	dest.add("InternetGatewayDevice.WANDevice." + number + ".WANConnectionDevice.1.WANIPConnection.1.AddressingType");
    	dest.add("InternetGatewayDevice.WANDevice." + number + ".WANConnectionDevice.1.WANPPPConnection.1.Username");
    	dest.add("InternetGatewayDevice.WANDevice." + number + ".WANConnectionDevice.1.WANPPPConnection.1.ExternalIPAddress");
    	dest.add("InternetGatewayDevice.WANDevice." + number + ".WANConnectionDevice.1.WANPPPConnection.1.Enable");
    	dest.add("InternetGatewayDevice.WANDevice." + number + ".WANConnectionDevice.1.WANPPPConnection.1.PPPAuthenticationProtocol");
	}
	
	public static RPC_Method getMethodType(String methodName)
	{
		// A name not in the table, including null (HashMap allows a null key), gives Undefined.
		// Calling this before init() throws NullPointerException.
		if(method_table.containsKey(methodName))
		{
			return method_table.get(methodName);
		}else
		{
			return RPC_Method.Undefined;
		}
	}
}
