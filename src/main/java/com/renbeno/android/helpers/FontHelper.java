/*
 * Applies one typeface to every TextView in the array; a null element throws.
 */
package com.renbeno.android.helpers;

import android.graphics.Typeface;
import android.widget.TextView;

public class FontHelper {

	public static void setTextFont(TextView[] textViews, Typeface font) {
		for (TextView tV : textViews) {
			tV.setTypeface(font);
		}
	}
	
}
