/*
 * Maps the five upload states to lowercase strings and back through one shared table, which
 * Jackson uses via forValue and toValue.
 */
package com.renbeno.android.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of upload status
 */
public enum UploadStatus {
	PENDING,
	UPLOADING,
	CANCELED,
	ERROR,
	COMPLETED;

	private static Map<String, UploadStatus> valuesByName = new HashMap<String, UploadStatus>(5);

	static {
		valuesByName.put("pending", PENDING);
		valuesByName.put("uploading", UPLOADING);
		valuesByName.put("canceled", CANCELED);
		valuesByName.put("error", ERROR);
		valuesByName.put("completed", COMPLETED);
	}

	@JsonCreator
	public static UploadStatus forValue(String value) {
		// Matching ignores case, e.g. "Completed" gives COMPLETED; an unknown string gives null
		// and a null value throws.
		return valuesByName.get(value.toLowerCase());
	}

	@JsonValue
	public final String toValue() {
		for (Map.Entry<String, UploadStatus> entry : valuesByName.entrySet()) {
			// Searches by identity; every constant has an entry, so none reaches the final null.
			if (entry.getValue() == this)
				return entry.getKey();
		}

		return null;
	}
}
