/*
 * Wraps Umeng's PushAgent to turn push on, get the device token, and attach tags and aliases. The
 * token is stored in two places, the preference key "device_token" and MainApp.mainApp, and enable
 * or enableOld refreshes both from UmengRegistrar. When UmengRegistrar returns no token, they fall
 * back to the value already stored. addTag and addAlias each start a new thread and only print any
 * exception they catch.
 */
package com.cyraren.baobao.push;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.af.utils.LogUtil;
import com.af.utils.PreferencesHelper;
import com.cyraren.baobao.MainApp;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import org.json.JSONException;

/**
 * 友盟推送帮助类
 *
 */
public class UmengPushUtil {

	private final static String TAG = "UmengPush";

	/**
	 * 打开调试模式
	 * 
	 * @param context
	 * @param isDebug
	 */
	public static void setDebugModel(Context context, boolean isDebug) {
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.setDebugMode(isDebug);
	}

	/**
	 * Never asks Umeng for a new token; if UmengRegistrar returns nothing, the last saved token is
	 * published instead.
	 */
	public static void enableOld(Context context) {
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.enable();
		String device_token = UmengRegistrar
				.getRegistrationId(MainApp.mainApp);
		if (!TextUtils.isEmpty(device_token)) {

			PreferencesHelper.putString("device_token", device_token);

		} else {
			device_token = PreferencesHelper
					.getString("device_token");
		}
		MainApp.mainApp.setDevice_token(device_token);
	}

	/**
	 * When there is no token yet, this hands a callback to getToken that later writes the token to
	 * both stores.
	 */
	public static void enable(final Activity context) {
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.enable();
		String device_token = UmengRegistrar
				.getRegistrationId(MainApp.mainApp);
		if (!TextUtils.isEmpty(device_token)) {

			PreferencesHelper.putString("device_token", device_token);

		} else {
			getToken(context, new IUmengRegisterCallback() {
				@Override
				public void onRegistered(String deviceToken) {
					Log.d("LoginActivity", "友盟token获取成功");
					PreferencesHelper.putString(
							"device_token", deviceToken);
					MainApp.mainApp.setDevice_token(deviceToken);
				}
			});
			// Reads the saved token at once, so MainApp gets the old value unless getToken already
			// ran the callback on this thread.
			device_token = PreferencesHelper
					.getString("device_token");
		}
		MainApp.mainApp.setDevice_token(device_token);
	}

	/** 原生，启动默认处理 */
	public static void onAppStart(Context context) {
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.onAppStart();
	}

	/** 获取device_token */
	public static String getRegistrationId(Context context) {
		PushAgent mPushAgent = PushAgent.getInstance(context);
		return mPushAgent.getRegistrationId();
	}

	/** 友盟，添加tag */
	public static void addTag(final Context context, final String key,
			final String value) {
		// The tag is added off the calling thread, and any failure is only printed, so the caller
		// is never told whether it worked.
		new Thread() {
			public void run() {
				try {
					PushAgent mPushAgent = PushAgent.getInstance(context);
					mPushAgent.getTagManager().add(key, value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 把id添加到服务器
	 * 
	 * @param context
	 * @param QQ
	 */
	public static void addAlias(final Context context, final String QQ) {
		new Thread() {
			public void run() {
				try {
					PushAgent mPushAgent = PushAgent.getInstance(context);
					// Registers the given id as an alias whose type is the fixed string "QQ".
					mPushAgent.addAlias(QQ, "QQ");
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Calls enable and onAppStart on every call. If PushAgent already has a registration id, the
	 * callback gets it right away on this thread. Otherwise a register callback is set that passes
	 * the id on when Umeng delivers it.
	 */
	public static void getToken(final Activity context,
			final IUmengRegisterCallback callback) {
		PushAgent.getInstance(context).enable();
		PushAgent.getInstance(context).onAppStart();
		String device_token = PushAgent.getInstance(context)
				.getRegistrationId();
		LogUtil.d("Umeng", "device_token:" + device_token);

		if (!TextUtils.isEmpty(device_token) && callback != null) {
			callback.onRegistered(device_token);
			LogUtil.d("Umeng", "device_token存在本地，直接返回");
		} else {
			PushAgent.getInstance(context).setRegisterCallback(
					new IUmengRegisterCallback() {
						@Override
						public void onRegistered(String registrationId) {
							callback.onRegistered(registrationId);
						}
					});
		}
	}

	/**
	 * Asks for the token only so that success can be logged; the token is not saved here.
	 */
	public static void getUmengToken(final Activity context) {
		getToken(context, new IUmengRegisterCallback() {

			@Override
			public void onRegistered(String deviceToken) {
				Log.d("LoginActivity", "友盟token获取成功");
			}
		});
	}
}
