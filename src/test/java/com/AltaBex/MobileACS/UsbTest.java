package com.AltaBex.MobileACS;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import router.Router;

/** The USB screen of the device menu: general settings and FTP users. */
@RunWith(RobolectricTestRunner.class)
public class UsbTest {
	static final String U = "InternetGatewayDevice.X_00507F_USBApplication.", M = U + "Managenment.";
	private Router router;

	@Before
	public void start() throws Exception {
		router = TestSupport.startRouter();
		router.set(U + "Settings.HostName", "nas1");
		router.set(U + "Settings.SimultaneousFTPConnections", "3");
		router.set(U + "Settings.DefaultCharset", "German");
		router.set(U + "Settings.AccessMode", "1");
		router.set(M + "1.Username", "carol");
		router.set(M + "1.HomeFolder", "/carol");
		router.set(M + "2.Username", "dave");
		router.set(M + "2.Password", "dave-pw");
	}

	@After
	public void stop() {
		router.stop();
	}

	/** Opens the USB screen from the device menu on a screen of the given height. */
	static USBActivity open(int height) throws Exception {
		DeviceMainMenuActivity menu = TestSupport.loginToDeviceMenu();
		menu.findViewById(R.id.USBButton).performClick();
		USBActivity u = (USBActivity) TestSupport.startNext(menu, USBActivity.class);
		TestSupport.waitFor(() -> layout(u, height) && u.findViewById(R.id.EventList) != null);
		return u;
	}

	static boolean layout(USBActivity u, int height) {
		View v = u.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 1080, height);
		return true;
	}

	static ListView users(USBActivity u) {
		return u.findViewById(R.id.EventList);
	}

	static TextView field(View v, int id) {
		return v.findViewById(id);
	}

	@Test
	public void loadsGeneralSettingsAndFtpUsers() throws Exception {
		USBActivity u = open(1920);
		assertEquals("3", u.<TextView>findViewById(R.id.ftpConnections).getText().toString());
		assertEquals("German", ((Spinner) u.findViewById(R.id.ftpCharset)).getSelectedItem());
		assertEquals("1", ((Spinner) u.findViewById(R.id.ftpAccessMode)).getSelectedItem());
		assertEquals("nas1", u.<TextView>findViewById(R.id.ftpHostName).getText().toString());
		assertEquals(Arrays.asList("carol", "dave"), TestSupport.rowTexts(users(u), R.id.ftp_username_title));
		assertEquals("/carol", field(users(u).getChildAt(0), R.id.ftp_home_folder).getText().toString());
	}

	@Test
	public void savesFromTheLastPageAfterTheChecks() throws Exception {
		USBActivity u = open(1920);
		u.<TextView>findViewById(R.id.ftpConnections).setText("9");
		shadowOf(u).clickMenuItem(R.id.action_save);
		assertEquals("FTP Connections should be btween 1 to 6!", ShadowToast.getTextOfLatestToast());
		u.<TextView>findViewById(R.id.ftpConnections).setText("4");
		u.<TextView>findViewById(R.id.ftpWorkgroup).setText("LAB");
		((CheckBox) users(u).getChildAt(1).findViewById(R.id.write)).setChecked(true);
		for (int tab = 1; tab <= 3; tab++) u.getActionBar().setSelectedNavigationItem(tab);
		layout(u, 1920);
		shadowOf(u).clickMenuItem(R.id.action_save);
		TestSupport.waitFor(() -> "Save Success".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("4", router.get(U + "Settings.SimultaneousFTPConnections"));
		assertEquals("LAB", router.get(U + "Settings.WorkgroupName"));
		assertEquals("German", router.get(U + "Settings.DefaultCharset"));
		assertEquals("1", router.get(U + "Settings.AccessMode"));
		assertEquals("1", router.get(M + "2.File.Write"));
		assertEquals("dave-pw", router.get(M + "2.Password"));
	}

	@Test
	public void clearsAUserAndSaves() throws Exception {
		USBActivity u = open(1920);
		users(u).getChildAt(0).findViewById(R.id.ftp_user_clear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(u).clickMenuItem(R.id.action_save);
		TestSupport.waitFor(() -> "Save Success".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", router.get(M + "1.Username"));
		assertEquals("0", router.get(M + "1.File.Read"));
		assertEquals("dave", router.get(M + "2.Username"));
	}

	@Test
	public void aShortScreenShowsAndSavesEachUsersOwnRow() throws Exception {
		USBActivity u = open(130);
		users(u).setSelection(1);
		layout(u, 130);
		assertEquals("dave", field(users(u).getChildAt(0), R.id.ftp_username).getText().toString());
		field(users(u).getChildAt(0), R.id.ftp_password).setText("dave-new");
		shadowOf(u).clickMenuItem(R.id.action_save);
		TestSupport.waitFor(() -> "Save Success".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("dave-new", router.get(M + "2.Password"));
		assertEquals("carol", router.get(M + "1.Username"));
	}
}
