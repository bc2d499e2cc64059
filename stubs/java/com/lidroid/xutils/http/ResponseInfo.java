/*
 * Stand-in for xUtils 2's ResponseInfo, which no registry serves: the status code and the body
 * handed to RequestCallBack.onSuccess.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final int statusCode;
	public final T result;

	public ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}

	@Override
	public String toString() {
		return "ResponseInfo{statusCode=" + statusCode + ", result=" + result + "}";
	}
}
