package com.AltaBex.MobileACS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.CPE;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.IdentityHashMap;

import router.Router;

/** Adding a profile and logging in, against the router stand-in of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class RouterLoginTest {
	static final String LAB_MAC = "02-00-00-A1-B2-C3";
	private Router router;
	private ActivityController<MainActivity> mainScreen;
	private MainActivity main;

	@Before
	public void start() throws Exception {
		System.setProperty("mobileacs.discovery", "127.0.0.1");
		router = TestSupport.startRouter();
		mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainScreen.get();
	}

	@After
	public void stop() {
		router.stop();
	}

	@Test
	public void addsAProfileWithTheMacAndModelTheRouterReports() throws Exception {
		AddCPEActivity add = Robolectric.buildActivity(AddCPEActivity.class).setup().get();
		((TextView) add.findViewById(R.id.AddDeviceDescriptionField)).setText("Lab");
		((TextView) add.findViewById(R.id.AddDeviceURLField)).setText("127.0.0.1");
		((TextView) add.findViewById(R.id.PortField)).setText(String.valueOf(TestSupport.HTTPS_PORT));
		((TextView) add.findViewById(R.id.AddDeviceUnameField)).setText("admin");
		((TextView) add.findViewById(R.id.AddDevicePwordField)).setText("admin");
		add.findViewById(R.id.RegisterDeviceButton).performClick();

		TestSupport.waitFor(() -> DataManager.getCPEs(main).size() == 1);
		CPE stored = DataManager.getCPEs(main).get(0);
		assertEquals("Lab", stored.getName());
		assertEquals("02-00-00-A1-B2-C3", stored.getMAC());
		assertEquals("Model2000n", stored.getSeries());
		assertEquals(TestSupport.HTTPS_PORT, stored.getPortNumber());
	}

	@Test
	public void loginOpensTheDeviceMenu() throws Exception {
		DeviceMainMenuActivity menu = TestSupport.loginToDeviceMenu();
		assertEquals("Lab", ((TextView) menu.findViewById(R.id.DeviceNameTag)).getText().toString());
	}

	@Test
	public void aWrongPasswordFailsAuthentication() throws Exception {
		TestSupport.addProfile("Lab", "127.0.0.1", "02-00-00-A1-B2-C3", 80, "not-the-password");
		main.PutDeviceList();
		TestSupport.tapRow(main.findViewById(R.id.deviceList), 0);

		TestSupport.waitFor(() -> "Authentication failed".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the login's session with the stand-in has ended, so that the next tap is taken. */
	private void waitForSessionEnd() throws Exception {
		TestSupport.waitFor(() -> !Constants.ProcessingLock && Constants.ConnectionLock.availablePermits() > 0);
	}

	private static void layout(ListView list, int height) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, height);
	}

	private static void tap(View row) {
		View front = row.findViewById(R.id.front);
		front.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		front.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void aProfileOfAnotherRouterIsRefusedAndTheTappedRowLogsIn() throws Exception {
		TestSupport.addProfile("Other", "127.0.0.1", "02-00-00-0F-0F-0F", 80, "admin");
		TestSupport.addProfile("Lab", "127.0.0.1", LAB_MAC, 80, "admin");
		main.PutDeviceList();

		TestSupport.tapRow(main.findViewById(R.id.deviceList), 0);
		TestSupport.waitFor(() -> "Please use the correct profile.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(main).getNextStartedActivity());
		waitForSessionEnd();

		TestSupport.tapRow(main.findViewById(R.id.deviceList), 1);
		DeviceMainMenuActivity menu = (DeviceMainMenuActivity) TestSupport.startNext(main, DeviceMainMenuActivity.class);
		assertEquals("Lab", ((TextView) menu.findViewById(R.id.DeviceNameTag)).getText().toString());
	}

	@Test
	public void aRowReusedWhileScrollingLogsInToTheProfileItShows() throws Exception {
		for (int i = 1; i <= 7; i++) {
			TestSupport.addProfile("Other " + i, "127.0.0.1", String.format("02-00-00-0F-0F-%02d", i), 80, "admin");
		}
		TestSupport.addProfile("Lab", "127.0.0.1", LAB_MAC, 80, "admin");
		main.PutDeviceList();
		ListView list = main.findViewById(R.id.deviceList);
		layout(list, 1);
		int rowHeight = list.getChildAt(0).getHeight();
		// a screen that shows three rows
		layout(list, 3 * rowHeight);
		// scroll down to the last row, a row at a time, as a finger does, noting the position that
		// each row view first showed
		IdentityHashMap<View, Integer> madeFor = new IdentityHashMap<View, Integer>();
		while (true) {
			for (int i = 0; i < list.getChildCount(); i++) madeFor.putIfAbsent(list.getChildAt(i), list.getFirstVisiblePosition() + i);
			if (list.getLastVisiblePosition() == 7) break;
			list.scrollListBy(rowHeight);
		}
		View lab = list.getChildAt(7 - list.getFirstVisiblePosition());
		assertEquals("Lab", ((TextView) lab.findViewById(R.id.ItemName)).getText().toString());
		assertTrue("the row that shows Lab is a reused one", madeFor.get(lab) < 7);

		tap(lab);
		TestSupport.waitFor(() -> "Please use the correct profile.".equals(ShadowToast.getTextOfLatestToast())
				|| shadowOf(main).peekNextStartedActivity() != null);
		assertNotEquals("Please use the correct profile.", ShadowToast.getTextOfLatestToast());
		DeviceMainMenuActivity menu = (DeviceMainMenuActivity) TestSupport.startNext(main, DeviceMainMenuActivity.class);
		assertEquals("Lab", ((TextView) menu.findViewById(R.id.DeviceNameTag)).getText().toString());
	}

	@Test
	public void withAskPasswordOnThePasswordScreenComesFirstAndTheLoginGoesThrough() throws Exception {
		TestSupport.addProfile("Office", "127.0.0.1", "02-00-00-0F-0F-0F", 80, "admin");
		TestSupport.addProfile("Lab", "127.0.0.1", LAB_MAC, 80, "admin");
		DataManager.updateCPEInfoByMAC("_ASKPASSWORD", true, LAB_MAC, main);
		main.PutDeviceList();

		TestSupport.tapRow(main.findViewById(R.id.deviceList), 1);
		// the password screen covers the list
		mainScreen.pause().stop();
		AskForPasswordActivity ask = (AskForPasswordActivity) TestSupport.startNext(main, AskForPasswordActivity.class);
		assertEquals("admin", ((TextView) ask.findViewById(R.id.Username)).getText().toString());

		((TextView) ask.findViewById(R.id.Password)).setText("admin");
		ask.findViewById(R.id.GoButton).performClick();
		assertTrue(ask.isFinishing());
		// back on the list while the login runs
		mainScreen.restart().resume();

		DeviceMainMenuActivity menu = (DeviceMainMenuActivity) TestSupport.startNext(main, DeviceMainMenuActivity.class);
		assertEquals("Lab", ((TextView) menu.findViewById(R.id.DeviceNameTag)).getText().toString());
	}
}
