/*
 * Turns a throwable into its full printed stack trace as text for logging.
 */
package com.renbeno.android.helpers;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns a throwable into text for Log calls, which reject a null message.
 */
public class LogHelper {

	public static String stackTraceToString(Throwable throwable) {
		if (throwable == null) {
			// Returns the text "null" so callers always get a non-null message.
			return "null";
		}
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
