/*
 * Holds global static switches and the supported device count of twelve.
 */
package com.AltaBex.MobileACS;

public class Flags {

	public static final boolean TRIAL = true;
	public static boolean DebugMode = false;
	public static final boolean releaseVersion = true;
	public static final int NUMBER_OF_SUPPORTED_DEVICE = 12;
}
