/*
 * Drives MainActivity's discovery pane with Robolectric against the rule's router and, in some
 * tests, a second router that answers on NEIGHBOUR_PORT. Each test starts MainActivity in start()
 * and stores profiles with TestSupport.addProfile. It then calls PutDeviceList so the activity
 * reloads them, and only then calls refresh, which opens the pane, presses refresh and waits for
 * the found count. The tests check the rows found, the ADDED mark on rows whose MAC is stored, and
 * how a changed HTTPS port reaches stored profiles with or without a dialog, depending on the
 * profile's _ASKUPDATE value. They also check the AddCPEActivity filled in from a discovered row.
 */
package com.AltaBex.MobileACS;

import static com.AltaBex.MobileACS.TestSupport.text;
import static com.AltaBex.MobileACS.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.CPE;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import router.Router;

/** Discovery (refresh button, discovery pane) and adding a discovered router, against the router
 *  stand-in and a neighbour of it that answers the probe too. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
	/**
	 * LAB_MAC must match the MAC that the rule's router reports, or its row would not show ADDED.
	 * NEIGHBOUR_MAC is the dash form of the colon MAC that addNeighbour sets, and the add test
	 * expects that dash form in the new profile.
	 */
	static final String LAB_MAC = "02-00-00-A1-B2-C3", NEIGHBOUR_MAC = "02-00-00-D4-E5-F6";
	static final int NEIGHBOUR_PORT = 28443;
	/**
	 * JUnit builds a new instance of this class for each test, so each test gets its own rule and
	 * router.
	 */
	@Rule
	public final TestSupport.RouterRule router = new TestSupport.RouterRule();
	private MainActivity main;

	@Before
	public void start() throws Exception {
		// Only the activity is kept, since these tests never drive its lifecycle.
		main = TestSupport.startMain().get();
	}

	/** A second router beside the stand-in: WAN1 down, WAN2 up, both DDNS accounts on. */
	private void addNeighbour() throws Exception {
		Router n = router.neighbour(Files.readString(Paths.get("stubs/router.txt")), NEIGHBOUR_PORT);
		String r = Router.ROOT;
		n.set(r + "LANDevice.1.LANEthernetInterfaceConfig.1.MACAddress", "02:00:00:D4:E5:F6");
		n.set(r + "DeviceInfo.ModelName", "Model3900");
		n.set(r + "WANDevice.1.WANConnectionDevice.1.WANIPConnection.1.ExternalIPAddress", "0.0.0.0");
		n.set(r + "X_00507F_Applications.DynamicDNS.Accounts.2.Enable", "1");
	}

	/** Opens the pane and presses its refresh button; waits until the count shows. */
	private void refresh(String count) throws Exception {
		// The pane must be shown before its refresh button is pressed. The searching text is
		// checked right after the click, before any reply has been counted.
		main.findViewById(R.id.showDiscoveryBtn).performClick();
		main.findViewById(R.id.refreshDiscoveryBtn).performClick();
		assertEquals("Searching for router...", text(main, R.id.disPreText));
		// Replies arrive asynchronously, so this polls until NumIndicator shows the expected
		// count, e.g. "2" when the neighbour answers.
		TestSupport.waitFor(() -> count.equals(text(main, R.id.NumIndicator)));
	}

	private ListView discoveryList() {
		return main.findViewById(R.id.DiscoveryList);
	}

	@Test
	public void listsTheRoutersFoundAndUpdatesAChangedPortSilently() throws Exception {
		// The neighbour must be answering before refresh, and profiles are stored before
		// PutDeviceList so that the list and the ADDED marks see them.
		addNeighbour();
		// the stand-in's profile has an old port; the profile's _ASKUPDATE is "1" (as stored by default)
		TestSupport.addProfile("Lab", "127.0.0.1", LAB_MAC, 443, "admin");
		// A profile with another MAC shows that the port update is matched by MAC and not applied
		// to every profile.
		TestSupport.addProfile("Elsewhere", "10.0.0.9", "02-00-00-99-99-99", 443, "pw");
		main.PutDeviceList();

		refresh("2");

		assertEquals("Found", text(main, R.id.disPreText));
		assertEquals("devices!", text(main, R.id.disPostText));
		assertEquals(Arrays.asList("Model2000n", "Model3900"), TestSupport.rowTexts(discoveryList(), R.id.ItemName));
		assertEquals(Arrays.asList("127.0.0.1", "127.0.0.1"), TestSupport.rowTexts(discoveryList(), R.id.ItemInfo));
		// only the stored router shows as added
		ArrayList<String> marks = TestSupport.rowTexts(discoveryList(), R.id.ItemImage);
		assertEquals("ADDED", marks.get(0));
		assertFalse("ADDED".equals(marks.get(1)));
		// the port of the stored router follows, with no dialog; the other profile keeps its own
		assertEquals(TestSupport.HTTPS_PORT, DataManager.getCPEByMAC(main, LAB_MAC).getPortNumber());
		assertEquals(443, DataManager.getCPEByMAC(main, "02-00-00-99-99-99").getPortNumber());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aRowReusedForARouterNotAddedLosesTheAddedMark() throws Exception {
		addNeighbour();
		TestSupport.addProfile("Lab", "127.0.0.1", LAB_MAC, TestSupport.HTTPS_PORT, "admin");
		main.PutDeviceList();
		refresh("2");
		// The stored router's row is first and marked, so the row reused below starts out carrying
		// ADDED.
		assertEquals("ADDED", TestSupport.rowTexts(discoveryList(), R.id.ItemImage).get(0));
		// As a scrolling list does, the row of the stored stand-in is bound to the neighbour.
		View row = discoveryList().getAdapter().getView(1, discoveryList().getChildAt(0), discoveryList());
		assertEquals("Model3900", text(row, R.id.ItemName));
		// Binding the row to a router that has no profile must set ItemImage to empty text, not
		// keep the ADDED left from the earlier binding.
		assertEquals("", text(row, R.id.ItemImage));
	}

	@Test
	public void aChangedPortIsUpdatedAfterTheDialogWhenTheProfileSaysAsk() throws Exception {
		TestSupport.addProfile("Lab", "127.0.0.1", LAB_MAC, 443, "admin");
		// Two profiles share LAB_MAC, so answering yes must update both of them.
		TestSupport.addProfile("Lab again", "localhost", LAB_MAC, 443, "admin");
		// Moves _ASKUPDATE for LAB_MAC away from its default, so the app asks before changing the
		// port.
		DataManager.updateCPEInfoByMAC("_ASKUPDATE", false, LAB_MAC, main);
		main.PutDeviceList();

		refresh("1");

		// With no neighbour only one router answers, and the text becomes the singular "device!".
		assertEquals("device!", text(main, R.id.disPostText));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("HTTPS port has been changed to " + TestSupport.HTTPS_PORT
				+ " would you like a update related profiles?", shadowOf(ask).getMessage().toString());
		// Until the dialog is answered, the stored port stays 443.
		assertEquals(443, DataManager.getCPEByMAC(main, LAB_MAC).getPortNumber());

		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the work posted by the positive button runs before the loop
		// checks the ports.
		shadowOf(Looper.getMainLooper()).idle();
		// every profile of that router
		for (CPE cpe : DataManager.getCPEs(main)) assertEquals(TestSupport.HTTPS_PORT, cpe.getPortNumber());
	}

	@Test
	public void addsADiscoveredRouterFromItsReply() throws Exception {
		addNeighbour();
		TestSupport.addProfile("Lab", "127.0.0.1", LAB_MAC, TestSupport.HTTPS_PORT, "admin");
		main.PutDeviceList();
		// The stored Lab router is row 0, so child 1 below is the neighbour's row.
		refresh("2");

		// the neighbour's row
		discoveryList().getChildAt(1).findViewById(R.id.ItemButton).performClick();
		// startNext hands back the AddCPEActivity that the row button started.
		AddCPEActivity add = (AddCPEActivity) TestSupport.startNext(main, AddCPEActivity.class);

		assertEquals(NEIGHBOUR_MAC, text(add, R.id.AddDeviceMACField));
		assertEquals("Model3900", text(add, R.id.AddDeviceDescriptionField));
		Spinner ips = add.findViewById(R.id.AddDeviceIPSelector);
		ArrayList<String> choices = new ArrayList<String>();
		for (int i = 0; i < ips.getCount(); i++) choices.add(ips.getItemAtPosition(i).toString());
		// WAN1 is down, so it is no choice
		assertEquals(Arrays.asList("LAN", "WAN2", "DDNS1", "DDNS2"), choices);
		// Index 1 is WAN2 and index 3 is DDNS2. Each selection fills the URL field once the looper
		// idles, and the last selection is the one registered.
		ips.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("198.51.100.7", text(add, R.id.AddDeviceURLField));
		ips.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("office.example.org", text(add, R.id.AddDeviceURLField));

		type(add, R.id.AddDeviceUnameField, "admin");
		type(add, R.id.AddDevicePwordField, "secret");
		add.findViewById(R.id.RegisterDeviceButton).performClick();

		// The new profile takes its name and series from the model, its IP from the last
		// selection, its port from the neighbour's reply and the typed password.
		CPE stored = DataManager.getCPEByMAC(main, NEIGHBOUR_MAC);
		assertEquals("Model3900", stored.getName());
		assertEquals("Model3900", stored.getSeries());
		assertEquals("office.example.org", stored.getIP());
		assertEquals(NEIGHBOUR_PORT, stored.getPortNumber());
		assertEquals("secret", stored.getPword());
		// The profile count is Lab plus the new one, and the main device list shows both without
		// another PutDeviceList.
		assertEquals(2, DataManager.getCPEs(main).size());
		assertEquals(Arrays.asList("Lab", "Model3900"),
				TestSupport.rowTexts(main.findViewById(R.id.deviceList), R.id.ItemName));
	}
}
