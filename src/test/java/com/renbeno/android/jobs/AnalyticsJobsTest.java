/*
 * Drives the app through sign-in, sign-out, registration, search, follow and purchase, and checks
 * what the application's analytics tracker recorded along the way. Each step waits for the next
 * screen or condition through the AppTestBase helpers before it looks at the hits. hits() flattens
 * every hit the tracker sent into a one-line string, oldest first. contains checks therefore
 * ignore order and repeats, and count() is used where the number of hits matters.
 */
package com.renbeno.android.jobs;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.renbeno.android.AppTestBase;
import com.renbeno.android.McdApp;
import com.renbeno.android.R;
import com.renbeno.android.api.model.Account;
import com.renbeno.android.fragments.CelebritiesFragment;
import com.renbeno.android.fragments.FeedsFragment;
import com.renbeno.android.fragments.LoginFragment;
import com.renbeno.android.fragments.RegisterFragment;
import com.renbeno.android.util.IabHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 13: screen views and user events reach the application's analytics tracker.
 */
public class AnalyticsJobsTest extends AppTestBase {

	@Test
	public void signInOutAndSignUpAreTracked() throws Exception {
		// Starts without a signed-in user, so the login screen is the first screen shown.
		launch();
		View login = waitForScreen(LoginFragment.class).getView();
		((EditText) login.findViewById(R.id.emailText)).setText("jane@example.com");
		((EditText) login.findViewById(R.id.passwordText)).setText("jane123");
		// The user typed the password last (Robolectric keeps the activity's focus itself).
		shadowOf(activity).setCurrentFocus(login.findViewById(R.id.passwordText));
		login.findViewById(R.id.mcdButton).performClick();
		// The list screen appears only after the login reply, so waiting for it also waits for the
		// login event.
		waitForScreen(CelebritiesFragment.class);
		assertTrue(hits().contains("event User/Login/Mcd"));
		assertTrue(hits().contains("screenview Celebrity list"));

		activity.findViewById(R.id.optionLogout).performClick();
		login = waitForScreen(LoginFragment.class).getView();
		// Exactly one logout event is expected; a second identical hit would fail this.
		assertEquals(1, count("event User/Logout/Mcd"));

		login.findViewById(R.id.signUp).performClick();
		View register = waitForScreen(RegisterFragment.class).getView();
		// Each field and its confirmation field get the same value, so the pairs match.
		for (int id : new int[] { R.id.firstnameText, R.id.lastnameText }) {
			((EditText) register.findViewById(id)).setText("Sam");
		}
		for (int id : new int[] { R.id.emailText, R.id.emailConfirmText }) {
			((EditText) register.findViewById(id)).setText("sam@example.com");
		}
		for (int id : new int[] { R.id.passwordText, R.id.passwordConfirmText }) {
			((EditText) register.findViewById(id)).setText("sam123");
		}
		// The register event is asserted right after the click with no wait, so it must already be
		// recorded when performClick returns.
		register.findViewById(R.id.registerButton).performClick();
		assertTrue(hits().contains("event User/Register/New"));
	}

	@Test
	public void searchFollowAndPurchaseAreTracked() throws Exception {
		// Signs in before launch, so the app opens on the celebrity list rather than the login
		// screen.
		signedInAsJane();
		launch();
		CelebritiesFragment list = waitForScreen(CelebritiesFragment.class);
		// Tapping the menu item expands the search view, so find can locate it inside the action
		// bar.
		activity.findViewById(R.id.searchMenuItem).performClick();
		// The second argument submits the query rather than only typing it.
		find(activity.findViewById(R.id.action_bar), SearchView.class).setQuery("chef", true);
		final ListView found = (ListView) list.getView().findViewById(R.id.pullToRefreshListView);
		// Holds until the list has rows and its last row is the "chef" account, which is the row
		// opened below.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return found.getAdapter().getCount() > 0
						&& "chef".equals(((Account) found.getAdapter().getItem(found.getAdapter().getCount() - 1)).getAccountName());
			}
		});
		assertTrue(hits().contains("event Account/Search/chef"));

		found.performItemClick(null, found.getAdapter().getCount() - 1, 0);
		// The same button first offers the follow and later the purchase, so one reference serves
		// both steps.
		final Button offer = (Button) waitForScreen(FeedsFragment.class).getView().findViewById(R.id.followButton);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return offer.isShown();
			}
		});
		offer.performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// After the follow the button's label starts with the product id "chef_monthly",
				// which later becomes the purchase event's label.
				return offer.getText().toString().startsWith("chef_monthly");
			}
		});
		// The follow's reply turns the offer into a purchase.
		waitForReplies();
		assertTrue(hits().contains("event Account/Follow/chef"));
		assertTrue(hits().contains("screenview Timeline chef"));

		// Makes the next purchase succeed, and the toast below marks its completion.
		IabHelper.setTestPurchaseResult(true);
		offer.performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast("Subscription activated");
			}
		});
		assertTrue(hits().contains("event Account/Purchase/chef_monthly"));
	}

	private List<String> hits() {
		return hits(activity);
	}

	/** The tracker's hits as "screenview name" or "event category/action/label", oldest first. */
	static List<String> hits(Activity activity) {
		List<String> hits = new ArrayList<String>();
		for (Map<String, String> hit : ((McdApp) activity.getApplication())
				.getTracker(McdApp.TrackerName.APP_TRACKER).getSentHits()) {
			hits.add("event".equals(hit.get("hitType"))
					? "event " + hit.get("category") + "/" + hit.get("action") + "/" + hit.get("label")
					: hit.get("hitType") + " " + hit.get("screenName"));
		}
		return hits;
	}

	/**
	 * Depth-first search that returns the first view of the type in pre-order, or null if there is
	 * none. The loop condition skips views that are not groups.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Counts exact matches only, so duplicate hits each add one.
	 */
	private int count(String hit) {
		int n = 0;
		for (String sent : hits()) {
			n += sent.equals(hit) ? 1 : 0;
		}
		return n;
	}
}
