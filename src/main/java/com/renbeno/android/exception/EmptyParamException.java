/*
 * Checked exception with no fields or messages of its own.
 */
package com.renbeno.android.exception;

public class EmptyParamException extends Exception {

	private static final long serialVersionUID = 2705214418499453875L;

}
