/*
 * Key-value storage in one private SharedPreferences file, fetched through MainApp.mainApp on
 * every call. Writes use apply, which updates memory at once and writes the file in the
 * background, so a read right after a put sees the new value.
 */
package com.af.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyraren.baobao.MainApp;

/** The app's one preferences file, on MainApp.mainApp. */
public class PreferencesHelper {

	private static SharedPreferences prefs() {
		return MainApp.mainApp.getSharedPreferences("baobao_prefs", Context.MODE_PRIVATE);
	}

	/** null when the key is missing. */
	public static String getString(String key) {
		return prefs().getString(key, null);
	}

	public static void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	public static void removeKey(String key) {
		prefs().edit().remove(key).apply();
	}
}
