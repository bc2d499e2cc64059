/*
 * Stand-in for xUtils 2's HttpCache, which no registry serves: only the per-method switch is
 * kept; HttpUtils passes it to HttpURLConnection.setUseCaches. As in xUtils, GET starts enabled.
 */
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.EnumSet;
import java.util.Set;

public class HttpCache {
	private final Set<HttpMethod> enabled = EnumSet.of(HttpMethod.GET);

	public synchronized void setEnabled(HttpMethod method, boolean enable) {
		if (enable) {
			enabled.add(method);
		} else {
			enabled.remove(method);
		}
	}

	public synchronized boolean isEnabled(HttpMethod method) {
		return enabled.contains(method);
	}
}
