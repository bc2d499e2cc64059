/*
 * Holds configuration values as a plain bean read and written through getters and setters. The
 * home page and push upload getters substitute a fixed built-in address when their stored value is
 * null or empty, so they always return a non-empty string. Every other getter returns its field
 * exactly as stored. The id starts at 0, and configVersion and baotongConfig start as null until
 * their setters run.
 */
package com.cyraren.baobao.bean;

import android.text.TextUtils;

import com.cyraren.baobao.personcontact.model.BaoTongConf;

public class ConfigInfo {

	private int id;
	private String configVersion;

	/**
	 * These empty defaults make getHomePage and getAppPushUpload return their fallback until a
	 * non-empty value is set.
	 */
	private String homePage = "";
	private String appPushUpload = "";
	/**
	 * These four fields start with fixed non-empty strings, and their getters return them
	 * unchanged until the matching setter replaces them.
	 */
	private String appId = "YOUR_APP_ID";
	private String appSecret = "YOUR_APP_SECRET";
	private String wxAppId = "YOUR_WX_APP_ID";
	private String appAccessKey = "YOUR_APP_ACCESS_KEY";
	private String tradeInfo = "";
	private String tradePaySucess = "";
	private String tradePayStatus = "";
	private String tradePayFail = "";
	private String tradePayInfoUpload = "";
	private String appNewVerions = "";
	/**
	 * Stays null until setBaotongConfig is called, and no default is substituted.
	 */
	private BaoTongConf baotongConfig;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getConfigVersion() {
		return configVersion;
	}

	public void setConfigVersion(String configVersion) {
		this.configVersion = configVersion;
	}

	public String getHomePage() {
		// TextUtils.isEmpty covers both null and "", so calling setHomePage(null) or
		// setHomePage("") brings the fallback back.
		return TextUtils.isEmpty(homePage) ? "http://m.app.example/" : homePage;
	}

	public void setHomePage(String homePage) {
		this.homePage = homePage;
	}

	public String getAppPushUpload() {
		// Uses the same fallback rule as getHomePage: a null or empty value yields the built-in
		// address.
		return TextUtils.isEmpty(appPushUpload) ? "http://m2.app.example/notification/apppush" : appPushUpload;
	}

	public void setAppPushUpload(String appPushUpload) {
		this.appPushUpload = appPushUpload;
	}

	public String getAppAccessKey() {
		return appAccessKey;
	}

	public void setAppAccessKey(String appAccessKey) {
		this.appAccessKey = appAccessKey;
	}

	public String getTradeInfo() {
		return tradeInfo;
	}

	public void setTradeInfo(String tradeInfo) {
		this.tradeInfo = tradeInfo;
	}

	public String getTradePaySucess() {
		return tradePaySucess;
	}

	public void setTradePaySucess(String tradePaySucess) {
		this.tradePaySucess = tradePaySucess;
	}

	public String getTradePayStatus() {
		return tradePayStatus;
	}

	public void setTradePayStatus(String tradePayStatus) {
		this.tradePayStatus = tradePayStatus;
	}

	public String getTradePayFail() {
		return tradePayFail;
	}

	public void setTradePayFail(String tradePayFail) {
		this.tradePayFail = tradePayFail;
	}

	public String getTradePayInfoUpload() {
		return tradePayInfoUpload;
	}

	public void setTradePayInfoUpload(String tradePayInfoUpload) {
		this.tradePayInfoUpload = tradePayInfoUpload;
	}

	public String getAppNewVerions() {
		return appNewVerions;
	}

	public void setAppNewVerions(String appNewVerions) {
		this.appNewVerions = appNewVerions;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public String getWxAppId() {
		return wxAppId;
	}

	public void setWxAppId(String wxAppId) {
		this.wxAppId = wxAppId;
	}

	public BaoTongConf getBaotongConfig() {
		return baotongConfig;
	}

	public void setBaotongConfig(BaoTongConf baotongConfig) {
		this.baotongConfig = baotongConfig;
	}

}
