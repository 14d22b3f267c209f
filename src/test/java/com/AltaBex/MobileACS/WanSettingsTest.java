/*
 * Tests the WAN screen reached through the device menu's WanButton. openWans waits for the list
 * adapter; each row shows a WAN's name, address and link icon, and its ListButton expands a
 * settings grid. The tests cover the list's content and a load delayed past its timer by a held
 * Constants.ConnectionLock. They also cover a save while DeviceMainMenuActivity's static
 * this_instance is null, and a save that is first refused for a bad address and then writes each
 * WAN's IP and PPP parameters.
 */
package com.AltaBex.MobileACS;

import static com.AltaBex.MobileACS.TestSupport.text;
import static com.AltaBex.MobileACS.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/** The WAN screen of the device menu, against the router stand-in of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class WanSettingsTest {
	/**
	 * Every WAN parameter sits under WAN + index, numbered from 1.
	 */
	private static final String WAN = "InternetGatewayDevice.WANDevice.";
	@Rule
	public final TestSupport.RouterRule router = new TestSupport.RouterRule();
	/**
	 * Kept by openWans so tests can click the save menu item on the same activity.
	 */
	private WanDetailActivity wans;

	/** From the device menu's WanButton to the loaded list of WAN rows. */
	private ListView openWans() throws Exception {
		wans = TestSupport.openFromMenu(R.id.WanButton, WanDetailActivity.class);
		ListView list = wans.findViewById(R.id.WanList);
		// Polling for the adapter waits out the load before any row is read.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		TestSupport.rowTexts(list, R.id.ItemName);
		return list;
	}

	@Test
	public void listsEachWanWithItsAddressAndLinkAndExpandsToItsSettings() throws Exception {
		router.set(WAN + "1.WANConnectionDevice.1.WANIPConnection.1.ExternalIPAddress", "203.0.113.77");
		router.set(WAN + "2.WANEthernetInterfaceConfig.Status", "Down");
		ListView list = openWans();

		assertEquals(Arrays.asList("WAN 1", "WAN 2"), TestSupport.rowTexts(list, R.id.ItemName));
		// WAN 2's address is not set by this test, so it comes from the router's own data. WAN 1
		// shows the address written above.
		assertEquals(Arrays.asList("203.0.113.77", "198.51.100.7"), TestSupport.rowTexts(list, R.id.ItemInfo));
		int[] icons = new int[2];
		// getCreatedFromResId gives the drawable resource each row's image was built from: gigabit
		// for WAN 1, and no cable for WAN 2, whose link status was set to Down.
		for (int i = 0; i < 2; i++) icons[i] = shadowOf(((ImageView) list.getChildAt(i).findViewById(R.id.ItemImage)).getDrawable()).getCreatedFromResId();
		// Arrays.toString is needed because assertEquals on two int arrays compares references,
		// not contents.
		assertEquals(Arrays.toString(new int[] {R.drawable.ic_eth_giga, R.drawable.ic_eth_no_cable}), Arrays.toString(icons));

		View row = list.getChildAt(1);
		// Expanding WAN 2 must show its grid filled from the router: PPP mode, CHAP and the user
		// name, none of which this test sets.
		row.findViewById(R.id.ListButton).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.infoGrid).getVisibility());
		assertEquals("PPP", ((Spinner) row.findViewById(R.id.WanModeSpinner)).getSelectedItem());
		assertEquals("CHAP", ((Spinner) row.findViewById(R.id.PPPAuth)).getSelectedItem());
		assertEquals("home@isp.example", text(row, R.id.WanUname));
	}

	@Test
	public void aLoadThatTimesOutIsSentAgain() throws Exception {
		DeviceMainMenuActivity menu = TestSupport.loginToDeviceMenu();
		// Another request holds the connection until the load's 20 second timer has run out.
		Constants.ConnectionLock.acquire();
		menu.findViewById(R.id.WanButton).performClick();
		wans = (WanDetailActivity) TestSupport.startNext(menu, WanDetailActivity.class);
		// Idling the main looper for 20 seconds lets the load's timer fire while the lock is still
		// held. After the lock is released, the list must still load and the screen must not
		// close.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		Constants.ConnectionLock.release();

		ListView list = wans.findViewById(R.id.WanList);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		assertFalse(wans.isFinishing());
		assertEquals(Arrays.asList("WAN 1", "WAN 2"), TestSupport.rowTexts(list, R.id.ItemName));
	}

	@Test
	public void savesWhenNoDeviceMenuExists() throws Exception {
		openWans();
		// The process was started again with this screen on top: no device menu exists yet.
		Field menu = DeviceMainMenuActivity.class.getDeclaredField("this_instance");
		menu.setAccessible(true);
		// Field.set takes null as the target object for a static field, so this clears the field
		// itself.
		menu.set(null, null);
		shadowOf(wans).clickMenuItem(R.id.action_save);
		TestSupport.waitFor(() -> "Save Success".equals(ShadowToast.getTextOfLatestToast()));
		// Without a device menu, the save must still succeed and close the screen.
		assertTrue(wans.isFinishing());
	}

	@Test
	public void savesEachWansModeAddressingAndPppSettingsAfterRefusingABadAddress() throws Exception {
		ListView list = openWans();
		View wan1 = list.getChildAt(0), wan2 = list.getChildAt(1);
		((Spinner) wan1.findViewById(R.id.WanModeSpinner)).setSelection(1);
		type(wan1, R.id.WanUname, "me@wan1.example");
		type(wan1, R.id.WanPword, "wan1-secret");
		((Spinner) wan1.findViewById(R.id.PPPAuth)).setSelection(1);
		((Spinner) wan2.findViewById(R.id.WanModeSpinner)).setSelection(0);
		((Spinner) wan2.findViewById(R.id.WanAddressing)).setSelection(0);
		// An octet of 300 is out of range, so the first save stops with a toast naming WAN2.
		type(wan2, R.id.WanIP, "198.51.100.300");
		type(wan2, R.id.WanMask, "255.255.255.128");
		type(wan2, R.id.WanGateway, "198.51.100.1");
		type(wan2, R.id.WanDNS, "198.51.100.54");

		shadowOf(wans).clickMenuItem(R.id.action_save);
		assertEquals("Invalid IP Address in WAN2", ShadowToast.getTextOfLatestToast());
		type(wan2, R.id.WanIP, "198.51.100.20");
		shadowOf(wans).clickMenuItem(R.id.action_save);
		TestSupport.waitFor(() -> "Save Success".equals(ShadowToast.getTextOfLatestToast()));

		String c1 = WAN + "1.WANConnectionDevice.1.", c2 = WAN + "2.WANConnectionDevice.1.";
		// Joining the values puts each WAN in one assertion. WAN 1 must have IP off and PPP on
		// with its credentials; WAN 2 must have IP on and PPP off with the static values typed
		// above.
		assertEquals("0 1 me@wan1.example wan1-secret CHAP", String.join(" ", router.get(c1 + "WANIPConnection.1.Enable"),
				router.get(c1 + "WANPPPConnection.1.Enable"), router.get(c1 + "WANPPPConnection.1.Username"),
				router.get(c1 + "WANPPPConnection.1.Password"), router.get(c1 + "WANPPPConnection.1.PPPAuthenticationProtocol")));
		String ip = c2 + "WANIPConnection.1.";
		assertEquals("1 0 Static 198.51.100.20 255.255.255.128 198.51.100.1 198.51.100.54", String.join(" ",
				router.get(ip + "Enable"), router.get(c2 + "WANPPPConnection.1.Enable"), router.get(ip + "AddressingType"),
				router.get(ip + "ExternalIPAddress"), router.get(ip + "SubnetMask"), router.get(ip + "DefaultGateway"), router.get(ip + "DNSServers")));
		// After the successful save, the latest dialog must ask for a reboot.
		assertEquals("The device needs to be reboot if configuration has changed.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
