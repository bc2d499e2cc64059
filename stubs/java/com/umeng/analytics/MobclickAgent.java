/*
 * Stand-in for Umeng's analytics MobclickAgent, which no registry serves. Analytics is a remote
 * service that this project does not rebuild, so the page-time reports do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
