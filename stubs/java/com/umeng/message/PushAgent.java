/*
 * Stand-in for the Umeng push SDK's PushAgent, which no registry serves. There is no push
 * server: enable() registers this install by making a random registration id once and keeping it
 * in the app's preferences, then hands it to the register callback; tags and aliases are kept in
 * the same preferences.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushAgent {
	private static final String TAG = "PushAgent";
	private static final String KEY_ID = "registration_id";
	private static PushAgent instance;
	private final SharedPreferences prefs;
	private boolean debugMode;
	private IUmengRegisterCallback registerCallback;

	private PushAgent(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("umeng_push_standin", Context.MODE_PRIVATE);
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public void setRegisterCallback(IUmengRegisterCallback callback) {
		registerCallback = callback;
	}

	/**
	 * Registers at once and calls the callback on the calling thread before returning; the SDK
	 * registers with Umeng's server in the background and calls back later.
	 */
	public void enable() {
		String id;
		synchronized (this) {
			id = prefs.getString(KEY_ID, null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString(KEY_ID, id).commit();
			}
		}
		if (debugMode) {
			Log.d(TAG, "registered: " + id);
		}
		if (registerCallback != null) {
			registerCallback.onRegistered(id);
		}
	}

	/** The SDK reports app starts to Umeng's statistics; there is nothing to keep locally. */
	public void onAppStart() {
	}

	public String getRegistrationId() {
		return prefs.getString(KEY_ID, "");
	}

	public TagManager getTagManager() {
		return new TagManager();
	}

	public synchronized void addAlias(String alias, String type) throws JSONException {
		JSONObject aliases = new JSONObject(prefs.getString("aliases", "{}"));
		aliases.put(type, alias);
		prefs.edit().putString("aliases", aliases.toString()).commit();
	}

	public class TagManager {
		public void add(String... tags) {
			synchronized (PushAgent.this) {
				Set<String> all = new HashSet<String>(prefs.getStringSet("tags", new HashSet<String>()));
				all.addAll(Arrays.asList(tags));
				prefs.edit().putStringSet("tags", all).commit();
			}
		}
	}
}
