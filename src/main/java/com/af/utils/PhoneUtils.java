/*
 * Starts a phone call or a message draft for a number. ACTION_CALL dials directly and needs the
 * CALL_PHONE permission; SENDTO with smsto opens the messaging app.
 */
package com.af.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PhoneUtils {

	public static void call(Activity activity, String number) {
		activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
	}

	public static void sms(Activity activity, String number) {
		activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
	}
}
