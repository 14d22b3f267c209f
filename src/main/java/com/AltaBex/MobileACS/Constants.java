/*
 * Holds the shared names and values the program works with: command keys, the local database file
 * and table names, default service ports, lookup keys, a few non-final static fields, and enums
 * for actions, HTTP methods, page layouts, request messages, UI updates and view types. Most of
 * the file is device parameter names, dotted paths under the root named by PARAMETER_TREE_ROOT.
 * Some are complete names, while others are split into a prefix ending in a dot and suffixes
 * starting with one, so a full name is built as prefix, instance number, suffix. The class has no
 * methods; its only state is the non-final static fields, which every class using it reads and
 * changes in common.
 */
package com.AltaBex.MobileACS;

import java.util.concurrent.Semaphore;

public class Constants
{

  /**
   * Command keys compared as plain strings; each of the three values differs, so they can sit side
   * by side as distinct keys.
   */
  public static final String CMD_KEY_REBOOT = "CmdReboot";
  public static final String CMD_KEY_UPLOAD = "ConfigUpload";
  public static final String CMD_KEY_DOWNLOAD = "ConfigDownload";
  /**
   * File name and version number for the local database; the seven table names that follow are
   * separate strings, so each must stay unique for the tables to be told apart.
   */
  public static final String DATABASE_NAME = "ACSData.db";
  public static final int DATABASE_VERSION = 2;
  public static final String DB_CONFIG_FILE_TABLE = "CPEConfigFile";
  public static final String DB_CPE_LIST_TABLE = "CPEList";
  public static final String DB_IP_TABLE = "CPEIPTable";
  public static final String DB_NOTIFICATION_TABLE = "Notification";
  public static final String DB_PARAM_DETAIL_LOG = "ParamDetailLog";
  public static final String DB_SET_PARAM_LOG = "SetParamLog";
  public static final String DB_VPN_TABLE = "VPNTable";
  /**
   * File type strings in the form the CWMP (TR-069) Download and Upload requests use, 3 for a
   * vendor configuration file going to the device and 1 for one coming back, so the text must
   * match exactly.
   */
  public static final String DOWNLOAD_CONFIG_FILE = "3 Vendor Configuration File";
  /**
   * Default ports kept as decimal text, unlike HTTPS_PORT below, which is an int; comparing one
   * with the other needs a conversion, as Integer.parseInt(HTTPS_DEFAULT_PORT) giving 443.
   */
  public static final String FTP_DEFAULT_PORT = "21";
  public static final String HTTPS_DEFAULT_PORT = "443";
  public static final String HTTP_DEFAULT_PORT = "80";
  /**
   * Root segment that every complete parameter name in this class starts with, as DEVICE_UP_TIME
   * shows.
   */
  public static final String PARAMETER_TREE_ROOT = "InternetGatewayDevice";
  public static final String SSH_DEFAULT_PORT = "22";
  public static final String TELNET_DEFAULT_PORT = "23";
  public static final String UPLOAD_CONFIG_FILE = "1 Vendor Configuration File";
  /**
   * Names under which values are stored and looked up; each of the six values differs, so no two
   * keys collide.
   */
  public static final String KEY_DEVICE_INDEX = "Key_Index";
  public static final String KEY_EDIT_CURSOR = "Key_Cursor";
  public static final String KEY_MODE = "Key_Mode";
  public static final String KEY_ID_GENERATION = "Key_Generation";
  public static final String KEY_AUTH_MODE = "Key_Auth";
  public static final String KEY_PASS_OBJECT = "KEY_OBJECT";
  /**
   * Starts as null and stays so until some code assigns it; being static, one value is seen by
   * every reader.
   */
  public static String TempAuthPassword;
  /**
   * One permit, so at most one caller holds it between acquire and release; a holder that never
   * releases leaves every later acquire blocked.
   */
  public static Semaphore ConnectionLock = new Semaphore(1);
  /**
   * Plain flag, false at start; unlike ConnectionLock it never blocks, so code that relies on it
   * must test and set it itself.
   */
  public static boolean ProcessingLock = false;
  /**
   * Starts at -1 before any assignment.
   */
  public static int AuthStatus=-1;
  /**
   * Mutable HTTPS port, 443 at start; code that changes it changes the value every reader sees.
   */
  public static int HTTPS_PORT = 443;

  /**
   * Mode codes 0 to 4, declared out of numeric order with NOTIFICATION (4) second, so the value,
   * not the position of the line, is what counts.
   */
  public static final int ASK_MODE_LOGIN = 0;
  public static final int ASK_MODE_NOTIFICATION = 4;
  public static final int ASK_MODE_SETTINGS = 1;
  public static final int ASK_MODE_EDIT = 2;
  public static final int ASK_MODE_REMOVE = 3;

  /**
   * Page index 0, a separate number from PageLayout.LanGeneral, whose ordinal is 6.
   */
  public static final int LAN_GENERAL_PAGE_INDEX = 0;
  
  /**
   * ordinal() follows declaration order, so inserting a constant mid-list shifts the ordinal of
   * each later one; the explicit constructors here are empty and, as for any enum, private.
   */
  public enum Actions
  {
    SendMessage,
    NoRequest,
    MonitorDone,
    Done;
        
    private Actions()
    { }
  }
  
  /**
   * Three request methods; with no other constant, a switch over this type covers GET, PUT and
   * POST only.
   */
  public enum HttpMethod
  {
    GET,
    PUT,
    POST;
    
    private HttpMethod()
    {
    }    
  }
  
  /**
   * The only enum here without an explicit constructor; Java supplies the same private empty one.
   */
  public enum NotificationType
  {
    Info,
    Failed,
    Success,
    Warning
  }
  
  /**
   * One constant per screen, grouped by the Sys, Wlan, Lan, Alarm, Bwm, App, Setting and Usb
   * prefixes; values() returns them in this order.
   */
  public enum PageLayout
  {
    SysServices,
    SysAdmin,
    SysTime,
    WlanGeneral,
    WlanSSID,
    WlanStationList,
    LanGeneral,
    LanBindIP,
    AlarmWan,
    AlarmLan,
    AlarmVpn,
    AlarmError,
    BwmSession,
    BwmBandwitdh,
    BwmGeneral,
    AppRadius,
    AppDDNS,
    AppUPnP,
    SettingGeneral,
    SettingMonitor,
    UsbSetting,
    UsbStatus,
    UsbFtpUser,
    UsbTemperature;
    
    private PageLayout()
    {
    }
  }

  /**
   * Request kinds from GetWanNumberOfEntries on; adding a new one at the end leaves every existing
   * ordinal unchanged.
   */
  public enum RequestMessages
  {
    GetWanNumberOfEntries,
    GetLanNumberOfEntries,
    SsidNumberOfEntries,
    GetWanRequest,
    GetSysRequest,
    GetWlanFirstRequest,
    GetWlanSecondRequest,
    GetLanFirstHalfRequest,
    GetLanLastHalfRequest,
    SetWanRequest,
    SetWlanFirstRequest,
    SetWlanSecondRequest,
    SetSysRequest,
    SetLanFirstRequest,
    SetLanSecondRequest,
    SetApplicationRequest,
    GetApplicationRequest,
    QuerryWanStatus,
    GetDeviceInfo,
    GetConfigFile,
    GetSystemStatusRequest,
    SetConfigFile,
    ForTesting, 
    InsertBindInfo, 
    InsertSessionInfo, 
    InsertBandwidthInfo, 
    UpdateBindInfo, 
    UpdateSessionInfo, 
    UpdateBandwidthInfo, 
    GetMonitorParameterRequest, 
    GetNumberOfEntries,
    GetBindList,
    GetBWMGeneralRequest, 
    SetReboot,
    GetSessionLimitList, 
    GetBandwidthLimitList, 
    SetBWMGeneralRequest, 
    GetDDNSListRequest,
    GenWlanStationListRequest,
    GetWlanStationList,
    RefreshWlanStationList,
    GenVPNStatus,
    GetVPNStatus,
    DeleteBindInfo,
    DeleteSessionInfo, 
    DeleteBandwidthInfo, 
    GetUsbGeneralSetting,
    SetUsbGeneralSetting,
    GetUsbFtpUserSetting, 
    SetUsbUserSetting;
    
    private RequestMessages()
    {
    }  
  }
  
  /**
   * None is one of the constants, so a field of this type can hold an explicit no-action value
   * instead of null.
   */
  public enum UpdateUIAction
  {
    PostData,
    AuthenticationComplete,
    DeviceNoResponse,
    DismissProgressbar,
    VerificationSuccess,
    RestoreComplete,
    Retry,
    UpdateNotiCounter,
    ToastMessage,
    BackupComplete,
    SaveComplete,
    VerifyResults,
    RefreshComplete,
    None,
    StartTime;
    
     private UpdateUIAction()
    { }
  }
  
  public enum ViewType
  {
    EditText,
    CheckBox,
    Spinner;
    
    private ViewType ()
    { }
  }
    
  /*******************************************************************************************
   * General Dashboard Constants
   ******************************************************************************************/
  public static final String DEVICE_UP_TIME = "InternetGatewayDevice.DeviceInfo.UpTime";
  /**
   * Complete names read as they stand; where the path has a table it names a fixed instance, so
   * DEVICE_MAC always points at LAN device 1, Ethernet interface 1.
   */
  public static final String DEVICE_SERIES = "InternetGatewayDevice.DeviceInfo.ModelName";
  public static final String DEVICE_FIRMWARE_VERSION = "InternetGatewayDevice.DeviceInfo.SoftwareVersion";
  public static final String DEVICE_MODEM_VERSION = "InternetGatewayDevice.DeviceInfo.ModemFirmwareVersion";
  public static final String DEVICE_MAC = "InternetGatewayDevice.LANDevice.1.LANEthernetInterfaceConfig.1.MACAddress";
  
  
  /*******************************************************************************************
   * System Services Constants
   ******************************************************************************************/
  public static final String SYS_ALLOW_HTTP = "InternetGatewayDevice.X_00507F_System.Management.HTTPServer";
  /**
   * Each service has a switch name and a port name side by side: the switch ends in Server under
   * Management, the port sits under Management.ManagementPort.
   */
  public static final String SYS_HTTP_PORT = "InternetGatewayDevice.X_00507F_System.Management.ManagementPort.HTTPPort";
  
  public static final String SYS_ALLOW_HTTPS = "InternetGatewayDevice.X_00507F_System.Management.HTTPSServer";
  public static final String SYS_HTTPS_PORT = "InternetGatewayDevice.X_00507F_System.Management.ManagementPort.HTTPSPort";
  
  public static final String SYS_ALLOW_TELNET = "InternetGatewayDevice.X_00507F_System.Management.TelnetServer";
  public static final String SYS_TELNET_PORT = "InternetGatewayDevice.X_00507F_System.Management.ManagementPort.TelnetPort";
  
  public static final String SYS_ALLOW_SSH = "InternetGatewayDevice.X_00507F_System.Management.SSHServer";
  public static final String SYS_SSH_PORT = "InternetGatewayDevice.X_00507F_System.Management.ManagementPort.SSHPort";

  /**
   * RADIUS names sit among the system services here but live under X_00507F_Applications rather
   * than X_00507F_System.
   */
  public static final String RADIUS_ENABLE = "InternetGatewayDevice.X_00507F_Applications.Radius.Enable";
  public static final String RADIUS_SERVER_IP = "InternetGatewayDevice.X_00507F_Applications.Radius.ServerIP";
  public static final String RADIUS_DESTINATION_PORT = "InternetGatewayDevice.X_00507F_Applications.Radius.DestPort";
  public static final String RADIUS_SHARED_SECRET = "InternetGatewayDevice.X_00507F_Applications.Radius.SharedSecret";
  
  public static final String SYS_ALLOW_FTP = "InternetGatewayDevice.X_00507F_System.Management.FTPServer";
  public static final String SYS_FTP_PORT = "InternetGatewayDevice.X_00507F_System.Management.ManagementPort.FTPPort";
  
  /**
   * Two internet-facing switches that have no port name of their own.
   */
  public static final String SYS_ALLOW_INTERNET_ACCESS = "InternetGatewayDevice.X_00507F_System.Management.AllowManagementfromInternet";
  public static final String SYS_DISABLE_PING = "InternetGatewayDevice.X_00507F_System.Management.DisablePINGfromInternet";

  public static final String UPNP_ENABLE = "InternetGatewayDevice.X_00507F_Applications.UPnP.Enable";
  public static final String UPNP_CONTROL_ENABLE = "InternetGatewayDevice.X_00507F_Applications.UPnP.ControlEnable";
  public static final String UPNP_STATUS_ENABLE = "InternetGatewayDevice.X_00507F_Applications.UPnP.StatusEnable";
  public static final String UPNP_WAN_INTERFACE = "InternetGatewayDevice.X_00507F_Applications.UPnP.WANInterface";
  
  /*******************************************************************************************
   * System Admin Password Constants
   ******************************************************************************************/
  public static final String SYS_ADMIN_PASSWORD = "InternetGatewayDevice.X_00507F_System.AdminmodePassword.Password";

  /*******************************************************************************************
   * Time Constants
   ******************************************************************************************/
  public static final String SYS_TIME_SERVER = "InternetGatewayDevice.Time.NTPServer1";
  /**
   * Time names live under the root's Time object, outside the X_00507F_ groups; NTPServer1 covers
   * only the first server, and SYS_ADMIN_PASSWORD above is a complete name.
   */
  public static final String SYS_TIME_ZONE = "InternetGatewayDevice.Time.LocalTimeZoneName";
  public static final String SYS_TIME_ENABLE_DAYLIGHT = "InternetGatewayDevice.Time.DaylightSavingsUsed";
  
  // WAN INTERFACE
  public static final String WAN_PREFIX = "InternetGatewayDevice.WANDevice.";
  /**
   * The prefix ends with a dot and the suffixes below start with one, so a device number goes
   * between them: WAN_PREFIX + 1 + WAN_STATUS gives
   * InternetGatewayDevice.WANDevice.1.WANEthernetInterfaceConfig.Status. WAN_NUMBER_OF_ENTRIES is
   * complete and needs no number.
   */
  public static final String WAN_NUMBER_OF_ENTRIES =  "InternetGatewayDevice.WANDeviceNumberOfEntries";
  public static final String WAN_STATUS = ".WANEthernetInterfaceConfig.Status";
  public static final String WAN_TYPE = ".WANCommonInterfaceConfig.WANAccessType";
  /**
   * Packet counters use a different prefix: WAN_STATUS_PREFIX + 2 + RXPACKETS gives
   * InternetGatewayDevice.X_00507F_Status.WAN.2.RXPackets.
   */
  public static final String WAN_STATUS_PREFIX = "InternetGatewayDevice.X_00507F_Status.WAN.";
  public static final String RXPACKETS = ".RXPackets";
  public static final String TXPACKETS = ".TXPackets";
  
  /**
   * These suffixes fix connection device 1 and IP connection 1, so only the WANDevice number
   * varies; for device 1, WAN_IP expands to
   * InternetGatewayDevice.WANDevice.1.WANConnectionDevice.1.WANIPConnection.1.ExternalIPAddress.
   */
  public static final String WAN_IP_ENABLE = ".WANConnectionDevice.1.WANIPConnection.1.Enable";
  public static final String WAN_ADDRESSING_TYPE = ".WANConnectionDevice.1.WANIPConnection.1.AddressingType";
  public static final String WAN_MASK = ".WANConnectionDevice.1.WANIPConnection.1.SubnetMask"; // Static IP
  public static final String WAN_IP = ".WANConnectionDevice.1.WANIPConnection.1.ExternalIPAddress"; // Static IP
  public static final String WAN_GATEWAY = ".WANConnectionDevice.1.WANIPConnection.1.DefaultGateway"; // Static IP
  public static final String WAN_DNS = ".WANConnectionDevice.1.WANIPConnection.1.DNSServers";
  
  /**
   * PPP suffixes follow the same fixed path under WANPPPConnection.1, so WAN_PPP_IP and WAN_IP
   * name different objects on one device.
   */
  public static final String WAN_PPP_ENABLE = ".WANConnectionDevice.1.WANPPPConnection.1.Enable";
  public static final String WAN_PPP_UNAME = ".WANConnectionDevice.1.WANPPPConnection.1.Username";
  public static final String WAN_PPP_PWORD = ".WANConnectionDevice.1.WANPPPConnection.1.Password";
  public static final String WAN_PPP_IP = ".WANConnectionDevice.1.WANPPPConnection.1.ExternalIPAddress";
  public static final String WAN_PPP_AUTHENTICATION_PROTOCOL = ".WANConnectionDevice.1.WANPPPConnection.1.PPPAuthenticationProtocol";
  
  // WLAN Variable
  public static final String WLAN_ENABLE = "InternetGatewayDevice.X_00507F_WirelessLAN.General.EnableWLAN";
  /**
   * General WLAN settings are complete names with no instance number.
   */
  public static final String WLAN_FREQ_DOMAIN = "InternetGatewayDevice.X_00507F_WirelessLAN.General.FrequencyDomain";
  public static final String WLAN_MODE_PARAMETER_NAME = "InternetGatewayDevice.X_00507F_WirelessLAN.General.Mode";
  public static final String WLAN_CHANNEL_PARAMETER_NAME = "InternetGatewayDevice.X_00507F_WirelessLAN.General.Channel";
  
  // WLAN SSID INTERFACE
  public static final String WLAN_SSID_PREFIX = "InternetGatewayDevice.X_00507F_WirelessLAN.General.SSID.";
  /**
   * SSID rows join prefix, number and suffix: WLAN_SSID_PREFIX + 3 + WLAN_SSID_SSID gives
   * InternetGatewayDevice.X_00507F_WirelessLAN.General.SSID.3.ESSID. WLAN_SSID_ENABLED has the
   * same text as DDNS_ACCOUNT_ENABLE, so only the prefix tells the two apart.
   */
  public static final String WLAN_SSID_NUMBER_OF_ENTRIES = "InternetGatewayDevice.X_00507F_WirelessLAN.General.SSIDNumberOfEntries";
  public static final String WLAN_SSID_ENABLED = ".Enable";
  public static final String WLAN_SSID_SSID = ".ESSID";
  public static final String WLAN_SSID_ISOLATE = ".IsolateMember";
  
  
  // WLAN SECURITY Interface
  public static final String WLAN_SECURITY_PREFIX = "InternetGatewayDevice.X_00507F_WirelessLAN.Security.";
  /**
   * Security suffixes join the security prefix the same way, with an instance number between;
   * WLAN_WPS_ENABLE is a complete name.
   */
  public static final String WLAN_SECURITY_MODE = ".Mode";
  public static final String WLAN_SECURITY_WEP_ENCODE = ".WEPEncMode";
  public static final String WLAN_SECURITY_WEP_KEY = ".WEPKey";
  public static final String WLAN_SECURITY_WPAPSK = ".WPAPSK";
  public static final String WLAN_WPS_ENABLE = "InternetGatewayDevice.X_00507F_WirelessLAN.WPS.WPSEnable";
  
 // WLAN Station List Interface
  public static final String WLAN_STATION_NUMBER_OF_ENTRIES = "InternetGatewayDevice.X_00507F_WirelessLAN.StationList.StationNumberOfEntries";
  /**
   * Station rows join prefix, number and suffix; the count and WLAN_STATION_SCAN are complete
   * names.
   */
  public static final String WLAN_STATION_PREFIX = "InternetGatewayDevice.X_00507F_WirelessLAN.StationList.Station.";
  public static final String WLAN_STATION_SCAN = "InternetGatewayDevice.X_00507F_WirelessLAN.StationList.StationScan";
  public static final String WLAN_STATION_ASSOCIATED_WITH = ".Associatedwith";
  public static final String WLAN_STATION_MAC = ".MACAddress";
  public static final String WLAN_STATION_STATUS = ".Status";
  
  // LAN INTERFACE
  public static final String LAN_PREFIX = "InternetGatewayDevice.LANDevice.";
  /**
   * LAN names follow the WAN pattern with suffixes fixed to Ethernet interface 1 or IP interface
   * 1, so LAN_PREFIX + 1 + LAN_IP gives
   * InternetGatewayDevice.LANDevice.1.LANHostConfigManagement.IPInterface.1.IPInterfaceIPAddress.
   */
  public static final String LAN_NUMBER_OF_ENTRIES = "InternetGatewayDevice.LANDeviceNumberOfEntries";
  public static final String LAN_STATUS = ".LANEthernetInterfaceConfig.1.Status";
  public static final String LAN_DNS = ".LANHostConfigManagement.DNSServers";
  public static final String LAN_GATEWAY = ".LANHostConfigManagement.IPRouters";
  public static final String LAN_IP = ".LANHostConfigManagement.IPInterface.1.IPInterfaceIPAddress";
  public static final String LAN_MASK = ".LANHostConfigManagement.IPInterface.1.IPInterfaceSubnetMask";
  
  /**
   * Unlike the WAN counters, these LAN counters are complete names with no device number.
   */
  public static final String LAN_RXPACKETS = "InternetGatewayDevice.X_00507F_Status.LAN.RXPackets";
  public static final String LAN_TXPACKETS = "InternetGatewayDevice.X_00507F_Status.LAN.TXPackets";
  
  // LAN BIND IP INTERFACE
  public static final String LAN_BIND_LIST_NUMBER_OF_ENTRIES = "InternetGatewayDevice.X_00507F_LAN.IPBindMAC.BindListNumberOfEntries";
  /**
   * Bind rows take a number after the prefix, so row 1 gives
   * InternetGatewayDevice.X_00507F_LAN.IPBindMAC.BindList.1.BindedIPMAC.
   */
  public static final String LAN_BIND_PREFIX = "InternetGatewayDevice.X_00507F_LAN.IPBindMAC.BindList.";
  
  public static final String LAN_BIND_IPMAC = ".BindedIPMAC";

  // BANWIDTH MANAGEMENT - SESSION Interface
  public static final String BWM_SESSION_LIMIT_NUMBER_OF_ENTRIES = "InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.LimitationNumberOfEntries";
  /**
   * Session limit rows: BWM_SESSION_PREFIX + 1 + BWM_SESSION_MAX gives
   * InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.Limitation.1.MaxSessions.
   */
  public static final String BWM_SESSION_PREFIX = "InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.Limitation.";
  public static final String BWM_SESSION_START_IP = ".StartIP";
  public static final String BWM_SESSION_END_IP =".EndIP"; 
  public static final String BWM_SESSION_MAX = ".MaxSessions";
  
  // BANWIDTH MANAGEMENT - BANDWIDTH Interface
  public static final String BWM_BANDWIDTH_LIMIT_NUMBER_OF_ENTRIES = "InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.LimitationNumberOfEntries";
  /**
   * Bandwidth rows reuse the .StartIP and .EndIP text of the session rows under their own prefix,
   * with separate TX and RX limit suffixes.
   */
  public static final String BWM_BANDWIDTH_PREFIX = "InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.Limitation.";
  public static final String BWM_BANDWIDTH_START_IP = ".StartIP";
  public static final String BWM_BANDWIDTH_END_IP =".EndIP";
  public static final String BWM_BANDWIDTH_MAX_TX = ".TXLimit";
  public static final String BWM_BANDWIDTH_MAX_RX = ".RXLimit";

  // BANWIDTH MANAGEMENT ALL-IP Interface
  public static final String BWM_SESSION_LIMIT_ENABLE = "InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.Enable";
  /**
   * Switches and defaults that apply outside the listed rows; all are complete names.
   */
  public static final String BWM_SESSION_LIMIT_DEFAULT = "InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.DefaultMaxSessions";
  public static final String BWM_BANDWIDTH_LIMIT_ENABLE = "InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.Enable";
  public static final String BWM_BANDWIDTH_LIMIT_DEFAULT_TX = "InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.DefaultTXLimit";
  public static final String BWM_BANDWIDTH_LIMIT_DEFAULT_RX = "InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.DefaultRXLimit";
  
  // Applications Interface - Dynamic DNS
  public static final String DDNS_ENABLE = "InternetGatewayDevice.X_00507F_Applications.DynamicDNS.Enable";
  /**
   * One switch for the whole feature, then per-account suffixes placed after an account number, as
   * in Accounts.1.HostName.
   */
  public static final String DDNS_ACCOUNT_PREFIX = "InternetGatewayDevice.X_00507F_Applications.DynamicDNS.Accounts.";
  public static final String DDNS_ACCOUNT_ENABLE = ".Enable";
  public static final String DDNS_ACCOUNT_SERVICE_PROVIDER = ".ServiceProvider";
  public static final String DDNS_ACCOUNT_DOMAIN_NAME = ".DomainName";
  public static final String DDNS_ACCOUNT_LOGIN_NAME = ".LoginName";
  public static final String DDNS_ACCOUNT_PASSWORD = ".Password";
  public static final String DDNS_ACCOUNT_WILDCARDS = ".Wildcards";
  public static final String DDNS_ACCOUNT_HOST_NAME = ".HostName";
  public static final String DDNS_ACCOUNT_BACKUP_MX = ".BackupMX";
  
  // VPN Interface
  public static final String VPN_NUMBER_OF_ENTRIES = "InternetGatewayDevice.X_00507F_VPN.TotalConnections";
  /**
   * The count here is named TotalConnections rather than ending in NumberOfEntries; connection
   * names join as ConnStatus, a number, then .Name.
   */
  public static final String VPN_CONNECTION_PREFIX = "InternetGatewayDevice.X_00507F_VPN.ConnStatus.";
  public static final String VPN_CONNECTION_NAME = ".Name";
  
  // USB Interface
  public static final String FTP_HOST_NAME = "InternetGatewayDevice.X_00507F_USBApplication.Settings.HostName";
  /**
   * USB settings are complete names with no instance number.
   */
  public static final String FTP_WORKGROUP = "InternetGatewayDevice.X_00507F_USBApplication.Settings.WorkgroupName";
  public static final String FTP_ACCESS_MODE = "InternetGatewayDevice.X_00507F_USBApplication.Settings.AccessMode";
  public static final String FTP_CONNECTIONS = "InternetGatewayDevice.X_00507F_USBApplication.Settings.SimultaneousFTPConnections";
  public static final String FTP_CHARSETS = "InternetGatewayDevice.X_00507F_USBApplication.Settings.DefaultCharset";
  public static final String FTP_SAMBA = "InternetGatewayDevice.X_00507F_USBApplication.Settings.SambaServiceSettings";
  
  // USB FTP USER Interface
  public static final String FTP_USER_NUMBER_OF_ENTRIES = "InternetGatewayDevice.X_00507F_USBApplication.ManagenmentNumberOfEntries";
  /**
   * FTP user rows use this count and prefix with the path text spelled as it stands; each row
   * takes a number and then one entry of the array below.
   */
  public static final String FTP_USER_MANAGEMENT_PREFIX = "InternetGatewayDevice.X_00507F_USBApplication.Managenment.";
  /**
   * Ten suffixes, index 0 to 9; index 1 with row 2 gives FTP_USER_MANAGEMENT_PREFIX + 2 +
   * .Username, that is InternetGatewayDevice.X_00507F_USBApplication.Managenment.2.Username.
   * Entries 4 to 9 go two levels deep, as in .File.Read, so one row yields ten names.
   */
  public static final String[] FTP_USER_MANAGEMENT_POSTFIX = new String[]{ ".FTP/SMB", ".Username", ".Password", 
    ".HomeFolder", ".File.Read", ".File.Write", ".File.Delete", 
    ".Directory.List", ".Directory.Create", ".Directory.Remove" };


}
