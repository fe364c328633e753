/*
 * Runs at process start: it stores the application context in a static field and initialises
 * ApplicationModel before any activity, and it hands out one analytics Tracker per TrackerName.
 */
package com.renbeno.android;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.renbeno.android.model.ApplicationModel;

import java.util.HashMap;

/**
 * The application: log tag, the application context for code without a screen, the analytics
 * trackers, and the start-up of ApplicationModel before any screen runs.
 */
public class McdApp extends Application {

	public static final String LOG = "MCD";

	/**
	 * Set in onCreate; null until the application object has been created.
	 */
	public static Context context;

	private static final String TRACKING_ID = "YOUR_GA_TRACKING_ID";

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		ApplicationModel.getInstance().init(this);
	}

	/**
	 * One tracker per name, made on first use.
	 */
	public synchronized Tracker getTracker(TrackerName name) {
		// The method is synchronized, so two threads asking at once still get a single tracker per
		// name.
		Tracker tracker = trackers.get(name);
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
			trackers.put(name, tracker);
		}
		return tracker;
	}
}
