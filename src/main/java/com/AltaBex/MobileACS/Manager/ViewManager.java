/*
 * Holds static tables, one per settings screen, that pair device parameter paths with Android view
 * ids and widget types, plus id-to-id maps that link a default field or service checkbox to its
 * partner view. init fills every table and must run before any getter is used, since the fields
 * stay null until then. Getters hand back the stored collections themselves, so a change a caller
 * makes is seen by every later caller. Each call to init replaces every collection with a fresh
 * one.
 */
package com.AltaBex.MobileACS.Manager;

import com.AltaBex.MobileACS.Constants.ViewType;
import com.AltaBex.MobileACS.Params.ViewInfo;
import com.AltaBex.MobileACS.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// Stores mappings between data and view for GUI

public class ViewManager
{
	/**
	 * Both icon lists are created empty by init; LanPortIcons is reached through getLanPorts.
	 */
	private static ArrayList<Integer> WanPortIcons;
	private static ArrayList<Integer> LanPortIcons;
	/**
	 * Keyed by the id of a default-limit EditText, valued by the id of its paired spinner; read by
	 * getCorrespondingBWMSpinner.
	 */
	private static Map<Integer, Integer> BWMSpinnerMap;
	/**
	 * Each ViewInfo list holds one entry per widget: a parameter path, a view id, and a ViewType
	 * that tells callers whether the widget is a CheckBox, EditText or Spinner.
	 */
	private static ArrayList<ViewInfo> BWMViewList;
	/**
	 * Checkbox ids of the five management services, kept in the same relative order as their
	 * entries in SystemServiceViewList.
	 */
	private static ArrayList<Integer> SystemServiceCheckBoxList;
	/**
	 * Maps each service checkbox id to the id of the EditText that holds that service's port.
	 */
	private static Map<Integer, Integer> SystemServicePortsMap;
	private static ArrayList<ViewInfo> SystemServiceViewList;
	private static ArrayList<ViewInfo> SSIDViewList;
	private static ArrayList<ViewInfo> ApplicationDetailViewList;
	private static ArrayList<ViewInfo> DdnsViewList;
	private static ArrayList<ViewInfo> LanDetailViewList;
	private static ArrayList<ViewInfo> SystemTimeViewList;
	private static ArrayList<ViewInfo> WanDetailViewList;
	private static ArrayList<ViewInfo> SystemAdminViewList;
	private static ArrayList<ViewInfo> UsbGeneralSetting;

	// Description: Function that is called to initialise views
	// Parameters: None
	// Returns: None
	public static void init()
	{
		// A second call to init creates new lists here, which drops anything callers had added to
		// the old ones.
		WanPortIcons = new ArrayList<Integer>();
		LanPortIcons = new ArrayList<Integer>();

		// =====================================
		// Maps out corresponding bandwidth spinners
		BWMSpinnerMap = new HashMap<Integer, Integer>();
		// getCorrespondingBWMSpinner unboxes the looked-up value, so only these two keys are
		// usable; any other id yields null and throws NullPointerException there.
		BWMSpinnerMap.put(R.id.TXDefault, R.id.TXSpinner);
		BWMSpinnerMap.put(R.id.RXDefault, R.id.RXSpinner);

		// These paths are complete, so callers can use them as they stand; the TX and RX default
		// EditText ids here are the same ids used as keys in BWMSpinnerMap above.
		BWMViewList = new ArrayList<ViewInfo>();
		BWMViewList
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.Enable",
						R.id.SessionEnable, ViewType.CheckBox));
		BWMViewList
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.DefaultMaxSessions",
						R.id.SessionDefault, ViewType.EditText));
		BWMViewList.add(new ViewInfo(
				"InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.Enable",
				R.id.BWEnable, ViewType.CheckBox));
		BWMViewList.add(new ViewInfo(
				"InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.DefaultTXLimit",
				R.id.TXDefault, ViewType.EditText));
		BWMViewList.add(new ViewInfo(
				"InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.DefaultRXLimit",
				R.id.RXDefault, ViewType.EditText));

		// =====================================
		// Maps out corresponding checkboxes and edittext views
		SystemServiceCheckBoxList = new ArrayList<Integer>();
		SystemServiceCheckBoxList.add(R.id.SysFTPOn);
		SystemServiceCheckBoxList.add(R.id.SysHTTPOn);
		SystemServiceCheckBoxList.add(R.id.SysHTTPSOn);
		SystemServiceCheckBoxList.add(R.id.SysTelnetOn);
		SystemServiceCheckBoxList.add(R.id.SysSSHOn);

		SystemServicePortsMap = new HashMap<Integer, Integer>();
		// Keys are the same five ids as in SystemServiceCheckBoxList; getCorrespondingPortField
		// unboxes the value, so any other id throws NullPointerException.
		SystemServicePortsMap.put(R.id.SysFTPOn, R.id.SysFTPPort);
		SystemServicePortsMap.put(R.id.SysHTTPOn, R.id.SysHTTPPort);
		SystemServicePortsMap.put(R.id.SysHTTPSOn, R.id.SysHTTPSPort);
		SystemServicePortsMap.put(R.id.SysTelnetOn, R.id.SysTelnetPort);
		SystemServicePortsMap.put(R.id.SysSSHOn, R.id.SysSSHPort);

		SSIDViewList = new ArrayList<ViewInfo>();
		// SSID entries use the four-argument ViewInfo form, with a prefix that ends in a dot and a
		// suffix that starts with one. A path is complete only once a segment is placed between
		// them; no instance number is fixed here.
		SSIDViewList.add(new ViewInfo(
				"InternetGatewayDevice.X_00507F_WirelessLAN.General.SSID.",
				".ESSID", R.id.SSIDEditText, ViewType.EditText));
		SSIDViewList.add(new ViewInfo(
				"InternetGatewayDevice.X_00507F_WirelessLAN.General.SSID.",
				".IsolateMember", R.id.SSIDIsolateCheckBox, ViewType.CheckBox));
		SSIDViewList.add(new ViewInfo(
				"InternetGatewayDevice.X_00507F_WirelessLAN.General.SSID.",
				".Enable", R.id.EnableCheckBox, ViewType.CheckBox));
		// Security entries use the same prefix-and-suffix form under a different prefix; Mode and
		// WEPEncMode are Spinners, while the two key fields are EditTexts.
		SSIDViewList
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_WirelessLAN.Security.",
						".Mode", R.id.SecurityMode, ViewType.Spinner));
		SSIDViewList
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_WirelessLAN.Security.",
						".WPAPSK", R.id.SecurityWPAPSK, ViewType.EditText));
		SSIDViewList
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_WirelessLAN.Security.",
						".WEPEncMode", R.id.SecurityWEPEncode, ViewType.Spinner));
		SSIDViewList
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_WirelessLAN.Security.",
						".WEPKey", R.id.SecurityWEPKey, ViewType.EditText));

		// Radius settings use complete paths: one CheckBox for Enable and three EditTexts.
		ApplicationDetailViewList = new ArrayList<ViewInfo>();
		ApplicationDetailViewList
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_Applications.Radius.Enable",
						R.id.AppRadiusEnable, ViewType.CheckBox));
		ApplicationDetailViewList
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_Applications.Radius.ServerIP",
						R.id.AppRadiusIP, ViewType.EditText));
		ApplicationDetailViewList
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_Applications.Radius.DestPort",
						R.id.AppRadiusPort, ViewType.EditText));
		ApplicationDetailViewList
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_Applications.Radius.SharedSecret",
						R.id.AppRadiusSharedSecret, ViewType.EditText));

		DdnsViewList = new ArrayList<ViewInfo>();
		// DDNS account entries use the split prefix-and-suffix form, as the SSID entries do, so
		// each needs a segment placed between its two parts before it names a parameter.
		DdnsViewList
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_Applications.DynamicDNS.Accounts.",
						".Enable", R.id.ddns_enable, ViewType.CheckBox));
		DdnsViewList
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_Applications.DynamicDNS.Accounts.",
						".HostName", R.id.ddns_domain_prefix, ViewType.EditText));
		DdnsViewList
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_Applications.DynamicDNS.Accounts.",
						".DomainName", R.id.ddns_domain_postfix,
						ViewType.EditText));
		DdnsViewList
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_Applications.DynamicDNS.Accounts.",
						".LoginName", R.id.ddns_login_name, ViewType.EditText));
		DdnsViewList
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_Applications.DynamicDNS.Accounts.",
						".Password", R.id.ddns_password, ViewType.EditText));
		DdnsViewList
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_Applications.DynamicDNS.Accounts.",
						".Wildcards", R.id.ddns_wildcards, ViewType.CheckBox));
		DdnsViewList.add(new ViewInfo(
				"InternetGatewayDevice.X_00507F_Applications.DynamicDNS.Accounts.",
				".BackupMX", R.id.ddns_backup_mx, ViewType.CheckBox));

		LanDetailViewList = new ArrayList<ViewInfo>();
		// LAN paths start with a dot and carry no root, so a caller must put a prefix in front of
		// them; two of them fix IPInterface instance 1.
		LanDetailViewList.add(new ViewInfo(
				".LANHostConfigManagement.IPInterface.1.IPInterfaceIPAddress",
				R.id.LanIp, ViewType.EditText));
		LanDetailViewList.add(new ViewInfo(
				".LANHostConfigManagement.DNSServers", R.id.LanDNS,
				ViewType.EditText));
		LanDetailViewList.add(new ViewInfo(
				".LANHostConfigManagement.IPRouters", R.id.LanGateway,
				ViewType.EditText));
		LanDetailViewList.add(new ViewInfo(
				".LANHostConfigManagement.IPInterface.1.IPInterfaceSubnetMask",
				R.id.LanMask, ViewType.EditText));

		// The three System lists are created together before any is filled; SystemAdminViewList
		// receives only the password entry further down.
		SystemServiceViewList = new ArrayList<ViewInfo>();
		SystemTimeViewList = new ArrayList<ViewInfo>();
		SystemAdminViewList = new ArrayList<ViewInfo>();
		// Time zone is a Spinner, so its value is picked from a list rather than typed.
		SystemTimeViewList.add(new ViewInfo(
				"InternetGatewayDevice.Time.NTPServer1", R.id.SysTimeServer,
				ViewType.EditText));
		SystemTimeViewList.add(new ViewInfo(
				"InternetGatewayDevice.Time.DaylightSavingsUsed",
				R.id.SysTimeDaylight, ViewType.CheckBox));
		SystemTimeViewList.add(new ViewInfo(
				"InternetGatewayDevice.Time.LocalTimeZoneName",
				R.id.SysTimeZone, ViewType.Spinner));
		// This list mixes the five service CheckBoxes with their port EditTexts; the port view ids
		// are the same values held in SystemServicePortsMap, which links each toggle to its port
		// field.
		SystemServiceViewList
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_System.Management.AllowManagementfromInternet",
						R.id.SysAllowInternet, ViewType.CheckBox));
		SystemServiceViewList.add(new ViewInfo(
				"InternetGatewayDevice.X_00507F_System.Management.FTPServer",
				R.id.SysFTPOn, ViewType.CheckBox));
		SystemServiceViewList.add(new ViewInfo(
				"InternetGatewayDevice.X_00507F_System.Management.HTTPServer",
				R.id.SysHTTPOn, ViewType.CheckBox));
		SystemServiceViewList.add(new ViewInfo(
				"InternetGatewayDevice.X_00507F_System.Management.HTTPSServer",
				R.id.SysHTTPSOn, ViewType.CheckBox));
		SystemServiceViewList.add(new ViewInfo(
				"InternetGatewayDevice.X_00507F_System.Management.TelnetServer",
				R.id.SysTelnetOn, ViewType.CheckBox));
		SystemServiceViewList.add(new ViewInfo(
				"InternetGatewayDevice.X_00507F_System.Management.SSHServer",
				R.id.SysSSHOn, ViewType.CheckBox));
		SystemServiceViewList
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_System.Management.DisablePINGfromInternet",
						R.id.SysDisablePING, ViewType.CheckBox));
		// Port fields follow all the CheckBoxes, in the order FTP, HTTP, HTTPS, Telnet, SSH.
		SystemServiceViewList
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_System.Management.ManagementPort.FTPPort",
						R.id.SysFTPPort, ViewType.EditText));
		SystemServiceViewList
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_System.Management.ManagementPort.HTTPPort",
						R.id.SysHTTPPort, ViewType.EditText));
		SystemServiceViewList
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_System.Management.ManagementPort.HTTPSPort",
						R.id.SysHTTPSPort, ViewType.EditText));
		SystemServiceViewList
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_System.Management.ManagementPort.TelnetPort",
						R.id.SysTelnetPort, ViewType.EditText));
		SystemServiceViewList
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_System.Management.ManagementPort.SSHPort",
						R.id.SysSSHPort, ViewType.EditText));

		SystemAdminViewList
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_System.AdminmodePassword.Password",
						R.id.SysAdminPword, ViewType.EditText));

		WanDetailViewList = new ArrayList<ViewInfo>();
		// WAN paths are relative, as the LAN ones are, and fix connection device 1. IP-connection
		// and PPP-connection entries share this list: for example, ExternalIPAddress sits under
		// WANIPConnection.1, while Username and Password sit under WANPPPConnection.1.
		WanDetailViewList
				.add(new ViewInfo(
						".WANConnectionDevice.1.WANIPConnection.1.ExternalIPAddress",
						R.id.WanIP, ViewType.EditText));
		WanDetailViewList.add(new ViewInfo(
				".WANConnectionDevice.1.WANIPConnection.1.AddressingType",
				R.id.WanAddressing, ViewType.Spinner));
		WanDetailViewList
				.add(new ViewInfo(
						".WANConnectionDevice.1.WANPPPConnection.1.PPPAuthenticationProtocol",
						R.id.PPPAuth, ViewType.Spinner));
		WanDetailViewList.add(new ViewInfo(
				".WANConnectionDevice.1.WANIPConnection.1.DefaultGateway",
				R.id.WanGateway, ViewType.EditText));
		WanDetailViewList.add(new ViewInfo(
				".WANConnectionDevice.1.WANIPConnection.1.DNSServers",
				R.id.WanDNS, ViewType.EditText));
		WanDetailViewList
				.add(new ViewInfo(
						".WANConnectionDevice.1.WANIPConnection.1.SubnetMask",
						R.id.WanMask, ViewType.EditText));
		WanDetailViewList.add(new ViewInfo(
				".WANConnectionDevice.1.WANPPPConnection.1.Username",
				R.id.WanUname, ViewType.EditText));
		WanDetailViewList
				.add(new ViewInfo(
						".WANConnectionDevice.1.WANPPPConnection.1.Password",
						R.id.WanPword, ViewType.EditText));

		UsbGeneralSetting = new ArrayList<ViewInfo>();
		// USB settings use complete paths; DefaultCharset and AccessMode are Spinners, and
		// SambaServiceSettings is a CheckBox.
		UsbGeneralSetting
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_USBApplication.Settings.SimultaneousFTPConnections",
						R.id.ftpConnections, ViewType.EditText));
		UsbGeneralSetting
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_USBApplication.Settings.DefaultCharset",
						R.id.ftpCharset, ViewType.Spinner));
		UsbGeneralSetting
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_USBApplication.Settings.SambaServiceSettings",
						R.id.isSamba, ViewType.CheckBox));
		UsbGeneralSetting
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_USBApplication.Settings.AccessMode",
						R.id.ftpAccessMode, ViewType.Spinner));
		UsbGeneralSetting
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_USBApplication.Settings.WorkgroupName",
						R.id.ftpWorkgroup, ViewType.EditText));
		UsbGeneralSetting
				.add(new ViewInfo(
						"InternetGatewayDevice.X_00507F_USBApplication.Settings.HostName",
						R.id.ftpHostName, ViewType.EditText));
	}

	// Getters
	public static ArrayList<ViewInfo> getSystemTimeViewList()
	{
		// Returns the stored list itself, or null if init has not run; every getter below behaves
		// the same way.
		return SystemTimeViewList;
	}

	public static ArrayList<Integer> getLanPorts()
	{
		// Adding icon ids through this reference changes the shared static list, which the next
		// init replaces.
		return LanPortIcons;
	}

	public static ArrayList<ViewInfo> getDdnsViewList()
	{
		return DdnsViewList;
	}

	public static int getCorrespondingBWMSpinner(int editbox)
	{
		// Returns the spinner paired with a default box; for example, R.id.TXDefault gives
		// R.id.TXSpinner, while an unmapped id throws NullPointerException on unboxing.
		return BWMSpinnerMap.get(editbox);
	}

	public static ArrayList<ViewInfo> getBWMViewList()
	{
		return BWMViewList;
	}

	public static int getCorrespondingPortField(int id)
	{
		// Given a service checkbox id such as R.id.SysSSHOn, returns R.id.SysSSHPort; an unmapped
		// id throws NullPointerException on unboxing.
		return SystemServicePortsMap.get(id);
	}

	public static ArrayList<Integer> getSystemServiceCheckBoxList()
	{
		// The order is FTP, HTTP, HTTPS, Telnet, SSH, as added in init.
		return SystemServiceCheckBoxList;
	}

	public static Map<Integer, Integer> getSystemServicePortMap()
	{
		// Exposes the whole map, so callers can walk every checkbox-to-port pair instead of
		// looking each one up.
		return SystemServicePortsMap;
	}

	public static ArrayList<ViewInfo> getSSIDViewList()
	{
		return SSIDViewList;
	}

	public static ArrayList<ViewInfo> getApplicationDetailViewList()
	{
		return ApplicationDetailViewList;
	}

	public static ArrayList<ViewInfo> getLanDetailViewList()
	{
		return LanDetailViewList;
	}

	public static ArrayList<ViewInfo> getWanDetailViewList()
	{
		// Entries are relative paths that need a WAN prefix from the caller.
		return WanDetailViewList;
	}

	public static ArrayList<ViewInfo> getSystemAdminViewList()
	{
		return SystemAdminViewList;
	}

	public static ArrayList<ViewInfo> getSystemServiceViewList()
	{
		return SystemServiceViewList;
	}

	public static ArrayList<ViewInfo> getUsbGeneralSettingViewList()
	{
		// This is the list built last in init, even though the field name lacks the ViewList
		// ending used by the getter.
		return UsbGeneralSetting;
	}
}
