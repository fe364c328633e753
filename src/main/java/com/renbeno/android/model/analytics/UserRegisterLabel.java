package com.renbeno.android.model.analytics;

/**
 * Registration labels for analytics; toString returns the label, which equalsLabel compares
 * exactly, returning false for null.
 */
public enum UserRegisterLabel {
	GUEST("Guest"),
	NEW("New");

	private final String label;

	private UserRegisterLabel(String label) {
		this.label = label;
	}

	public final boolean equalsLabel(String other) {
		return (other == null) ? false : label.equals(other);
	}

	public final String toString() {
		return this.label;
	}
}
