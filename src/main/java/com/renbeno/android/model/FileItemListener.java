/*
 * FileItem.notifyObservers calls this on each notify made while the item's status is COMPLETED.
 */
package com.renbeno.android.model;

/**
 * Told when a queued upload has finished, e.g. so the upload screen can refresh its history.
 */
public interface FileItemListener {
	void itemUploadCompleted(FileItem item);
}
