package com.AltaBex.MobileACS.Params;

/**
 * One row of the device list: profile name, info line (the profile's IP), icon and database index.
 */
public class DeviceItem
{
	private String name, info;
	private int icon, indexInDB;

	public DeviceItem(String name, String info, int icon, int indexInDB)
	{
		this.name = name;
		this.info = info;
		this.icon = icon;
		this.indexInDB = indexInDB;
	}
	public String getName()
	{
		return name;
	}
	public String getInfo()
	{
		return info;
	}
	public int getIcon()
	{
		return icon;
	}
	public int getIndexInDB()
	{
		return indexInDB;
	}
}
