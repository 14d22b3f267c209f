/*
 * Serializable holder of one device's Model, IP, MAC and Port, together with its ddns string list
 * and wan number list, all as public fields.
 */
package com.AltaBex.MobileACS.Params;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceInfo implements Serializable 
{
	public ArrayList<String> ddns;
	public ArrayList<Long> wan;
	public String MAC, Model, IP;
	public int Port;
	public DeviceInfo(String Model, String IP, String MAC, int Port, ArrayList<String> ddns, ArrayList<Long> wan)
	{
		this.MAC = MAC;
		this.ddns = ddns;
		this.wan = wan;
		this.Port = Port;
		this.IP = IP;
		this.Model = Model;
	}
}
