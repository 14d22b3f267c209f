/*
 * Opens the app's SQLite database and creates its seven tables: devices, config files,
 * notifications, IP entries, VPN entries, and a parameter-set log with per-parameter detail rows.
 * Because every CREATE uses IF NOT EXISTS, onUpgrade can simply run onCreate again.
 */
package com.AltaBex.MobileACS.Utilities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.AltaBex.MobileACS.Constants;

public class DatabaseUtilities extends SQLiteOpenHelper {
	
	public DatabaseUtilities(Context ctx)
	{
		// Name and version come from Constants. A higher stored version than the file's makes
		// SQLiteOpenHelper call onUpgrade.
		super(ctx, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Numbered logcat markers trace how far table creation got.
		Log.d("db onCreate","1");
		Log.d("db onCreate","2");
		// One row per device, with address, credentials, monitoring flags and frequency, plus six
		// LAN and three WAN text columns.
		db.execSQL("CREATE TABLE IF NOT EXISTS CPEList( _id INTEGER PRIMARY KEY AUTOINCREMENT, _NAME VARCHAR(80), _SERIES VARCHAR(80),_IP VARCHAR(80), _MAC VARCHAR(20), _PORT VARCHAR(10), _UNAME VARCHAR(40), _PWORD VARCHAR(40), _STATUS VARCHAR(20), _MONITOR INTEGER, _HTTPS INTEGER, _ASKUPDATE INTEGER, _ASKPASSWORD INTEGER, _FREQ INTEGER, _SERVICEID INTEGER, _LAN1 VARCHAR(20), _LAN2 VARCHAR(20), _LAN3 VARCHAR(20), _LAN4 VARCHAR(20), _LAN5 VARCHAR(20), _LAN6 VARCHAR(20), _WAN1 VARCHAR(20), _WAN2 VARCHAR(20), _WAN3 VARCHAR(20) );");
		Log.d("db onCreate","3");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS CPEConfigFile( _id INTEGER PRIMARY KEY AUTOINCREMENT, _DEVICE VARCHAR(40), _NAME VARCHAR(80) );");
		
		Log.d("db onCreate","4");
		db.execSQL("CREATE TABLE IF NOT EXISTS Notification( _id INTEGER PRIMARY KEY AUTOINCREMENT, _DEVICE VARCHAR(10), _TITLE VARCHAR(20), _CONTENT VARCHAR(40), _TYPE VARCHAR(30), _READ INTEGER, _GROUP VARCHAR(10), _TIME VARCHAR(50) );");
		Log.d("db onCreate","5");
		db.execSQL("CREATE TABLE IF NOT EXISTS CPEIPTable( _id INTEGER PRIMARY KEY AUTOINCREMENT, _VALUE VARCHAR(80), _TYPE VARCHAR(80),_MAC VARCHAR(80) );");
		Log.d("db onCreate","6");
		db.execSQL("CREATE TABLE IF NOT EXISTS VPNTable( _id INTEGER PRIMARY KEY AUTOINCREMENT, _NAME VARCHAR(80), _DEVICE VARCHAR(80) );");
		Log.d("db onCreate","7");
		db.execSQL("CREATE TABLE IF NOT EXISTS SetParamLog( _id INTEGER PRIMARY KEY AUTOINCREMENT, _MAC VARCHAR(80), _CTIME VARCHAR(50), _FTIME VARCHAR(50), _STATUS VARCHAR(50), _PAGE VARCHAR(50) );");
		// _LOGID is a plain INTEGER with no declared foreign key, and each row stores one
		// parameter name and value.
		db.execSQL("CREATE TABLE IF NOT EXISTS ParamDetailLog( _id INTEGER PRIMARY KEY AUTOINCREMENT, _LOGID INTEGER, _PARAM VARCHAR(50), _VALUE VARCHAR(50) );");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Missing tables get created, while existing tables keep their columns and data. Column
		// changes written into an existing CREATE statement do not reach databases that already
		// have that table.
		onCreate(db);
	}
}
