package com.renbeno.android.helpers;

import android.os.Environment;

/**
 * The two checks match distinct states, so at most one is true. Both false means storage is not
 * mounted in a usable way.
 */
public class StorageHelper {
	
	/* Checks if external storage is mounted read-only */
	public static boolean isExternalStorageReadOnly() {
	    String extStorageState = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
	        return true;
	    }
	    return false;
	}
	
	/* Checks if external storage is available for read and write */
	public static boolean isExternalStorageAvailable() {
	    String extStorageState = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
	        return true;
	    }
	    return false;
	}

}
