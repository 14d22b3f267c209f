package com.AltaBex.MobileACS.Utilities;

public class NetworkingUtilities{

	private static final String BYTE = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";

	/**
	 * A dotted IPv4 address such as "192.168.1.1" or "255.255.255.0". An empty field gives
	 * emptyValid.
	 */
	public static boolean isIPValid(String ip, boolean emptyValid)
	{
		if(ip.length() == 0)
			return emptyValid;
		return ip.matches("(" + BYTE + "\\.){3}" + BYTE);
	}

	/**
	 * Six hex pairs split all by '-' or all by ':', e.g. "00-50-7F-AA-BB-CC". An empty field gives
	 * emptyValid.
	 */
	public static boolean isMACValid(String mac, boolean emptyValid)
	{
		if(mac.length() == 0)
			return emptyValid;
		return mac.matches("\\p{XDigit}{2}([-:])\\p{XDigit}{2}(\\1\\p{XDigit}{2}){4}");
	}

	/**
	 * The part before the comma of an "ip,mac" value; the whole value if it has no comma.
	 */
	public static String getIPFromIPMAC(String ipmac)
	{
		int comma = ipmac.indexOf(',');
		return comma < 0 ? ipmac : ipmac.substring(0, comma);
	}

	/**
	 * The part after the comma of an "ip,mac" value; "" if it has no comma.
	 */
	public static String getMACFromIPMAC(String ipmac)
	{
		int comma = ipmac.indexOf(',');
		return comma < 0 ? "" : ipmac.substring(comma + 1);
	}

	/**
	 * Most significant byte first: 3232235777 gives "192.168.1.1".
	 */
	public static String longToStringIp(long ip)
	{
		return (ip >> 24 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip & 0xFF);
	}
}
