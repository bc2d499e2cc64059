/*
 * Activity helpers for the soft keyboard and display metrics. Hiding uses the content view's
 * window token, so it works whichever view has focus. Showing needs a focused view and does
 * nothing without one.
 */
package com.af.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class DeviceUtils {

	public static View getContentView(Activity activity) {
		return activity.findViewById(android.R.id.content);
	}

	public static void hideInputMethod(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getContentView(activity).getWindowToken(), 0);
	}

	/** Opens the keyboard on the view that has the focus. */
	public static void showInputMethod(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static float getDensity(Activity activity) {
		// density is pixels per dp; 2.0 means 1dp is drawn as 2 pixels.
		return activity.getResources().getDisplayMetrics().density;
	}

	public static int getHeightMaxPx(Activity activity) {
		// The display height in pixels for the current orientation.
		return activity.getResources().getDisplayMetrics().heightPixels;
	}
}
