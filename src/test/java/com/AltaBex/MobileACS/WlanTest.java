/*
 * Tests the WLAN screen reached through the device menu's WlanButton. start seeds the channel,
 * WPS, mode, two SSIDs and seven stations, and open waits until the pager can return page 2.
 * Helpers read page 1's SSID rows and spinner selections. The tests check loading, the key check
 * before a save, closing when no router is selected, and a refresh of the station list on page 2.
 */
package com.AltaBex.MobileACS;

import static com.AltaBex.MobileACS.TestSupport.text;
import static com.AltaBex.MobileACS.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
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

/** The WLAN screen of the device menu against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WlanTest {
	/**
	 * Prefix of every WLAN parameter; per-SSID entries are numbered from 1.
	 */
	static final String W = "InternetGatewayDevice.X_00507F_WirelessLAN.";
	@Rule
	public final TestSupport.RouterRule router = new TestSupport.RouterRule();

	@Before
	public void start() throws Exception {
		router.set(W + "General.Channel", "11");
		router.set(W + "WPS.WPSEnable", "1");
		router.set(W + "General.Mode", "11g Only");
		router.set(W + "General.SSID.1.ESSID", "Attic");
		router.set(W + "General.SSID.2.ESSID", "Porch");
		router.set(W + "General.SSID.2.Enable", "0");
		router.set(W + "Security.2.Mode", "WEP");
		router.set(W + "Security.2.WEPEncMode", "128-Bit");
		// Seeds seven stations with MACs ending 71 to 77. Stations 1 to 5 are associated with
		// SSID1, and 6 and 7 with SSID2.
		for (int i = 1; i <= 7; i++) {
			router.set(W + "StationList.Station." + i + ".MACAddress", "02:00:00:00:00:7" + i);
			router.set(W + "StationList.Station." + i + ".Associatedwith", "SSID" + (i > 5 ? 2 : 1));
		}
	}

	/** Opens the WLAN screen from the device menu and lays out its pages. */
	static WlanDetailActivity open() throws Exception {
		WlanDetailActivity w = TestSupport.openFromMenu(R.id.WlanButton, WlanDetailActivity.class);
		// Polls until the pager adapter exists, the window lays out at height 1920 and page 2 is
		// available, so all three pages can be read.
		TestSupport.waitFor(() -> w.pagerAdapter != null && TestSupport.layout(w.getWindow().getDecorView(), 1920) && w.pagerAdapter.getPage(2) != null);
		return w;
	}

	static View ssid(WlanDetailActivity w, int row) {
		// Page 1 holds the SSID rows: row 0 is SSID 1 and row 1 is SSID 2, as
		// loadsGeneralAndEachSsid shows.
		return w.pagerAdapter.getPage(1).getSsidItemView(row);
	}

	static Object selected(View v, int id) {
		return ((Spinner) v.findViewById(id)).getSelectedItem();
	}

	@Test
	public void loadsGeneralAndEachSsid() throws Exception {
		WlanDetailActivity w = open();
		View general = w.pagerAdapter.getPage(0).getRootView();
		assertTrue(((CheckBox) general.findViewById(R.id.WirelessOn)).isChecked());
		assertTrue(((CheckBox) general.findViewById(R.id.WPSOn)).isChecked());
		assertEquals("11g Only", selected(general, R.id.ModeSpinner));
		assertEquals("11", selected(general, R.id.ChannelSpinner));
		View one = ssid(w, 0), two = ssid(w, 1);
		assertEquals("Attic", text(one, R.id.SSIDEditText));
		// The WPA2/PSK mode and its key, like SSID 2's isolate flag below, are not seeded here and
		// come from the router's own data.
		assertEquals("WPA2/PSK", selected(one, R.id.SecurityMode));
		assertEquals("home-wifi-key", text(one, R.id.SecurityWPAPSK));
		assertEquals("Porch", text(two, R.id.SSIDEditText));
		// SSID 2's Enable was seeded as 0, so its box must be cleared.
		assertEquals(false, ((CheckBox) two.findViewById(R.id.EnableCheckBox)).isChecked());
		assertTrue(((CheckBox) two.findViewById(R.id.SSIDIsolateCheckBox)).isChecked());
		assertEquals("WEP", selected(two, R.id.SecurityMode));
		assertEquals("128-Bit", selected(two, R.id.SecurityWEPEncode));
	}

	@Test
	public void savesAfterTheKeyCheck() throws Exception {
		WlanDetailActivity w = open();
		View one = ssid(w, 0);
		type(one, R.id.SSIDEditText, "Loft");
		// Five characters is under the 8 the message asks for, so the save through the WlanSave
		// button stops with that toast.
		type(one, R.id.SecurityWPAPSK, "short");
		w.findViewById(R.id.WlanSave).performClick();
		assertEquals("ASCII key must have 8~63 digits", ShadowToast.getTextOfLatestToast());

		type(one, R.id.SecurityWPAPSK, "a-longer-key");
		// Thirteen ASCII characters is the length of a 128-bit WEP key, matching SSID 2's seeded
		// WEPEncMode.
		type(ssid(w, 1), R.id.SecurityWEPKey, "thirteen-char");
		((Spinner) w.pagerAdapter.getPage(0).getRootView().findViewById(R.id.ChannelSpinner)).setSelection(3);
		shadowOf(w).clickMenuItem(R.id.action_save);
		TestSupport.waitFor(() -> "Save Success".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Loft", router.get(W + "General.SSID.1.ESSID"));
		assertEquals("a-longer-key", router.get(W + "Security.1.WPAPSK"));
		assertEquals("3", router.get(W + "General.Channel"));
		// The encryption mode was not changed, so it is written back as seeded beside the new key.
		assertEquals("128-Bit", router.get(W + "Security.2.WEPEncMode"));
		assertEquals("thirteen-char", router.get(W + "Security.2.WEPKey"));
	}

	@Test
	public void closesWhenNoRouterIsSelected() throws Exception {
		// With no router selected, the screen is finishing as soon as it opens.
		assertTrue(TestSupport.openFromMenuWithNoSelection(R.id.WlanButton, WlanDetailActivity.class).isFinishing());
	}

	@Test
	public void refreshListsEveryStation() throws Exception {
		WlanDetailActivity w = open();
		w.getActionBar().setSelectedNavigationItem(2);
		// Station 7's status is changed only after the page has loaded, so its row shows "No
		// encryption" only once the refresh has read the router again. The poll below waits for
		// that.
		router.set(W + "StationList.Station.7.Status", "C");
		shadowOf(w).clickMenuItem(R.id.action_refresh);
		ListView list = w.pagerAdapter.getPage(2).getRootView().findViewById(R.id.List);
		TestSupport.waitFor(() -> "No encryption".equals(TestSupport.rowTexts(list, R.id.SecurityStatusField).get(6)));
		assertEquals(Arrays.asList("02:00:00:00:00:71", "02:00:00:00:00:72", "02:00:00:00:00:73", "02:00:00:00:00:74",
				"02:00:00:00:00:75", "02:00:00:00:00:76", "02:00:00:00:00:77"), TestSupport.rowTexts(list, R.id.ItemName));
		// ItemInfo joins the station's Associatedwith value with that SSID's ESSID, here SSID2 and
		// Porch.
		assertEquals("SSID2:Porch", TestSupport.rowTexts(list, R.id.ItemInfo).get(6));
		assertEquals("No encryption", TestSupport.rowTexts(list, R.id.SecurityStatusField).get(6));
	}
}
