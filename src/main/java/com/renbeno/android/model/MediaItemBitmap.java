package com.renbeno.android.model;

import android.graphics.Bitmap;
import android.net.Uri;

/***
 * MediaItemBitmap - Represents a media item(image, video) for upload wizard including bitmap
 */
public class MediaItemBitmap extends MediaItem {

	private static final long serialVersionUID = 686790028836523110L;
	/**
	 * Starts null; neither constructor sets it, only setPreview does, and it has no JSON mapping.
	 * A bitmap cannot be serialized, so the preview is not kept when the item is.
	 */
	private transient Bitmap preview;

	public MediaItemBitmap(String path) {
		super(path);
	}

	public MediaItemBitmap(Uri uri) {
		super(uri);
	}

	public Bitmap getPreview() {
		return preview;
	}

	public void setPreview(Bitmap preview) {
		this.preview = preview;
	}
}
