package com.cyraren.baobao.personcontact;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

public class WebApiHandler {
	public Context context;
	public ICallback callback;

	public static boolean isWebApi(String url) {
		return !(TextUtils.isEmpty(url)) && url.contains("bbw_webapi://");
	}

	public static boolean isVideoURL(String url) {
		return !(TextUtils.isEmpty(url)) && url.contains("type=video");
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
		return params.substring(1, params.length()).split("\\|\\|");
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
