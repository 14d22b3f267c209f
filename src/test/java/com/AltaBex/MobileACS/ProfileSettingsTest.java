/*
 * Tests what MainActivity's row buttons open for a profile. SettingsActivity's checkboxes and
 * spinners write per-MAC values at once and arm or cancel the monitor alarm. AlarmActivity's pager
 * pages list stored notifications by group, and set-parameter logs. start() stores Office (A) and
 * Home (B), reloads the list and lays out its rows. Pages come from each screen's pagerAdapter and
 * are read only after page() lays them out and idles the main looper. Logs are written directly
 * into SetParamLog and ParamDetailLog, linked by _LOGID.
 */
package com.AltaBex.MobileACS;

import static com.AltaBex.MobileACS.TestSupport.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Page.ViewPagerAdapter;
import com.AltaBex.MobileACS.Utilities.CommonUtilities;
import com.AltaBex.MobileACS.Utilities.DatabaseUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

/** A profile's settings, its alarm history and the About toast, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {
	/**
	 * Two MACs let each test check that a write touches only the profile it belongs to.
	 */
	private static final String A = "00-11-22-33-66-01", B = "00-11-22-33-66-02";
	private MainActivity main;
	private ListView list;

	@Before
	public void start() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.addProfile("Office", "10.0.0.1", A, 443, "pw");
		TestSupport.addProfile("Home", "10.0.0.2", B, 443, "pw");
		main.PutDeviceList();
		list = main.findViewById(R.id.deviceList);
		// The result is dropped; the call comes before the tests read rows with getChildAt.
		TestSupport.rowTexts(list, R.id.ItemName);
	}

	/** Lays out a page of a pager screen and returns its view. */
	private static View page(ViewPagerAdapter pages, int i) {
		View v = pages.getPage(i).getRootView();
		TestSupport.layout(v, 1800);
		// Idling runs the work posted while the page was built before its views are read.
		shadowOf(Looper.getMainLooper()).idle();
		return v;
	}

	@Test
	public void settingsStoreAskFlagsAndArmTheMonitorAlarmOnlyWhenPeriodic() throws Exception {
		// Row 1 is Home, so every setting here applies to B.
		list.getChildAt(1).findViewById(R.id.SettingItemBtn).performClick();
		SettingsActivity settings = (SettingsActivity) TestSupport.startNext(main, SettingsActivity.class);
		View general = page(settings.pagerAdapter, 0), monitor = page(settings.pagerAdapter, 1);

		((CheckBox) general.findViewById(R.id.DoAskPassword)).setChecked(true);
		((CheckBox) general.findViewById(R.id.DoAskCheckBox)).setChecked(false);
		// Checkbox changes are stored with no save step, and A stays at "0", so only B was
		// written.
		assertEquals("1", DataManager.getCPEInfoByMAC(main, "_ASKPASSWORD", B));
		assertEquals("0", DataManager.getCPEInfoByMAC(main, "_ASKUPDATE", B));
		assertEquals("0", DataManager.getCPEInfoByMAC(main, "_ASKPASSWORD", A));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		((Spinner) monitor.findViewById(R.id.MonitorModeSpinner)).setSelection(0);
		// page() is called again only to lay out and idle, so the spinner's selection is handled
		// before the checks.
		page(settings.pagerAdapter, 1);
		assertEquals("0", DataManager.getCPEInfoByMAC(main, "_MONITOR", B));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// Mode 0 schedules one repeating MonitoringService alarm, every 30000 ms, with B as
		// Key_Index.
		assertEquals(30000, alarm.getIntervalMs());
		Intent poll = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MonitoringService.class.getName(), poll.getComponent().getClassName());
		assertEquals(B, poll.getStringExtra("Key_Index"));
		((Spinner) monitor.findViewById(R.id.PeriodSpinner)).setSelection(1);
		page(settings.pagerAdapter, 1);
		assertEquals("60", DataManager.getCPEInfoByMAC(main, "_FREQ", B));
		// Period choice 1 stores "60" and leaves a single alarm at 60000 ms; no second alarm is
		// added.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(60000, alarms.getNextScheduledAlarm().getIntervalMs());

		((Spinner) monitor.findViewById(R.id.MonitorModeSpinner)).setSelection(2);
		page(settings.pagerAdapter, 1);
		assertEquals("2", DataManager.getCPEInfoByMAC(main, "_MONITOR", B));
		// Mode 2 removes the alarm.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void historyListsEachTabOfItsProfileShowsLogDetailAndClearsATab() throws Exception {
		String now = CommonUtilities.dateToString(new Date());
		// A has alerts in three groups and B has one WAN alert, so each tab is shown to filter by
		// both profile and group.
		DataManager.addNotificationToDB(main, A, "Warning", "WAN2 disconnected!", "Warning", now, "WAN");
		DataManager.addNotificationToDB(main, A, "Notice", "LAN1 connected!", "Notice", now, "LAN");
		DataManager.addNotificationToDB(main, A, "Notice", "Office connected!", "Notice", now, "VPN");
		DataManager.addNotificationToDB(main, B, "Warning", "WAN1 disconnected!", "Warning", now, "WAN");
		SQLiteDatabase db = new DatabaseUtilities(main).getWritableDatabase();
		ContentValues log = new ContentValues();
		log.put("_MAC", A); log.put("_CTIME", now); log.put("_STATUS", "Success"); log.put("_PAGE", "WLAN");
		// insert returns the new row id, which links the detail row through _LOGID.
		long id = db.insert("SetParamLog", null, log);
		log.clear(); log.put("_LOGID", id); log.put("_PARAM", "SSID"); log.put("_VALUE", "Lab-5G");
		db.insert("ParamDetailLog", null, log);
		db.close();
		main.PutDeviceList();
		TestSupport.rowTexts(list, R.id.ItemName);

		list.getChildAt(0).findViewById(R.id.NotificationItemBtn).performClick();
		AlarmActivity history = (AlarmActivity) TestSupport.startNext(main, AlarmActivity.class);
		// Once the history is open, getNotificationForDevice returns nothing for A, while the
		// group lists checked below still have rows.
		assertTrue(DataManager.getNotificationForDevice(A, main).isEmpty());
		// A WAN alert's text is split: "WAN2" goes to ItemPre and "disconnected!" to ItemInfo, as
		// the LAN tab's "connected!" shows.
		assertEquals(Arrays.asList("WAN2"), TestSupport.rowTexts(page(history.pagerAdapter, 0).findViewById(R.id.WanEventList), R.id.ItemPre));
		assertEquals(Arrays.asList("connected!"), TestSupport.rowTexts(page(history.pagerAdapter, 1).findViewById(R.id.LanEventList), R.id.ItemInfo));
		history.mViewPager.setCurrentItem(2);
		assertEquals(Arrays.asList("Office"), TestSupport.rowTexts(page(history.pagerAdapter, 2).findViewById(R.id.EventList), R.id.ItemPre));
		history.mViewPager.setCurrentItem(3);
		ListView logs = page(history.pagerAdapter, 3).findViewById(R.id.EventList);
		assertEquals(Arrays.asList("Success"), TestSupport.rowTexts(logs, R.id.set_param_title));
		// Expanding the log adds its detail table; tapping the second cell of the first row opens
		// a dialog with param=value.
		logs.getChildAt(0).findViewById(R.id.set_param_show).performClick();
		TableRow row = (TableRow) ((TableLayout) logs.getChildAt(0).findViewById(R.id.set_param_detail)).getChildAt(0);
		row.getChildAt(1).performClick();
		assertEquals("SSID=Lab-5G", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		history.mViewPager.setCurrentItem(0);
		// Clean on page 0 clears only A's WAN alerts; A's LAN alert and B's WAN alert stay.
		shadowOf(history).clickMenuItem(R.id.action_clean);
		confirm();
		assertTrue(DataManager.getDeviceNotificationFromGroup(A, "WAN", main).isEmpty());
		assertEquals(1, DataManager.getDeviceNotificationFromGroup(A, "LAN", main).size());
		assertEquals(1, DataManager.getDeviceNotificationFromGroup(B, "WAN", main).size());
	}

	@Test
	public void aLogRowReusedForAnotherLogOpensTheDetailOfThatLog() throws Exception {
		SQLiteDatabase db = new DatabaseUtilities(main).getWritableDatabase();
		long now = System.currentTimeMillis();
		for (String ssid : new String[] {"Attic", "Porch"}) {
			ContentValues log = new ContentValues();
			// Each log is one second newer than the one before, so the list order is fixed.
			log.put("_MAC", A); log.put("_CTIME", CommonUtilities.dateToString(new Date(now += 1000))); log.put("_STATUS", "Success"); log.put("_PAGE", "WLAN");
			long id = db.insert("SetParamLog", null, log);
			log.clear(); log.put("_LOGID", id); log.put("_PARAM", "SSID"); log.put("_VALUE", ssid);
			db.insert("ParamDetailLog", null, log);
		}
		db.close();
		list.getChildAt(0).findViewById(R.id.NotificationItemBtn).performClick();
		AlarmActivity history = (AlarmActivity) TestSupport.startNext(main, AlarmActivity.class);
		history.mViewPager.setCurrentItem(3);
		ListView logs = page(history.pagerAdapter, 3).findViewById(R.id.EventList);
		View row = logs.getChildAt(0);
		row.findViewById(R.id.set_param_show).performClick();
		// As a scrolling list does, the opened row of the newest log is bound to the older one, and opened.
		logs.getAdapter().getView(1, row, logs).findViewById(R.id.set_param_show).performClick();
		TableLayout detail = row.findViewById(R.id.set_param_detail);
		// The reused row must show only Attic's single detail row, with nothing left over from
		// Porch.
		assertEquals(View.VISIBLE, detail.getVisibility());
		assertEquals(1, detail.getChildCount());
		assertEquals("Attic", ((TextView) ((TableRow) detail.getChildAt(0)).getChildAt(1)).getText().toString());
	}

	@Test
	public void aHistoryPageBuiltAgainAfterASwipeAwayAndBackIsTheOneShown() throws Exception {
		list.getChildAt(0).findViewById(R.id.NotificationItemBtn).performClick();
		AlarmActivity history = (AlarmActivity) TestSupport.startNext(main, AlarmActivity.class);
		// Lays out the whole window so that the pager can build and destroy pages.
		TestSupport.layout(history.getWindow().getDecorView(), 1920);
		// a swipe to the last page and back: the pager destroys the WAN page and builds it again
		history.mViewPager.setCurrentItem(3, false);
		history.mViewPager.setCurrentItem(0, false);
		// The page adapter returns for index 0 must be the rebuilt one, attached to the pager.
		assertSame(history.mViewPager, history.pagerAdapter.getPage(0).getRootView().getParent());
	}

	@Test
	public void aboutShowsVersionBuildAndInstallDates() {
		shadowOf(main).clickMenuItem(R.id.action_help);
		// (?s) lets .* run across line breaks. The text must end with version 1.0 and two dates
		// made of digits, slashes, spaces and colons.
		assertTrue(ShadowToast.getTextOfLatestToast().matches(
				"(?s).*\nVersion:1\\.0\nBuild date:[\\d/ :]+\nInstall date:[\\d/ :]+"));
	}
}
