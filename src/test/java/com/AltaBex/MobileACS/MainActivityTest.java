/*
 * Checks MainActivity's device list and its add button. Profiles stored while one activity is
 * alive must appear, in order, with name and IP, in a newly built activity. The add button must
 * refuse a thirteenth profile with a notice and start nothing.
 */
package com.AltaBex.MobileACS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void listsStoredProfilesWithNameAndIp() {
		// The profiles are stored after this activity is set up, so it is torn down and a second
		// one is built that reads them when created.
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.addProfile("Office", "10.0.0.1", "00-11-22-33-44-01", 443, "pw");
		TestSupport.addProfile("Home", "10.0.0.2", "00-11-22-33-44-02", 8443, "pw");
		first.pause().stop().destroy();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.deviceList);
		assertEquals(Arrays.asList("Office", "Home"), TestSupport.rowTexts(list, R.id.ItemName));
		assertEquals(Arrays.asList("10.0.0.1", "10.0.0.2"), TestSupport.rowTexts(list, R.id.ItemInfo));
	}

	@Test
	public void addButtonRefusesAThirteenthProfileInTheFreeVersion() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Twelve profiles fill the free limit, so the next add must be refused.
		for (int i = 1; i <= 12; i++) {
			TestSupport.addProfile("R" + i, "10.0.1." + i, String.format("00-11-22-33-55-%02d", i), 443, "pw");
		}
		main.findViewById(R.id.addDeviceBtn).performClick();

		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You can only add 12 device profile in free version.", shadowOf(notice).getMessage().toString());
		// The refusal must not start AddCPEActivity or any other activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
