/*
 * Checks the WAN and VPN link alerts the app stores and posts when a poll finds a status that
 * differs from the one stored for a profile. Polls come two ways: a login by tapping the profile's
 * row in MainActivity, or MonitoringService started with the intent of the alarm that a boot
 * broadcast or ServiceManager.setMonitorService schedules. start() stores two profiles, with Lab
 * second. Each test then changes a router value through the rule before the next poll and reads
 * the alerts back from DataManager by MAC and group.
 */
package com.AltaBex.MobileACS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Manager.ServiceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.List;

/** Link alerts of the polls that a login or the monitor alarm makes, against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LinkAlertTest {
	/**
	 * The tests flip this WAN2 status from Up to Nolink to cause an alert.
	 */
	private static final String MAC = "02-00-00-A1-B2-C3", WAN2 = "InternetGatewayDevice.WANDevice.2.WANEthernetInterfaceConfig.Status";
	@Rule
	public final TestSupport.RouterRule router = new TestSupport.RouterRule();
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private ListView list;

	@Before
	public void start() throws Exception {
		controller = TestSupport.startMain();
		main = controller.get();
		TestSupport.addProfile("Other", "127.0.0.2", "00-11-22-33-77-01", 443, "pw");
		// Lab is added second, so it is row 1 of the device list, and tapRow(list, 1) logs into
		// it.
		TestSupport.addProfile("Lab", "127.0.0.1", MAC, 80, "admin");
		main.PutDeviceList();
		list = main.findViewById(R.id.deviceList);
	}

	private List<com.AltaBex.MobileACS.Params.Notification> alerts(String group) {
		return DataManager.getDeviceNotificationFromGroup(MAC, group, main);
	}

	/** The one system notification shown: its title and text. */
	private String shown() {
		List<Notification> all = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Fails unless exactly one notification was posted.
		assertEquals(1, all.size());
		return shadowOf(all.get(0)).getContentTitle() + ": " + shadowOf(all.get(0)).getContentText();
	}

	@Test
	public void aLinkChangedSinceTheLastLoginIsAlerted() throws Exception {
		TestSupport.tapRow(list, 1);
		TestSupport.startNext(main, DeviceMainMenuActivity.class);
		// The first login only records the current WAN2 status as _WAN2; it raises no alert.
		assertEquals("Up", DataManager.getCPEInfoByMAC(main, "_WAN2", MAC));
		assertTrue(alerts("WAN").isEmpty());

		router.set(WAN2, "Nolink");
		TestSupport.tapRow(list, 1);
		// The second login finds Nolink where Up was stored. Its poll finishes asynchronously, so
		// the stored value is polled for.
		TestSupport.waitFor(() -> "Nolink".equals(DataManager.getCPEInfoByMAC(main, "_WAN2", MAC)));
		assertEquals(1, alerts("WAN").size());
		assertEquals("WAN2 disconnected!", alerts("WAN").get(0).content);
		// The notification title is the profile name, Lab.
		assertEquals("Lab: WAN2 just disconnected!", shown());
	}

	@Test
	public void aLoginPollAlertsItsOwnProfileWhenTheSelectionIsClearedMeanwhile() throws Exception {
		// Up is stored in advance, so the first poll already differs.
		DataManager.updateCPEInfoByMAC("_WAN2", "Up", MAC, main);
		router.set(WAN2, "Nolink");
		// The login waits for the connection while MainActivity comes back and clears the selection.
		Constants.ConnectionLock.acquire();
		TestSupport.tapRow(list, 1);
		controller.pause().resume();
		// Releasing the lock lets the held login poll run after the selection was cleared, and it
		// must still alert Lab.
		Constants.ConnectionLock.release();
		TestSupport.waitFor(() -> alerts("WAN").size() == 1);
		assertEquals("WAN2 disconnected!", alerts("WAN").get(0).content);
	}

	@Test
	public void bootArmsTheAlarmWhoseServicePollsWithoutAScreen() throws Exception {
		// Mode "0" is the one that arms a periodic alarm, as the settings test shows.
		DataManager.updateCPEInfoByMAC("_MONITOR", "0", MAC, main);
		// After a boot the app's process is new: no MainActivity.
		main.finish();
		// Reflection sets the static this_instance to null; for a static field, the target
		// argument is null.
		Field screen = MainActivity.class.getDeclaredField("this_instance");
		screen.setAccessible(true);
		screen.set(null, null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestSupport.waitFor(() -> true);
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		assertEquals(1, alarms.size());
		// The alarm repeats every 30000 ms and carries Lab's MAC as Key_Index, which names the
		// router the service polls.
		assertEquals(30000, alarms.get(0).getIntervalMs());
		Intent poll = shadowOf(alarms.get(0).operation).getSavedIntent();
		assertEquals(MAC, poll.getStringExtra("Key_Index"));

		// The stand-in has two WANs against the three stored: only those two are compared.
		monitor(poll);
		assertEquals("Up", DataManager.getCPEInfoByMAC(main, "_WAN2", MAC));
		assertTrue(alerts("WAN").isEmpty());
		router.set(WAN2, "Nolink");
		monitor(poll);
		assertEquals("Nolink", DataManager.getCPEInfoByMAC(main, "_WAN2", MAC));
		assertEquals(1, alerts("WAN").size());
		assertEquals("WAN2 disconnected!", alerts("WAN").get(0).content);
		assertEquals("Lab: WAN2 just disconnected!", shown());
	}

	@Test
	public void theMonitorComparesTheVpnsOfThePolledRouterWhileAnotherProfileIsSelected() throws Exception {
		// Two VPNs are stored. Once the router reports a single connection, the second one,
		// Branch, counts as disconnected.
		DataManager.addNewVPNConnection(main, MAC, "Office");
		DataManager.addNewVPNConnection(main, MAC, "Branch");
		// Selects the first profile, Other, so the service must poll by the MAC in its intent and
		// not by the selection.
		DataManager.setSelectedCPEInfo(DataManager.getCPEs(main).get(0).getIndexInDb());
		ServiceManager.setMonitorService(main, true, MAC, 1, 30);
		// The intent is taken from the scheduled alarm, so the service is started the way the
		// alarm would start it.
		Intent poll = shadowOf(shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().operation).getSavedIntent();

		monitor(poll);
		assertTrue(alerts("VPN").isEmpty());
		router.set("InternetGatewayDevice.X_00507F_VPN.TotalConnections", "1");
		monitor(poll);
		assertEquals(1, alerts("VPN").size());
		assertEquals("Branch disconnected!", alerts("VPN").get(0).content);
	}

	/** Starts the monitor service with the alarm's intent and waits until its poll is verified. */
	private static void monitor(Intent poll) throws Exception {
		MonitoringService service = Robolectric.buildService(MonitoringService.class, poll).create().startCommand(0, 0).get();
		// The service stops itself when its poll ends, so waiting for that means the alerts are
		// stored before the asserts run.
		TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
	}
}
