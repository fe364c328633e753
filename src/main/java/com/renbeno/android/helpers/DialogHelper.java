/*
 * Builds a Dialog with the custom dialog theme and the popup layout, filling in its title and
 * message from plain strings or from string resource ids.
 */
package com.renbeno.android.helpers;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.renbeno.android.R;

public class DialogHelper {
	
	public static Dialog getCustomDialog(Context context, int resourceTitle, int resourceMessage) {
		return getCustomDialog(context, 
				context.getString(resourceTitle), 
				context.getString(resourceMessage));
	}
	
	
	public static Dialog getCustomDialog(Context context, String title, String message) {
		
    	Dialog dialog = new Dialog(context, R.style.customDialogTheme);
	 	// The content view must be set before findViewById, or the message TextView cannot be
	 	// found.
	 	dialog.setContentView(R.layout.media_item_popup);
    	TextView dialogMessage = (TextView) dialog.findViewById(R.id.popupMessage);        
		dialog.setTitle(title);
		dialogMessage.setText(message);
		
		return dialog;
	}

}
