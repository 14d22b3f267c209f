package com.AltaBex.MobileACS.Params;

import android.util.Pair;

import java.util.ArrayList;

/**
 * Mutable bag of public fields; the constructor sets nothing, so every field starts null or zero.
 */
public class SetParamInfo 
{
	public SetParamInfo(){}
	public String mac;
	public String status;
	public String startTime;
	public String endTime;
	public int key;
	public ArrayList<Pair<String, String>> detailData;
	public String page;
}
