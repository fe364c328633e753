/*
 * A content provider that answers every query, whatever its arguments, with a one-row cursor whose
 * media data column holds the static path. Inserts, deletes and updates do nothing and return null
 * or 0. A test subclasses it to serve its own table instead.
 */
package com.renbeno.android.jobs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

/** The phone's media store as the gallery hands a picked picture over: its file path. */
public class MediaStoreStandIn extends ContentProvider {
	/**
	 * Shared by all instances: set it before the query runs. A null value still yields a single
	 * row.
	 */
	static String path;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		cursor.addRow(new Object[] { path });
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
