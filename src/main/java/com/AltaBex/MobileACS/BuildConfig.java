package com.AltaBex.MobileACS;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
