package com.AltaBex.MobileACS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import router.Router;

/** The applications screen of the device menu: RADIUS, DDNS accounts and UPnP. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
	static final String A = "InternetGatewayDevice.X_00507F_Applications.", D = A + "DynamicDNS.Accounts.";
	private Router router;

	@Before
	public void start() throws Exception {
		router = TestSupport.startRouter();
		router.set(A + "Radius.ServerIP", "10.1.1.5");
		router.set(A + "Radius.DestPort", "1645");
		router.set(D + "1.HostName", "cabin");
		router.set(D + "1.LoginName", "carol");
		router.set(D + "2.HostName", "shed");
		router.set(D + "2.Enable", "1");
		router.set(A + "UPnP.ControlEnable", "1");
		router.set(A + "UPnP.WANInterface", "2");
	}

	@After
	public void stop() {
		router.stop();
	}

	static ApplicationDetailActivity open() throws Exception {
		DeviceMainMenuActivity menu = TestSupport.loginToDeviceMenu();
		menu.findViewById(R.id.ApplicationButton).performClick();
		ApplicationDetailActivity a = (ApplicationDetailActivity) TestSupport.startNext(menu, ApplicationDetailActivity.class);
		TestSupport.waitFor(() -> a.pagerAdapter != null && WlanTest.layout(a) && a.pagerAdapter.getPage(2) != null);
		return a;
	}

	static TextView text(View v, int id) {
		return v.findViewById(id);
	}

	@Test
	public void loadsRadiusDdnsAccountsAndUpnp() throws Exception {
		ApplicationDetailActivity a = open();
		View radius = a.pagerAdapter.getPage(0).getRootView(), upnp = a.pagerAdapter.getPage(2).getRootView();
		assertEquals("10.1.1.5", text(radius, R.id.AppRadiusIP).getText().toString());
		assertEquals("1645", text(radius, R.id.AppRadiusPort).getText().toString());
		View one = a.pagerAdapter.getPage(1).getDdnsItemView(0), two = a.pagerAdapter.getPage(1).getDdnsItemView(1);
		assertEquals("cabin.example.net", text(one, R.id.ItemName).getText().toString());
		assertEquals("carol", text(one, R.id.ddns_login_name).getText().toString());
		assertEquals("shed.example.org", text(two, R.id.ItemName).getText().toString());
		assertTrue(((CheckBox) two.findViewById(R.id.ddns_enable)).isChecked());
		assertTrue(((CheckBox) upnp.findViewById(R.id.UpnpEnableControl)).isChecked());
		assertEquals("WAN2", ((Spinner) upnp.findViewById(R.id.UpnpSpinner)).getSelectedItem());
	}

	@Test
	public void savesAfterTheRadiusAddressCheck() throws Exception {
		ApplicationDetailActivity a = open();
		View radius = a.pagerAdapter.getPage(0).getRootView(), upnp = a.pagerAdapter.getPage(2).getRootView();
		text(radius, R.id.AppRadiusIP).setText("10.1.1");
		shadowOf(a).clickMenuItem(R.id.action_save);
		assertEquals("Radius IP is invalid", ShadowToast.getTextOfLatestToast());

		text(radius, R.id.AppRadiusIP).setText("10.1.1.9");
		text(a.pagerAdapter.getPage(1).getDdnsItemView(1), R.id.ddns_login_name).setText("dave");
		((CheckBox) upnp.findViewById(R.id.UpnpEnable)).setChecked(false);
		((Spinner) upnp.findViewById(R.id.UpnpSpinner)).setSelection(1);
		shadowOf(a).clickMenuItem(R.id.action_save);
		TestSupport.waitFor(() -> "Save Success".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("10.1.1.9", router.get(A + "Radius.ServerIP"));
		assertEquals("dave", router.get(D + "2.LoginName"));
		assertEquals("carol", router.get(D + "1.LoginName"));
		assertEquals("0", router.get(A + "UPnP.Enable"));
		assertEquals("1", router.get(A + "UPnP.WANInterface"));
	}
}
