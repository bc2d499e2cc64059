/*
 * Holds the fixed string values the app shares. These are page addresses on the production portal,
 * broadcast action names that signal customer-list and birthday-reminder refreshes, API endpoints,
 * and the production and test base hosts. Every member is a public static final String, so these
 * are compile-time constants with no state or setup. Page addresses carry a res=app query
 * parameter, the same marker MainActivity.reloadBaobaoHome appends to the configured home page
 * when it is missing.
 */
package com.cyraren.baobao;

/**
 * The broadcast action values are plain strings, so an intent only reaches a receiver when the
 * sender and the filter use the same constant.
 */
public class CustomerAppConstants {
	/** 主页 */
	public static final String Home = "http://portal.app.example/index.html?res=app";

	/** 祝福 */
	public static final String Zhufu = "http://portal.app.example/blessing/list.html?res=app";

	/** 展业 */
	public static final String ZhanYe = "http://portal.app.example/devindustry/index.html?res=app";

	/** 团队 */
	public static final String Team = "http://portal.app.example/team/index.html?res=app";

	/** 关注 */
	public static final String Attention = "http://portal.app.example/subscribe.html?res=app";

	/** 卡片 */
	public static final String Card = "http://portal.app.example/proxy/ucard.html?res=app";

	/** 生日提醒 */
	public static final String BirthdayUrl = "http://portal.app.example/blessing/detail.htm?template=56b8013eee41c11f6e6693e7&res=app";

	/** 首页提醒生日刷新的广播 */
	public static final String INTENT_ACTION_REFRESH_BIRTHDAY_REMIND_TIPS = "refresh.birthday.remind.tips";

	/** 远程获取完客户列表 */
	public static final String INTENT_ACTION_GET_CUSTOMER_FINISH = "get.remote.customer.finish";

	/** 远程刷新客户列表 */
	public static final String INTENT_ACTION_REFRESH_FROM_SERVER = "refresh.customer.list.server";

	/** 本地刷新客户列表 */
	public static final String INTENT_ACTION_REFRESH_FROM_LOCAL = "refresh.customer.list.local";

	/** 应用配置地址 */
	public static final String APP_CONFIGUATION_URL = "http://api.app.example/api/appconfig";

	/** 推送信息上传地址 **/
	public static final String APP_PUSH_UPLOAD = "http://api.app.example/notification/apppush";

	/**
	 * 应用主页
	 */
	public static final String APP_HOME_PAGE = "http://m.app.example/";

	/**
	 * API HOST
	 */
	public static final String BaotongRestApiHost = "http://203.0.113.10:9900/";

	/**
	 * 正式环境地址
	 */
	public static final String BAOBAO_PROD = "http://portal.app.example";

	/**
	 * 测试环境地址
	 */
	public static final String BAOBAO_TEST = "http://test-portal.app.example";

}
