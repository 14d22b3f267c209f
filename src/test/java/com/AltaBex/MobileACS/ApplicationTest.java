/*
 * Robolectric tests of the applications screen, run against the parameters held by RouterRule.
 * start seeds RADIUS, two DDNS accounts and UPnP values into that router. open reaches the screen
 * from the device menu and waits until all three pages exist. Each test reads the page views and
 * checks either what they show or what a save writes back to the router.
 */
package com.AltaBex.MobileACS;

import static com.AltaBex.MobileACS.TestSupport.text;
import static com.AltaBex.MobileACS.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The applications screen of the device menu: RADIUS, DDNS accounts and UPnP. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
	/**
	 * A is the prefix of the applications subtree, and D the DDNS account table under it. The
	 * accounts are numbered from 1.
	 */
	static final String A = "InternetGatewayDevice.X_00507F_Applications.", D = A + "DynamicDNS.Accounts.";
	@Rule
	public final TestSupport.RouterRule router = new TestSupport.RouterRule();

	@Before
	public void start() throws Exception {
		router.set(A + "Radius.ServerIP", "10.1.1.5");
		router.set(A + "Radius.DestPort", "1645");
		router.set(D + "1.HostName", "cabin");
		router.set(D + "1.LoginName", "carol");
		router.set(D + "2.HostName", "shed");
		router.set(D + "2.Enable", "1");
		router.set(A + "UPnP.ControlEnable", "1");
		// The seeded value "2" shows in the UPnP spinner as "WAN2", as the last assertion of the
		// load test checks.
		router.set(A + "UPnP.WANInterface", "2");
	}

	static ApplicationDetailActivity open() throws Exception {
		ApplicationDetailActivity a = TestSupport.openFromMenu(R.id.ApplicationButton, ApplicationDetailActivity.class);
		// The condition covers page 2, because both tests read pages 0, 1 and 2.
		TestSupport.waitFor(() -> a.pagerAdapter != null && TestSupport.layout(a.getWindow().getDecorView(), 1920) && a.pagerAdapter.getPage(2) != null);
		return a;
	}

	@Test
	public void loadsRadiusDdnsAccountsAndUpnp() throws Exception {
		ApplicationDetailActivity a = open();
		View radius = a.pagerAdapter.getPage(0).getRootView(), upnp = a.pagerAdapter.getPage(2).getRootView();
		assertEquals("10.1.1.5", text(radius, R.id.AppRadiusIP));
		assertEquals("1645", text(radius, R.id.AppRadiusPort));
		View one = a.pagerAdapter.getPage(1).getDdnsItemView(0), two = a.pagerAdapter.getPage(1).getDdnsItemView(1);
		assertEquals("cabin.example.net", text(one, R.id.ItemName));
		assertEquals("carol", text(one, R.id.ddns_login_name));
		assertEquals("shed.example.org", text(two, R.id.ItemName));
		assertTrue(((CheckBox) two.findViewById(R.id.ddns_enable)).isChecked());
		assertTrue(((CheckBox) upnp.findViewById(R.id.UpnpEnableControl)).isChecked());
		assertEquals("WAN2", ((Spinner) upnp.findViewById(R.id.UpnpSpinner)).getSelectedItem());
	}

	@Test
	public void savesAfterTheRadiusAddressCheck() throws Exception {
		ApplicationDetailActivity a = open();
		View radius = a.pagerAdapter.getPage(0).getRootView(), upnp = a.pagerAdapter.getPage(2).getRootView();
		// "10.1.1" has only three parts, so the save stops at the RADIUS address toast.
		type(radius, R.id.AppRadiusIP, "10.1.1");
		shadowOf(a).clickMenuItem(R.id.action_save);
		assertEquals("Radius IP is invalid", ShadowToast.getTextOfLatestToast());

		type(radius, R.id.AppRadiusIP, "10.1.1.9");
		// Only account 2 is edited. Account 1 keeping "carol" shows that each account is written
		// under its own index.
		type(a.pagerAdapter.getPage(1).getDdnsItemView(1), R.id.ddns_login_name, "dave");
		((CheckBox) upnp.findViewById(R.id.UpnpEnable)).setChecked(false);
		((Spinner) upnp.findViewById(R.id.UpnpSpinner)).setSelection(1);
		shadowOf(a).clickMenuItem(R.id.action_save);
		TestSupport.waitFor(() -> "Save Success".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("10.1.1.9", router.get(A + "Radius.ServerIP"));
		assertEquals("dave", router.get(D + "2.LoginName"));
		assertEquals("carol", router.get(D + "1.LoginName"));
		assertEquals("0", router.get(A + "UPnP.Enable"));
		// Spinner position 1 is saved as "1", while the seeded "2" was shown as "WAN2".
		assertEquals("1", router.get(A + "UPnP.WANInterface"));
	}
}
