/*
 * Serializable holder of a from-to string range and an int limit, all public.
 */
package com.AltaBex.MobileACS.Params;

import java.io.Serializable;

@SuppressWarnings("serial")
public class SessionInfo implements Serializable
{
	public SessionInfo(String from, String to, int limit) {
		this.limit = limit;
		this.from = from;
		this.to = to;
	}
	public String from;
	public String to;
	public int limit;
}
