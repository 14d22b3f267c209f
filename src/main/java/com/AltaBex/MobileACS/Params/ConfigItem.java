package com.AltaBex.MobileACS.Params;

/**
 * One row of the backup file list: the shown file name and its icon.
 */
public class ConfigItem
{
	private String name;
	private int icon;

	public ConfigItem(String name, int icon)
	{
		this.name = name;
		this.icon = icon;
	}
	public String getName()
	{
		return name;
	}
	public int getIcon()
	{
		return icon;
	}
}
