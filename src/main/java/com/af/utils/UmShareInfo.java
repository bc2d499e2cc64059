/*
 * Holds the page's share content and a static set of platform names. Sharing builds one plain-text
 * SEND intent and lets the system chooser pick the target; the platform name is used only as the
 * chooser's title. The registration methods only add names and do not use their Activity argument.
 */
package com.af.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 分享内容，及分享平台的注册与分享（交给系统分享面板）
 */
public class UmShareInfo {

	/**
	 * Insertion-ordered with no duplicates, so registering twice keeps one entry, and the list
	 * follows registration order.
	 */
	private static final Set<String> platforms = new LinkedHashSet<String>();

	private String title;
	private String desc;
	private String imgUrl;
	private String link;
	private String appCode = "mbaobao";
	private String user_uuid;

	/** 注册微信平台 */
	public static void addWXPlatform(Activity activity) {
		platforms.add("微信");
		platforms.add("微信朋友圈");
	}

	/** 注册其他分享平台 */
	public static void configPlatforms(Activity activity) {
		platforms.add("QQ");
		platforms.add("短信");
	}

	/** 已注册的分享平台名称 */
	public static List<String> getPlatforms() {
		// Returns a copy, so callers cannot change the registry through it.
		return new ArrayList<String>(platforms);
	}

	public static void UmShare(Activity activity, UmShareInfo info, String platform) {
		StringBuilder text = new StringBuilder();
		for (String part : new String[] { info.title, info.desc, info.link }) {
			if (!TextUtils.isEmpty(part)) {
				// Non-empty parts are joined by newlines with no leading break: a title and link
				// with no desc give "title\nlink". imgUrl is not part of the shared text.
				text.append(text.length() > 0 ? "\n" : "").append(part);
			}
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, info.title);
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		activity.startActivity(Intent.createChooser(intent, platform));
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getAppCode() {
		return appCode;
	}

	/** 本机安装标识：取已保存的，没有则新建（推送登记成功后由MainHandle保存） */
	public String getUser_uuid() {
		if (user_uuid == null) {
			user_uuid = PreferencesHelper.getString("user_uuid");
			if (TextUtils.isEmpty(user_uuid)) {
				// A new id is cached on this object but not saved to preferences here, so each
				// process start without a saved value gets a different one.
				user_uuid = UUID.randomUUID().toString();
			}
		}
		return user_uuid;
	}
}
