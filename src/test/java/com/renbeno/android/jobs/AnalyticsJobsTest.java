package com.renbeno.android.jobs;

import android.view.View;
import android.widget.EditText;

import com.renbeno.android.AppTestBase;
import com.renbeno.android.McdApp;
import com.renbeno.android.R;
import com.renbeno.android.fragments.CelebritiesFragment;
import com.renbeno.android.fragments.LoginFragment;
import com.renbeno.android.fragments.RegisterFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screen views and user events reach the application's analytics tracker.
 */
public class AnalyticsJobsTest extends AppTestBase {

	@Test
	public void signInOutAndSignUpAreTracked() throws Exception {
		launch();
		View login = waitForScreen(LoginFragment.class).getView();
		((EditText) login.findViewById(R.id.emailText)).setText("jane@example.com");
		((EditText) login.findViewById(R.id.passwordText)).setText("jane123");
		// The user typed the password last (Robolectric keeps the activity's focus itself).
		shadowOf(activity).setCurrentFocus(login.findViewById(R.id.passwordText));
		login.findViewById(R.id.mcdButton).performClick();
		waitForScreen(CelebritiesFragment.class);
		assertTrue(hits().contains("event User/Login/Mcd"));
		assertTrue(hits().contains("screenview Celebrity list"));

		activity.findViewById(R.id.optionLogout).performClick();
		login = waitForScreen(LoginFragment.class).getView();
		assertEquals(1, count("event User/Logout/Mcd"));

		login.findViewById(R.id.signUp).performClick();
		View register = waitForScreen(RegisterFragment.class).getView();
		for (int id : new int[] { R.id.firstnameText, R.id.lastnameText }) {
			((EditText) register.findViewById(id)).setText("Sam");
		}
		for (int id : new int[] { R.id.emailText, R.id.emailConfirmText }) {
			((EditText) register.findViewById(id)).setText("sam@example.com");
		}
		for (int id : new int[] { R.id.passwordText, R.id.passwordConfirmText }) {
			((EditText) register.findViewById(id)).setText("sam123");
		}
		register.findViewById(R.id.registerButton).performClick();
		assertTrue(hits().contains("event User/Register/New"));
	}

	/** The tracker's hits as "screenview name" or "event category/action/label", oldest first. */
	private List<String> hits() {
		List<String> hits = new ArrayList<String>();
		for (Map<String, String> hit : ((McdApp) activity.getApplication())
				.getTracker(McdApp.TrackerName.APP_TRACKER).getSentHits()) {
			hits.add("event".equals(hit.get("hitType"))
					? "event " + hit.get("category") + "/" + hit.get("action") + "/" + hit.get("label")
					: hit.get("hitType") + " " + hit.get("screenName"));
		}
		return hits;
	}

	private int count(String hit) {
		int n = 0;
		for (String sent : hits()) {
			n += sent.equals(hit) ? 1 : 0;
		}
		return n;
	}
}
