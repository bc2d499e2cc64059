/*
 * Stand-in for xUtils 2's HttpUtils, which no registry serves: each send() runs one
 * request on a background thread with HttpURLConnection (so the
 * system proxy settings apply) and reports onStart, then onSuccess (2xx, body as UTF-8 text) or
 * onFailure (other status, or an I/O error) on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpCache;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
	public static HttpCache sHttpCache = new HttpCache();
	private final int timeoutMs;

	public HttpUtils(int timeoutMs) {
		this.timeoutMs = timeoutMs;
	}

	/**
	 * Returns nothing, unlike xUtils, whose send returns an HttpHandler that can cancel the
	 * request; here onLoading and onCancelled are never called and the callback's request URL is
	 * never set.
	 */
	public void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread() {
			@Override
			public void run() {
				Runnable report;
				try {
					final int status;
					final String body;
					HttpURLConnection conn = (HttpURLConnection) new URL(buildUrl(url, params)).openConnection();
					try {
						conn.setRequestMethod(method.name());
						conn.setConnectTimeout(timeoutMs);
						conn.setReadTimeout(timeoutMs);
						conn.setUseCaches(sHttpCache.isEnabled(method));
						HttpEntity entity = params.getBodyEntity();
						if (entity != null && entity.getContentType() != null) {
							conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
						}
						for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
							conn.setRequestProperty(header.getKey(), header.getValue());
						}
						if (params.getContentType() != null) {
							conn.setRequestProperty("Content-Type", params.getContentType());
						}
						// HttpURLConnection turns a request with output into POST, so GET and DELETE send no body.
						if (entity != null && (method == HttpMethod.POST || method == HttpMethod.PUT)) {
							conn.setDoOutput(true);
							OutputStream out = conn.getOutputStream();
							entity.writeTo(out);
							out.close();
						}
						status = conn.getResponseCode();
						body = status / 100 == 2 ? readAll(conn.getInputStream()) : status + " " + conn.getResponseMessage();
					} finally {
						conn.disconnect();
					}
					report = new Runnable() {
						@Override
						public void run() {
							if (status / 100 == 2) {
								callBack.onSuccess(new ResponseInfo<String>(body));
							} else {
								callBack.onFailure(new HttpException(body), body);
							}
						}
					};
				} catch (final IOException e) {
					report = new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(e), e.toString());
						}
					};
				}
				mainHandler.post(report);
			}
		}.start();
	}

	private static String buildUrl(String url, RequestParams params) throws IOException {
		if (params.getQueryStringParams() == null) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		for (NameValuePair pair : params.getQueryStringParams()) {
			sb.append(separator).append(URLEncoder.encode(pair.getName(), "UTF-8"));
			if (pair.getValue() != null) {
				sb.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			separator = '&';
		}
		return sb.toString();
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
