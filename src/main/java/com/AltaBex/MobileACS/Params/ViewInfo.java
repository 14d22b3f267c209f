/*
 * Links one view id and its ViewType to the parameter name it shows, with an optional prefix. No
 * setters exist, so every field is fixed at construction.
 */
package com.AltaBex.MobileACS.Params;

import com.AltaBex.MobileACS.Constants;

public class ViewInfo 
{
	private int viewID;
	private Constants.ViewType type;
	private String parameterName;
	private String parameterPrefix;
	public ViewInfo(String parameterPrefix, String parameterName, int id, Constants.ViewType type)
	{
		this.parameterPrefix = parameterPrefix;
		this.viewID = id;
		this.type = type;
		this.parameterName = parameterName;
	}
	/**
	 * Without a prefix, getPrefix returns null.
	 */
	public ViewInfo(String parameterName, int id, Constants.ViewType type)
	{
		this.viewID = id;
		this.type = type;
		this.parameterName = parameterName;
	}
	public String getPrefix()
	{
		return parameterPrefix;
	}
	public int getViewID()
	{
		return viewID;
	}
	public Constants.ViewType getViewType()
	{
		return type;
	}
	public String getParameterName()
	{
		return parameterName;
	}
}
