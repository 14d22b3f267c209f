package com.AltaBex.MobileACS;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.CPE;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Helpers that drive the app as a person would, through Robolectric. */
public class TestSupport {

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
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 5000);
		ArrayList<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		return texts;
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
