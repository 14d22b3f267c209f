package com.AltaBex.MobileACS;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.CPE;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import router.Router;

/** Adding a profile and logging in, against the router stand-in of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class RouterLoginTest {
	private Router router;
	private MainActivity main;

	@Before
	public void start() throws Exception {
		router = TestSupport.startRouter();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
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
}
