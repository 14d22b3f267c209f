/*
 * Tests LanDetailActivity, opened from the device menu against the rule's router, whose parameters
 * the tests set and read directly through the rule. openLan waits for the requested list to exist
 * before a test reads its rows. bind follows the screen into BindIPActivity, fills in its fields
 * and presses its button. The tests cover showing and saving each LAN's address, DNS, gateway and
 * mask with input checks, and listing, adding, editing and deleting IP–MAC bindings. One test
 * checks an add whose request the router drops.
 */
package com.AltaBex.MobileACS;

import static com.AltaBex.MobileACS.TestSupport.text;
import static com.AltaBex.MobileACS.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The LAN screen of the device menu (General and Bind IP tabs), against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LanSettingsTest {
	private static final String LAN = "InternetGatewayDevice.LANDevice.";
	@Rule
	public final TestSupport.RouterRule router = new TestSupport.RouterRule();
	private LanDetailActivity lan;

	/** From the device menu's LanButton to the loaded screen; returns the list of the given id. */
	private ListView openLan(int listId) throws Exception {
		lan = TestSupport.openFromMenu(R.id.LanButton, LanDetailActivity.class);
		// The list is only created once the screen has loaded its data, so findViewById returns
		// null until then.
		TestSupport.waitFor(() -> lan.findViewById(listId) != null);
		ListView list = lan.findViewById(listId);
		// The result is dropped; the call is made before callers read rows with getChildAt.
		TestSupport.rowTexts(list, R.id.ItemName);
		return list;
	}

	@Test
	public void showsAndSavesEachLansAddressDnsGatewayAndMaskAfterRefusingABadMask() throws Exception {
		// Gives LAN 2 a DNS server of its own, so its row shows a value that differs from LAN 1.
		router.set(LAN + "2.LANHostConfigManagement.DNSServers", "192.168.2.53");
		ListView list = openLan(R.id.LanList);
		assertEquals(Arrays.asList("LAN 1", "LAN 2"), TestSupport.rowTexts(list, R.id.ItemName));
		View lan1 = list.getChildAt(0), lan2 = list.getChildAt(1);
		// The joined string is in this order: IP, DNS, gateway, mask.
		assertEquals("192.168.2.1 192.168.2.53 192.168.2.1 255.255.255.0", String.join(" ", text(lan2, R.id.LanIp),
				text(lan2, R.id.LanDNS), text(lan2, R.id.LanGateway), text(lan2, R.id.LanMask)));

		type(lan1, R.id.LanIp, "10.1.0.1");
		type(lan1, R.id.LanGateway, "10.1.0.254");
		type(lan2, R.id.LanDNS, "10.2.0.53");
		// The last octet, 256, is over 255, so saving must fail with a toast that names LAN2.
		type(lan2, R.id.LanMask, "255.255.0.256");
		shadowOf(lan).clickMenuItem(R.id.action_save);
		assertEquals("Invalid IP Address in LAN2", ShadowToast.getTextOfLatestToast());
		type(lan2, R.id.LanMask, "255.255.0.0");
		shadowOf(lan).clickMenuItem(R.id.action_save);
		// Saving runs asynchronously, so this polls the latest toast until it reads success.
		TestSupport.waitFor(() -> "Save Success".equals(ShadowToast.getTextOfLatestToast()));

		String h1 = LAN + "1.LANHostConfigManagement.", h2 = LAN + "2.LANHostConfigManagement.";
		// Each change lands under its own LAN's LANHostConfigManagement path: LAN 1's IP and
		// gateway, and LAN 2's DNS and mask.
		assertEquals("10.1.0.1 10.1.0.254 10.2.0.53 255.255.0.0", String.join(" ", router.get(h1 + "IPInterface.1.IPInterfaceIPAddress"),
				router.get(h1 + "IPRouters"), router.get(h2 + "DNSServers"), router.get(h2 + "IPInterface.1.IPInterfaceSubnetMask")));
	}

	/**
	 * Each numbered entry's BindedIPMAC holds "ip,mac" in one string.
	 */
	private static final String BIND = "InternetGatewayDevice.X_00507F_LAN.IPBindMAC.BindList.";

	/** The binding screen started from the LAN screen, its fields given, and its button pressed. */
	private BindIPActivity bind(String button, String ip, String mac) throws Exception {
		// The button label tells an add ("ADD") from an edit ("SAVE"). A null ip or mac leaves
		// that field as the screen filled it.
		BindIPActivity b = (BindIPActivity) TestSupport.startNext(lan, BindIPActivity.class);
		assertEquals(button, text(b, R.id.SaveBind));
		if (ip != null) type(b, R.id.BindIPField, ip);
		if (mac != null) type(b, R.id.BindMacField, mac);
		b.findViewById(R.id.SaveBind).performClick();
		return b;
	}

	@Test
	public void listsTheRoutersBindings() throws Exception {
		// The router already holds two bindings, as the lists below show, so a third entry makes
		// three rows.
		router.set(BIND + "3.BindedIPMAC", "192.168.1.12,00-1C-42-00-00-03");
		ListView list = openLan(R.id.BindList);
		assertEquals(Arrays.asList("192.168.1.10", "192.168.1.11", "192.168.1.12"), TestSupport.rowTexts(list, R.id.ItemName));
		assertEquals(Arrays.asList("00-1C-42-00-00-01", "00-1C-42-00-00-02", "00-1C-42-00-00-03"), TestSupport.rowTexts(list, R.id.ItemInfo));
		// With rows present, the empty hint is hidden.
		assertEquals(View.GONE, lan.findViewById(R.id.EmptyHint).getVisibility());
	}

	@Test
	public void addsABindingAtTheNextEntryAfterRefusingABadIpAndABadMac() throws Exception {
		ListView list = openLan(R.id.BindList);
		// Switches to the Bind IP tab (index 1) so that the add menu item opens a new binding.
		lan.getActionBar().setSelectedNavigationItem(1);
		shadowOf(lan).clickMenuItem(R.id.action_add);
		// The IP is checked first, since 300 is over 255. The MAC is only checked once the IP is
		// fixed, and 00:1c:42:00:30 fails because it has five groups.
		BindIPActivity add = bind("ADD", "192.168.1.300", "00:1c:42:00:00:30");
		assertEquals("Invalid IP address", ShadowToast.getTextOfLatestToast());
		type(add, R.id.BindIPField, "192.168.1.30");
		type(add, R.id.BindMacField, "00:1c:42:00:30");
		add.findViewById(R.id.SaveBind).performClick();
		assertEquals("Invalid MAC address", ShadowToast.getTextOfLatestToast());
		type(add, R.id.BindMacField, "00:1c:42:00:00:30");
		add.findViewById(R.id.SaveBind).performClick();

		TestSupport.waitFor(() -> "Save Success!".equals(ShadowToast.getTextOfLatestToast()));
		// The binding goes to entry 3, the one after the two existing entries. Colons become
		// dashes and the letter case is kept.
		assertEquals("192.168.1.30,00-1c-42-00-00-30", router.get(BIND + "3.BindedIPMAC"));
		assertEquals(Arrays.asList("192.168.1.10", "192.168.1.11", "192.168.1.30"), TestSupport.rowTexts(list, R.id.ItemName));
	}

	@Test
	public void anAddTheRouterDropsIsRetriedAsTheAdd() throws Exception {
		openLan(R.id.BindList);
		lan.getActionBar().setSelectedNavigationItem(1);
		shadowOf(lan).clickMenuItem(R.id.action_add);
		// The router drops the next request. The test expects the app to resend it as the same
		// add.
		router.device().drop(1);
		bind("ADD", "192.168.1.30", "00:1c:42:00:00:30");

		TestSupport.waitFor(() -> "Save Success!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("192.168.1.30,00-1c-42-00-00-30", router.get(BIND + "3.BindedIPMAC"));
		// The retried add must not create an entry 0.
		assertNull(router.get(BIND + "0.BindedIPMAC"));
	}

	@Test
	public void aReusedRowEditsItsOwnBinding() throws Exception {
		ListView list = openLan(R.id.BindList);
		// As a scrolling list does, the row made for the 1st binding is bound to the 2nd and tapped.
		list.getAdapter().getView(1, list.getChildAt(0), list).performClick();
		BindIPActivity edit = bind("SAVE", "192.168.1.21", null);
		// Only the IP is typed. The MAC field must hold the second binding's MAC, which shows the
		// reused row opened its own binding.
		assertEquals("00-1C-42-00-00-02", text(edit, R.id.BindMacField));

		TestSupport.waitFor(() -> "Save Success!".equals(ShadowToast.getTextOfLatestToast()));
		// The edit overwrites entry 2 in place, and the second row shows the new IP.
		assertEquals("192.168.1.21,00-1C-42-00-00-02", router.get(BIND + "2.BindedIPMAC"));
		assertEquals(Arrays.asList("192.168.1.10", "192.168.1.21"), TestSupport.rowTexts(list, R.id.ItemName));
	}

	@Test
	public void deletesABindingByClearingItsEntry() throws Exception {
		router.set(BIND + "3.BindedIPMAC", "192.168.1.12,00-1C-42-00-00-03");
		ListView list = openLan(R.id.BindList);
		// Row 2 is the third binding, the one set at entry 3.
		list.getChildAt(2).performClick();
		TestSupport.startNext(lan, BindIPActivity.class).findViewById(R.id.Delete).performClick();

		TestSupport.waitFor(() -> "Save Success!".equals(ShadowToast.getTextOfLatestToast()));
		// Deleting writes zeros into the entry instead of removing it, so the list keeps a row for
		// 0.0.0.0.
		assertEquals("0.0.0.0,00-00-00-00-00-00", router.get(BIND + "3.BindedIPMAC"));
		assertEquals(Arrays.asList("192.168.1.10", "192.168.1.11", "0.0.0.0"), TestSupport.rowTexts(list, R.id.ItemName));
	}
}
