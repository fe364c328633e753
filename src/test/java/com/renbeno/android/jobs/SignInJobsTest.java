/*
 * Exercises start-up, sign-in, registration and log-out by launching the app, tapping through the
 * login and register screens and the wizard, and polling with waitUntil for each screen. The
 * @Before step clears the process-wide login state, so every test starts signed out unless it
 * stores a session itself. Results are checked on both sides: views, toasts and preferences in the
 * app, and the backend asked directly through backend(). logIn, asGuest and waitForWizard are the
 * shared entry paths. waitForWizard treats the wizard as shown once its holder is visible and its
 * pager has three pages.
 */
package com.renbeno.android.jobs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renbeno.android.AppTestBase;
import com.renbeno.android.BasePushActivity;
import com.renbeno.android.R;
import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.fragments.CelebritiesFragment;
import com.renbeno.android.fragments.FeedsFragment;
import com.renbeno.android.fragments.LoginFragment;
import com.renbeno.android.fragments.RegisterFragment;
import com.renbeno.android.fragments.SplashFragment;
import com.renbeno.android.model.ApplicationModel;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up, sign-in, sign-up and log-out, from the launcher against the backend replacement. */
public class SignInJobsTest extends AppTestBase {

	@Before
	public void noSignedInUser() {
		// The model is process-wide and outlives a test.
		ApplicationModel.getInstance().setLoginData(null);
		ApplicationModel.getInstance().setFacebookLogin(null);
	}

	@Test
	public void signedInUserWhoFollowsNobodyGetsTheWizard() throws Exception {
		// Logs in through the backend directly and stores the returned device and token under the
		// preference keys the app reads at start, so start() resumes this session for a user who
		// follows nobody.
		JsonNode bob = backend("action=login&email=bob%40example.com&password=bob123");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("device", bob.get("device").asText()).putString("token", bob.get("token").asText()).commit();
		start();
		waitForWizard();
	}

	@Test
	public void offlineSplashRetriesWithItsRefreshButton() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the real connection so it can be restored before the retry.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// Makes the device look offline with a disconnected Wi-Fi network, so the splash cannot
		// proceed.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		launch();
		assertTrue(shown() instanceof SplashFragment);
		final View refresh = shown().getView().findViewById(R.id.splashRefreshButton);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return refresh.getVisibility() == View.VISIBLE;
			}
		});

		shadowOf(connectivity).setActiveNetworkInfo(online);
		refresh.performClick();
		// The click hides the button right away, using INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, refresh.getVisibility());
		// Advances the main looper's clock by 3000 ms, so a delayed retry gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		waitForScreen(LoginFragment.class);
	}

	@Test
	public void failedDeviceCheckOffersTheRefreshButton() throws Exception {
		// Every reply fails, so the device check at start fails too.
		everyReplyBecomes(500, "Server error");
		launch();
		final View splash = shown().getView();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return splash.findViewById(R.id.splashRefreshButton).getVisibility() == View.VISIBLE;
			}
		});
		// Once the check gives up, the progress bar is hidden and only the refresh button remains.
		assertEquals(View.INVISIBLE, splash.findViewById(R.id.splashProgressBar).getVisibility());
	}

	@Test
	public void emailLoginOpensTheCelebrityList() throws Exception {
		logIn("jane@example.com", "jane123");
		waitForScreen(CelebritiesFragment.class);
		assertEquals("u1", ApplicationModel.getInstance().getLoginData().getLogin());
	}

	@Test
	public void enterInThePasswordFieldLogsInOnce() throws Exception {
		start();
		LoginFragment login = waitForScreen(LoginFragment.class);
		type(login.getView(), R.id.emailText, "jane@example.com");
		type(login.getView(), R.id.passwordText, "jane123");
		final AtomicInteger logins = new AtomicInteger();
		// Counts every request from here on whose body contains action=login. Reading the entity
		// would consume it if it were not repeatable.
		gatewayClient().addRequestInterceptor(new HttpRequestInterceptor() {
			@Override
			public void process(HttpRequest request, HttpContext context) throws IOException {
				if (request instanceof HttpEntityEnclosingRequest && EntityUtils
						.toString(((HttpEntityEnclosingRequest) request).getEntity()).contains("action=login")) {
					logins.incrementAndGet();
				}
			}
		});
		View password = login.getView().findViewById(R.id.passwordText);
		// Sends both key down and key up. Exactly one login proves the app does not log in once
		// per key event.
		password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitForScreen(CelebritiesFragment.class);
		// Waits for all replies, so a second, late login request would still be counted.
		waitForReplies();
		assertEquals(1, logins.get());
	}

	@Test
	public void wrongPasswordShowsWrongCredentialsAndStays() throws Exception {
		final LoginFragment login = logIn("jane@example.com", "wrong");
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Compared with the resource string, so the check holds for any locale's text.
				return activity.getString(R.string.wrongCredentials).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Must be the same fragment instance: the screen never changed.
		assertTrue(shown() == login);
		// The login button must be enabled again after the rejection.
		assertTrue(login.getView().findViewById(R.id.mcdButton).isEnabled());
	}

	@Test
	public void facebookLoginSignsInThroughTheBackend() throws Exception {
		start();
		waitForScreen(LoginFragment.class).getView().findViewById(R.id.facebookButton).performClick();
		waitForWizard();
		assertTrue(ApplicationModel.getInstance().getFacebookLogin());
		// A non-empty gateway token shows the Facebook path got a session from the backend.
		assertFalse(ApiGateway.getInstance().getToken().isEmpty());
	}

	@Test
	public void guestSeesTheCelebrityListAndALogInEntryToTheLoginScreen() throws Exception {
		asGuest();
		Button entry = (Button) activity.findViewById(R.id.optionLogout);
		assertEquals(activity.getString(R.string.optionLogInRegister), entry.getText().toString());
		entry.performClick();
		waitForScreen(LoginFragment.class);
		// The login screen replaces the guest list instead of stacking on it, so the back stack is
		// empty.
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void registerChecksEachFieldThenOpensTheWizard() throws Exception {
		start();
		waitForScreen(LoginFragment.class).getView().findViewById(R.id.signUp).performClick();
		assertCoversTheScreenBelow(waitForScreen(RegisterFragment.class));
		View form = waitForScreen(RegisterFragment.class).getView();
		View register = form.findViewById(R.id.registerButton);
		int[] fields = { R.id.firstnameText, R.id.lastnameText, R.id.emailText, R.id.emailConfirmText,
				R.id.passwordText, R.id.passwordConfirmText };
		String[] typed = { "Carol", "King", "carol@example", "carol@example", "carol1", "carol1" };
		// Seven messages for six fields: the loop clicks fields.length + 1 times. At click i the
		// first i fields are filled, so the error names field i. Once all six are filled (i = 6),
		// the email typed above fails registerErrorEmailValid.
		int[] messages = { R.string.registerErrorFirstName, R.string.registerErrorLastName,
				R.string.registerErrorEmail, R.string.registerErrorEmailMatch, R.string.registerErrorPassword,
				R.string.registerErrorPasswordMatch, R.string.registerErrorEmailValid };
		for (int i = 0; i <= fields.length; i++) {
			register.performClick();
			// Runs queued main-thread work so the toast has been shown before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
			if (i < fields.length) {
				type(form, fields[i], typed[i]);
			}
		}
		// Both email fields get a valid address before the final submit.
		type(form, R.id.emailText, "carol@example.com");
		type(form, R.id.emailConfirmText, "carol@example.com");
		register.performClick();
		waitForWizard();
		// Logging in with the new credentials through the backend proves the account was created
		// with the typed name.
		JsonNode carol = backend("action=login&email=carol%40example.com&password=carol1");
		assertEquals("Carol", carol.get("firstname").asText());
	}

	@Test
	public void logoutDropsTheSessionAndShowsTheLoginScreen() throws Exception {
		signedInAsJane();
		start();
		waitForScreen(CelebritiesFragment.class);
		activity.findViewById(R.id.optionLogout).performClick();
		waitForScreen(LoginFragment.class);
		assertLoggedOut("dev-jane", "tok-jane");
	}

	@Test
	public void facebookUserLogsOut() throws Exception {
		start();
		waitForScreen(LoginFragment.class).getView().findViewById(R.id.facebookButton).performClick();
		waitForWizard();
		// The pair is read before logging out, because assertLoggedOut checks that this session
		// ends on the backend.
		String device = ApiGateway.getInstance().getDevice();
		String token = ApiGateway.getInstance().getToken();
		// Skips the wizard to reach the celebrity list, where the logout entry is.
		activity.findViewById(R.id.btnSkip).performClick();
		waitForScreen(CelebritiesFragment.class);
		activity.findViewById(R.id.optionLogout).performClick();
		waitForScreen(LoginFragment.class);
		assertLoggedOut(device, token);
	}

	@Test
	public void guestWhoRegistersIsNoLongerAGuest() throws Exception {
		asGuest();
		activity.findViewById(R.id.optionLogout).performClick();
		waitForScreen(LoginFragment.class).getView().findViewById(R.id.signUp).performClick();
		View form = waitForScreen(RegisterFragment.class).getView();
		type(form, R.id.firstnameText, "Dan");
		type(form, R.id.lastnameText, "Fox");
		type(form, R.id.emailText, "dan@example.com");
		type(form, R.id.emailConfirmText, "dan@example.com");
		type(form, R.id.passwordText, "dan123");
		type(form, R.id.passwordConfirmText, "dan123");
		form.findViewById(R.id.registerButton).performClick();
		waitForWizard();
		activity.findViewById(R.id.btnSkip).performClick();
		waitForScreen(CelebritiesFragment.class);
		// After registering, the session is no longer a guest one, and the drawer entry reads log
		// out again.
		assertFalse(ApplicationModel.getInstance().isGuestLogin());
		assertEquals(activity.getString(R.string.optionLogout),
				((Button) activity.findViewById(R.id.optionLogout)).getText().toString());
	}

	@Test
	public void guestCommentAlertLeadsToTheLoginScreen() throws Exception {
		CelebritiesFragment list = asGuest();
		ListView rows = (ListView) list.getView().findViewById(R.id.pullToRefreshListView);
		// Opens the feed of the account at position 1 of the list.
		rows.performItemClick(null, 1, 0);
		final ListView feed = (ListView) waitForScreen(FeedsFragment.class).getView().findViewById(R.id.timelineListView);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// rows are laid out on the next frames
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				return feed.getChildCount() > 0;
			}
		});
		feed.getChildAt(0).findViewById(R.id.timelineCommentButton).performClick();
		// A guest trying to comment gets an alert, and its positive button leads to the login
		// screen.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForScreen(LoginFragment.class);
	}

	@Test
	public void pushTokenIsSentWithTheDeviceCheckAndKeptForTheNextStart() throws Exception {
		signedInAsJane();
		start();
		waitForScreen(CelebritiesFragment.class);
		// The push registration id the app sent must be non-empty and stored by the backend
		// against the device used at start.
		String registrationId = ApiGateway.getInstance().getPushToken();
		assertFalse(registrationId.isEmpty());
		assertEquals(registrationId, Backend.pushTokens().get("dev-jane"));
		// The next start finds the registration and goes straight to the device check.
		Method stored = BasePushActivity.class.getDeclaredMethod("getRegistrationId", Context.class);
		// getRegistrationId is private, so it is reached by reflection.
		stored.setAccessible(true);
		assertEquals(registrationId, stored.invoke(activity, activity));
	}

	private LoginFragment logIn(String email, String password) throws Exception {
		start();
		LoginFragment login = waitForScreen(LoginFragment.class);
		type(login.getView(), R.id.emailText, email);
		type(login.getView(), R.id.passwordText, password);
		// the user typed into the password field last (Robolectric keeps the focus apart)
		shadowOf(activity).setCurrentFocus(login.getView().findViewById(R.id.passwordText));
		login.getView().findViewById(R.id.mcdButton).performClick();
		return login;
	}

	private CelebritiesFragment asGuest() throws Exception {
		start();
		waitForScreen(LoginFragment.class).getView().findViewById(R.id.guestLogin).performClick();
		CelebritiesFragment list = waitForScreen(CelebritiesFragment.class);
		assertTrue(ApplicationModel.getInstance().isGuestLogin());
		return list;
	}

	private void waitForWizard() throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ViewPager pager = (ViewPager) activity.findViewById(R.id.wizardPager);
				// The wizard counts as shown only when its holder is visible and its adapter has
				// its three pages.
				return activity.findViewById(R.id.wizardHolder).getVisibility() == View.VISIBLE
						&& pager.getAdapter() != null && pager.getAdapter().getCount() == 3;
			}
		});
	}

	private void assertLoggedOut(String device, String token) throws Exception {
		// Logging out leaves no back stack entries, so back cannot return to a signed-in screen.
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		// The stored token must be removed from preferences, so the next start does not resume the
		// session.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("token"));
		JsonNode check = backend("action=checkdevice&device=" + device + "&token=" + token);
		// Checking the old device and token no longer returns a token, so the session is also
		// ended on the backend.
		assertFalse(check.has("token"));
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Asks the backend replacement directly, as another client would. */
	private static JsonNode backend(String query) throws Exception {
		// Carries no device or token of its own. Each query brings its own credentials or session
		// pair.
		URL url = new URL("http://test.service.example/api/login.json?" + query);
		return new ObjectMapper().readTree(url.openStream());
	}
}
