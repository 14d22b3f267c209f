package com.AltaBex.MobileACS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.AltaBex.MobileACS.Manager.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import router.Router;

/** The device menu and the screens it starts, against the router stand-in of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMenuTest {
	private static final String R_ = Router.ROOT;
	private Router router;

	@Before
	public void start() throws Exception {
		router = TestSupport.startRouter();
	}

	@After
	public void stop() {
		router.stop();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsNameSeriesIpAndATickingUptime() throws Exception {
		router.set(R_ + "DeviceInfo.UpTime", "7260");
		DeviceMainMenuActivity menu = TestSupport.loginToDeviceMenu();
		assertEquals(Arrays.asList("Lab", "Model2000n", "127.0.0.1", "2:1:0"), Arrays.asList(text(menu, R.id.DeviceNameTag),
				text(menu, R.id.SeriesField), text(menu, R.id.IPField), text(menu, R.id.UpTimeField)));
		TestSupport.waitFor(() -> text(menu, R.id.UpTimeField).equals("2:1:2"));
	}

	@Test
	public void notificationPaneShowsUnreadAndItsDetailMarksThemRead() throws Exception {
		router.set(R_ + "X_00507F_VPN.ConnStatus.1.Name", "Lab-A");
		router.set(R_ + "X_00507F_VPN.ConnStatus.2.Name", "Lab-B");
		DeviceMainMenuActivity menu = TestSupport.loginToDeviceMenu();
		assertEquals("2 Lab-B connected!", text(menu, R.id.NotiCounter) + " " + text(menu, R.id.NotiText));

		menu.findViewById(R.id.NotiDetailBtn).performClick();
		TestSupport.startNext(menu, AlarmActivity.class);
		assertEquals(0, DataManager.getNotificationForDevice("02-00-00-A1-B2-C3", menu).size());
	}

	@Test
	public void rebootIsConfirmedSentAndReported() throws Exception {
		DeviceMainMenuActivity menu = TestSupport.loginToDeviceMenu();
		menu.findViewById(R.id.rebootDeviceBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		TestSupport.waitFor(() -> "Rebooting...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", router.get(R_ + "DeviceInfo.UpTime"));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void systemStatusShowsLanAndWanLinksAndPackets() throws Exception {
		router.set(R_ + "WANDevice.2.WANEthernetInterfaceConfig.Status", "Nolink");
		router.set(R_ + "X_00507F_Status.WAN.2.TXPackets", "4242");
		DeviceMainMenuActivity menu = TestSupport.loginToDeviceMenu();
		menu.findViewById(R.id.SystemStatusButton).performClick();
		SystemStatusActivity status = (SystemStatusActivity) TestSupport.startNext(menu, SystemStatusActivity.class);

		ListView list = status.findViewById(R.id.StatusList);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("Name", "LAN ", "WAN 1", "WAN 2"), TestSupport.rowTexts(list, R.id.ItemName));
		assertEquals(Arrays.asList("Status", "Up", "Up", "Nolink"), TestSupport.rowTexts(list, R.id.Connection));
		assertEquals(Arrays.asList("TXPackets", "1203345", "554433", "4242"), TestSupport.rowTexts(list, R.id.TXPackets));
	}
}
