/*
 * Reacts to a broadcast by rescheduling monitoring alarms. onReceive walks the devices returned by
 * DataManager and reads each device's stored monitor value, service id and frequency. It passes
 * these to setMonitorService, which builds a PendingIntent for MonitoringService under that id and
 * then sets or cancels a repeating AlarmManager alarm.
 */
package com.AltaBex.MobileACS.Manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.AltaBex.MobileACS.MonitoringService;
import com.AltaBex.MobileACS.Params.CPE;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

// Restarts the monitoring alarms of the stored devices when a broadcast arrives

public class ServiceManager extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Records each MAC already handled, so a device that appears twice in the list is
		// rescheduled only once.
		Map<String, String> alarmsActive = new HashMap<String, String>();
		System.out.println("Received Broadcast");
		ArrayList<CPE> cpeList = DataManager.getCPEs(context);
		for (int i = 0; i < cpeList.size(); i++)
		{
			// Repeat service for each device
			String MAC = cpeList.get(i).getMAC();
			if (!alarmsActive.containsKey(MAC))
			{
				alarmsActive.put(MAC, "true");
				String active = DataManager
						.getCPEInfoByMAC(context, "_MONITOR", MAC);
				String id = DataManager.getCPEInfoByMAC(context, "_SERVICEID", MAC);
				String freq = DataManager.getCPEInfoByMAC(context, "_FREQ", MAC);
				// Only a stored monitor value of "0" leads to a restart; id and freq must parse as
				// integers, or Integer.valueOf throws NumberFormatException.
				if (active.equals("0"))
				{
					System.out.println("Restarting service for device:" + MAC);
					setMonitorService(context, true, MAC, Integer.valueOf(id),
							Integer.valueOf(freq));
				}
			}
		}
		System.out.println("Services successfully restarted!");
	}

	public static void setMonitorService(Context context, boolean enable,
			String MAC, int id, int freq)
	{
		Intent intent = new Intent(context, MonitoringService.class);
		intent.putExtra("Key_Index", MAC);
		// The id is the request code, so a cancel must pass the same id and an intent for the same
		// service to match this PendingIntent; FLAG_CANCEL_CURRENT first drops an earlier one
		// under that id.
		PendingIntent pIntent = PendingIntent.getService(context, id, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, 2);
		if (enable)
		{
			// The alarm first fires two seconds from now and then every freq seconds; for example,
			// a freq of 60 gives an interval of 60000 ms.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					calendar.getTimeInMillis(), freq * 1000, pIntent);
		} else
			alarmManager.cancel(pIntent);
	}
}
