/*
 * Shared steps for the feed tests: sign a test user in, launch, find an account in the celebrity
 * list and open its timeline. Further steps reach rows and views by id from each fragment's root
 * view. Every tap or selection is followed by a 100 ms main-looper idle, so queued UI work runs
 * before the next check. api and backendPost read the backend over HTTP, apart from the app, so
 * they show what the server holds.
 */
package com.renbeno.android.jobs;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renbeno.android.AppTestBase;
import com.renbeno.android.R;
import com.renbeno.android.api.model.Account;
import com.renbeno.android.api.model.Message;
import com.renbeno.android.fragments.AbstractMcdFragment;
import com.renbeno.android.fragments.CelebritiesFragment;
import com.renbeno.android.fragments.FeedsFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the feed tests of issue 11 do on the phone: open an account's feed from the celebrity list,
 * reach a row of the timeline, tap, and ask the backend replacement what it holds.
 */
abstract class FeedScreens extends AppTestBase {

	/** Jane, signed in on this phone, opens one of the accounts she follows. */
	FeedsFragment openAccount(String name) throws Exception {
		signedInAsJane();
		launch();
		return open(name);
	}

	/**
	 * Bob, signed in on this phone earlier and following only the professor, opens a suggested
	 * (locked) account.
	 */
	FeedsFragment openSuggestedAccountAsBob(String name) throws Exception {
		// Logs a second user in through the API and follows one account with the returned token.
		// The token and device then go into the default preferences, so the app launches already
		// signed in as that user.
		JsonNode login = api("login.json", "action=login&email=bob@example.com&password=bob123&device=dev-bob");
		api("login.json", "action=follow&accountname=professor&token=" + login.get("token").asText());
		// commit writes synchronously, so the values are stored before launch reads them.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("device", login.get("device").asText()).putString("token", login.get("token").asText())
				.commit();
		launch();
		return open(name);
	}

	/**
	 * Takes the first Account item whose name matches, skipping items of other types, and clicks
	 * it. Returns only once the timeline holds at least one row, so an account with an empty
	 * timeline never meets this wait.
	 */
	private FeedsFragment open(String name) throws Exception {
		ListView list = celebrityList();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Account && name.equals(((Account) item).getAccountName())) {
				list.performItemClick(null, i, i);
				final FeedsFragment feeds = waitForScreen(FeedsFragment.class);
				waitUntil(new Callable<Boolean>() {
					@Override
					public Boolean call() {
						return list(feeds).getAdapter() != null && list(feeds).getAdapter().getCount() > 0;
					}
				});
				return feeds;
			}
		}
		throw new AssertionError("no account " + name);
	}

	ListView celebrityList() throws Exception {
		CelebritiesFragment celebrities = waitForScreen(CelebritiesFragment.class);
		return (ListView) celebrities.getView().findViewById(R.id.pullToRefreshListView);
	}

	static ListView list(Fragment feeds) {
		return (ListView) feeds.getView().findViewById(R.id.timelineListView);
	}

	static Message post(Fragment feeds, int position) {
		return (Message) list(feeds).getAdapter().getItem(position);
	}

	/** The row as the list shows it, scrolled into view. */
	static View row(Fragment feeds, int position) {
		// Selecting the position scrolls it into view. The child index is the position minus the
		// first visible position: for example, position 5 with first visible position 3 is child
		// 2.
		ListView list = list(feeds);
		list.setSelection(position);
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Scrolls to the last row and lets the list come to rest there, as a fling does. */
	static void scrollToEnd(FeedsFragment feeds) {
		// Calls the fragment's own onScrollStateChanged with the idle state after the selection
		// has been laid out, which is the event the screen acts on.
		ListView list = list(feeds);
		list.setSelection(list.getAdapter().getCount() - 1);
		idle();
		feeds.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Whether the screen waits for a reply. */
	static boolean busy(Fragment fragment) throws Exception {
		// The field is looked up on AbstractMcdFragment, where it is declared, so the read works
		// for any of its subclasses.
		Field field = AbstractMcdFragment.class.getDeclaredField("isProgressActive");
		field.setAccessible(true);
		return field.getBoolean(fragment);
	}

	static View view(Fragment fragment, int id) {
		return fragment.getView().findViewById(id);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * A tap on a hidden or disabled view fails the test rather than being performed.
	 */
	static void click(View v) {
		assertTrue("not shown: " + v, v.isShown());
		assertTrue("not enabled: " + v, v.isEnabled());
		v.performClick();
		idle();
	}

	/**
	 * Advances the main looper's clock by 100 ms and runs every task that falls due within that
	 * time.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	void waitForToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The token the app holds. */
	String token() {
		// Returns an empty string when no token is stored.
		return PreferenceManager.getDefaultSharedPreferences(activity).getString("token", "");
	}

	/** A request to the backend from elsewhere (another phone of the same user, or a check). */
	static JsonNode api(String service, String query) throws Exception {
		// Try-with-resources closes the connection stream after Jackson has read the whole reply
		// as a tree.
		try (InputStream in = new URL("http://test.service.example/api/" + service + "?" + query).openStream()) {
			return new ObjectMapper().readTree(in);
		}
	}

	/** The post as the backend holds it for Jane. */
	static JsonNode backendPost(String id) throws Exception {
		// Always uses the first test user's token, so fields such as Liked and Favourite are that
		// user's view of the post.
		return api("message.json", "action=get&token=tok-jane&id=" + id).get("message");
	}
}
