/*
 * Maps each file item type to a lowercase string and back, so Jackson reads and writes the names
 * through forValue and toValue using one shared lookup table.
 */
package com.renbeno.android.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of file item type
 */
public enum FileItemType {
	IMAGE,
	IMAGE_WITH_DESCRIPTION,
	MESSAGE_WITH_IMAGES;

	private static Map<String, FileItemType> valuesByName = new HashMap<String, FileItemType>(3);

	static {
		valuesByName.put("image", IMAGE);
		valuesByName.put("image_with_description", IMAGE_WITH_DESCRIPTION);
		valuesByName.put("message_with_images", MESSAGE_WITH_IMAGES);
	}

	@JsonCreator
	public static FileItemType forValue(String value) {
		// Input is lower-cased first, so "IMAGE" and "image" both give IMAGE; an unknown string
		// gives null and a null value throws.
		return valuesByName.get(value.toLowerCase());
	}

	@JsonValue
	public final String toValue() {
		for (Map.Entry<String, FileItemType> entry : valuesByName.entrySet()) {
			if (entry.getValue() == this)
				return entry.getKey();
		}

		return null;
	}
}
