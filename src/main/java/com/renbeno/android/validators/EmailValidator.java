/*
 * One precompiled pattern is shared by all instances. validate returns false for null instead of
 * throwing, and the whole string must match, not just a part of it.
 */
package com.renbeno.android.validators;

import java.util.regex.Pattern;

/**
 * Checks the form of an e-mail address: a local part, one "@" and a dotted domain ending in a
 * name of two or more letters, e.g. "jane.doe@mail.example".
 */
public class EmailValidator {

	private static final Pattern EMAIL_PATTERN = Pattern.compile(
			"^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public boolean validate(String email) {
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}
}
