/*
 * Lenient number parsing that trims whitespace first. Catching Exception also turns a value
 * outside the int or long range into 0.
 */
package com.af.utils;

public class MathUtil {

	/** 0 for null, empty or non-numeric text. */
	public static int stringToInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 0 for null, empty or non-numeric text. */
	public static long stringToLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
