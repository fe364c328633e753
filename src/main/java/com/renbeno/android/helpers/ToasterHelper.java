/*
 * Shows short toasts, either at the default position or near the top of the screen.
 */
package com.renbeno.android.helpers;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToasterHelper {

	public static void toasterHigh(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		// Pins the toast to the top centre, 60 pixels down from the top edge.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 60);
		toast.show();
	}
	
	
	public static void toaster(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();
	}
	
}
