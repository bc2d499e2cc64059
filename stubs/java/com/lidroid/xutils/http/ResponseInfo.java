/*
 * Stand-in for xUtils 2's ResponseInfo, which no registry serves: the body handed to
 * RequestCallBack.onSuccess.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "ResponseInfo{result=" + result + "}";
	}
}
