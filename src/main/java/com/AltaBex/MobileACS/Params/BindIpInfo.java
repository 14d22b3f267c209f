/*
 * Pairs one ip string with one mac string in a serializable holder with public fields.
 */
package com.AltaBex.MobileACS.Params;

import java.io.Serializable;

@SuppressWarnings("serial")
public class BindIpInfo implements Serializable
{
	public BindIpInfo(String ip, String mac) {
		this.ip = ip;
		this.mac = mac;
	}
	public String ip;
	public String mac;
}
