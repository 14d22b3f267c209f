/*
 * Drives MainActivity's profile list through Robolectric and checks what it shows and what it
 * stores. Each test seeds profiles, alerts or set-parameter logs straight into the app's database,
 * then refreshes the list with PutDeviceList or by rebuilding the activity. After that it reads
 * row texts and badges, or works a row's Edit and Delete buttons. Edit and Add run through an
 * AddCPEActivity that TestSupport.startNext builds from the started intent. Profiles marked
 * _ASKPASSWORD go through TestSupport.passwordScreen, which pauses and stops mainScreen, so the
 * test must restart and resume it before the list is used again.
 */
package com.AltaBex.MobileACS;

import static com.AltaBex.MobileACS.TestSupport.confirm;
import static com.AltaBex.MobileACS.TestSupport.text;
import static com.AltaBex.MobileACS.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.CPE;
import com.AltaBex.MobileACS.Params.UpdateUIMessage;
import com.AltaBex.MobileACS.Utilities.DatabaseUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import router.Router;

/** The profile list and its rows' Edit and Delete, from MainActivity; adding a profile by hand. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
	/**
	 * Each profile and each lookup through DataManager in these tests is keyed by one of these
	 * MACs.
	 */
	static final String OFFICE_MAC = "00-11-22-33-44-01", HOME_MAC = "00-11-22-33-44-02", SHOP_MAC = "00-11-22-33-44-03";
	/**
	 * Kept so that tests can move the list through its lifecycle (pause, stop, restart, resume) or
	 * destroy and rebuild it; main is then reassigned to the new activity.
	 */
	private ActivityController<MainActivity> mainScreen;
	private MainActivity main;

	@Before
	public void start() {
		// setup() runs create, start and resume; TestSupport.addProfile stores through
		// MainActivity.getInstance(), so this must run before any profile is added.
		mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainScreen.get();
	}

	private ListView list() {
		// Looked up on each call, because the first test replaces main with a rebuilt activity.
		return main.findViewById(R.id.deviceList);
	}

	/** The badge of each row: its count, or "" when it is hidden. */
	private ArrayList<String> badges() {
		// rowTexts first lays the list out 5000 pixels tall, so with the few profiles these tests
		// add, every row is a child and child i is row i.
		ArrayList<String> counts = TestSupport.rowTexts(list(), R.id.NotiCounter);
		for (int i = 0; i < counts.size(); i++) {
			// A hidden badge can still hold a number, so it becomes "" to compare only what a
			// person sees.
			if (list().getChildAt(i).findViewById(R.id.NotiCounter).getVisibility() != View.VISIBLE) counts.set(i, "");
		}
		return counts;
	}

	/** A row's button behind its front: "More" slides the front aside, then the button is pressed. */
	private void pressBehindRow(int position, int button) {
		// Called only so that the list is laid out and getChildAt(position) returns a row; the
		// texts are dropped.
		TestSupport.rowTexts(list(), R.id.ItemName);
		View row = list().getChildAt(position);
		row.findViewById(R.id.DeviceSwipeButton).performClick();
		// The buttons sit behind the front, so the front must have slid away before one is
		// pressed.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.front).getVisibility());
		row.findViewById(button).performClick();
		// Runs what the press posted to the main looper, such as the delete prompt or the start of
		// the edit screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A set-parameter log of a router, with one parameter, as the app writes them. */
	private long addSetParamLog(String mac) {
		// Opened and closed here, so that the rows are written before the app reads them.
		SQLiteDatabase db = new DatabaseUtilities(main).getWritableDatabase();
		ContentValues log = new ContentValues();
		log.put("_MAC", mac);
		log.put("_CTIME", "2026/01/02 03:04:05");
		log.put("_PAGE", "LAN");
		// The id of the new log row links its detail row through _LOGID and is returned for the
		// getParamDetailList checks.
		long id = db.insert("SetParamLog", null, log);
		ContentValues detail = new ContentValues();
		detail.put("_LOGID", id);
		detail.put("_PARAM", "InternetGatewayDevice.LANDevice.1.LANHostConfigManagement.DNSServers");
		detail.put("_VALUE", "192.168.1.1");
		db.insert("ParamDetailLog", null, detail);
		db.close();
		return id;
	}

	private void addAlert(String mac, String content, int read) {
		// The last argument is the read flag: 0 is counted in a row's badge and 1 is not.
		DataManager.addNotificationToDB(main, mac, "Warning", content, "Warning", "2026/01/02 03:04:05", "WAN", read);
	}

	@Test
	public void listShowsEachProfileWithItsCountOfUnreadNotifications() {
		TestSupport.addProfile("Office", "10.0.0.1", OFFICE_MAC, 443, "pw");
		TestSupport.addProfile("Home", "10.0.0.2", HOME_MAC, 8443, "pw");
		TestSupport.addProfile("Shop", "shop.example.net", SHOP_MAC, 443, "pw");
		addAlert(HOME_MAC, "WAN1 disconnected!", 0);
		addAlert(HOME_MAC, "LAN2 connected!", 0);
		addAlert(SHOP_MAC, "WAN1 disconnected!", 0);
		// read ones and error logs (stored read) do not count
		addAlert(SHOP_MAC, "WAN2 disconnected!", 1);
		// An error log for Office must leave its badge hidden.
		DataManager.addErrorLog(main, "01", "", OFFICE_MAC, MainActivity.class.getName());
		// Destroys the list and builds it again, so that the counts come from the list's own
		// start-up rather than from PutDeviceList.
		mainScreen.pause().stop().destroy();

		mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainScreen.get();
		assertEquals(Arrays.asList("Office", "Home", "Shop"), TestSupport.rowTexts(list(), R.id.ItemName));
		assertEquals(Arrays.asList("10.0.0.1", "10.0.0.2", "shop.example.net"), TestSupport.rowTexts(list(), R.id.ItemInfo));
		// Office has only the error log and shows ""; Home has two unread alerts; Shop has one
		// unread and one read, so it shows "1".
		assertEquals(Arrays.asList("", "2", "1"), badges());

		// an alert that a poll in the background adds, while the list shows
		addAlert(OFFICE_MAC, "LAN1 disconnected!", 0);
		// This is the message that a background poll sends; idle() runs its handler, which
		// recounts Office from 0 to 1.
		main.sendUpdateUIMessage(new UpdateUIMessage(Constants.UpdateUIAction.UpdateNotiCounter, false));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("1", "2", "1"), badges());

		// one that comes while another screen is on top shows when the list is back
		mainScreen.pause().stop();
		addAlert(SHOP_MAC, "LAN1 disconnected!", 0);
		mainScreen.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("1", "2", "2"), badges());
	}

	@Test
	public void aBackgroundAlertCountsOnTheRowsShownAfterScrollingDownAndBack() {
		// Eight profiles, P1 to P8, whose MACs differ only in the last digit.
		for (int i = 1; i <= 8; i++) TestSupport.addProfile("P" + i, "10.0.0." + i, "00-11-22-33-55-0" + i, 443, "pw");
		addAlert("00-11-22-33-55-01", "WAN1 disconnected!", 0);
		main.PutDeviceList();
		ListView list = list();
		// A height of 1 lays out a single row, which gives the row height used below.
		TestSupport.layout(list, 1);
		int rowHeight = list.getChildAt(0).getHeight();
		// a screen of three rows, scrolled to the last row and back, a row at a time
		TestSupport.layout(list, 3 * rowHeight);
		while (list.getLastVisiblePosition() < 7) list.scrollListBy(rowHeight);
		while (list.getFirstVisiblePosition() > 0) list.scrollListBy(-rowHeight);

		// P1 already had an unread alert and P2 gets one now. After the scroll, rows 0 and 1 are
		// views reused from other positions, so each must still show "1".
		addAlert("00-11-22-33-55-02", "WAN1 disconnected!", 0);
		main.sendUpdateUIMessage(new UpdateUIMessage(Constants.UpdateUIAction.UpdateNotiCounter, false));
		shadowOf(Looper.getMainLooper()).idle();
		// The list is back at the top, so child i is position i.
		for (int i = 0; i < 2; i++) {
			assertEquals("P" + (i + 1), text(list.getChildAt(i), R.id.ItemName));
			assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.NotiCounter).getVisibility());
			assertEquals("1", text(list.getChildAt(i), R.id.NotiCounter));
		}
	}

	@Test
	public void addsAProfileByHandAndRefusesAnEmptyPort() throws Exception {
		// AddCPEActivity learns the MAC and model from this router. It is stopped in finally, so a
		// failed assertion does not leave it running for later tests.
		Router router = TestSupport.startRouter();
		try {
			TestSupport.addProfile("Office", "10.0.0.1", OFFICE_MAC, 443, "pw");
			main.PutDeviceList();

			main.findViewById(R.id.addDeviceBtn).performClick();
			AddCPEActivity add = (AddCPEActivity) TestSupport.startNext(main, AddCPEActivity.class);
			assertEquals("ADD", text(add, R.id.RegisterDeviceButton));
			// A new profile starts with port 443.
			assertEquals("443", text(add, R.id.PortField));
			type(add, R.id.AddDeviceDescriptionField, "Lab");
			type(add, R.id.AddDeviceURLField, "127.0.0.1");
			type(add, R.id.AddDeviceUnameField, "admin");
			type(add, R.id.AddDevicePwordField, "admin");
			// An empty port is refused before any request: the test expects a toast, no dialog,
			// and the screen left open.
			type(add, R.id.PortField, "");
			add.findViewById(R.id.RegisterDeviceButton).performClick();

			assertEquals("Please provide the HTTPS port (default 443)", ShadowToast.getTextOfLatestToast());
			assertNull(ShadowAlertDialog.getLatestDialog());
			assertFalse(add.isFinishing());

			type(add, R.id.PortField, String.valueOf(TestSupport.HTTPS_PORT));
			add.findViewById(R.id.RegisterDeviceButton).performClick();
			// The add talks to the router off the main thread, so the looper runs until the screen
			// finishes.
			TestSupport.waitFor(add::isFinishing);

			// The MAC and model were never typed; they come from the router's reply.
			CPE lab = DataManager.getCPEByMAC(main, "02-00-00-A1-B2-C3");
			assertEquals("Lab", lab.getName());
			assertEquals("Model2000n", lab.getSeries());
			assertEquals("127.0.0.1", lab.getIP());
			assertEquals(TestSupport.HTTPS_PORT, lab.getPortNumber());
			// The new profile is listed after the one already stored.
			assertEquals(Arrays.asList("Office", "Lab"), TestSupport.rowTexts(list(), R.id.ItemName));
		} finally {
			router.stop();
		}
	}

	@Test
	public void editsTheProfileOfItsRowAndRefusesAnEmptyPort() throws Exception {
		TestSupport.addProfile("Office", "10.0.0.1", OFFICE_MAC, 443, "pw1");
		TestSupport.addProfile("Home", "10.0.0.2", HOME_MAC, 8443, "pw2");
		main.PutDeviceList();

		// Row 1 is Home; Edit opens AddCPEActivity in SAVE mode, filled from that profile.
		pressBehindRow(1, R.id.EditItemBtn);
		AddCPEActivity edit = (AddCPEActivity) TestSupport.startNext(main, AddCPEActivity.class);
		assertEquals("SAVE", text(edit, R.id.RegisterDeviceButton));
		assertEquals("Home", text(edit, R.id.AddDeviceDescriptionField));
		assertEquals("10.0.0.2", text(edit, R.id.AddDeviceURLField));
		assertEquals("8443", text(edit, R.id.PortField));
		assertEquals("pw2", text(edit, R.id.AddDevicePwordField));

		type(edit, R.id.AddDeviceDescriptionField, "Cottage");
		type(edit, R.id.AddDeviceURLField, "cottage.example.net");
		type(edit, R.id.AddDevicePwordField, "pw3");
		type(edit, R.id.PortField, "");
		edit.findViewById(R.id.RegisterDeviceButton).performClick();
		assertEquals("Please provide the HTTPS port (default 443)", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		// The refused save leaves the stored profile unchanged.
		assertEquals("Home", DataManager.getCPEByMAC(main, HOME_MAC).getName());

		type(edit, R.id.PortField, "9443");
		edit.findViewById(R.id.RegisterDeviceButton).performClick();
		// Unlike an add, a save finishes at once, with no network wait.
		assertTrue(edit.isFinishing());

		CPE home = DataManager.getCPEByMAC(main, HOME_MAC);
		assertEquals("Cottage", home.getName());
		assertEquals("cottage.example.net", home.getIP());
		assertEquals(9443, home.getPortNumber());
		assertEquals("pw3", home.getPword());
		// Only the profile of the row pressed changes.
		CPE office = DataManager.getCPEByMAC(main, OFFICE_MAC);
		assertEquals("Office", office.getName());
		assertEquals(443, office.getPortNumber());
		assertEquals(Arrays.asList("Office", "Cottage"), TestSupport.rowTexts(list(), R.id.ItemName));
		assertEquals(Arrays.asList("10.0.0.1", "cottage.example.net"), TestSupport.rowTexts(list(), R.id.ItemInfo));
	}

	@Test
	public void editBehindThePasswordScreenOpensOnlyWithTheProfilesPassword() throws Exception {
		TestSupport.addProfile("Office", "10.0.0.1", OFFICE_MAC, 443, "pw1");
		TestSupport.addProfile("Home", "10.0.0.2", HOME_MAC, 8443, "pw2");
		// Only Home asks for a password, so Edit on row 1 goes through the password screen.
		DataManager.updateCPEInfoByMAC("_ASKPASSWORD", true, HOME_MAC, main);
		main.PutDeviceList();

		pressBehindRow(1, R.id.EditItemBtn);
		// pw1 is Office's password, not Home's, so the edit must not open.
		TestSupport.passwordScreen(mainScreen, "pw1");
		assertEquals("Password incorrect!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		// Brings the list back after the password screen, so that the row can be pressed again.
		mainScreen.restart().resume();

		pressBehindRow(1, R.id.EditItemBtn);
		TestSupport.passwordScreen(mainScreen, "pw2");
		AddCPEActivity edit = (AddCPEActivity) TestSupport.startNext(main, AddCPEActivity.class);
		assertEquals("Home", text(edit, R.id.AddDeviceDescriptionField));
		type(edit, R.id.AddDeviceDescriptionField, "Cottage");
		edit.findViewById(R.id.RegisterDeviceButton).performClick();
		assertTrue(edit.isFinishing());
		// The list refreshes on resume and shows the new name.
		mainScreen.restart().resume();

		assertEquals("Cottage", DataManager.getCPEByMAC(main, HOME_MAC).getName());
		assertEquals(Arrays.asList("Office", "Cottage"), TestSupport.rowTexts(list(), R.id.ItemName));
	}

	@Test
	public void deletesTheProfileOfItsRowWithItsNotificationsAndLogsAfterThePrompt() throws Exception {
		TestSupport.addProfile("Office", "10.0.0.1", OFFICE_MAC, 443, "pw1");
		TestSupport.addProfile("Home", "10.0.0.2", HOME_MAC, 8443, "pw2");
		// Both routers get an alert and a log, so the checks below can tell that the delete
		// removes only Home's rows.
		addAlert(OFFICE_MAC, "WAN1 disconnected!", 0);
		addAlert(HOME_MAC, "WAN1 disconnected!", 0);
		long officeLog = addSetParamLog(OFFICE_MAC);
		long homeLog = addSetParamLog(HOME_MAC);
		main.PutDeviceList();

		// the prompt, cancelled
		pressBehindRow(1, R.id.DeleteItemBtn);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete this profile?", shadowOf(prompt).getMessage().toString());
		// Cancel leaves both profiles stored.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, DataManager.getCPEs(main).size());

		pressBehindRow(1, R.id.DeleteItemBtn);
		// This time OK is answered.
		confirm();

		assertNull(DataManager.getCPEByMAC(main, HOME_MAC));
		assertEquals(Arrays.asList("Office"), TestSupport.rowTexts(list(), R.id.ItemName));
		assertEquals(0, DataManager.getNotificationForDevice(HOME_MAC, main).size());
		assertEquals(0, DataManager.getSetParamLog(main, HOME_MAC).size());
		// The log id is cast because getParamDetailList takes an int.
		assertEquals(0, DataManager.getParamDetailList(main, (int) homeLog).size());
		// the other router's stay
		assertEquals(1, DataManager.getNotificationForDevice(OFFICE_MAC, main).size());
		assertEquals(1, DataManager.getSetParamLog(main, OFFICE_MAC).size());
		assertEquals(1, DataManager.getParamDetailList(main, (int) officeLog).size());
	}

	@Test
	public void deleteBehindThePasswordScreenRemovesTheProfileOfItsRow() throws Exception {
		TestSupport.addProfile("Office", "10.0.0.1", OFFICE_MAC, 443, "pw1");
		TestSupport.addProfile("Home", "10.0.0.2", HOME_MAC, 8443, "pw2");
		// Office is row 0 and the only profile that asks for a password.
		DataManager.updateCPEInfoByMAC("_ASKPASSWORD", true, OFFICE_MAC, main);
		addAlert(OFFICE_MAC, "WAN1 disconnected!", 0);
		main.PutDeviceList();

		pressBehindRow(0, R.id.DeleteItemBtn);
		// Before the password is given, no prompt is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		TestSupport.passwordScreen(mainScreen, "pw1");
		mainScreen.restart().resume();

		// The prompt comes only once the list is back from the password screen.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete this profile?", shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(DataManager.getCPEByMAC(main, OFFICE_MAC));
		assertEquals(0, DataManager.getNotificationForDevice(OFFICE_MAC, main).size());
		assertEquals(Arrays.asList("Home"), TestSupport.rowTexts(list(), R.id.ItemName));
	}
}
