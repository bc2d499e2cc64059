package com.cyraren.baobao.personcontact;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cyraren.baobao.MainApp;

public class WebApiHandler {
	public Context context;
	public ICallback callback;

	public static boolean isWebApi(String url) {
		return !(TextUtils.isEmpty(url)) && url.contains("bbw_webapi://");
	}

	public static boolean isVideoURL(String url) {
		return !(TextUtils.isEmpty(url)) && url.contains("type=video");
	}

	/**
	 * True for the app's own pages: their host is the home page's domain (its host without the first
	 * label) or below it. Only these open inside the app, where the page bridge is.
	 */
	public static boolean isAppPage(String url) {
		String home = Uri.parse(MainApp.mainApp.getConfigInfo().getHomePage()).getHost();
		String domain = home.substring(home.indexOf('.') + 1);
		String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
		return host != null && (host.equals(domain) || host.endsWith("." + domain));
	}

	public WebApiHandler(Context context) {
		this.context = context;
	}

	private String getAPI(String apiHeadUrl, String url) {
		String api = url.replace(apiHeadUrl, "");
		int index = api.indexOf("(");
		// The URL must contain "(", otherwise indexOf returns -1 and substring throws.
		return api.substring(0, index);
	}

	private String[] getAPIParams(String apiHeadUrl, String url) {
		String api = getAPI(apiHeadUrl, url);
		String params = url.replace(apiHeadUrl + api, "");
		// Drops the "(" and the closing ")" around the parameters.
		return params.substring(1, params.endsWith(")") ? params.length() - 1 : params.length()).split("\\|\\|");
	}

	private String getHeadUrl(String url) {
		int index = url.indexOf("bbw_webapi://");
		String headUrl = url.substring(0, index) + "bbw_webapi://";
		return headUrl;
	}

	public void handler(String url) {
		String s = Uri.decode(url);
		if (s.contains("bbw_webapi://")) {
			String apiHeadUrl = getHeadUrl(s);
			String api = getAPI(apiHeadUrl, s);
			String[] params = getAPIParams(apiHeadUrl, s);
			// With no callback set, handling is a no-op.
			if (callback != null) {
				callback.callback(api, params);
			}
		}
	}


	public void setCallback(ICallback callback) {
		this.callback = callback;
	}

	public interface ICallback {
		void callback(String api, String[] params);
	}
}
