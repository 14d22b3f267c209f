/*
 * Plain holder of one notification's strings and type, all null until set.
 */
package com.AltaBex.MobileACS.Params;

import com.AltaBex.MobileACS.Constants;

public class Notification 
{
	public String indexInDB, content, time, group, title;
	public Constants.NotificationType type;
}
