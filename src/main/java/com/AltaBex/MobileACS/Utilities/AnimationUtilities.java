package com.AltaBex.MobileACS.Utilities;

import android.view.View;

public class AnimationUtilities{

	/**
	 * Shows a collapsed detail view.
	 */
	public static void expand(View v)
	{
		v.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides a detail view; it takes no space while hidden.
	 */
	public static void collapse(View v)
	{
		v.setVisibility(View.GONE);
	}
}
