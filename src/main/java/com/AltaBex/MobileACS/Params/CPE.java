/*
 * Holds one device's connection data: name, series, IP, MAC, port, login name and password, plus
 * its index in the database. getURL and getProtocol derive the address scheme from the port.
 * update replaces the editable fields in one call.
 */
package com.AltaBex.MobileACS.Params;

import com.AltaBex.MobileACS.Flags;
import com.AltaBex.MobileACS.properites.GeneralProperty;

import java.io.Serializable;

@SuppressWarnings("serial")
public class CPE implements Serializable
{
	private String MAC, DeviceSeries, IP, DeviceName, Uname, Pword;
	private int PortNumber = 443;
	/**
	 * Stays 0 when the seven-argument constructor is used, so getDeviceDBName then returns "CPE0".
	 */
	private int index;
	public CPE(String DeviceName, String DeviceSeries, String IP, String MAC,  int Port, String Uname, String Pword)
	{
		this.MAC = MAC;
		this.DeviceSeries = DeviceSeries;
		this.IP = IP;
		this.PortNumber = Port;
		this.DeviceName = DeviceName;
		this.Uname = Uname;
		this.Pword = Pword;
	}
	public CPE(String DeviceName, String DeviceSeries, String IP, String MAC,  int port, String Uname, String Pword, int index)
	{
		this.MAC = MAC;
		this.DeviceSeries = DeviceSeries;
		this.index = index;
		this.PortNumber = port;
		this.IP = IP;
		this.DeviceName = DeviceName;		
		this.Uname = Uname;
		this.Pword = Pword;
	}
	public String getMAC()
	{
		return MAC;
	}
	public int getPortNumber()
	{
		// A negative port is replaced by 443 in the field itself, so the change persists.
		if(PortNumber < 0)
			PortNumber = 443;
		return PortNumber;
	}
	public String getDeviceDBName()
	{
		//CPE[index]
		return "CPE" + index;
	}
	public String getSeries()
	{
		return DeviceSeries;
	}
	public int getIndexInDb()
	{
		return index;
	}
	public String getIP()
	{
		return IP;
	}
	public String getURL()
	{
		// In debug mode the address is always plain http on GeneralProperty.PORT_HTTP, whatever
		// the stored port.
		if(!Flags.DebugMode)
		{
			String url = "";
			if(getPortNumber() != 80)
			{
				url = "https://" + IP + ":" + getPortNumber() + "/cwm/CRN.html";
			}
			else
			{
				url = "http://" + IP + ":" + GeneralProperty.PORT_HTTP + "/cwm/CRN.html";
			}
			return url;
		}
		return "http://" + IP + ":" + GeneralProperty.PORT_HTTP + "/cwm/CRN.html";
	}
	public String getProtocol()
	{
		// Agrees with getURL outside debug mode: only port 80 means http.
		if(getPortNumber() != 80)
			return "https";
		else
			return "http";
	}
	public String getName()
	{
		return DeviceName;
	}
	public void setName(String name) {
		DeviceName = name;
	}
	public void setPort(int port) {
		this.PortNumber = port;
	}
	public void setUname(String uname) {
		Uname = uname;
	}
	public void setPword(String pword) {
		Pword = pword;
	}
	public void setIP(String ip) {
		this.IP = ip;
	}
	public void update(String ip,  int port, String name, String uname, String pword)
	{
		setPort(port);
		setIP(ip);
		setName(name);
		setUname(uname);
		setPword(pword);
	}
	public String getUname() {
		return Uname;
	}
	public String getPword() {
		return Pword;
	}
}
