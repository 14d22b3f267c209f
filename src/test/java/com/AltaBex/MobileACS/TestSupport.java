package com.AltaBex.MobileACS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.AltaBex.MobileACS.Client.Client;
import com.AltaBex.MobileACS.Client.Session;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.CPE;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import router.Router;

/** Helpers that drive the app as a person would, through Robolectric. */
public class TestSupport {
	/** The HTTPS port that tests give the router stand-in; profiles on port 80 use its HTTP 8069. */
	public static final int HTTPS_PORT = 18443;

	/** Starts the router stand-in of stubs/ with its seed, and clears the app's connection locks
	 *  that a new process would start with. */
	public static Router startRouter() throws Exception {
		Constants.ConnectionLock = new Semaphore(1);
		Constants.ProcessingLock = false;
		return Router.start(Paths.get("stubs/router.txt"), HTTPS_PORT);
	}

	/** The router stand-in for each test of a class: {@code @Rule public TestSupport.RouterRule router
	 *  = new TestSupport.RouterRule();} starts it before the test's own set-up and stops it after. */
	public static class RouterRule extends ExternalResource {
		private Router router;

		@Override
		protected void before() throws Exception {
			router = startRouter();
		}

		/** The requests still under way end first, and then those that the stop makes fail, within the
		 *  test: what they post reaches its screens, not the next test's. */
		@Override
		protected void after() {
			settle();
			router.stop();
			settle();
		}

		public String get(String name) {
			return router.get(name);
		}

		public void set(String name, String value) {
			router.set(name, value);
		}

		public Router neighbour(String data, int httpsPort) {
			return router.neighbour(data, httpsPort);
		}

		/** The stand-in itself, to change how it writes its messages. */
		public Router device() {
			return router;
		}
	}

	/** Runs the main looper until no Client or Session thread of the app is left (30 s at most). */
	static void settle() {
		long end = System.currentTimeMillis() + 30000;
		for (boolean running = true; running && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			running = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t instanceof Client || t instanceof Session) {
					try { t.join(100); } catch (InterruptedException e) { }
					running = true;
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores a profile as AddCPEActivity does (MainActivity must have started once). */
	public static void addProfile(String name, String ip, String mac, int port, String pword) {
		DataManager.addCPEDevice(new CPE(name, "Model2000n", ip, mac, port, "admin", pword),
				MainActivity.getInstance());
	}

	/** Runs the main looper until the condition holds; the app's network threads post to it. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the TextView with the given id in each laid-out row of a list. */
	public static ArrayList<String> rowTexts(ListView list, int id) {
		layout(list, 5000);
		ArrayList<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) texts.add(text(list.getChildAt(i), id));
		return texts;
	}

	/** Measures and lays out a view (a list, or a screen's decor view) 1080 wide and of the given
	 *  height; true, for use in a waitFor condition. */
	public static boolean layout(View v, int height) {
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 1080, height);
		return true;
	}

	/** The text of the TextView (or EditText) with the given id under a view, or on a screen. */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Types a text into the field with the given id under a view, or on a screen. */
	public static void type(View v, int id, String text) {
		((TextView) v.findViewById(id)).setText(text);
	}

	public static void type(Activity a, int id, String text) {
		type(a.getWindow().getDecorView(), id, text);
	}

	/** Answers OK to the dialog that the last action opened. */
	public static void confirm() throws Exception {
		waitFor(() -> true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	/** From the app's start: MainActivity, a profile for the stand-in, a tap on its row, and the
	 *  device menu that the login opens. */
	public static DeviceMainMenuActivity loginToDeviceMenu() throws Exception {
		MainActivity main = startMain().get();
		addProfile("Lab", "127.0.0.1", "02-00-00-A1-B2-C3", 80, "admin");
		main.PutDeviceList();
		tapRow(main.findViewById(R.id.deviceList), 0);
		return (DeviceMainMenuActivity) startNext(main, DeviceMainMenuActivity.class);
	}

	/** Starts MainActivity and waits until the discovery that its start runs has ended ("Found..."):
	 *  discoveries run one after another, so one left from an earlier test may delay it, and its
	 *  reply may update a stored profile's port. */
	public static ActivityController<MainActivity> startMain() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> text(main.get(), R.id.disPreText).startsWith("Found"));
		return main;
	}

	/** From the app's start to the screen of the given class that a button of the device menu opens. */
	public static <T extends Activity> T openFromMenu(int button, Class<T> type) throws Exception {
		DeviceMainMenuActivity menu = loginToDeviceMenu();
		menu.findViewById(button).performClick();
		return type.cast(startNext(menu, type));
	}

	/** As openFromMenu, once the system has destroyed MainActivity behind the menu, which clears the
	 *  selection (after the menu's uptime ticks, so that its uptime read has ended). */
	public static <T extends Activity> T openFromMenuWithNoSelection(int button, Class<T> type) throws Exception {
		DeviceMainMenuActivity menu = loginToDeviceMenu();
		String uptime = text(menu, R.id.UpTimeField);
		waitFor(() -> !uptime.equals(text(menu, R.id.UpTimeField)));
		DataManager.resetCurrentSelectedCPEIndex();
		menu.findViewById(button).performClick();
		return type.cast(startNext(menu, type));
	}

	/** Waits until the activity starts one of the given class, and runs it up to the screen. */
	public static Activity startNext(Activity from, Class<? extends Activity> type) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
				&& next[0].getComponent().getClassName().equals(type.getName()));
		Activity started = Robolectric.buildActivity(type, next[0]).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return started;
	}

	/** The password screen that a tap on a row started: the list is covered, the profile's user
	 *  shown, the password typed and Go pressed. */
	public static void passwordScreen(ActivityController<MainActivity> mainScreen, String password) throws Exception {
		mainScreen.pause().stop();
		AskForPasswordActivity ask = (AskForPasswordActivity) startNext(mainScreen.get(), AskForPasswordActivity.class);
		assertEquals("admin", text(ask, R.id.Username));
		type(ask, R.id.Password, password);
		ask.findViewById(R.id.GoButton).performClick();
		assertTrue(ask.isFinishing());
	}

	/** Taps the front of a row of a list as a finger does (down, then up). */
	public static void tapRow(ListView list, int position) {
		rowTexts(list, R.id.ItemName);
		tap(list.getChildAt(position));
	}

	/** Taps the front of a laid-out row as a finger does (down, then up). */
	public static void tap(View row) {
		View front = row.findViewById(R.id.front);
		front.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		front.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** All texts shown under a view, for checks on what a screen shows. */
	public static String allText(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(allText(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}
}
