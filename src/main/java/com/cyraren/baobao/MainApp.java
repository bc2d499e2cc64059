/*
 * The application publishes itself in the static mainApp during onCreate, which the utility
 * classes rely on. It also holds process-wide state: the config, the share content and the device
 * token. The config starts as a local object with a default BaoTongConf and is replaced when the
 * remote config arrives.
 */
package com.cyraren.baobao;

import android.app.Application;
import android.content.pm.PackageManager;

import com.af.utils.LogUtil;
import com.af.utils.UmShareInfo;
import com.cyraren.baobao.bean.ConfigInfo;
import com.cyraren.baobao.personcontact.model.BaoTongConf;
import com.cyraren.baobao.service.MainHandle;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class MainApp extends Application {

	/**
	 * Assigned in onCreate, so it is null until the application has been created.
	 */
	public static MainApp mainApp;

	/** 支付中的订单号 */
	public static String orderId;

	private ConfigInfo configInfo;

	private UmShareInfo shareInfo = new UmShareInfo();

	private String device_token;

	@Override
	public void onCreate() {
		super.onCreate();
		mainApp = this;
		configInfo = new ConfigInfo();
		configInfo.setBaotongConfig(new BaoTongConf());
		MainHandle.initConfiguationNew(new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ConfigInfo info = new Gson().fromJson(responseInfo.result, ConfigInfo.class);
				// Keeps the default BaoTongConf when the response has none, so getBaotongConfig
				// stays non-null after the swap.
				if (info.getBaotongConfig() == null) {
					info.setBaotongConfig(configInfo.getBaotongConfig());
				}
				// Replaced as a whole object; callers holding the earlier one keep its old values.
				configInfo = info;
				// Runs only after the new config is in place.
				MainHandle.makeLabel();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the default config stays in use.
				LogUtil.d("MainApp", "应用配置获取失败:" + msg);
			}
		});
	}

	public ConfigInfo getConfigInfo() {
		return configInfo;
	}

	public UmShareInfo getShareInfo() {
		return shareInfo;
	}

	public String getDevice_token() {
		return device_token;
	}

	public void setDevice_token(String device_token) {
		this.device_token = device_token;
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Looks up the app's own package, which is always installed while this code runs.
			throw new IllegalStateException(e);
		}
	}
}
