package com.renbeno.android.model.analytics;

/**
 * Screen names for analytics events, each carrying the label that toString returns.
 */
public enum ScreenName {
	LOGIN("Login"),
	REGISTER("Register"),
	WIZARD("Wizard"),
	CELEBRITIES("Celebrity list"),
	SETTINGS("Account settings"),
	TIMELINE("Timeline"),
	FAVOURITES("Favourites"),
	FAQ("FAQ"),
	REPORT("Report a problem");

	private final String label;

	private ScreenName(String label) {
		this.label = label;
	}

	public final boolean equalsName(String other) {
		// Exact, case-sensitive match on the label, e.g. "Timeline" matches TIMELINE but
		// "timeline" does not; null gives false.
		return (other == null) ? false : label.equals(other);
	}

	public final String toString() {
		return this.label;
	}
}
