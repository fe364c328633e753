/*
 * Checks that EmailValidator.validate accepts addresses with dots, plus, underscore, hyphen and
 * subdomains. It must reject an address with no at sign, a domain without a dot, two at signs, a
 * space, a dot just before the at sign, or trailing whitespace.
 */
package com.renbeno.android.validators;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EmailValidatorTest {

	private final EmailValidator validator = new EmailValidator();

	@Test
	public void acceptsWellFormedAddresses() {
		assertTrue(validator.validate("jane.doe@mail.example"));
		assertTrue(validator.validate("j_doe+news@sub.mail-host.example"));
	}

	@Test
	public void rejectsWhatTheRegisterScreenMustRefuse() {
		assertFalse(validator.validate("jane.doe"));
		assertFalse(validator.validate("jane.doe@mail"));
		assertFalse(validator.validate("jane@@mail.example"));
		assertFalse(validator.validate("jane doe@mail.example"));
		assertFalse(validator.validate("jane.@mail.example"));
		assertFalse(validator.validate("jane.doe@mail.example "));
	}
}
