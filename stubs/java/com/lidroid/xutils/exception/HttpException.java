/*
 * Stand-in for xUtils 2's HttpException, which no registry serves: the failure handed to
 * RequestCallBack.onFailure, with the HTTP status code (0 for an I/O error).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private final int exceptionCode;

	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause);
		this.exceptionCode = 0;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
