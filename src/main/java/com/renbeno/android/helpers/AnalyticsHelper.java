/*
 * Reports screen views and user and account events to the app tracker, which it gets from the
 * McdApp application object, so the Activity passed in must belong to that application. Every
 * event method sends through sendEvent.
 */
package com.renbeno.android.helpers;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renbeno.android.McdApp;
import com.renbeno.android.api.model.Login;
import com.renbeno.android.model.analytics.EventAccountAction;
import com.renbeno.android.model.analytics.ScreenName;
import com.renbeno.android.model.analytics.UserLogInOutLabel;
import com.renbeno.android.model.analytics.UserRegisterLabel;

public class AnalyticsHelper {
	
	public static void screenName(Activity activityContext, ScreenName screenName) {
		screenName(activityContext, screenName, null);
	}
	
	/**
	 * Only the TIMELINE screen gets the celebrity name. It is joined by a space to the enum's
	 * text, and a null name sends the plain screen name.
	 */
	public static void screenName(Activity activityContext, ScreenName screenName, String celebrityName) {
		
		String screenString = screenName.toString();

		if (screenName.equals(ScreenName.TIMELINE) && celebrityName != null)
			screenString += " "+celebrityName;
	
		Tracker mTracker = ((McdApp) activityContext.getApplication()).getTracker(McdApp.TrackerName.APP_TRACKER);
		mTracker.setScreenName(screenString);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
    }
	
	
	/**
	 * The label is chosen in priority order: a Facebook user name wins, then guest status, and
	 * otherwise the MCD label. Every branch sets a label, so the null check never skips the event.
	 */
	public static void userLogin(Activity activityContext, Login login) {
		
		String label = null;

		if (login.getFacebookUserName() != null) {
			label = UserLogInOutLabel.FACEBOOK.toString();
		}
		else if (login.isStatusGuest()) {
			label = UserLogInOutLabel.GUEST.toString();
		}
		else {
			label = UserLogInOutLabel.MCD.toString();
		}
		
		if (label != null) {
			sendEvent(activityContext, "User", "Login", label);
		}
	}
	
	
	public static void userLogout(Activity activityContext, UserLogInOutLabel logoutLabel) {
		sendEvent(activityContext, "User", "Logout", logoutLabel.toString());
	}
	
	
	public static void userRegister(Activity activityContext, UserRegisterLabel registerLabel) {
		sendEvent(activityContext, "User", "Register", registerLabel.toString());
	}

	
	public static void accountAction(Activity activityContext, EventAccountAction action, String actionLabel) {
		sendEvent(activityContext, "Account", action.toString(), actionLabel);
	}
	
	
	/**
	 * A null action or label throws IllegalArgumentException before the tracker is looked up, so
	 * no partial event is sent.
	 */
	private static void sendEvent(Activity activityContext, String category, String action, String label) {
		
		if (action == null || label == null) {
			throw new IllegalArgumentException("Missing event param");
		}
		
		Tracker mTracker = ((McdApp) activityContext.getApplication()).getTracker(McdApp.TrackerName.APP_TRACKER);
		
		mTracker.send(new HitBuilders.EventBuilder()
			.setCategory(category)
			.setAction(action)
			.setLabel(label).build());
	}

}
