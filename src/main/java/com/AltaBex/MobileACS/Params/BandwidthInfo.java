/*
 * Holds one bandwidth rule as public serializable strings: a from and to value plus maxTX and
 * maxRX.
 */
package com.AltaBex.MobileACS.Params;

import java.io.Serializable;

@SuppressWarnings("serial")
public class BandwidthInfo implements Serializable
{
	/**
	 * The arguments put maxTX before maxRX.
	 */
	public BandwidthInfo(String from, String to, String maxTX, String maxRX) {
		this.to = to;
		this.from = from;
		this.maxTX = maxTX;
		this.maxRX = maxRX;
	}
	public String from;
	public String to;
	public String maxRX;
	public String maxTX;
}
