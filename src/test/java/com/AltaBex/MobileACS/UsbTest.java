/*
 * Drives the USB screen, reached from the device menu, against the router the rule holds. start
 * seeds the general settings under U + "Settings." and two FTP users under M. Each test opens the
 * screen with open, reads or edits its views, saves through the action bar menu and then checks
 * the router's parameters. A refused save shows a toast, and the test corrects the field and saves
 * again.
 */
package com.AltaBex.MobileACS;

import static com.AltaBex.MobileACS.TestSupport.confirm;
import static com.AltaBex.MobileACS.TestSupport.text;
import static com.AltaBex.MobileACS.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The USB screen of the device menu: general settings and FTP users. */
@RunWith(RobolectricTestRunner.class)
public class UsbTest {
	/**
	 * U prefixes every parameter the screen reads. M prefixes the per-user entries, numbered from
	 * 1, so user one is M + "1.".
	 */
	static final String U = "InternetGatewayDevice.X_00507F_USBApplication.", M = U + "Managenment.";
	@Rule
	public final TestSupport.RouterRule router = new TestSupport.RouterRule();

	@Before
	public void start() throws Exception {
		router.set(U + "Settings.HostName", "nas1");
		router.set(U + "Settings.SimultaneousFTPConnections", "3");
		router.set(U + "Settings.DefaultCharset", "German");
		router.set(U + "Settings.AccessMode", "1");
		router.set(M + "1.Username", "carol");
		router.set(M + "1.HomeFolder", "/carol");
		router.set(M + "2.Username", "dave");
		router.set(M + "2.Password", "dave-pw");
	}

	/** Opens the USB screen from the device menu on a screen of the given height. */
	static USBActivity open(int height) throws Exception {
		USBActivity u = TestSupport.openFromMenu(R.id.USBButton, USBActivity.class);
		// The height decides how many user rows the list lays out. Polling until layout succeeds
		// and EventList exists waits out the load before any view is read.
		TestSupport.waitFor(() -> TestSupport.layout(u.getWindow().getDecorView(), height) && u.findViewById(R.id.EventList) != null);
		return u;
	}

	static ListView users(USBActivity u) {
		return u.findViewById(R.id.EventList);
	}

	@Test
	public void loadsGeneralSettingsAndFtpUsers() throws Exception {
		USBActivity u = open(1920);
		assertEquals("3", text(u, R.id.ftpConnections));
		assertEquals("German", ((Spinner) u.findViewById(R.id.ftpCharset)).getSelectedItem());
		assertEquals("1", ((Spinner) u.findViewById(R.id.ftpAccessMode)).getSelectedItem());
		assertEquals("nas1", text(u, R.id.ftpHostName));
		// rowTexts collects each shown row's username title in list order: carol from index 1,
		// then dave from index 2.
		assertEquals(Arrays.asList("carol", "dave"), TestSupport.rowTexts(users(u), R.id.ftp_username_title));
		assertEquals("/carol", text(users(u).getChildAt(0), R.id.ftp_home_folder));
	}

	@Test
	public void savesFromTheLastPageAfterTheChecks() throws Exception {
		USBActivity u = open(1920);
		type(u, R.id.ftpConnections, "9");
		shadowOf(u).clickMenuItem(R.id.action_save);
		// Nine lies outside the range the message gives, so the save stops at the check with this
		// toast.
		assertEquals("FTP Connections should be btween 1 to 6!", ShadowToast.getTextOfLatestToast());
		type(u, R.id.ftpConnections, "4");
		type(u, R.id.ftpWorkgroup, "LAB");
		((CheckBox) users(u).getChildAt(1).findViewById(R.id.write)).setChecked(true);
		// Walks the action bar through tabs 1 to 3 and lays the window out again, so the save is
		// made with the last page showing. Values typed on the first page must still reach the
		// router.
		for (int tab = 1; tab <= 3; tab++) u.getActionBar().setSelectedNavigationItem(tab);
		TestSupport.layout(u.getWindow().getDecorView(), 1920);
		shadowOf(u).clickMenuItem(R.id.action_save);
		TestSupport.waitFor(() -> "Save Success".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("4", router.get(U + "Settings.SimultaneousFTPConnections"));
		assertEquals("LAB", router.get(U + "Settings.WorkgroupName"));
		// Charset and access mode were not touched, so they must come back as seeded. Dave's
		// password must also be kept beside the Write flag just checked on his row.
		assertEquals("German", router.get(U + "Settings.DefaultCharset"));
		assertEquals("1", router.get(U + "Settings.AccessMode"));
		assertEquals("1", router.get(M + "2.File.Write"));
		assertEquals("dave-pw", router.get(M + "2.Password"));
	}

	@Test
	public void clearsAUserAndSaves() throws Exception {
		USBActivity u = open(1920);
		// Clearing user 1 needs the dialog confirmed. The save then empties the username and
		// writes its read flag as 0, while user 2 stays as it was.
		users(u).getChildAt(0).findViewById(R.id.ftp_user_clear).performClick();
		confirm();
		shadowOf(u).clickMenuItem(R.id.action_save);
		TestSupport.waitFor(() -> "Save Success".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", router.get(M + "1.Username"));
		assertEquals("0", router.get(M + "1.File.Read"));
		assertEquals("dave", router.get(M + "2.Username"));
	}

	@Test
	public void aShortScreenShowsAndSavesEachUsersOwnRow() throws Exception {
		// At a height of 130 only one user row fits, so after scrolling to position 1, child 0 is
		// dave's row. The password typed there must go to user 2, and carol at index 1 must be
		// untouched.
		USBActivity u = open(130);
		users(u).setSelection(1);
		TestSupport.layout(u.getWindow().getDecorView(), 130);
		assertEquals("dave", text(users(u).getChildAt(0), R.id.ftp_username));
		type(users(u).getChildAt(0), R.id.ftp_password, "dave-new");
		shadowOf(u).clickMenuItem(R.id.action_save);
		TestSupport.waitFor(() -> "Save Success".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("dave-new", router.get(M + "2.Password"));
		assertEquals("carol", router.get(M + "1.Username"));
	}
}
