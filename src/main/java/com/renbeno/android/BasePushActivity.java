package com.renbeno.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.fragments.SplashFragment;

import java.io.IOException;

/**
 * Adds GCM push registration on top of the fragment activity.
 */
public class BasePushActivity extends AbstractFragmentActivity {

	public static final String EXTRA_MESSAGE = "message"	;
	GoogleCloudMessaging gcmClient;
	String registrationId;
	Context context;
	String senderId = "YOUR_GCM_SENDER_ID";

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	protected boolean checkPlayServices() {
		// Returns false both when the user can fix the problem (an error dialog with request code
		// 9000 is shown) and when the device is unsupported (the activity is finished).
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
			} else {
				Log.i(McdApp.LOG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the current registration id for application on GCM service, if there is one.
	 *
	 * @return registration id, or empty string if there is none or the app
	 * version has changed.
	 */
	protected String getRegistrationId(Context context) {
		final SharedPreferences prefs = ApiGateway.getInstance().getPreferences();
		String registrationId = ApiGateway.getInstance().getPushToken();
		if (registrationId.isEmpty()) {
			Log.i(McdApp.LOG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(McdApp.LOG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the app versionCode in the preferences and the registration ID
	 * as push token in the {@code ApiGateway}.
	 */
	protected void registerInBackground() {
		final BasePushActivity activity = this;
		// Registration is a blocking network call, so it runs off the UI thread.
		new AsyncTask() {
				protected final String register() {
					String msg = "";
					try {
						if (activity.gcmClient == null) {
							activity.gcmClient = GoogleCloudMessaging.getInstance(activity.context);
						}
						activity.registrationId = activity.gcmClient.register(activity.senderId);
						msg = "Device registered, registration ID=" + activity.registrationId;
						Log.i(McdApp.LOG, "storeRegistrationId " + activity.registrationId);
						SharedPreferences prefs = ApiGateway.getInstance().getPreferences();
						int appVersion = getAppVersion(activity);
						Log.i(McdApp.LOG, "Saving regId on app version " + appVersion);
						SharedPreferences.Editor editor = prefs.edit();
						// The app version is saved before the token is set.
						editor.putInt("appVersion", appVersion);
						editor.commit();
						ApiGateway.getInstance().setPushtoken(activity.registrationId);
					} catch (IOException ex) {
						// On IOException nothing is stored, and the existing token is left as it
						// was.
						msg = "Error :" + ex.getMessage();
					}
					return msg;
				}
				protected final Object doInBackground(Object[] params) {
					return register();
				}
				// The splash fragment re-checks the device whether registration succeeded or
				// failed; the returned message is not used.
				protected final void onPostExecute(Object msg) {
					Fragment f = activity.getSupportFragmentManager().findFragmentByTag(SPLASH);
					if (f != null && f instanceof SplashFragment) {
						SplashFragment frag = (SplashFragment) f;
						frag.checkDevice();
					}
				}
			}.execute(null, null, null);
	}

	
	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The app looks up its own package name, so this is not expected to fail. If it does,
			// the failure is thrown unchecked instead of returning a version.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
}
