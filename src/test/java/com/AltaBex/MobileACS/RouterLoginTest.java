/*
 * Adds profiles and logs in against a Router that RouterRule starts before each test, ahead of
 * @Before, and stops after it. @Before waits for MainActivity's start-up discovery to end, so that
 * its reply does not change a profile mid-test. Logins run on the app's Client and Session
 * threads, which post to the main looper. Tests therefore wait on a toast or a started activity
 * with waitFor, or join those threads. Cases vary the router's message format, the password,
 * certificate trust, the MAC a profile expects, and row reuse while scrolling.
 */
package com.AltaBex.MobileACS;

import static com.AltaBex.MobileACS.TestSupport.text;
import static com.AltaBex.MobileACS.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.AltaBex.MobileACS.Client.Client;
import com.AltaBex.MobileACS.Client.Session;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.CPE;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.IdentityHashMap;
import java.util.Set;

/** Adding a profile and logging in, against the router stand-in of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class RouterLoginTest {
	/**
	 * The MAC this router reports; a profile stored with any other MAC is refused with "Please use
	 * the correct profile."
	 */
	static final String LAB_MAC = "02-00-00-A1-B2-C3";
	@Rule
	public final TestSupport.RouterRule router = new TestSupport.RouterRule();
	private ActivityController<MainActivity> mainScreen;
	private MainActivity main;

	@Before
	public void start() throws Exception {
		mainScreen = TestSupport.startMain();
		main = mainScreen.get();
	}

	@Test
	public void addsAProfileWithTheMacAndModelTheRouterReports() throws Exception {
		// Built directly rather than from the list's add button.
		AddCPEActivity add = Robolectric.buildActivity(AddCPEActivity.class).setup().get();
		type(add, R.id.AddDeviceDescriptionField, "Lab");
		type(add, R.id.AddDeviceURLField, "127.0.0.1");
		type(add, R.id.PortField, String.valueOf(TestSupport.HTTPS_PORT));
		type(add, R.id.AddDeviceUnameField, "admin");
		type(add, R.id.AddDevicePwordField, "admin");
		add.findViewById(R.id.RegisterDeviceButton).performClick();

		// The add is stored only after the router answers on another thread.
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
		assertEquals("Lab", text(menu, R.id.DeviceNameTag));
	}

	@Test
	public void aRouterWhoseEnvelopeHasTheSoapenvPrefixLogsIn() throws Exception {
		// Makes the router write its envelope with this prefix.
		router.device().prefix = "soapenv";
		DeviceMainMenuActivity menu = TestSupport.loginToDeviceMenu();
		assertEquals("Model2000n", text(menu, R.id.SeriesField));
	}

	@Test
	public void aRouterThatWritesItsParametersWithoutLineBreaksLogsIn() throws Exception {
		// Makes the router write its parameters without line breaks.
		router.device().breaks = "";
		DeviceMainMenuActivity menu = TestSupport.loginToDeviceMenu();
		assertEquals("Model2000n", text(menu, R.id.SeriesField));
	}

	@Test
	public void aWrongPasswordFailsAuthentication() throws Exception {
		// Port 80 reaches the router over HTTP; only the password is wrong.
		TestSupport.addProfile("Lab", "127.0.0.1", "02-00-00-A1-B2-C3", 80, "not-the-password");
		main.PutDeviceList();
		TestSupport.tapRow(main.findViewById(R.id.deviceList), 0);

		TestSupport.waitFor(() -> "Authentication failed".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the Client and Session threads started since {@code earlier} have ended. */
	private static void joinLogin(Set<Thread> earlier) throws InterruptedException {
		// Each pass joins every live Client or Session thread not in earlier. getAllStackTraces
		// lists only live threads, so joined ones drop out, and a Session that a joined Client
		// started is found on the next pass. The loop ends when a pass finds none.
		for (boolean running = true; running; ) {
			running = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if ((t instanceof Client || t instanceof Session) && !earlier.contains(t)) {
					t.join();
					running = true;
				}
			}
		}
	}

	@Test
	public void aRouterWhoseCertificateTheTrustStoreLacksIsRefused() throws Exception {
		TestSupport.addProfile("Lab", "127.0.0.1", LAB_MAC, TestSupport.HTTPS_PORT, "admin");
		main.PutDeviceList();
		// the JVM's own trust store, without the stand-in's self-signed certificate
		String trustStore = System.clearProperty("javax.net.ssl.trustStore");
		// Taken before the tap, so that only the login's threads are joined.
		Set<Thread> earlier = Thread.getAllStackTraces().keySet();
		try {
			TestSupport.tapRow(main.findViewById(R.id.deviceList), 0);
			joinLogin(earlier);
		} finally {
			System.setProperty("javax.net.ssl.trustStore", trustStore);
		}
		// Only runs the main looper once, to show the toast that the ended threads posted.
		TestSupport.waitFor(() -> true);
		assertEquals("Device no response", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Waits until the login's session with the stand-in has ended, so that the next tap is taken. */
	private void waitForSessionEnd() throws Exception {
		// TestSupport.startRouter resets these to an unset ProcessingLock and one free permit; a
		// login holds them while it runs.
		TestSupport.waitFor(() -> !Constants.ProcessingLock && Constants.ConnectionLock.availablePermits() > 0);
	}

	@Test
	public void aProfileOfAnotherRouterIsRefusedAndTheTappedRowLogsIn() throws Exception {
		// Both profiles reach the same router and differ only in MAC, so row 0 is refused.
		TestSupport.addProfile("Other", "127.0.0.1", "02-00-00-0F-0F-0F", 80, "admin");
		TestSupport.addProfile("Lab", "127.0.0.1", LAB_MAC, 80, "admin");
		main.PutDeviceList();

		TestSupport.tapRow(main.findViewById(R.id.deviceList), 0);
		TestSupport.waitFor(() -> "Please use the correct profile.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(main).getNextStartedActivity());
		// Without this wait, the tap on row 1 would come while the refused login still holds the
		// locks.
		waitForSessionEnd();

		TestSupport.tapRow(main.findViewById(R.id.deviceList), 1);
		DeviceMainMenuActivity menu = (DeviceMainMenuActivity) TestSupport.startNext(main, DeviceMainMenuActivity.class);
		assertEquals("Lab", text(menu, R.id.DeviceNameTag));
	}

	@Test
	public void aRowReusedWhileScrollingLogsInToTheProfileItShows() throws Exception {
		// Seven profiles with other MACs put Lab at position 7, last in the list.
		for (int i = 1; i <= 7; i++) {
			TestSupport.addProfile("Other " + i, "127.0.0.1", String.format("02-00-00-0F-0F-%02d", i), 80, "admin");
		}
		TestSupport.addProfile("Lab", "127.0.0.1", LAB_MAC, 80, "admin");
		main.PutDeviceList();
		ListView list = main.findViewById(R.id.deviceList);
		TestSupport.layout(list, 1);
		int rowHeight = list.getChildAt(0).getHeight();
		// a screen that shows three rows
		TestSupport.layout(list, 3 * rowHeight);
		// scroll down to the last row, a row at a time, as a finger does, noting the position that
		// each row view first showed
		IdentityHashMap<View, Integer> madeFor = new IdentityHashMap<View, Integer>();
		while (true) {
			// putIfAbsent keeps the first position each view was made for, so a reused view keeps
			// an earlier position.
			for (int i = 0; i < list.getChildCount(); i++) madeFor.putIfAbsent(list.getChildAt(i), list.getFirstVisiblePosition() + i);
			if (list.getLastVisiblePosition() == 7) break;
			list.scrollListBy(rowHeight);
		}
		// A child's index is its position minus the first visible position.
		View lab = list.getChildAt(7 - list.getFirstVisiblePosition());
		assertEquals("Lab", text(lab, R.id.ItemName));
		assertTrue("the row that shows Lab is a reused one", madeFor.get(lab) < 7);

		TestSupport.tap(lab);
		// Waits for either outcome, so a login to the wrong profile fails the assertion below
		// rather than timing out.
		TestSupport.waitFor(() -> "Please use the correct profile.".equals(ShadowToast.getTextOfLatestToast())
				|| shadowOf(main).peekNextStartedActivity() != null);
		assertNotEquals("Please use the correct profile.", ShadowToast.getTextOfLatestToast());
		DeviceMainMenuActivity menu = (DeviceMainMenuActivity) TestSupport.startNext(main, DeviceMainMenuActivity.class);
		assertEquals("Lab", text(menu, R.id.DeviceNameTag));
	}

	@Test
	public void withAskPasswordOnThePasswordScreenComesFirstAndTheLoginGoesThrough() throws Exception {
		TestSupport.addProfile("Office", "127.0.0.1", "02-00-00-0F-0F-0F", 80, "admin");
		TestSupport.addProfile("Lab", "127.0.0.1", LAB_MAC, 80, "admin");
		DataManager.updateCPEInfoByMAC("_ASKPASSWORD", true, LAB_MAC, main);
		main.PutDeviceList();

		TestSupport.tapRow(main.findViewById(R.id.deviceList), 1);
		// Taken after the tap but before Go, which is what starts the login's threads.
		Set<Thread> earlier = Thread.getAllStackTraces().keySet();
		// the password screen covers the list
		TestSupport.passwordScreen(mainScreen, "admin");
		// the list comes back only once the login's Client and the Session it starts have ended
		joinLogin(earlier);
		mainScreen.restart().resume();

		DeviceMainMenuActivity menu = (DeviceMainMenuActivity) TestSupport.startNext(main, DeviceMainMenuActivity.class);
		assertEquals("Lab", text(menu, R.id.DeviceNameTag));
	}
}
