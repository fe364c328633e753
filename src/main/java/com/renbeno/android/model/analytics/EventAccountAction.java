package com.renbeno.android.model.analytics;

/**
 * Account actions for analytics events, each carrying the label that toString returns and that
 * equalsAction matches exactly, case included.
 */
public enum EventAccountAction {
	FOLLOW("Follow"),
	PURCHASE("Purchase"),
	SEARCH("Search");

	private final String label;

	private EventAccountAction(String label) {
		this.label = label;
	}

	public final boolean equalsAction(String other) {
		return (other == null) ? false : label.equals(other);
	}

	public final String toString() {
		return this.label;
	}
}
