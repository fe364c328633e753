package com.renbeno.android.model.analytics;

/**
 * Login and logout labels for analytics; toString returns the label and equalsLabel matches it
 * exactly, giving false for null.
 */
public enum UserLogInOutLabel {
	GUEST("Guest"),
	FACEBOOK("Facebook"),
	MCD("Mcd");

	private final String label;

	private UserLogInOutLabel(String label) {
		this.label = label;
	}

	public final boolean equalsLabel(String other) {
		return (other == null) ? false : label.equals(other);
	}

	public final String toString() {
		return this.label;
	}
}
