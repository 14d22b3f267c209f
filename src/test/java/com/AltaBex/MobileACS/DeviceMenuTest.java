/*
 * Robolectric tests of the device menu and the screens it starts: uptime, notifications, reboot,
 * system status, backup and restore, and system maintenance. Each test seeds router parameters
 * under Router.ROOT through RouterRule, logs in to the menu or opens a screen from it, and then
 * checks the views, the toasts and dialogs, the stored profile data and backup files, and the
 * router's resulting parameters. ConnectionLock is held in some tests to keep a load waiting.
 */
package com.AltaBex.MobileACS;

import static com.AltaBex.MobileACS.TestSupport.confirm;
import static com.AltaBex.MobileACS.TestSupport.text;
import static com.AltaBex.MobileACS.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import com.AltaBex.MobileACS.Manager.DataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import router.Router;

/** The device menu and the screens it starts, against the router stand-in of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMenuTest {
	/**
	 * Prefix of every router parameter path used in these tests.
	 */
	private static final String R_ = Router.ROOT;
	@Rule
	public final TestSupport.RouterRule router = new TestSupport.RouterRule();

	@Test
	public void showsNameSeriesIpAndATickingUptime() throws Exception {
		// 7260 seconds = 2 × 3600 + 1 × 60 + 0, which is shown as "2:1:0".
		router.set(R_ + "DeviceInfo.UpTime", "7260");
		DeviceMainMenuActivity menu = TestSupport.loginToDeviceMenu();
		assertEquals(Arrays.asList("Lab", "Model2000n", "127.0.0.1", "2:1:0"), Arrays.asList(text(menu, R.id.DeviceNameTag),
				text(menu, R.id.SeriesField), text(menu, R.id.IPField), text(menu, R.id.UpTimeField)));
		// The shown uptime keeps counting after the load, so the seconds reach 2 or more.
		TestSupport.waitFor(() -> text(menu, R.id.UpTimeField).matches("2:1:[2-9]"));
	}

	@Test
	public void aRouterThatReportsNoUptimeShowsOneCountedFromZero() throws Exception {
		// With no uptime reported, the clock starts at 0:0:0 and counts up.
		router.set(R_ + "DeviceInfo.UpTime", "");
		DeviceMainMenuActivity menu = TestSupport.loginToDeviceMenu();
		TestSupport.waitFor(() -> text(menu, R.id.UpTimeField).matches("0:0:[2-9]"));
	}

	@Test
	public void notificationPaneShowsUnreadAndItsDetailMarksThemRead() throws Exception {
		router.set(R_ + "X_00507F_VPN.ConnStatus.1.Name", "Lab-A");
		router.set(R_ + "X_00507F_VPN.ConnStatus.2.Name", "Lab-B");
		DeviceMainMenuActivity menu = TestSupport.loginToDeviceMenu();
		// Two VPN names give the counter 2, and the text names the last one, Lab-B.
		assertEquals("2 Lab-B connected!", text(menu, R.id.NotiCounter) + " " + text(menu, R.id.NotiText));

		menu.findViewById(R.id.NotiDetailBtn).performClick();
		TestSupport.startNext(menu, AlarmActivity.class);
		// Opening the detail screen marks that device's notifications read, so none remain unread.
		assertEquals(0, DataManager.getNotificationForDevice("02-00-00-A1-B2-C3", menu).size());
	}

	@Test
	public void moreThanTwentyVpnsAreAllRead() throws Exception {
		// 21 is one past twenty. A read that stopped at twenty would show 20 and Lab-20.
		router.set(R_ + "X_00507F_VPN.TotalConnections", "21");
		for (int i = 1; i <= 21; i++) router.set(R_ + "X_00507F_VPN.ConnStatus." + i + ".Name", "Lab-" + i);
		DeviceMainMenuActivity menu = TestSupport.loginToDeviceMenu();
		assertEquals("21 Lab-21 connected!", text(menu, R.id.NotiCounter) + " " + text(menu, R.id.NotiText));
	}

	@Test
	public void rebootIsConfirmedSentAndReported() throws Exception {
		DeviceMainMenuActivity menu = TestSupport.loginToDeviceMenu();
		menu.findViewById(R.id.rebootDeviceBtn).performClick();
		confirm();

		TestSupport.waitFor(() -> "Rebooting...".equals(ShadowToast.getTextOfLatestToast()));
		// The router's uptime reads "0" after the reboot request, and the menu closes.
		assertEquals("0", router.get(R_ + "DeviceInfo.UpTime"));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void systemStatusShowsLanAndWanLinksAndPackets() throws Exception {
		router.set(R_ + "WANDevice.2.WANEthernetInterfaceConfig.Status", "Nolink");
		router.set(R_ + "X_00507F_Status.WAN.2.TXPackets", "4242");
		SystemStatusActivity status = TestSupport.openFromMenu(R.id.SystemStatusButton, SystemStatusActivity.class);

		ListView list = status.findViewById(R.id.StatusList);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// The first row is a header. "LAN " ends with a space, and the assertion needs that space
		// exactly.
		assertEquals(Arrays.asList("Name", "LAN ", "WAN 1", "WAN 2"), TestSupport.rowTexts(list, R.id.ItemName));
		assertEquals(Arrays.asList("Status", "Up", "Up", "Nolink"), TestSupport.rowTexts(list, R.id.Connection));
		assertEquals(Arrays.asList("TXPackets", "1203345", "554433", "4242"), TestSupport.rowTexts(list, R.id.TXPackets));
	}

	@Test
	public void leavingSystemStatusWhileItLoadsLeavesNoDialog() throws Exception {
		DeviceMainMenuActivity menu = TestSupport.loginToDeviceMenu();
		// Another request holds the connection, so the status load is still waiting when the user leaves.
		Constants.ConnectionLock.acquire();
		menu.findViewById(R.id.SystemStatusButton).performClick();
		// Runs the status screen from create to destroy while its load is still waiting for the
		// lock.
		Robolectric.buildActivity(SystemStatusActivity.class, shadowOf(menu).getNextStartedActivity()).setup().pause().stop().destroy();
		for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
		// Released only after the checks, so the load cannot finish before the screen is gone.
		Constants.ConnectionLock.release();
	}

	/**
	 * Each backup sets a different value here, which tells the backup files apart.
	 */
	private static final String NTP = R_ + "Time.NTPServer1";

	/** From the device menu to the backup screen, and one backup per given time server. */
	private BackUpAndRestoreActivity backUp(String... ntpServers) throws Exception {
		BackUpAndRestoreActivity backup = TestSupport.openFromMenu(R.id.backupDeviceBtn, BackUpAndRestoreActivity.class);
		for (int i = 0; i < ntpServers.length; i++) {
			// Copied into a final local so the lambda can read it. After backup i+1 the list must
			// have i+1 rows.
			final int rows = i + 1;
			router.set(NTP, ntpServers[i]);
			backup.findViewById(R.id.backupBtn).performClick();
			TestSupport.waitFor(() -> backup.swipeListView.getCount() == rows);
			// the row shows at the transfer's "Success!", a moment before the backup's session ends
			TestSupport.settle();
		}
		return backup;
	}

	private static String day() {
		// The date part of backup file names, in yyyyMMdd form.
		return new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
	}

	private static String file(String name) throws Exception {
		// Reads a backup from the app's private files directory, where getFileStreamPath points.
		return new String(java.nio.file.Files.readAllBytes(MainActivity.getInstance().getFileStreamPath(name).toPath()));
	}

	@Test
	public void backupsStoreTheRoutersFileUnderMacAndDate() throws Exception {
		BackUpAndRestoreActivity backup = backUp("ntp-one.test", "ntp-two.test");
		assertEquals("Backup success!", ShadowToast.getTextOfLatestToast());
		// A second backup on the same day gets "(1)" before ".cfg". Rows show the name without the
		// prefix before the underscore.
		String first = "02-00-00-A1-B2-C3_" + day() + ".cfg", second = "02-00-00-A1-B2-C3_" + day() + "(1).cfg";
		assertEquals(Arrays.asList(first, second), DataManager.getConfigFiles("02-00-00-A1-B2-C3", backup));
		assertEquals(Arrays.asList(day() + ".cfg", day() + "(1).cfg"), TestSupport.rowTexts(backup.swipeListView, R.id.ItemName));
		// The file holds one key=value line per parameter, so each backup keeps the NTP server set
		// just before it.
		assertTrue(file(first).contains("\nTime.NTPServer1=ntp-one.test\n"));
		assertTrue(file(second).contains("\nTime.NTPServer1=ntp-two.test\n"));
	}

	@Test
	public void restoringABackupGivesTheRouterItsParameters() throws Exception {
		router.set(R_ + "DeviceInfo.Description", "x".repeat(5000)); // a backup of more than 15 KB
		BackUpAndRestoreActivity backup = backUp("ntp-one.test", "ntp-two.test");
		router.set(NTP, "changed.test");
		// Row 0 is the first backup, which holds ntp-one.test. Restoring it replaces the changed
		// value.
		TestSupport.tapRow(backup.swipeListView, 0);
		confirm();

		TestSupport.waitFor(() -> "Restore success!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		assertEquals("ntp-one.test", router.get(NTP));
	}

	@Test
	public void aRouterThatAnswersItsTransfersDoneAtOnceBacksUpAndRestores() throws Exception {
		// Sets the device so the router reports its transfers as done at once, as the test name
		// says.
		router.device().status = "0";
		BackUpAndRestoreActivity backup = backUp("ntp-one.test");
		assertEquals("Backup success!", ShadowToast.getTextOfLatestToast());
		TestSupport.tapRow(backup.swipeListView, 0);
		confirm();

		TestSupport.waitFor(() -> "Restore success!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
	}

	@Test
	public void aRestoreTheRouterRefusesIsReportedAsFailed() throws Exception {
		BackUpAndRestoreActivity backup = backUp("ntp-one.test");
		// Empties the stored backup, so the router refuses the restore and "Restore failed!" is
		// shown.
		new java.io.FileOutputStream(backup.getFileStreamPath("02-00-00-A1-B2-C3_" + day() + ".cfg")).close();
		TestSupport.tapRow(backup.swipeListView, 0);
		confirm();

		TestSupport.waitFor(() -> "Restore failed!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void deletingABackupRemovesItsRowAndFile() throws Exception {
		BackUpAndRestoreActivity backup = backUp("ntp-one.test", "ntp-two.test");
		String second = "02-00-00-A1-B2-C3_" + day() + "(1).cfg";
		TestSupport.rowTexts(backup.swipeListView, R.id.ItemName); // lays the rows out
		// The swipe button opens row 1, and its delete button then asks to delete the second
		// backup.
		backup.swipeListView.getChildAt(1).findViewById(R.id.DeviceSwipeButton).performClick();
		backup.swipeListView.getChildAt(1).findViewById(R.id.DeleteItemBtn).performClick();
		confirm();

		assertEquals(Arrays.asList(day() + ".cfg"), TestSupport.rowTexts(backup.swipeListView, R.id.ItemName));
		assertEquals(1, DataManager.getConfigFiles("02-00-00-A1-B2-C3", backup).size());
		assertFalse(backup.getFileStreamPath(second).exists());
	}

	@Test
	public void theBackupScreenClosesWhenNoRouterIsSelected() throws Exception {
		// Without a selected router, the backup screen finishes as soon as it starts.
		assertTrue(TestSupport.openFromMenuWithNoSelection(R.id.backupDeviceBtn, BackUpAndRestoreActivity.class).isFinishing());
	}

	private static final String HTTPS = R_ + "X_00507F_System.Management.ManagementPort.HTTPSPort";

	/** Opens system maintenance from the menu and waits until its pages show the router's values. */
	private static SystemMaintenanceActivity maintenance(DeviceMainMenuActivity menu) throws Exception {
		// Waits for the time zone spinner, which shows the pages have been built with the router's
		// values.
		menu.findViewById(R.id.Maintenance).performClick();
		SystemMaintenanceActivity sys = (SystemMaintenanceActivity) TestSupport.startNext(menu, SystemMaintenanceActivity.class);
		TestSupport.waitFor(() -> sys.findViewById(R.id.SysTimeZone) != null);
		return sys;
	}

	@Test
	public void maintenanceSavesServicesPasswordAndTimeAndTheProfileFollows() throws Exception {
		DeviceMainMenuActivity menu = TestSupport.loginToDeviceMenu();
		SystemMaintenanceActivity sys = maintenance(menu);
		assertEquals("18443", text(sys, R.id.SysHTTPSPort));
		// The seeded zone is at position 13. Position 17 is saved as "GMT+05:00".
		assertEquals(13, ((android.widget.Spinner) sys.findViewById(R.id.SysTimeZone)).getSelectedItemPosition());
		type(sys, R.id.SysHTTPSPort, "18444");
		type(sys, R.id.SysAdminPword, "n3w-pass");
		((android.widget.Spinner) sys.findViewById(R.id.SysTimeZone)).setSelection(17);
		sys.findViewById(R.id.SysSave).performClick();

		TestSupport.waitFor(() -> "Save Success".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("18444", "n3w-pass", "GMT+05:00"), Arrays.asList(router.get(HTTPS),
				router.get(Router.PASSWORD), router.get(R_ + "Time.LocalTimeZoneName")));
		// The stored profile takes the new port and password, so the next login uses them.
		assertEquals(18444, DataManager.getCPEs(menu).get(0).getPortNumber());
		assertEquals("n3w-pass", DataManager.getCPEs(menu).get(0).getPword());
		assertTrue(sys.isFinishing());
		// After the save, a dialog tells the user to reboot if service settings changed.
		assertEquals("The device needs to be reboot if \"Service\" configuration has changed.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aSaveTheRouterAppliesAfterARebootIsReportedSaved() throws Exception {
		// Sets the router to answer that the save applies after a reboot, and the screen still
		// reports "Save Success".
		router.device().status = "1";
		SystemMaintenanceActivity sys = maintenance(TestSupport.loginToDeviceMenu());
		((android.widget.Spinner) sys.findViewById(R.id.SysTimeZone)).setSelection(17);
		sys.findViewById(R.id.SysSave).performClick();

		TestSupport.waitFor(() -> "Save Success".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("GMT+05:00", router.get(R_ + "Time.LocalTimeZoneName"));
	}

	@Test
	public void maintenanceCancelLeavesWithoutSending() throws Exception {
		DeviceMainMenuActivity menu = TestSupport.loginToDeviceMenu();
		SystemMaintenanceActivity sys = maintenance(menu);
		type(sys, R.id.SysHTTPSPort, "18444");
		// Cancel closes the screen without sending. Reopening it shows 18443, and the router also
		// still holds 18443.
		sys.findViewById(R.id.SysCancel).performClick();
		assertTrue(sys.isFinishing());

		assertEquals("18443", text(maintenance(menu), R.id.SysHTTPSPort));
		assertEquals("18443", router.get(HTTPS));
	}
}
