/*
 * Stores and reads the app's CPE device records and their related data. It uses SQLite tables
 * opened through DatabaseUtilities, plus an in-memory parameter tree, per-device response flags
 * and a selected-device index kept in SharedPreferences. A CPE row is addressed either by its _id,
 * which the code calls the index, or by MAC, and the notification, VPN, config-file, IP and
 * set-parameter-log tables are keyed by MAC or device string. Values fetched from a device go in
 * through storeParameter under a CPE-prefixed dotted path and come out through the typed getters;
 * the VPN, WAN and LAN helpers then compare them with, or copy them into, the database. A
 * parameter-set operation is logged in two steps: addSetParamLog writes a master row and its
 * detail rows and hands the row id to the Session, and updateParamLogFinishTime later stamps that
 * row.
 */
package com.AltaBex.MobileACS.Manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.util.Pair;

import com.AltaBex.MobileACS.ApplicationStateManager;
import com.AltaBex.MobileACS.Client.Session;
import com.AltaBex.MobileACS.Constants;
import com.AltaBex.MobileACS.EventDispatcher;
import com.AltaBex.MobileACS.MainActivity;
import com.AltaBex.MobileACS.MonitoringService;
import com.AltaBex.MobileACS.Params.CPE;
import com.AltaBex.MobileACS.Params.Notification;
import com.AltaBex.MobileACS.Params.SetParamInfo;
import com.AltaBex.MobileACS.Params.TreeNode;
import com.AltaBex.MobileACS.Utilities.CommonUtilities;
import com.AltaBex.MobileACS.Utilities.DatabaseUtilities;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Scanner;

public class DataManager {
	/**
	 * Root of the in-memory parameter tree shared by every CPE. Each device's values sit under
	 * first-level nodes whose names begin with "CPE" plus the index, and they are lost when the
	 * process ends.
	 */
	private static TreeNode parameterTree;

	/**
	 * One flag per device position, created by initMonitorArray; while null, hasDeviceResponded
	 * reports false.
	 */
	private static ArrayList<Boolean> deviceResponded;
	/**
	 * Cached selected CPE _id; -1 means not yet known, which makes getCurrentSelectedCPEIndex read
	 * SharedPreferences.
	 */
	private static int currentSelectedCpeIndex;
	/**
	 * Fully qualified class name mapped to the number that forms the first three digits of an
	 * addErrorLog code.
	 */
	private static HashMap<String, Integer> classMap;
	/**
	 * Fully qualified caller class name mapped to the page label that addSetParamLog writes into
	 * SetParamLog._PAGE.
	 */
	private static HashMap<String, String> pageMap;

	static {
		parameterTree = new TreeNode("InternetGatewayDevice", null);
		// Starting at -1 makes the first read of the selection go to preferences.
		currentSelectedCpeIndex = -1;
		// setup class mapping
		classMap = initClassMap();
		pageMap = initPageMap();
	}

	/**
	 * Persists the choice and updates the cache together. The value should be a CPEList _id, since
	 * getCurrentSelectedCPE passes it to getCPE.
	 */
	public static void setSelectedCPEInfo(int selectedIndex) {
		setCurrentSelectCPEIndexToPreferences(selectedIndex);
	}

	/**
	 * Several activities share a label: BWMActivity, AddSessionLimitActivity and
	 * AddBandwidthLimitActivity all log as "Bandwidth". A caller class missing here is logged as
	 * "Unknow=>" plus its class name.
	 */
	private static HashMap<String, String> initPageMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		String pro = "com.AltaBex.MobileACS.";
		map.put(pro + "WanDetailActivity", "WAN");
		map.put(pro + "LanDetailActivity", "LAN");
		map.put(pro + "WlanDetailActivity", "WLAN");
		map.put(pro + "ApplicationDetailActivity", "Application");
		map.put(pro + "BWMActivity", "Bandwidth");
		map.put(pro + "AddSessionLimitActivity", "Bandwidth");
		map.put(pro + "AddBandwidthLimitActivity", "Bandwidth");
		map.put(pro + "SystemMaintenanceActivity", "Setting");
		map.put(pro + "BindIPActivity", "LAN");
		map.put(pro + "USBActivity", "USB Application");
		return map;
	}

	/**
	 * Numbers run from 1 to 64 with no repeats, so each code prefix names one class. Renumbering
	 * changes the codes of messages already saved as text in Notification.
	 */
	private static HashMap<String, Integer> initClassMap() {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		String pro = "com.AltaBex.MobileACS.";
		map.put(pro + "AddBandwidthLimitActivity", 1);
		map.put(pro + "AddCPEActivity", 2);
		map.put(pro + "AddSessionLimitActivity", 3);
		map.put(pro + "AlarmActivity", 4);
		map.put(pro + "ApplicationDetailActivity", 5);
		map.put(pro + "ApplicationStateManager", 6);
		map.put(pro + "AskForPasswordActivity", 7);
		map.put(pro + "AutoDiscovery", 8);
		map.put(pro + "BackUpAndRestoreActivity", 9);
		map.put(pro + "BindIPActivity", 10);
		map.put(pro + "BWMActivity", 11);
		map.put(pro + "Constants", 12);
		map.put(pro + "DeviceMainMenuActivity", 13);
		map.put(pro + "EventDispatcher", 14);
		map.put(pro + "Flags", 15);
		map.put(pro + "LanDetailActivity", 16);
		map.put(pro + "MainActivity", 17);
		map.put(pro + "MonitoringService", 18);
		map.put(pro + "SettingsActivity", 19);
		map.put(pro + "SystemMaintenanceActivity", 20);
		map.put(pro + "SystemStatusActivity", 21);
		map.put(pro + "WanDetailActivity", 22);
		map.put(pro + "WlanDetailActivity", 23);

		map.put(pro + "Client.Client", 24);
		map.put(pro + "Client.Session", 25);
		map.put(pro + "Digest.AuthSchemeBase", 26);
		map.put(pro + "Digest.DigestScheme", 27);
		map.put(pro + "Digest.HttpEntityDigester", 28);
		map.put(pro + "Digest.RFC2617Scheme", 29);
		map.put(pro + "ListAdapter.BandwidthListAdapter", 30);
		map.put(pro + "ListAdapter.BindListAdapter", 31);
		map.put(pro + "ListAdapter.ConfigListAdapter", 32);
		map.put(pro + "ListAdapter.DDNSListAdapter", 33);
		map.put(pro + "ListAdapter.DeviceListAdapter", 34);
		map.put(pro + "ListAdapter.DiscoveryListAdapter", 35);
		map.put(pro + "ListAdapter.LanListAdapter", 36);
		map.put(pro + "ListAdapter.NotificationListAdapter", 37);
		map.put(pro + "ListAdapter.SessionListAdapter", 38);
		map.put(pro + "ListAdapter.SSIDListAdapter", 39);
		map.put(pro + "ListAdapter.StationListAdapter", 40);
		map.put(pro + "ListAdapter.StatusListAdapter", 41);
		map.put(pro + "ListAdapter.WanListAdapter", 42);
		map.put(pro + "Manager.DataManager", 43);
		map.put(pro + "Manager.ServiceManager", 44);
		map.put(pro + "Manager.ViewManager", 45);
		map.put(pro + "Page.PageFragment", 46);
		map.put(pro + "Page.SystemPagerAdapter", 47);
		map.put(pro + "Page.ViewPagerAdapter", 48);
		map.put(pro + "Page.WlanPagerAdapter", 49);
		map.put(pro + "Params.CPE", 50);
		map.put(pro + "Params.FSMStates", 51);
		map.put(pro + "Params.HttpPacket", 52);
		map.put(pro + "Params.Request", 53);
		map.put(pro + "Params.TreeNode", 54);
		map.put(pro + "Params.UpdateUIMessage", 55);
		map.put(pro + "PullToRefreshListView.FlipLoadingLayout", 56);
		map.put(pro + "PullToRefreshListView.IndicatorLayout", 57);
		map.put(pro + "PullToRefreshListView.LoadingLayout", 58);
		map.put(pro + "PullToRefreshListView.PullToRefreshListView", 59);
		map.put(pro + "Soap.SoapMessage", 60);
		map.put(pro + "Soap.SoapMessageFactory", 61);
		map.put(pro + "Utilities.CommonUtilities", 62);
		map.put(pro + "Utilities.HttpUtilities", 63);
		map.put(pro + "UpdateTimeTag", 64);

		return map;
	}

	/**
	 * Writes -1 through the same path as a normal selection, so both the cache and preferences
	 * then hold no selection.
	 */
	public static void resetCurrentSelectedCPEIndex() {
		resetCurrentSelectCPEIndexToPreferences();
	}

	/**
	 * Uses the application context of whatever ApplicationStateManager reports as current, so that
	 * context must exist before this runs. commit writes synchronously, so the index is stored
	 * before the cache field changes.
	 */
	private static void setCurrentSelectCPEIndexToPreferences(int index) {
		Context context = ApplicationStateManager.getCurrentContext();
		SharedPreferences sharedPreferences = context.getApplicationContext()
				.getSharedPreferences("CPE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("cpeIndex");
		editor.putInt("cpeIndex", index);
		editor.commit();
		currentSelectedCpeIndex = index;
	}

	private static void resetCurrentSelectCPEIndexToPreferences() {
		setCurrentSelectCPEIndexToPreferences(-1);
	}

	/**
	 * Returns -1 when no index was ever stored, and refreshes the cache either way.
	 */
	private static int getCurrentSelectCPEIndexFromPreferences() {
		Context context = ApplicationStateManager.getCurrentContext();
		SharedPreferences sharedPreferences = context.getApplicationContext()
				.getSharedPreferences("CPE", Context.MODE_PRIVATE);
		int index = sharedPreferences.getInt("cpeIndex", -1);
		currentSelectedCpeIndex = index;
		return index;
	}

	/**
	 * Preferences are consulted only while the cache holds -1. If they also hold -1, every call
	 * reads them again and returns -1.
	 */
	public static int getCurrentSelectedCPEIndex() {
		if (currentSelectedCpeIndex == -1)
			currentSelectedCpeIndex = getCurrentSelectCPEIndexFromPreferences();
		return currentSelectedCpeIndex;
	}

	/**
	 * Replaces any earlier list, so every flag restarts at false; for example, size 3 gives
	 * [false, false, false].
	 */
	public static void initMonitorArray(int size) {
		deviceResponded = new ArrayList<Boolean>();
		for (int i = 0; i < size; i++) {
			deviceResponded.add(false);
		}
	}

	/**
	 * Negative or too-large indexes, and calls made before initMonitorArray, are ignored rather
	 * than thrown.
	 */
	public static void setDeviceResponded(int index, boolean value) {
		if (index >= 0 && deviceResponded != null && index < deviceResponded.size())
			deviceResponded.set(index, value);
	}

	/**
	 * Returns false before initMonitorArray has run. An index at or past the end returns true, so
	 * such a device is treated as having responded.
	 */
	public static boolean hasDeviceResponded(int index) {
		if (deviceResponded == null)
			return false;
		else if (index < deviceResponded.size())
			return deviceResponded.get(index);
		else
			return true;
	}

	/**
	 * Changes every Notification row of that device, whether read or unread. Setting read to 1
	 * hides the rows from getNotificationForDevice, which asks only for _READ 0.
	 */
	public static void setNotificationReadByMAC(String MAC, int read, Context target) {
		DatabaseUtilities DH = new DatabaseUtilities(target);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "Notification";
		String whereClause = "_DEVICE=?";
		String[] whereArg = { MAC };
		ContentValues values = new ContentValues();
		values.put("_READ", read);
		db.update(table, values, whereClause, whereArg);
		db.close();
	}

	/**
	 * Deletes every notification stored under this exact device string, in any group and read
	 * state. Rows stored under the fixed device string used by the group queries are kept.
	 */
	public static void removeAllNotificationForDevice(String device, Context target) {
		DatabaseUtilities DH = new DatabaseUtilities(target);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "Notification";
		String whereClause = "_DEVICE=?";
		String[] whereArg = { device };
		db.delete(table, whereClause, whereArg);
		db.close();
	}

	/**
	 * Detail rows are deleted first because their _LOGID values come from the master rows' _id,
	 * which getSetParamLog can read only while the SetParamLog rows still exist. A connection is
	 * opened and closed for each master row.
	 */
	public static void removeSetParamLogForDevice(String mac, Context target) {
		//remove ParamDetailLog
		ArrayList<SetParamInfo> spInfo = DataManager.getSetParamLog(target, mac);
		for (SetParamInfo info : spInfo) {
			DatabaseUtilities DH = new DatabaseUtilities(target);
			SQLiteDatabase db = DH.getWritableDatabase();
			String table = "ParamDetailLog";
			String whereClause = "_LOGID=?";
			String[] whereArg = { Integer.toString(info.key) };
			db.delete(table, whereClause, whereArg);
			db.close();
		}
		//remove SetParamLog
		DatabaseUtilities DH = new DatabaseUtilities(target);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "SetParamLog";
		String whereClause = "_MAC=?";
		String[] whereArg = { mac };
		db.delete(table, whereClause, whereArg);
		db.close();
	}

	/**
	 * Also matches rows stored under the fixed device string, so rows of that group stored there
	 * are removed for every device, not only this one.
	 */
	public static void removeNotificationForDeviceByGroup(String device, String group, Context context) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "Notification";
		String whereClause = "(_DEVICE=? or _DEVICE=?) and _GROUP=?";
		String[] whereArg = { "00-00-00-00-00-00", device, group };
		db.delete(table, whereClause, whereArg);
		db.close();
	}

	/**
	 * Returns only unread rows (_READ 0) under this exact device. No ordering is requested, so
	 * rows come back in the table's natural order.
	 */
	public static ArrayList<Notification> getNotificationForDevice(String device, Context context) {
		ArrayList<Notification> out = new ArrayList<Notification>();

		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getReadableDatabase();
		String[] column = { "_id", "_TYPE", "_TITLE", "_CONTENT", "_TIME" };
		String table = "Notification";
		String where = "_DEVICE=? and _READ=?";
		String[] whereArg = { device, "0" };

		Cursor result = db.query(table, column, where, whereArg, null, null, null);

		while (result.moveToNext()) {
			Notification notification = new Notification();

			notification.indexInDB = result.getString(0);
			// Any _TYPE other than "Warning", such as the "Notice" written by checkAndUpdateVPN,
			// is shown as Info.
			if (result.getString(1).equals("Warning"))
				notification.type = Constants.NotificationType.Warning;
			else
				notification.type = Constants.NotificationType.Info;
			notification.title = result.getString(2);
			notification.content = result.getString(3);
			notification.time = result.getString(4);
			out.add(notification);
		}
		result.close();
		db.close();

		return out;
	}

	/**
	 * Unlike getNotificationForDevice, this does not filter on read state, so entries that
	 * addErrorLog stores with _READ 1 under group "Error" appear here. The group field comes from
	 * the argument because _GROUP is not selected.
	 */
	public static ArrayList<Notification> getDeviceNotificationFromGroup(String device, String group, Context context) {
		ArrayList<Notification> out = new ArrayList<Notification>();

		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getReadableDatabase();
		String[] column = { "_id", "_TYPE", "_TITLE", "_CONTENT", "_TIME" };
		String table = "Notification";
		String where = "(_DEVICE=? or _DEVICE=?) and _GROUP=?";
		// The first placeholder takes the fixed device string, so each device's list also includes
		// rows stored under it.
		String[] whereArg = { "00-00-00-00-00-00", device, group };

		Cursor result = db.query(table, column, where, whereArg, null, null, null);

		while (result.moveToNext()) {
			Notification notification = new Notification();

			notification.indexInDB = result.getString(0);
			if (result.getString(1).equals("Warning"))
				notification.type = Constants.NotificationType.Warning;
			else
				notification.type = Constants.NotificationType.Info;
			notification.title = result.getString(2);
			notification.content = result.getString(3);
			notification.group = group;
			notification.time = result.getString(4);
			out.add(notification);
		}
		result.close();
		db.close();

		return out;
	}

	/**
	 * Each Pair holds (type, value): first is _TYPE and second is _VALUE, the reverse of the
	 * column array order.
	 */
	public static ArrayList<Pair<String, String>> getDeviceIPs(String MAC, Context context) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getReadableDatabase();
		String[] column = { "_VALUE", "_TYPE" };
		String table = "CPEIPTable";
		String where = "_MAC=?";
		String[] whereArg = { MAC };

		Cursor result = db.query(table, column, where, whereArg, null, null, null);
		ArrayList<Pair<String, String>> out = new ArrayList<Pair<String, String>>();

		while (result.moveToNext()) {
			out.add(new Pair<String, String>(result.getString(1), result.getString(0)));
		}
		db.close();
		return out;
	}

	/**
	 * Rewrites _IP on every CPEList row with this MAC; addCPEDevice can leave several rows for one
	 * MAC.
	 */
	public static void updateAccessIP(String MAC, String ip, Context context) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "CPEList";
		String where = "_MAC=?";
		String[] whereArg = { MAC };
		ContentValues values = new ContentValues();
		values.put("_IP", ip);

		db.update(table, values, where, whereArg);
		db.close();
	}

	/**
	 * Inserts without checking for an existing row, so the same IP and type can be stored twice
	 * for a MAC, and getDeviceIPs then returns both.
	 */
	public static void addIPToDB(String IP, String MAC, String Type, Context context) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "CPEIPTable";
		ContentValues values = new ContentValues();
		values.put("_VALUE", IP);
		values.put("_TYPE", Type);
		values.put("_MAC", MAC);
		db.insert(table, null, values);
		db.close();
	}

	/**
	 * Stores the entry as unread (_READ 0), so getNotificationForDevice will return it.
	 */
	public static void addNotificationToDB(Context context, String device, String title, String content,
			String type, String time, String group) {
		addNotificationToDB(context, device, title, content, type, time, group, 0);
	}

	/**
	 * Rows with _READ 0 appear in getNotificationForDevice. Any other value keeps the row out of
	 * that list, but getDeviceNotificationFromGroup still returns it.
	 */
	public static void addNotificationToDB(Context context, String device, String title, String content,
			String type, String time, String group, int read) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "Notification";
		ContentValues values = new ContentValues();
		values.put("_TITLE", title);
		values.put("_CONTENT", content);
		values.put("_TYPE", type);
		values.put("_DEVICE", device);
		values.put("_READ", read);
		values.put("_TIME", time);
		values.put("_GROUP", group);
		db.insert(table, null, values);
		db.close();
	}

	/**
	 * Writes a SetParamLog master row holding the caller's MAC, start time and page, then one
	 * ParamDetailLog row per (name, value) pair, linked through _LOGID. The Session's caller
	 * context supplies both the database context and the class name used for the page label.
	 */
	public static void addSetParamLog(ArrayList<Pair<String, String>> parameters, Session session) {
		DatabaseUtilities DH = new DatabaseUtilities(session.getCallerContext());
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "SetParamLog";
		String detailtable = "ParamDetailLog";
		String page;

		// Rebuilds the map if the field is null; the static block normally fills it.
		if (pageMap == null)
			pageMap = initPageMap();

		// For example, a call from com.AltaBex.MobileACS.BindIPActivity gives "LAN".
		String pgname = pageMap.get(session.getCallerContext().getClass().getName());

		if (pgname == null)
			page = "Unknow=>" + session.getCallerContext().getClass().getName();
		else
			page = pgname;

		ContentValues values = new ContentValues();
		values.put("_MAC", session.getMAC());

		values.put("_CTIME", CommonUtilities.dateToString(new Date()));
		values.put("_PAGE", page);

		//write master
		long rowid = db.insert(table, null, values);

		//write details
		String djinsert = "INSERT INTO "
				+ detailtable
				+ "(_LOGID,_PARAM,_VALUE) VALUES(?,?,?)";

		Log.d("ParamLog", "get statement");
		// One compiled statement is rebound and executed for each pair; every bind replaces the
		// previous pair's arguments.
		SQLiteStatement stat = db.compileStatement(djinsert);

		Log.d("ParamLog", "start bind and execute, page=" + page);
		try {
			for (Pair<String, String> pair : parameters) {
				// Every detail row gets the same master row id as _LOGID; the pair's first and
				// second values go to _PARAM and _VALUE.
				stat.bindLong(1, rowid);
				stat.bindString(2, pair.first);
				stat.bindString(3, pair.second);

				stat.execute();
			}
		} catch (Exception ex) {
			// A failure ends the loop, so pairs after the failing one are not logged, but the
			// master row and the detail rows already written remain.
			ex.printStackTrace();
			Log.d("ParamLog", "Exception");
			Log.d("ParamLog", ex.getMessage());
		} finally {

			Log.d("ParamLog", "Close statement");
			// The finally block closes the statement before the database and always hands rowid to
			// the session, even after a failure, so updateParamLogFinishTime can still stamp the
			// master row.
			stat.close();
			Log.d("ParamLog", "Close DB");
			db.close();
			session.setSetParamLogId(rowid);
		}
	}

	/**
	 * Stamps _FTIME and _STATUS on the master row that addSetParamLog wrote, where currentid is
	 * the id that method gave the Session. update returns how many rows changed, and the logged
	 * key is 0 when no row has that id.
	 */
	public static void updateParamLogFinishTime(Context context, long currentid, String status) {
		String time = CommonUtilities.dateToString(new Date());
		Log.d("ParamLog", "finish time = " + time);

		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getWritableDatabase();
		Log.d("ParamLog", "(UPLFTS) getDatabase and new ContentValue");
		String table = "SetParamLog";
		String where = "_id=?";
		ContentValues values = new ContentValues();
		values.put("_FTIME", time);
		values.put("_STATUS", status);
		Log.d("ParamLog", "(UPLFTS) db.update , id=" + currentid);
		int key = db.update(table, values, where, new String[] { Long.toString(currentid) });
		Log.d("ParamLog", "(UPLFTS) key = " + key);
		db.close();
		Log.d("ParamLog", "(UPLFTS) db close");
	}

	/**
	 * Inserts without checking for a duplicate, so getConfigFiles can list the same name twice.
	 */
	public static void addConfigFileToDB(String device, String name, Context context) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "CPEConfigFile";
		ContentValues values = new ContentValues();
		values.put("_NAME", name);
		values.put("_DEVICE", device);
		db.insert(table, null, values);
		db.close();
	}

	/**
	 * Entry i is written to column _LAN(i+1). Two entries set _LAN1 and _LAN2 and leave the other
	 * LAN columns unchanged.
	 */
	public static void updateLanStatus(String MAC, ArrayList<String> lanStatus, Context context) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "CPEList";
		String where = "_MAC=?";
		String[] whereArg = { MAC };
		ContentValues values = new ContentValues();
		for (int i = 0; i < lanStatus.size(); i++) {
			values.put("_LAN" + String.valueOf(i + 1), lanStatus.get(i));
		}

		db.update(table, values, where, whereArg);
		db.close();
	}

	/**
	 * Returns true when at least one VPNTable row matches both the device and the name; the loop
	 * only drains the cursor.
	 */
	public static boolean VPNExists(Context context, String MAC, String name) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "VPNTable";
		String where = "_DEVICE=? and _NAME=?";
		String[] whereArg = { MAC, name };
		String[] column = { "_NAME" };

		Cursor result = db.query(table, column, where, whereArg, null, null, null);
		boolean itDoes = false;
		while (result.moveToNext()) {
			itDoes = true;
		}
		db.close();
		return itDoes;
	}

	/**
	 * Returns the names stored for the device, which checkAndUpdateVPN compares against the list
	 * the device reports now.
	 */
	public static ArrayList<String> getDeviceConnectedVPN(Context context, String MAC) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "VPNTable";
		String where = "_DEVICE=?";
		String[] whereArg = { MAC };
		String[] column = { "_NAME" };

		Cursor result = db.query(table, column, where, whereArg, null, null, null);
		ArrayList<String> vpns = new ArrayList<String>();
		while (result.moveToNext()) {
			vpns.add(result.getString(0));
		}
		db.close();
		return vpns;
	}

	/**
	 * Clears the device's stored names. checkAndUpdateVPN calls this after reading them and before
	 * inserting the current ones.
	 */
	public static void removeAllVPN(Context context, String MAC) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "VPNTable";
		String where = "_DEVICE=?";
		String[] whereArg = { MAC };

		db.delete(table, where, whereArg);
		db.close();
	}

	/**
	 * Reads the count from X_00507F_VPN.TotalConnections, then ConnStatus.1.Name up to
	 * ConnStatus.count.Name; a count of 2 reads two names. A count missing from the tree gives 0
	 * and an empty list, and a missing name is added as "".
	 */
	public static ArrayList<String> getCurrentVPNConnections(int index) {
		int num = DataManager.getIntegerParameter(index, "InternetGatewayDevice.X_00507F_VPN.TotalConnections");
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 1; i <= num; i++) {
			names.add(DataManager.getStringParameter(index,
					"InternetGatewayDevice.X_00507F_VPN.ConnStatus." + i + ".Name"));
		}
		return names;
	}

	/**
	 * MAC must belong to the CPE at index, because the current names come from that CPE's
	 * parameters. The stored list is read before the table is cleared so the difference can
	 * still be computed. Names not stored before raise a "connected" notice; stored names no
	 * longer reported raise a "disconnected" notice.
	 */
	public static void checkAndUpdateVPN(Context context, int index, String MAC) {
		ArrayList<String> names = getCurrentVPNConnections(index);
		ArrayList<String> vpns = getDeviceConnectedVPN(context, MAC);

		// For example, stored {A, B} and current {B, C} leave the table as {B, C}, raise a
		// connected notice for C and a disconnected notice for A, and raise nothing for B.
		removeAllVPN(context, MAC);

		// Each current name is inserted again whether or not it is new, because the table was just
		// emptied.
		for (int i = 0; i < names.size(); i++) {
			addNewVPNConnection(context, MAC, names.get(i));
			if (!vpns.contains(names.get(i))) {
				// new VPN connection
				DataManager.addNotificationToDB(context, MAC, "Notice", names.get(i) + " connected!",
						"Notice", CommonUtilities.dateToString(new Date()), "VPN");
				EventDispatcher.pushNotification(Constants.NotificationType.Info, "VPN:" + names.get(i),
						"Connected!");
			}
		}

		// The check runs per stored entry, so a name stored twice and now gone raises two notices.
		for (int i = 0; i < vpns.size(); i++) {
			if (!names.contains(vpns.get(i))) {
				DataManager.addNotificationToDB(context, MAC, "Notice", vpns.get(i) + " disconnected!",
						"Notice", CommonUtilities.dateToString(new Date()), "VPN");
				EventDispatcher.pushNotification(Constants.NotificationType.Info, "VPN:" + vpns.get(i),
						"Disconnected!");
			}
		}

	}

	/**
	 * Does not check for duplicates; checkAndUpdateVPN empties the table before its inserts, so
	 * rows don't pile up there.
	 */
	public static void addNewVPNConnection(Context context, String MAC, String name) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "VPNTable";
		ContentValues values = new ContentValues();
		values.put("_DEVICE", MAC);
		values.put("_NAME", name);
		db.insert(table, null, values);
		db.close();
	}

	/**
	 * Uses the same column scheme as updateLanStatus: entry i goes to _WAN(i+1), and getWanStatus
	 * reads back _WAN1 to _WAN3.
	 */
	public static void updateWanStatus(String MAC, ArrayList<String> wanStatus, Context context) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "CPEList";
		String where = "_MAC=?";
		String[] whereArg = { MAC };
		ContentValues values = new ContentValues();
		for (int i = 0; i < wanStatus.size(); i++) {
			values.put("_WAN" + String.valueOf((i + 1)), wanStatus.get(i));
		}

		db.update(table, values, where, whereArg);
		db.close();
	}

	/**
	 * index is the CPEList _id. Returns "Default" when no row matches; a NULL _STATUS gives null.
	 */
	public static String getDeviceStatusFromDB(Context context, int index) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getReadableDatabase();
		String table = "CPEList";
		String where = "_id=?";
		String[] whereArg = { String.valueOf(index) };
		String[] column = { "_STATUS" };

		Cursor result = db.query(table, column, where, whereArg, null, null, null);
		String status = "Default";
		while (result.moveToNext()) {
			status = result.getString(0);
		}
		db.close();
		return status;
	}

	/**
	 * Updates every row with this MAC, so duplicate rows from addCPEDevice all get the same
	 * status.
	 */
	public static void updateDeviceStatusInDB(Context context, String MAC, String status) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "CPEList";
		String where = "_MAC=?";
		String[] whereArg = { MAC };
		ContentValues values = new ContentValues();
		values.put("_STATUS", status);

		db.update(table, values, where, whereArg);
		db.close();
	}

	/**
	 * The CPE and its _SERVICEID are read before the row is deleted, since neither can be read
	 * afterwards. index must name an existing row with a numeric _SERVICEID; otherwise getCPE
	 * returns null or Integer.valueOf throws.
	 */
	public static void removeCPEFromDB(int index, Context context) {
		CPE cpe = getCPE(index, context);
		int serviceID = Integer.valueOf(getCPEInfo("_SERVICEID", index, context));

		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "CPEList";
		String where = "_id=?";
		String[] whereArg = { String.valueOf(index) };
		db.delete(table, where, whereArg);
		db.close();

		// MAC-keyed cleanup runs only when no other CPEList row still carries the MAC, because
		// addCPEDevice can create a second row for the same MAC. The cleanup removes config files,
		// notifications and set-parameter logs, and calls ServiceManager.setMonitorService with
		// false for this MAC and service id.
		if (!deviceExists(cpe.getMAC(), context)) {
			removeAllConfigFileFromDB(cpe.getMAC(), context);
			removeAllNotificationForDevice(cpe.getMAC(), context);
			ServiceManager.setMonitorService(MainActivity.getInstance(), false, cpe.getMAC(), serviceID, 0);
			removeSetParamLogForDevice(cpe.getMAC(), context);
		}
	}

	/**
	 * Writes only name, IP, credentials and port, keyed by the CPE's _id; series, MAC, status and
	 * monitor settings keep their values.
	 */
	public static void updateCPEProfile(Context context, CPE info) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "CPEList";
		String where = "_id=?";
		String[] whereArg = { String.valueOf(info.getIndexInDb()) };
		ContentValues values = new ContentValues();
		values.put("_NAME", info.getName());
		values.put("_IP", info.getIP());
		values.put("_UNAME", info.getUname());
		values.put("_PWORD", info.getPword());
		values.put("_PORT", info.getPortNumber());
		db.update(table, values, where, whereArg);
		db.close();
	}

	/**
	 * Builds a CPE for each row in table order. _PORT and _id are read as strings and parsed, so a
	 * NULL or non-numeric _PORT makes Integer.valueOf throw.
	 */
	public static ArrayList<CPE> getCPEs(Context context) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getReadableDatabase();
		String table = "CPEList";
		String[] column = { "_NAME", "_SERIES", "_IP", "_MAC", "_PORT", "_UNAME", "_PWORD", "_id" };
		Cursor result = db.query(table, column, null, null, null, null, null);
		ArrayList<CPE> list = new ArrayList<CPE>();
		while (result.moveToNext()) {
			String name = result.getString(0);
			String series = result.getString(1);
			String URL = result.getString(2);
			String MAC = result.getString(3);
			String port = result.getString(4);
			String uname = result.getString(5);
			String pword = result.getString(6);

			list.add(new CPE(name, series, URL, MAC, Integer.valueOf(port), uname, pword, Integer
					.valueOf(result.getString(7))));
		}
		result.close();
		db.close();

		return list;
	}

	/**
	 * Removes every config file name stored for the device; removeCPEFromDB calls this once no row
	 * with that MAC is left.
	 */
	public static void removeAllConfigFileFromDB(String device, Context context) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "CPEConfigFile";
		String where = "_DEVICE=?";
		String[] whereArg = { device };
		db.delete(table, where, whereArg);
		db.close();
	}

	/**
	 * Deletes only rows matching both device and name; if that name appears more than once, all
	 * copies are removed.
	 */
	public static void removeConfigFileFromDB(String device, String name, Context context) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "CPEConfigFile";
		String where = "_DEVICE=? and _NAME=?";
		String[] whereArg = { device, name };
		db.delete(table, where, whereArg);
		db.close();
	}

	/**
	 * Sets _MONITOR on every row with the MAC; getDeviceToMonitor then selects rows whose _MONITOR
	 * is 0.
	 */
	public static void setMonitorDevice(Context context, String MAC, int mode) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "CPEList";
		String where = "_MAC=?";
		String[] whereArg = { MAC };
		ContentValues values = new ContentValues();
		values.put("_MONITOR", mode);
		db.update(table, values, where, whereArg);
		db.close();
	}

	/**
	 * field must be a CPEList column name. When several rows share the MAC, the loop keeps the
	 * last row's value; no match gives null.
	 */
	public static String getCPEInfoByMAC(Context context, String field, String MAC) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getReadableDatabase();
		String table = "CPEList";
		String where = "_MAC=?";
		String[] whereArg = { MAC };
		String[] column = { field };

		Cursor result = db.query(table, column, where, whereArg, null, null, null);
		String value = null;
		while (result.moveToNext()) {
			value = result.getString(0);
		}
		db.close();

		return value;
	}

	/**
	 * Unlike getCPEInfoByMAC, this keeps the first matching row. No match gives null, which
	 * removeCPEFromDB passes on to Integer.valueOf.
	 */
	public static String getCPEInfo(String field, int index, Context context) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getReadableDatabase();
		String table = "CPEList";
		String where = "_id=?";
		String[] whereArg = { String.valueOf(index) };
		String[] column = { field };

		Cursor result = db.query(table, column, where, whereArg, null, null, null);
		String value = null;
		if (result.moveToNext())
			value = result.getString(0);

		db.close();
		return value;
	}

	/**
	 * Returns the _id of each row whose _MONITOR is 0; the text is trimmed before parsing.
	 */
	public static ArrayList<Integer> getDeviceToMonitor(Context context) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getReadableDatabase();
		String table = "CPEList";
		String where = "_MONITOR=?";
		String[] whereArg = { "0" };
		String[] column = { "_id" };

		Cursor result = db.query(table, column, where, whereArg, null, null, null);
		ArrayList<Integer> deviceToMonitor = new ArrayList<Integer>();

		while (result.moveToNext()) {
			deviceToMonitor.add(Integer.valueOf(result.getString(0).trim()));
		}
		db.close();
		return deviceToMonitor;
	}

	/**
	 * Returns the current counter and stores counter+1, so each call gives a new number. After
	 * generateKey seeds 1337, the first call returns 1337 and stores 1338; without the seed it
	 * returns -1 and stores 0. Requires a live MainActivity instance for the preferences.
	 */
	public static int getNewKey() {
		SharedPreferences settings = MainActivity.getInstance().getApplicationContext()
				.getSharedPreferences("Key_Generation", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		int old = settings.getInt("Key_Generation", -1);

		editor.remove("Key_Generation");
		editor.putInt("Key_Generation", old + 1);
		editor.commit();
		return old;
	}

	/**
	 * Seeds the counter only when the key is absent, so a repeat call never resets numbers already
	 * handed out. It has to run before the first getNewKey for that seed to apply.
	 */
	public static void generateKey() {
		SharedPreferences settings = MainActivity.getInstance().getApplicationContext()
				.getSharedPreferences("Key_Generation", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		if (!settings.contains("Key_Generation"))
			editor.putInt("Key_Generation", 1337);

		editor.commit();
	}

	/**
	 * Inserts a new CPEList row even when the MAC already exists. For a known MAC, the new row
	 * takes frequency, credentials, monitor and ask flags, service id and LAN columns from the
	 * stored row, the last one returned for that MAC, while status and WAN columns start at
	 * "Default". A new MAC gets fixed defaults and a service id from getNewKey.
	 */
	public static void addCPEDevice(CPE device, Context context) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "CPEList";
		ContentValues values = new ContentValues();
		values.put("_NAME", device.getName());
		values.put("_SERIES", device.getSeries());
		values.put("_IP", device.getIP());
		values.put("_MAC", device.getMAC());

		if (deviceExists(device.getMAC(), context)) {
			String arg = getCPEInfoByMAC(context, "_FREQ", device.getMAC());
			values.put("_FREQ", arg);
			arg = getCPEInfoByMAC(context, "_UNAME", device.getMAC());
			values.put("_UNAME", arg);
			arg = getCPEInfoByMAC(context, "_PWORD", device.getMAC());
			values.put("_PWORD", arg);
			arg = getCPEInfoByMAC(context, "_MONITOR", device.getMAC());
			values.put("_MONITOR", arg);
			arg = getCPEInfoByMAC(context, "_ASKPASSWORD", device.getMAC());
			values.put("_ASKPASSWORD", arg);
			arg = getCPEInfoByMAC(context, "_ASKUPDATE", device.getMAC());
			values.put("_ASKUPDATE", arg);
			arg = getCPEInfoByMAC(context, "_STATUS", device.getMAC());
			values.put("_STATUS", "Default");
			arg = getCPEInfoByMAC(context, "_SERVICEID", device.getMAC());
			values.put("_SERVICEID", arg);
			for (int i = 0; i < 6; i++) {
				values.put("_LAN" + String.valueOf(i + 1), getCPEInfoByMAC(context, "_LAN" + String.valueOf(i + 1), device.getMAC()));
			}
			for (int i = 0; i < 3; i++) {
				getCPEInfoByMAC(context, "_WAN" + String.valueOf(i + 1), device.getMAC());
				values.put("_WAN" + String.valueOf(i + 1), "Default");
			}
		} else {
			values.put("_UNAME", device.getUname());
			values.put("_PWORD", device.getPword());
			values.put("_FREQ", 30); // Default update frequency
			values.put("_MONITOR", 1); // ON by default
			values.put("_ASKPASSWORD", false);
			values.put("_ASKUPDATE", true);
			// Takes the next number from the shared counter, so generateKey should already have
			// seeded it.
			values.put("_SERVICEID", getNewKey());
			values.put("_STATUS", "Default");
			for (int i = 0; i < 6; i++) {
				values.put("_LAN" + String.valueOf(i + 1), "Default");
			}
			for (int i = 0; i < 3; i++) {
				values.put("_WAN" + String.valueOf(i + 1), "Default");
			}
		}

		// Applies to both branches: a re-added MAC also starts with _HTTPS false and takes its
		// port from the argument, not from the old row.
		values.put("_HTTPS", false); // HTTP by Default
		values.put("_PORT", device.getPortNumber());
		db.insert(table, null, values);
		db.close();
	}

	/**
	 * Reads the count from WANDeviceNumberOfEntries, then the status of WANDevice.1 up to
	 * WANDevice.count. A count of 0, or a count missing from the tree, gives an empty list;
	 * updateWanStatus stores entry i as _WAN(i+1).
	 */
	public static ArrayList<String> getCurrentWanStatus(int index) {
		int num = DataManager.getIntegerParameter(index, "InternetGatewayDevice.WANDeviceNumberOfEntries");
		ArrayList<String> result = new ArrayList<String>();
		for (int i = 0; i < num; i++) {
			result.add(DataManager.getStringParameter(index, "InternetGatewayDevice.WANDevice." + String.valueOf(i + 1)
					+ ".WANEthernetInterfaceConfig.Status"));
		}
		return result;
	}

	/**
	 * Works like getCurrentWanStatus but reads interface config 1 of each LANDevice; the result
	 * has the shape updateLanStatus expects.
	 */
	public static ArrayList<String> getCurrentLanStatus(int index) {
		int num = DataManager.getIntegerParameter(index, "InternetGatewayDevice.LANDeviceNumberOfEntries");
		ArrayList<String> result = new ArrayList<String>();
		for (int i = 0; i < num; i++) {
			result.add(DataManager.getStringParameter(index, "InternetGatewayDevice.LANDevice." + String.valueOf(i + 1)
					+ ".LANEthernetInterfaceConfig.1.Status"));
		}
		return result;
	}

	/**
	 * Returns null when no selection is stored (-1) or the selected row was removed, because
	 * getCPE then finds no row with that _id.
	 */
	public static CPE getCurrentSelectedCPE(Context context) {
		return getCPE(getCurrentSelectedCPEIndex(), context);
	}

	/**
	 * Returns true when one or more rows carry this MAC. addCPEDevice and removeCPEFromDB use it
	 * to decide whether the MAC's data belongs to another row.
	 */
	public static boolean deviceExists(String MAC, Context context) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getReadableDatabase();
		String table = "CPEList";
		String where = "_MAC=?";
		String[] whereArg = { MAC };
		String[] column = { "_NAME" };

		Cursor result = db.query(table, column, where, whereArg, null, null, null);
		boolean exists = false;
		while (result.moveToNext()) {
			exists = true;
		}
		db.close();

		return exists;
	}

	/**
	 * Returns the first row with the MAC, or null when there is none; getCPEInfoByMAC keeps the
	 * last row instead.
	 */
	public static CPE getCPEByMAC(Context context, String MAC) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		// extract CPE from DB
		SQLiteDatabase db = DH.getReadableDatabase();
		String table = "CPEList";
		String[] column = { "_NAME", "_SERIES", "_IP", "_MAC", "_PORT", "_UNAME", "_PWORD", "_id" };
		String where = "_MAC=?";
		String[] arg = { MAC };

		Cursor result = db.query(table, column, where, arg, null, null, null);
		CPE cpe = null;
		if (result.moveToNext()) {
			String name = result.getString(0);
			String series = result.getString(1);
			String URL = result.getString(2);
			String MACaddr = result.getString(3);
			String port = result.getString(4);
			String uname = result.getString(5);
			String pword = result.getString(6);

			cpe = new CPE(name, series, URL, MACaddr, Integer.valueOf(port), uname, pword,
					Integer.valueOf(result.getString(7)));
		}
		db.close();
		return cpe;
	}

	/**
	 * index is the _id. Returns null when no row matches, and otherwise uses the same column order
	 * and parsing as getCPEs.
	 */
	public static CPE getCPE(int index, Context context) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		// extract CPE from DB
		SQLiteDatabase db = DH.getReadableDatabase();
		String table = "CPEList";
		String[] column = { "_NAME", "_SERIES", "_IP", "_MAC", "_PORT", "_UNAME", "_PWORD", "_id" };
		String where = "_id=?";
		String[] arg = { String.valueOf(index) };

		Cursor result = db.query(table, column, where, arg, null, null, null);
		CPE cpe = null;
		if (result.moveToNext()) {
			String name = result.getString(0);
			String series = result.getString(1);
			String URL = result.getString(2);
			String MAC = result.getString(3);
			String port = result.getString(4);
			String uname = result.getString(5);
			String pword = result.getString(6);

			cpe = new CPE(name, series, URL, MAC, Integer.valueOf(port), uname, pword,
					Integer.valueOf(result.getString(7)));
		}
		db.close();
		return cpe;
	}

	/**
	 * field is placed into the SQL text as a column name while value is bound as an argument, so
	 * field must be a CPEList column. No match gives an empty list.
	 */
	public static ArrayList<CPE> getCPEsWithFilter(String field, String value, Context context) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		// extract CPE from DB
		SQLiteDatabase db = DH.getReadableDatabase();
		String table = "CPEList";
		String[] column = { "_NAME", "_SERIES", "_IP", "_MAC", "_PORT", "_UNAME", "_PWORD", "_id" };
		String where = field + "=?";
		String[] arg = { value };

		Cursor result = db.query(table, column, where, arg, null, null, null);
		ArrayList<CPE> cpe = new ArrayList<CPE>();
		while (result.moveToNext()) {
			String name = result.getString(0);
			String series = result.getString(1);
			String URL = result.getString(2);
			String MAC = result.getString(3);
			String port = result.getString(4);
			String uname = result.getString(5);
			String pword = result.getString(6);

			cpe.add(new CPE(name, series, URL, MAC, Integer.valueOf(port), uname, pword,
					Integer.valueOf(result.getString(7))));
		}
		db.close();
		return cpe;
	}

	/**
	 * The update overloads differ only in the value type stored and in whether rows are chosen by
	 * MAC, which hits every matching row, or by _id.
	 */
	public static void updateCPEInfoByMAC(String field, String value, String MAC, Context context) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "CPEList";
		String where = "_MAC=?";
		String[] whereArg = { MAC };
		ContentValues values = new ContentValues();
		values.put(field, value);

		db.update(table, values, where, whereArg);
		db.close();
	}

	public static void updateCPEInfoByID(String field, String value, int ID, Context context) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "CPEList";
		String where = "_id=?";

		ContentValues values = new ContentValues();
		values.put(field, value);
		db.update(table, values, where, new String[] { Integer.toString(ID) });
		db.close();
	}

	public static void updateCPEInfoByMAC(String field, boolean value, String MAC, Context context) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "CPEList";
		String where = "_MAC=?";
		String[] whereArg = { MAC };
		ContentValues values = new ContentValues();
		values.put(field, value);

		db.update(table, values, where, whereArg);
		db.close();
	}

	public static void updateCPEInfoByMAC(String field, int value, String MAC, Context context) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "CPEList";
		String where = "_MAC=?";
		String[] whereArg = { MAC };
		ContentValues values = new ContentValues();
		values.put(field, value);

		db.update(table, values, where, whereArg);
		db.close();
	}

	public static void updateCPEInfoByID(String field, int value, int ID, Context context) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "CPEList";
		String where = "_id=?";

		ContentValues values = new ContentValues();
		values.put(field, value);
		db.update(table, values, where, new String[] { Integer.toString(ID) });
		db.close();
	}

	/**
	 * Same effect as updateCPEInfoByID with a String value; index here is the _id.
	 */
	public static void updateCPEInfo(String field, String value, int index, Context context) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getWritableDatabase();
		String table = "CPEList";
		String where = "_id=?";
		String[] whereArg = { String.valueOf(index) };
		ContentValues values = new ContentValues();
		values.put(field, value);

		db.update(table, values, where, whereArg);
		db.close();
	}

	/**
	 * Returns three entries, _WAN1 to _WAN3, for the matching row, or an empty list when the _id
	 * does not exist.
	 */
	public static ArrayList<String> getWanStatus(Context context, int index) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getReadableDatabase();
		String table = "CPEList";
		String[] column = { "_WAN1", "_WAN2", "_WAN3" };
		String where = "_id=?";
		String whereArg[] = { String.valueOf(index) };

		Cursor result = db.query(table, column, where, whereArg, null, null, null);
		ArrayList<String> wan = new ArrayList<String>();

		while (result.moveToNext()) {
			wan.add(result.getString(0));
			wan.add(result.getString(1));
			wan.add(result.getString(2));
		}
		db.close();
		return wan;
	}

	/**
	 * Same shape as getWanStatus but with six entries, _LAN1 to _LAN6.
	 */
	public static ArrayList<String> getLanStatus(Context context, int index) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getReadableDatabase();
		String table = "CPEList";
		String[] column = { "_LAN1", "_LAN2", "_LAN3", "_LAN4", "_LAN5", "_LAN6" };
		String where = "_id=?";
		String whereArg[] = { String.valueOf(index) };

		Cursor result = db.query(table, column, where, whereArg, null, null, null);
		ArrayList<String> lan = new ArrayList<String>();

		while (result.moveToNext()) {
			lan.add(result.getString(0));
			lan.add(result.getString(1));
			lan.add(result.getString(2));
			lan.add(result.getString(3));
			lan.add(result.getString(4));
			lan.add(result.getString(5));
		}
		db.close();
		return lan;
	}

	/**
	 * Returns the file names stored for the device in table order, including duplicates.
	 */
	public static ArrayList<String> getConfigFiles(String device, Context context) {
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getReadableDatabase();
		String table = "CPEConfigFile";
		String[] column = { "_DEVICE", "_NAME" };
		String where = "_DEVICE=?";
		String whereArg[] = { device };

		Cursor result = db.query(table, column, where, whereArg, null, null, null);
		ArrayList<String> files = new ArrayList<String>();

		while (result.moveToNext()) {
			files.add(result.getString(1));
		}
		db.close();
		return files;
	}

	/**
	 * The path key is "CPE" + index + parameter, split on dots. Index 3 with
	 * "InternetGatewayDevice.X_00507F_VPN.TotalConnections" gives the tokens
	 * "CPE3InternetGatewayDevice", "X_00507F_VPN" and "TotalConnections", so each CPE gets its own
	 * first-level branch. Missing nodes are created on the way down, only the last node receives
	 * the value, and storing the same path again overwrites it.
	 */
	public static void storeParameter(int index, String parameter, String value) {
		Scanner scanner = new Scanner("CPE" + index + parameter);
		scanner.useDelimiter("[.]");
		TreeNode currentNode = parameterTree;

		while (scanner.hasNext()) {
			String token = scanner.next();
			if (currentNode.hasChildWithName(token)) {
				currentNode = currentNode.getChildByName(token);
				if (!scanner.hasNext())
					currentNode.setValue(value);
			} else {
				// Intermediate nodes are created with a null value; once one node is new, every
				// later token also creates a new node.
				TreeNode newNode = new TreeNode(token, null);
				currentNode.addChild(newNode);
				if (!scanner.hasNext()) {
					newNode.setValue(value);
					return;
				}
				currentNode = newNode;
			}
		}
	}

	/**
	 * Takes the context from MainActivity when one exists and from MonitoringService otherwise, so
	 * this also works from the service with no activity running. index is compared against each
	 * row's _id.
	 */
	public static boolean CPEExist(int index) {

		Context context;
		if (MainActivity.getInstance() != null)
			context = MainActivity.getInstance();
		else
			context = MonitoringService.getInstance();

		ArrayList<CPE> cpe = getCPEs(context);
		// The full list is loaded before this check, so even a negative index costs a database
		// read.
		if (index < 0)
			return false;

		if (cpe.size() == 0)
			return false;

		for (int i = 0; i < cpe.size(); i++) {
			if (cpe.get(i).getIndexInDb() == index)
				return true;
		}

		return false;
	}

	/**
	 * Walks the same path that storeParameter builds; a missing segment returns "", and the last
	 * segment returns that node's stored value.
	 */
	public static String getStringParameter(int index, String parameter) {
		Scanner scanner = new Scanner("CPE" + index + parameter);
		scanner.useDelimiter("[.]");
		TreeNode currentNode = parameterTree;

		while (scanner.hasNext()) {

			String token = scanner.next();
			if (!currentNode.hasChildWithName(token))
				return "";
			if (!scanner.hasNext())
				return currentNode.getChildByName(token).getValue();
			currentNode = currentNode.getChildByName(token);
		}
		return "";
	}

	/**
	 * Returns 0 for a missing path. A stored value that is not a decimal integer makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public static int getIntegerParameter(int index, String parameter) {
		Scanner scanner = new Scanner("CPE" + index + parameter);
		scanner.useDelimiter("[.]");
		TreeNode currentNode = parameterTree;

		while (scanner.hasNext()) {
			String token = scanner.next();
			if (!currentNode.hasChildWithName(token))
				return 0;
			if (!scanner.hasNext())
				return Integer.valueOf(currentNode.getChildByName(token).getValue());
			currentNode = currentNode.getChildByName(token);
		}
		return 0;
	}

	/**
	 * Only the exact text "1" gives true; "true", "0" or a missing path give false.
	 */
	public static boolean getBooleanParameter(int index, String parameter) {
		Scanner scanner = new Scanner("CPE" + index + parameter);
		scanner.useDelimiter("[.]");
		TreeNode currentNode = parameterTree;

		while (scanner.hasNext()) {
			String token = scanner.next();
			if (!currentNode.hasChildWithName(token))
				return false;
			if (!scanner.hasNext())
				return currentNode.getChildByName(token).getValue().equals("1");
			currentNode = currentNode.getChildByName(token);
		}
		return false;
	}

	/**
	 * The error code is the class number from classMap padded to three digits, followed by sequ.
	 * Example: "com.AltaBex.MobileACS.Manager.DataManager" (43) with sequ "12" gives "04312"; an
	 * unmapped class gives "000" + sequ. The notification is stored with _READ 1 under group
	 * "Error", so the unread query in getNotificationForDevice does not return it.
	 */
	public static void addErrorLog(Context context, String sequ, String info, String MAC,
			String className) {
		// Rebuilds the map here if null, although the static block normally fills it.
		if (classMap == null)
			classMap = initClassMap();

		String classNu;

		if (classMap.get(className) == null) {
			classNu = "000";
		} else {
			// Class number 5 formats as "005" and 64 as "064"; the pattern pads to three digits
			// but does not cut longer numbers.
			DecimalFormat df = new DecimalFormat("000");
			classNu = df.format(classMap.get(className));
		}

		// For debug usage
		Log.e("VigorManagerError", "Device:" + MAC + ", ErrorCode:" + classNu + sequ + ", info" + info
				+ ", Date:" + CommonUtilities.dateToString(new Date()));
		// Add a notification of error
		DataManager.addNotificationToDB(context, MAC, "Warning", "Error Code:" + classNu + sequ + " " + info,
				"Warning", CommonUtilities.dateToString(new Date()), "Error", 1);
	}

	/**
	 * Lists the master rows for the MAC in table order. detailData is not set here;
	 * getSetParamLogWithDetail fills it.
	 */
	public static ArrayList<SetParamInfo> getSetParamLog(Context context, String mac) {
		ArrayList<SetParamInfo> infoArray = new ArrayList<SetParamInfo>();
		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getReadableDatabase();
		String table = "SetParamLog";
		String[] colName = { "_id", "_CTIME", "_FTIME", "_STATUS", "_PAGE" };
		String selection = "_MAC=?";
		String[] selectArg = { mac };

		Cursor result = db.query(table, colName, selection, selectArg, null, null, null);

		// Column positions are looked up once from the cursor and reused for every row.
		int id = result.getColumnIndex("_id");
		int cTime = result.getColumnIndex("_CTIME");
		int fTime = result.getColumnIndex("_FTIME");
		int status = result.getColumnIndex("_STATUS");
		int page = result.getColumnIndex("_PAGE");

		while (result.moveToNext()) {
			SetParamInfo info = new SetParamInfo();
			info.key = result.getInt(id);
			info.startTime = result.getString(cTime);
			info.endTime = result.getString(fTime);
			info.status = result.getString(status);
			info.page = result.getString(page);
			infoArray.add(info);
		}

		db.close();

		return infoArray;
	}

	/**
	 * Runs one ParamDetailLog query per master row, opening and closing a connection each time,
	 * and attaches the (param, value) pairs in table order.
	 */
	public static ArrayList<SetParamInfo> getSetParamLogWithDetail(Context context, String mac) {
		ArrayList<SetParamInfo> infoArray = getSetParamLog(context, mac);

		if (infoArray.size() != 0) {
			String[] colName = { "_PARAM", "_VALUE" };

			for (SetParamInfo info : infoArray) {
				DatabaseUtilities DH = new DatabaseUtilities(context);
				SQLiteDatabase db = DH.getReadableDatabase();
				String table = "ParamDetailLog";

				info.detailData = new ArrayList<Pair<String, String>>();
				String selection = "_LOGID=?";
				String[] selectArg = { Integer.toString(info.key) };
				Cursor result = db.query(table, colName, selection, selectArg, null, null, null);

				int param = result.getColumnIndex("_PARAM");
				int value = result.getColumnIndex("_VALUE");

				while (result.moveToNext()) {
					info.detailData.add(new Pair<String, String>(result.getString(param), result.getString(value)));
				}

				result.close();
				db.close();
			}
		}
		return infoArray;
	}

	/**
	 * Runs the same detail query as getSetParamLogWithDetail, but for a single log id such as a
	 * SetParamInfo key.
	 */
	public static ArrayList<Pair<String, String>> getParamDetailList(Context context, int id) {
		ArrayList<Pair<String, String>> detailArray = new ArrayList<Pair<String, String>>();

		DatabaseUtilities DH = new DatabaseUtilities(context);
		SQLiteDatabase db = DH.getReadableDatabase();
		String table = "ParamDetailLog";
		String[] colName = { "_PARAM", "_VALUE" };
		String selection = "_LOGID=?";
		String[] selectArg = { Integer.toString(id) };
		Cursor result = db.query(table, colName, selection, selectArg, null, null, null);

		int param = result.getColumnIndex("_PARAM");
		int value = result.getColumnIndex("_VALUE");

		while (result.moveToNext()) {
			detailArray.add(new Pair<String, String>(result.getString(param), result.getString(value)));
		}

		db.close();

		return detailArray;
	}

}
