/*
 * Robolectric tests of bandwidth management, run against a router seeded with default limits, two
 * session-limit entries and two bandwidth-limit entries. open waits for all three tabs. add and
 * edit reach the add/edit forms through the options menu or by tapping a row, and each returns the
 * form that was started. The tests check each form's range and address messages, including which
 * failure is reported first. They also check the K/M conversion between the screen (Mbps values
 * ×1024) and the router (whole numbers), and that deleting resets an entry rather than removing
 * it.
 */
package com.AltaBex.MobileACS;

import static com.AltaBex.MobileACS.TestSupport.text;
import static com.AltaBex.MobileACS.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.AltaBex.MobileACS.Params.UpdateUIMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Bandwidth management from the device menu: general limits, session and bandwidth limits. */
@RunWith(RobolectricTestRunner.class)
public class BwmTest {
	/**
	 * B is the bandwidth subtree. S and L are its two limitation tables, whose entries are
	 * numbered from 1.
	 */
	static final String B = "InternetGatewayDevice.X_00507F_Bandwidth.";
	static final String S = B + "SessionsLimit.Limitation.", L = B + "BandwidthLimit.Limitation.";
	@Rule
	public final TestSupport.RouterRule router = new TestSupport.RouterRule();

	@Before
	public void start() throws Exception {
		router.set(B + "SessionsLimit.DefaultMaxSessions", "300");
		router.set(B + "BandwidthLimit.DefaultTXLimit", "3072");
		router.set(B + "BandwidthLimit.DefaultRXLimit", "1000");
		// For i = 1 and 2, this gives start IPs 10.0.0.i and 10.0.1.i, end IPs ending in i+10, and
		// session maxima 40 and 80.
		for (int i = 1; i <= 2; i++) {
			router.set(S + i + ".StartIP", "10.0.0." + i);
			router.set(S + i + ".EndIP", "10.0.0." + (i + 10));
			router.set(S + i + ".MaxSessions", "" + 40 * i);
			router.set(L + i + ".StartIP", "10.0.1." + i);
			router.set(L + i + ".EndIP", "10.0.1." + (i + 10));
		}
		// A row shows M only when the value is a whole multiple of 1024: 4096 shows as "4M" and
		// 2048 as "2M", while 300 and 1500 stay in K.
		router.set(L + "1.TXLimit", "300");
		router.set(L + "1.RXLimit", "4096");
		router.set(L + "2.TXLimit", "2048");
		router.set(L + "2.RXLimit", "1500");
	}

	static BWMActivity open() throws Exception {
		BWMActivity b = TestSupport.openFromMenu(R.id.BWMBtn, BWMActivity.class);
		TestSupport.waitFor(() -> b.pagerAdapter != null && TestSupport.layout(b.getWindow().getDecorView(), 1920) && b.pagerAdapter.getPage(2) != null);
		return b;
	}

	/**
	 * The list of a tab's page. Page 1 holds session limits and page 2 holds bandwidth limits.
	 */
	static ListView list(BWMActivity b, int page) {
		return b.pagerAdapter.getPage(page).getRootView().findViewById(R.id.List);
	}

	/** Opens the add form from the menu of the given list tab. */
	static Activity add(BWMActivity b, int tab, Class<? extends Activity> form) throws Exception {
		// The add action is hidden on the general tab and shown only after a list tab is selected.
		assertFalse(shadowOf(b).getOptionsMenu().findItem(R.id.action_add).isVisible());
		b.getActionBar().setSelectedNavigationItem(tab);
		assertTrue(shadowOf(b).getOptionsMenu().findItem(R.id.action_add).isVisible());
		shadowOf(b).clickMenuItem(R.id.action_add);
		return TestSupport.startNext(b, form);
	}

	/** Taps a row of a list tab and returns the edit form it opens. */
	static Activity edit(BWMActivity b, int page, int row, Class<? extends Activity> form) throws Exception {
		// Laying the rows out first means getChildAt(row) returns a row instead of null.
		TestSupport.rowTexts(list(b, page), R.id.ItemName);
		list(b, page).getChildAt(row).performClick();
		return TestSupport.startNext(b, form);
	}

	@Test
	public void generalLimitsLoadAndSaveWithinRange() throws Exception {
		BWMActivity b = open();
		assertEquals("300", text(b, R.id.SessionDefault));
		// The seeded 3072 is shown as 3 with Mbps, because 3072 = 3 × 1024.
		assertEquals("3", text(b, R.id.TXDefault));
		assertEquals("Mbps", ((Spinner) b.findViewById(R.id.TXSpinner)).getSelectedItem());
		assertEquals("1000", text(b, R.id.RXDefault));
		assertTrue(((CheckBox) b.findViewById(R.id.BWEnable)).isChecked());

		type(b, R.id.TXDefault, "");
		shadowOf(b).clickMenuItem(R.id.action_save);
		assertEquals("TX Limit should be btween 1 to 30000!", ShadowToast.getTextOfLatestToast());
		// TX is still empty, yet the session message appears, so the session value is checked
		// before TX. On this tab, the session range ends at 50000 and the TX range at 30000.
		type(b, R.id.SessionDefault, "60000");
		shadowOf(b).clickMenuItem(R.id.action_save);
		assertEquals("Session Limit should be btween 1 to 50000!", ShadowToast.getTextOfLatestToast());
		type(b, R.id.SessionDefault, "400");
		type(b, R.id.TXDefault, "5");
		((CheckBox) b.findViewById(R.id.BWEnable)).setChecked(false);
		shadowOf(b).clickMenuItem(R.id.action_save);
		TestSupport.waitFor(() -> "Save Success".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("400", router.get(B + "SessionsLimit.DefaultMaxSessions"));
		// 5 Mbps is saved as 5 × 1024 = 5120. RX was not edited and stays 1000.
		assertEquals("5120", router.get(B + "BandwidthLimit.DefaultTXLimit"));
		assertEquals("1000", router.get(B + "BandwidthLimit.DefaultRXLimit"));
		assertEquals("0", router.get(B + "BandwidthLimit.Enable"));
	}

	@Test
	public void sessionLimitsListAndAddWithChecks() throws Exception {
		BWMActivity b = open();
		// Each row name is ": " followed by the entry's StartIP.
		assertEquals(Arrays.asList(": 10.0.0.1", ": 10.0.0.2"), TestSupport.rowTexts(list(b, 1), R.id.ItemName));
		assertEquals(Arrays.asList("40", "80"), TestSupport.rowTexts(list(b, 1), R.id.MaxField));
		Activity a = add(b, 1, AddSessionLimitActivity.class);
		// The start address and the maximum are both bad here, and the address is reported first.
		// On this form, sessions range from 1 to 30000.
		type(a, R.id.StartIPField, "10.0.0");
		type(a, R.id.EndIPField, "10.0.0.30");
		type(a, R.id.MaxField, "40000");
		a.findViewById(R.id.SaveBind).performClick();
		assertEquals("Invalid Start IP address", ShadowToast.getTextOfLatestToast());
		type(a, R.id.StartIPField, "10.0.0.25");
		a.findViewById(R.id.SaveBind).performClick();
		assertEquals("Session Limit should be btween 1 to 30000!", ShadowToast.getTextOfLatestToast());
		type(a, R.id.MaxField, "120");
		a.findViewById(R.id.SaveBind).performClick();
		TestSupport.waitFor(() -> a.isFinishing());
		// The new entry takes index 3, after the two seeded entries, and the list shows it without
		// reopening.
		assertEquals("10.0.0.25", router.get(S + "3.StartIP"));
		assertEquals("120", router.get(S + "3.MaxSessions"));
		assertEquals(Arrays.asList("40", "80", "120"), TestSupport.rowTexts(list(b, 1), R.id.MaxField));
	}

	@Test
	public void sessionLimitEditAndDelete() throws Exception {
		BWMActivity b = open();
		Activity a = edit(b, 1, 1, AddSessionLimitActivity.class);
		assertEquals("10.0.0.2", text(a, R.id.StartIPField));
		// The value is too big even for an int, and it still gets the range message.
		type(a, R.id.MaxField, "99999999999");
		a.findViewById(R.id.SaveBind).performClick();
		assertEquals("Session Limit should be btween 1 to 30000!", ShadowToast.getTextOfLatestToast());
		type(a, R.id.MaxField, "90");
		a.findViewById(R.id.SaveBind).performClick();
		TestSupport.waitFor(() -> a.isFinishing());
		assertEquals("90", router.get(S + "2.MaxSessions"));
		// Only the edited entry changes; entry 1 keeps 40.
		assertEquals("40", router.get(S + "1.MaxSessions"));

		Activity d = edit(b, 1, 0, AddSessionLimitActivity.class);
		d.findViewById(R.id.Delete).performClick();
		TestSupport.waitFor(() -> d.isFinishing());
		assertEquals("0.0.0.0", router.get(S + "1.StartIP"));
		assertEquals("0", router.get(S + "1.MaxSessions"));
		assertEquals(": 0.0.0.0", TestSupport.rowTexts(list(b, 1), R.id.ItemName).get(0));
	}

	@Test
	public void bandwidthLimitsListAndAddInKOrM() throws Exception {
		BWMActivity b = open();
		assertEquals(Arrays.asList("300K", "2M"), TestSupport.rowTexts(list(b, 2), R.id.MaxTXField));
		assertEquals(Arrays.asList("4M", "1500K"), TestSupport.rowTexts(list(b, 2), R.id.MaxRXField));
		Activity a = add(b, 2, AddBandwidthLimitActivity.class);
		type(a, R.id.StartIPField, "10.0.1.30");
		// 300 is above 255, so the end address is invalid. With TX 1.5 and RX 60000 also set, the
		// address message comes first.
		type(a, R.id.EndIPField, "10.0.1.300");
		type(a, R.id.MaxTXField, "1.5");
		type(a, R.id.MaxRXField, "60000");
		((Spinner) a.findViewById(R.id.TXSpinner)).setSelection(1);
		a.findViewById(R.id.SaveBind).performClick();
		assertEquals("Invalid End IP address", ShadowToast.getTextOfLatestToast());
		type(a, R.id.EndIPField, "10.0.1.40");
		a.findViewById(R.id.SaveBind).performClick();
		assertEquals("RX Limit should be btween 1 to 50000!", ShadowToast.getTextOfLatestToast());
		// "." is not a number. With RX still at 60000, the TX message appears, so TX is checked
		// before RX. On this form, both ranges are 1 to 50000.
		type(a, R.id.MaxTXField, ".");
		a.findViewById(R.id.SaveBind).performClick();
		assertEquals("TX Limit should be btween 1 to 50000!", ShadowToast.getTextOfLatestToast());
		type(a, R.id.MaxTXField, "1.5");
		type(a, R.id.MaxRXField, "700");
		a.findViewById(R.id.SaveBind).performClick();
		TestSupport.waitFor(() -> a.isFinishing());
		// Spinner position 1 is Mbps, so 1.5 × 1024 = 1536. RX keeps its unit and is saved as 700.
		assertEquals("1536", router.get(L + "3.TXLimit"));
		assertEquals("700", router.get(L + "3.RXLimit"));
		// 1536 is not a whole multiple of 1024, so the row shows "1536K" rather than a fractional
		// M.
		assertEquals(Arrays.asList("300K", "2M", "1536K"), TestSupport.rowTexts(list(b, 2), R.id.MaxTXField));
	}

	@Test
	public void bandwidthLimitEditKeepsUnitsAndDelete() throws Exception {
		BWMActivity b = open();
		Activity a = edit(b, 2, 1, AddBandwidthLimitActivity.class);
		// 2048 opens as 2 with Mbps selected. Typing 3 saves 3 × 1024 = 3072, and the untouched RX
		// stays 1500.
		assertEquals("2", text(a, R.id.MaxTXField));
		assertEquals("Mbps", ((Spinner) a.findViewById(R.id.TXSpinner)).getSelectedItem());
		type(a, R.id.MaxTXField, "3");
		a.findViewById(R.id.SaveBind).performClick();
		TestSupport.waitFor(() -> a.isFinishing());
		assertEquals("3072", router.get(L + "2.TXLimit"));
		assertEquals("1500", router.get(L + "2.RXLimit"));

		Activity d = edit(b, 2, 0, AddBandwidthLimitActivity.class);
		d.findViewById(R.id.Delete).performClick();
		TestSupport.waitFor(() -> d.isFinishing());
		assertEquals("0.0.0.0", router.get(L + "1.EndIP"));
		assertEquals("0", router.get(L + "1.TXLimit"));
	}

	@Test
	public void rowsReusedForTheSecondSessionAndBandwidthLimitEditThoseLimits() throws Exception {
		BWMActivity b = open();
		// Runs the check on the session tab first, then on the bandwidth tab.
		for (int page = 1; page <= 2; page++) {
			ListView list = list(b, page);
			TestSupport.rowTexts(list, R.id.ItemName);
			// As a scrolling list does, the row made for the 1st limit is bound to the 2nd and tapped.
			list.getAdapter().getView(1, list.getChildAt(0), list).performClick();
			Activity edit = TestSupport.startNext(b, page == 1 ? AddSessionLimitActivity.class : AddBandwidthLimitActivity.class);
			assertEquals(page == 1 ? "10.0.0.2" : "10.0.1.2", text(edit, R.id.StartIPField));
			// The form opens for the entry the row is now bound to, with Key_Cursor 2, the 1-based
			// index of entry 2.
			assertEquals(2, edit.getIntent().getIntExtra("Key_Cursor", 0));
		}
	}

	@Test
	public void theAddFormOpenedDuringARequestLeavesNoDialogWhenItEnds() throws Exception {
		BWMActivity b = open();
		// The lock is held while the form opens, so the form is reached during an unfinished
		// request.
		Constants.ConnectionLock.acquire();
		Activity a = add(b, 2, AddBandwidthLimitActivity.class);
		Constants.ConnectionLock.release();
		EventDispatcher.sendUpdateUIMessage(new UpdateUIMessage(Constants.UpdateUIAction.SaveComplete, true), true);
		TestSupport.waitFor(() -> a.isFinishing());
		// Any dialog shown while the lock was held must have been closed by the time the form
		// finishes.
		for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
	}
}
