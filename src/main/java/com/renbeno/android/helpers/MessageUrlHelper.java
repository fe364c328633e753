/*
 * Builds a Facebook post link from the message's screen name and Facebook id, and returns "" when
 * the id is null or empty.
 */
package com.renbeno.android.helpers;

import com.renbeno.android.api.model.Message;

public class MessageUrlHelper {

	public static String getFacebookLink(Message message) {
		String longLink = "";
		
		if (message.getFacebookId() != null && !message.getFacebookId().isEmpty()) {
			String postId = message.getFacebookId();
			// Ids joined by underscores keep only the second part. For example, "123_456" gives
			// "456", so the link ends in "/posts/456".
			if (postId.contains("_")) {
				postId = postId.split("_")[1];
			}
			longLink = "https://www.facebook.com/" 
					+ message.getScreenName() + "/posts/" + postId;
		}
		
		return longLink;
	}
	
}
