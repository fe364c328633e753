/*
 * Static, null-safe string helpers; upperFirstChar checks isNullOrEmpty first so that substring is
 * never taken on an empty string.
 */
package com.renbeno.android.util;

/**
 * String checks shared by the screens and the API layer.
 */
public class StringUtil {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * "twitter" gives "Twitter"; null and "" are returned as they are.
	 */
	public static String upperFirstChar(String value) {
		if (isNullOrEmpty(value)) {
			return value;
		}
		return value.substring(0, 1).toUpperCase() + value.substring(1);
	}
}
