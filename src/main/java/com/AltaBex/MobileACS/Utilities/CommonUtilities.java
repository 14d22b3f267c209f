/*
 * Stateless static helpers shared across the app: date text conversion, MAC and list comparison,
 * period and index mapping, device status codes turned into labels, dialogs, vibration and
 * dp-to-pixel conversion. generateReqs uses the private caculateFromTo to split a 1-based range of
 * table entries into chunks and queues one SendMessage FSM state per chunk. Failures in parsing
 * and reflection are not thrown. They are passed to DataManager.addErrorLog, with the context
 * found by getActivatedContext.
 */
package com.AltaBex.MobileACS.Utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Vibrator;
import android.util.Pair;
import android.util.TypedValue;

import com.AltaBex.MobileACS.Constants;
import com.AltaBex.MobileACS.MainActivity;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.MonitoringService;
import com.AltaBex.MobileACS.Params.FSMStates;
import com.AltaBex.MobileACS.R;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Queue;

public class CommonUtilities{
	
	/**
	 * stringToDate and dateToString share this pattern so their text round-trips: abbreviated
	 * month, day, 24-hour time, then year. No Locale is passed, so month names follow the device's
	 * default locale.
	 */
	private static String dateTimePattern = "MMM dd HH:mm:ss yyyy";
	
	public static Date stringToDate(String date)
	{
		
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe, so one
		// shared instance could corrupt concurrent parses.
		SimpleDateFormat formatter = new SimpleDateFormat(dateTimePattern);
		Date parsedDate = null;
		try
		{
			parsedDate = formatter.parse(date);		
		}		
		catch(Exception e)
		{
			e.printStackTrace();
			// A null or unparseable string makes parse throw. The error is logged and null is
			// returned, so callers must check for null.
			DataManager.addErrorLog(getActivatedContext(), "01", "", "00-00-00-00-00-00", "com.AltaBex.MobileACS.Utilities.CommonUtilities");
		}		
		return parsedDate; 
	}
	
	public static boolean isSupportedModel(Context ctx, String model)
	{
		boolean ret = false;	
		// Exact, case-sensitive linear match against the SupportedModels string-array resource. A
		// name with different case gives false.
		String[] supportedModels = ctx.getResources().getStringArray(R.array.SupportedModels);
		
		for(int i=0; i< supportedModels.length; i++)
		{
			if(supportedModels[i].equals(model))
			{
				ret = true;
				break;
			}
		}
		
		return ret;
	}

	public static boolean compareMAC(String mac1, String mac2)
	{
		// Colons become dashes on both sides, so "aa:bb" equals "aa-bb". Letter case still
		// matters, and a null argument throws NullPointerException.
		if(formalizeMAC(mac1).equals(formalizeMAC(mac2)))
		{
			return true;
		}else
			return false;
	}
	
	public static int getPositionInStringArray(String[] array, String item)
	{
		// Returns 0 when the item is absent, which looks the same as a match at index 0. With
		// duplicates, the first match wins.
		int ret = 0;
		
		for(int i=0; i<array.length; i++)
		{
			if(array[i].equals(item))
			{
				ret  = i;
				
				break;
			}
		}
		
		return ret;
	}
	
	public static String formalizeMAC(String mac)
	{
		return mac.replace(':', '-');
	}
	
	public static String randomRequestNumber()
	{
		// Math.random() is in [0,1), so times 500 and truncated the result is 0 to 499, returned
		// as decimal text.
		return String.valueOf((int)(Math.random()*500));
	}
			
	public static Context getActivatedContext()
	{
		Context ret = null;
		
		// The activity is preferred. The service instance is used only when no activity instance
		// exists.
		if(MainActivity.getInstance()!=null)
		{
			ret = MainActivity.getInstance();
		}else
		{
			ret = MonitoringService.getInstance();
		}
		return ret;
	}

	public static int getPeriodByIndex(int index)
	{
		int ret = 30;
		
		// Maps spinner index 0 to 5 to a period in seconds (30, 60, 300, 600, 1800, 3600). Any
		// other index falls back to 30.
		switch(index)
		{
			case 0:
				ret = 30;
				break;
			case 1:
				ret = 60;
				break;
			case 2:
				ret = 300;
				break;
			case 3:
				ret = 600;
				break;
			case 4:
				ret = 1800;
				break;
			case 5:
				ret = 3600;
				break;
		}
		
		return ret;
	}
	
	public static int getIndexByPeriod(int periodValue)
	{
		int ret = 0;
		
		// Inverse of getPeriodByIndex. Any period outside the six listed gives index 0, so the
		// pair round-trips only for those six values.
		switch(periodValue)
		{
			case 30:
				ret = 0;
				break;
			case 60:
				ret = 1;
				break;
			case 300:
				ret = 2;
				break;
			case 600:
				ret = 3;
				break;
			case 1800:
				ret = 4;
				break;
			case 3600:
				ret = 5;
				break;
		}
		
		return ret;
	}
	
	public static void vibrate(Context ctx, int duration)
	{
		 Vibrator vibrator = (Vibrator)ctx.getSystemService(android.content.Context.VIBRATOR_SERVICE);
		 // Vibrator.vibrate takes milliseconds. The int duration is widened to long.
		 vibrator.vibrate(duration);
	}

	// Returns (next start index, (from, to)) for one request chunk
	private static Pair<Integer, Pair<Integer, Integer>> caculateFromTo(int at, int total, int numberPerEntry)
	{		
		// Chunk size is 20 divided by entries per item, using integer division, and a zero divisor
		// throws ArithmeticException. Example with numberPerEntry 3 and total 10: max is 6. At 1,
		// 1+6-1=6<10 gives range (1,6) and next 7. At 7, 12 is not below 10, so it gives (7,10)
		// and next 11, which ends the loop.
		int max = 20/numberPerEntry;
		
		if(at + max - 1 < total)
			return new Pair<Integer, Pair<Integer, Integer>>(at + max, new Pair<Integer, Integer>(at, at + max - 1));
		else
			return new Pair<Integer, Pair<Integer, Integer>>(total + 1, new Pair<Integer, Integer>(at, total));
	}
	
	public static String getSecurityStatus(String code)
	{
		String ret;
		
		// Maps the status letter to an encryption label: A is WPA2, E is WEP, C is no encryption,
		// and B, F and N are N/A. Any other letter gives WPA, and null throws.
		if(code.equals("A"))
			ret = "WPA2";
		else if(code.equals("B"))
			ret = "N/A";
		else if(code.equals("C"))
			ret = "No encryption";
		else if(code.equals("E"))
			ret = "WEP";
		else if(code.equals("F"))
			ret = "N/A";
		else if(code.equals("N"))
			ret = "N/A";
		else
			ret = "WPA";
	
		return ret;
	}

	public static String getConnectionStatus(String code)
	{
		String ret;
		
		// Only B, F and N give a non-connected label. Every other letter, including unknown ones,
		// gives "Connected".
		if(code.equals("A"))
			ret = "Connected";
		else if(code.equals("B"))
			ret = "Blocked by access control";
		else if(code.equals("C"))
			ret = "Connected";
		else if(code.equals("E"))
			ret = "Connected";
		else if(code.equals("F"))
			ret = "Failed to pass WPA/PSK";
		else if(code.equals("N"))
			ret = "Connecting";
		else
			ret = "Connected";
	
		return ret;
	}

	public static void generateReqs(Queue<FSMStates> states, Constants.RequestMessages msg, int total, int numberPerEntry)
	{			
		// Ranges are 1-based and inclusive. A total of 0 or less queues nothing. The states go
		// onto the caller's queue in ascending order.
		int at = 1;
		
		while(at <= total)
		{
			Pair<Integer, Pair<Integer, Integer>> info = caculateFromTo(at, total, numberPerEntry);
			
			at = info.first;
			
			states.add(new FSMStates(Constants.Actions.SendMessage, msg, null, info.second.first, 
					info.second.second));
		}
	}
	
	
	public static boolean isStringListIdentical(ArrayList<String> a, ArrayList<String> b)
	{
		// Ordered, element-wise comparison using equals, so the same strings in a different order
		// give false. A null element in a throws NullPointerException.
		if(a.size() == b.size())
		{
			for(int i=0; i<a.size(); i++)
			{
				if(!a.get(i).equals(b.get(i)))
				{
					return false;
				}
			}
			
			return true;
		}
		else
			return false;
	}
	
	public static boolean isIntListIdentical(ArrayList<Long> a, ArrayList<Long> b)
	{
		if(a.size() == b.size())
		{
			for(int i=0; i<a.size(); i++)
			{
				// Long.equals compares numeric value, not boxed identity, so equal values above
				// the Long cache still match.
				if(!a.get(i).equals(b.get(i)))
				{
					return false;
				}
			}
			
			return true;
		}
		else
			return false;
	}

	public static String dateToString(Date date)
	{
		SimpleDateFormat formatter = new SimpleDateFormat(dateTimePattern);
				
		return formatter.format(date);
	}
	
	public static String booleanToString(boolean value)
	{
		// Counterpart of stringToBoolean, which returns true only for exactly "1".
		return (value) ? "1" : "0";
	}
	
	public static float dpToPx(Context c, int dp){
		Resources r = c.getResources();
		// Scales by screen density. For example, 10 dp at density 2.0 gives 20 px.
		return TypedValue.applyDimension(
		    TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}
	
	public static String getCurrentDateTime()
	{
		String ret = "";		
		Calendar calendar = Calendar.getInstance();
		
		// Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so 9:05:07
		// appears as "9:5:7".
		ret += calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DATE) + " ";
		ret += calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);
		
		return ret;
	}
	
	public static boolean stringToBoolean(String value)
	{
		if(value.equals("1"))
		{
			return true;
		}else
		{
			return false;
		}
	}
	
    public static void enableEmbeddedTabs(Object actionBar){
        try {
            // getDeclaredMethod searches only the runtime class itself, not its superclasses. If
            // the method is not found or the call fails, error "02" is logged and the tabs stay as
            // they were.
            Method setHasEmbeddedTabsMethod = actionBar.getClass().
                getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
            // Make the method callable
            setHasEmbeddedTabsMethod.setAccessible(true);
            // Embed the tabs
            setHasEmbeddedTabsMethod.invoke(actionBar, true);
        }
        catch(Exception e) {
        	DataManager.addErrorLog(getActivatedContext(), "02", "", "00-00-00-00-00-00", "com.AltaBex.MobileACS.Utilities.CommonUtilities");
        }
    }
	
	public static String getTimeInFormat(int seconds)
	{
		// Example: 3725 seconds gives hour 1, minute 2, second 5, shown as "1:2:5". Fields are
		// unpadded and hours are not capped at 24.
		int hour = seconds /3600;
		int minute = (seconds % 3600)/60;
		int second  = seconds % 60;
		
		return hour + ":" + minute + ":" + second;
	}
	
	public static AlertDialog getAlertDialog(Context ctx, String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		
		builder.setTitle(title);
		
		// An empty message gives a dialog with only a title. A null message throws
		// NullPointerException.
		if(message.length() > 0)
		{
			builder.setMessage(message);
		}
		
		// The listener does nothing. The dialog's default button handling still closes it when OK
		// is pressed.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		return builder.create();
	}
}
