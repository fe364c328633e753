/*
 * Turns a news timestamp into a relative "time ago" string measured against now or a given time,
 * and turns a number of seconds into a clock-style video duration.
 */
package com.renbeno.android.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeHelper {
	
	private static int secondsPerMinute = 60;
	private static int minutesPerHour = 60;

	/**
	 * A newsTime of 0 means now, so the result is "moments ago".
	 */
	public static String toTimeIntervalString(long newsTime, long currentTime) {
		
	    Date news = (newsTime != 0) ? new Date(newsTime) : new Date();
	    return toTimeIntervalString(news, currentTime);    	
	}
	
 	public static String toTimeIntervalString(Date news) {
	    return toTimeIntervalString(news, 0);
 	}

 	/**
 	 * A currentTime of 0 means now. A null date returns "".
 	 */
 	public static String toTimeIntervalString(Date news, long currentTime) {
 		// Current date, used to calculate the elapsed time.
	    Date cur = (currentTime != 0) ? new Date(currentTime) : new Date();
 		//Init the return value.
 		String timeInterval = "";

	    if (news != null) {
		    long diff = cur.getTime() - news.getTime();
		    
		    // calculate the number of whole days between the current date and the date news.
		    int days = Math.round(diff / (1000L * 60 * 60 * 24)); // milliseconds

 			//Build the message information
		    if (days >= 365) {
			    // Whole years, truncated. For example, 800 days gives "2 years". From 30 to 364
			    // days the absolute date is shown instead.
			    timeInterval = Integer.toString(days / 365) +" years";
	 		}
		    else if (days >= 30) {
	 			// Format the date as d/M/yyyy
			    timeInterval = new SimpleDateFormat("d/M/yyyy").format(news);
	 		}
		    else if (days > 0) {
	 			timeInterval += days;
			    timeInterval += (days == 1) ? " day ago" : " days ago";			    
			}
		    else if (diff / (1000L * 60 * 60) > 0) {
			    timeInterval = Long.toString(diff / (1000L * 60 * 60));
			    timeInterval += (diff / (1000L * 60 * 60) == 1) ? " hour ago" : " hours ago";
	 		}
		    else if (diff / (1000L * 60) > 0) {
			    timeInterval = Long.toString(diff / (1000L * 60));
			    timeInterval += (diff / (1000L * 60) == 1) ? " minute ago" : " minutes ago";
		    }
		    else {
		        timeInterval = "moments ago";
		    }
	    }
	
	    return timeInterval;
    }

	
	/**
	 * Example: 3725 gives 1 hour, leaving 125 seconds, which is 2 minutes and 5 seconds, so the
	 * result is "1:02:05". 65 gives "1:05", and 0 or less gives "".
	 */
	public static String getVideoDuration(int totalSeconds) {

		String result = "";
		if (totalSeconds > 0)
		{
			StringBuilder sb = new StringBuilder();
			int hours = 0;
			int minutes = 0;
			int seconds = 0;

			if (totalSeconds >= (minutesPerHour * secondsPerMinute)) {
				hours = totalSeconds / (minutesPerHour * secondsPerMinute);
				totalSeconds -= (hours * minutesPerHour * secondsPerMinute);
				sb.append(Integer.toString(hours));
				sb.append(":");
			}
			
			minutes = totalSeconds / secondsPerMinute;
			seconds = totalSeconds % secondsPerMinute;
			
			// Minutes are zero-padded only when an hour prefix exists. Seconds are always padded
			// to two digits.
			if (sb.length() > 0 && minutes < 10)
				sb.append("0");
			sb.append(Integer.toString(minutes));
			sb.append(":");
			if (seconds < 10)
				sb.append("0");
			sb.append(Integer.toString(seconds));

			result = sb.toString();
		}
		
		return result;
	}
	
}
