/*
 * Stand-in for xUtils 2's HttpException, which no registry serves: the failure handed to
 * RequestCallBack.onFailure, with the server's answer or the I/O error behind it.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
