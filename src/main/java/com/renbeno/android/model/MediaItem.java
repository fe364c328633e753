/*
 * Describes one media file picked for upload, with its path, a MIME type taken from that path, a
 * description and a selection flag, all settable from JSON and Java-serializable.
 */
package com.renbeno.android.model;

import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.renbeno.android.helpers.MediaHelper;

import java.io.Serializable;

/***
 * MediaItem - Represents a media item(image, video) for upload wizard
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MediaItem implements Serializable {

	private static final long serialVersionUID = -7724446544413956231L;

	private String path;
	private String description;
	private String type;
	private boolean selected;

	public MediaItem() {
	}

	public MediaItem(String path) {
		this.path = path;
		// The type is worked out only here; setPath does not update it, so change both together.
		this.type = MediaHelper.getMimeType(path);
	}

	public MediaItem(Uri uri) {
		// Resolves the content URI to a file path, then reuses the path constructor so the type is
		// derived the same way.
		this(MediaHelper.getRealPathFromURI(uri));
	}

	public String getPath() {
		return path;
	}

	@JsonProperty
	public void setPath(String path) {
		this.path = path;
	}

	public String getDescription() {
		return description;
	}

	@JsonProperty
	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	@JsonProperty
	public void setType(String type) {
		this.type = type;
	}

	public boolean isSelected() {
		return selected;
	}

	@JsonProperty
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
