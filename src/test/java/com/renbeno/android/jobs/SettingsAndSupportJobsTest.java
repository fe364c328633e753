/*
 * Drives the account settings, report-a-problem form, FAQ page and in-post links through real
 * clicks from the launched app, then checks both the views and what the backend returns when asked
 * directly over HTTP. Most tests reach the screen through openSettingsAsJane or the drawer and
 * then poll with waitUntil, because replies arrive asynchronously. Small readers (text, checked,
 * interests, followedRows) flatten the screen into strings for assertions. backend() appends a
 * query to BACKEND, so it reads the same session the app signed in with. The tests depend on
 * seeded data: three followed accounts, unread counts above zero on popstar, and a message with id
 * m-pop-14 in its feed.
 */
package com.renbeno.android.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renbeno.android.AppTestBase;
import com.renbeno.android.R;
import com.renbeno.android.WebWrapperActivity;
import com.renbeno.android.api.model.Account;
import com.renbeno.android.api.model.Message;
import com.renbeno.android.fragments.AccountSettingsFragment;
import com.renbeno.android.fragments.CelebritiesFragment;
import com.renbeno.android.fragments.FeedsFragment;
import com.renbeno.android.fragments.LoginFragment;
import com.renbeno.android.fragments.SupportFragment;
import com.renbeno.android.fragments.WebFragment;
import com.renbeno.android.model.ApplicationModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 13: account settings, report a problem, the FAQ and links in the in-app browser, worked
 * from the launcher against the backend replacement.
 */
public class SettingsAndSupportJobsTest extends AppTestBase {
	/**
	 * Ends in "&" so backend() can append more parameters directly. Its device and token are the
	 * pair the tests sign in with, so queries see that user's data.
	 */
	private static final String BACKEND = "http://test.service.example/api/login.json?device=dev-jane&token=tok-jane&";

	@Test
	public void settingsShowTheAccount() throws Exception {
		// openSettingsAsJane returns only after the accounts progress bar is hidden, so the
		// followed rows are already filled in here.
		View v = openSettingsAsJane().getView();

		assertEquals("Doe", text(v, R.id.lastNameEditText));
		// Jane's options are |emaildaily|emailcomment|, push is on.
		assertFalse(checked(v, R.id.toggleNotification1));
		assertTrue(checked(v, R.id.toggleNotification2));
		assertFalse(checked(v, R.id.toggleNotification3));
		assertTrue(checked(v, R.id.toggleNotification4));
		assertTrue(checked(v, R.id.toggleNoPushNotifications));
		// interests() appends "*" to checked items, so only Sport and Music start checked.
		assertEquals("[News, Sport*, Music*, Entertainment, Influential]", interests(v).toString());
		assertEquals(View.VISIBLE, v.findViewById(R.id.changePhoto).getVisibility());
		assertEquals("[Pop Star, My Band, Star Striker]", followedRows(v).toString());
		assertTrue(AnalyticsJobsTest.hits(activity).contains("screenview Account settings"));
		// Each row's spinner stops once its picture request is over.
		final LinearLayout rows = (LinearLayout) v.findViewById(R.id.settingsAccounts);
		// Polls instead of asserting once, because each row's picture loads on its own. The check
		// passes only when no row still shows unfollowProgress.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; i < rows.getChildCount(); i++) {
					if (rows.getChildAt(i).findViewById(R.id.unfollowProgress).isShown()) {
						return false;
					}
				}
				return true;
			}
		});
	}

	@Test
	public void guestsSeeNoEmailOptions() throws Exception {
		// The guest button is used instead of stored credentials, so the settings load with no
		// email account behind them.
		launch();
		waitForScreen(LoginFragment.class).getView().findViewById(R.id.guestLogin).performClick();
		waitForScreen(CelebritiesFragment.class);
		View v = openSettings().getView();

		// All four email toggles must be hidden for a guest, while the push toggle below stays
		// visible.
		for (int id : new int[] { R.id.toggleNotification1, R.id.toggleNotification2,
				R.id.toggleNotification3, R.id.toggleNotification4 }) {
			assertEquals(View.GONE, v.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, v.findViewById(R.id.toggleNoPushNotifications).getVisibility());
	}

	@Test
	public void savedSettingsComeBackOnTheNextLoad() throws Exception {
		View v = openSettingsAsJane().getView();
		((EditText) v.findViewById(R.id.firstNameEditText)).setText("Janet");
		((EditText) v.findViewById(R.id.lastNameEditText)).setText("Roe");
		// Each click flips its toggle. Toggle 1 goes from off to on, and toggle 2 and push go from
		// on to off, which is what the reload below expects.
		v.findViewById(R.id.toggleNotification1).performClick();
		v.findViewById(R.id.toggleNotification2).performClick();
		v.findViewById(R.id.toggleNoPushNotifications).performClick();
		LinearLayout interests = (LinearLayout) v.findViewById(R.id.interestLayout);
		// Flips News from off to on and Sport from on to off. Music is left checked, giving
		// "[News*, Sport, Music*, ...]" after the reload.
		interests.getChildAt(0).performClick();
		interests.getChildAt(1).performClick();
		v.findViewById(R.id.submitButton).performClick();
		waitForToast("Settings saved");

		// Leaving and reopening builds a new fragment from a fresh load, so the asserts below read
		// saved values, not the edited views.
		activity.onBackPressed();
		waitForScreen(CelebritiesFragment.class);
		v = openSettings().getView();
		assertEquals("Janet", text(v, R.id.firstNameEditText));
		assertEquals("Roe", text(v, R.id.lastNameEditText));
		assertTrue(checked(v, R.id.toggleNotification1));
		assertFalse(checked(v, R.id.toggleNotification2));
		// Toggle 4 was never clicked and must still be on.
		assertTrue(checked(v, R.id.toggleNotification4));
		assertFalse(checked(v, R.id.toggleNoPushNotifications));
		assertEquals("[News*, Sport, Music*, Entertainment, Influential]", interests(v).toString());
	}

	@Test
	public void aFailedSaveGivesTheButtonsBack() throws Exception {
		View v = openSettingsAsJane().getView();
		// Set only after the screen has loaded, so only the save request fails.
		everyReplyBecomes(500, "Server error");
		v.findViewById(R.id.submitButton).performClick();
		waitForToast("Update account failure");
		// After a failure both buttons must be usable again, so the user can retry.
		assertTrue(v.findViewById(R.id.submitButton).isEnabled());
		assertTrue(v.findViewById(R.id.resetCountersButton).isEnabled());
	}

	@Test
	public void resetCountersClearsTheUnreadCounts() throws Exception {
		// Precondition on the seeded data: without unread messages the reset would prove nothing.
		assertTrue(unreadCounts().get("popstar") > 0);
		View v = openSettingsAsJane().getView();

		v.findViewById(R.id.resetCountersButton).performClick();
		waitForToast("Reset completed");
		// unreadCounts keeps the backend's order, so this string checks both the zeroed values and
		// the account order.
		assertEquals("{popstar=0, myband=0, striker=0}", unreadCounts().toString());
		activity.onBackPressed();
		CelebritiesFragment list = waitForScreen(CelebritiesFragment.class);
		for (Account account : listed(list)) {
			// The account name is the assertion message, so a failure names the row that still has
			// a count.
			assertEquals(account.getAccountName(), 0, account.getUnreadCount());
		}
	}

	@Test
	public void unfollowRemovesTheAccountFromSettingsAndTheList() throws Exception {
		final View v = openSettingsAsJane().getView();
		LinearLayout rows = (LinearLayout) v.findViewById(R.id.settingsAccounts);

		// Row 0 is Pop Star, the first entry followedRows reported.
		rows.getChildAt(0).findViewById(R.id.unFollowButton).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Unfollow Pop Star ?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The row disappears only after the backend replies, so wait for the count to drop from 3
		// to 2.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return followedRows(v).size() == 2;
			}
		});
		assertEquals("[My Band, Star Striker]", followedRows(v).toString());

		activity.onBackPressed();
		final CelebritiesFragment list = waitForScreen(CelebritiesFragment.class);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// followedNames leaves out locked accounts, so this waits until popstar is no
				// longer followed in the list.
				return !followedNames(list).contains("popstar");
			}
		});
		// Two remain, matching the two rows left on the settings screen.
		assertEquals(2, followedNames(list).size());
	}

	@Test
	public void pickedImageBecomesTheAvatar() throws Exception {
		File picture = File.createTempFile("avatar", ".png");
		// A real 40 by 30 PNG, so the size of the stored avatar can be checked after the upload.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		// Registers MediaStoreStandIn under the media authority, so the app's lookup of the picked
		// content URI reaches it. The test then sets the path it should report.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		MediaStoreStandIn.path = picture.getPath();
		AccountSettingsFragment settings = openSettingsAsJane();
		final View v = settings.getView();

		v.findViewById(R.id.avatarImage).performClick();
		// The avatar click must start an ACTION_PICK for a result. receiveResult then feeds back a
		// content URI as if the user had chosen a picture.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		waitForToast("Images uploaded successfully");
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ImageView avatar = (ImageView) v.findViewById(R.id.avatarImage);
				return avatar.getVisibility() == View.VISIBLE && avatar.getDrawable() != null;
			}
		});
		// Reads the stored avatar's URL from the backend and loads it. A 40 by 30 result shows the
		// picked file is what was uploaded.
		BufferedImage stored = ImageIO.read(new URL(backend("action=get").get("avatar").asText()));
		assertEquals(40, stored.getWidth());
		assertEquals(30, stored.getHeight());
	}

	@Test
	public void aPickWithoutAFilePathOrAFailedUploadLeavesTheAvatarToTryAgain() throws Exception {
		File picture = File.createTempFile("avatar", ".png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		// first a picture the provider has no file path for, as a cloud provider
		MediaStoreStandIn.path = null;
		View v = openSettingsAsJane().getView();
		View avatar = v.findViewById(R.id.avatarImage);
		avatar.performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);
		// With no file path nothing is uploaded, and the avatar stays visible for another try.
		assertEquals(View.VISIBLE, avatar.getVisibility());

		MediaStoreStandIn.path = picture.getPath();
		// The provider now returns a file, but every request fails, so this pass exercises the
		// upload error path.
		everyReplyBecomes(500, "Server error");
		avatar.performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, picked);
		waitForToast("Error during upload. Please try again!");
		assertEquals(View.VISIBLE, avatar.getVisibility());
	}

	@Test
	public void reportAProblemNeedsEveryFieldAndReachesTheBackend() throws Exception {
		signedInAsJane();
		launch();
		waitForScreen(CelebritiesFragment.class);
		activity.findViewById(R.id.optionReportProblem).performClick();
		View v = waitForScreen(SupportFragment.class).getView();
		assertTrue(AnalyticsJobsTest.hits(activity).contains("screenview Report a problem"));
		// The email field is prefilled from the signed-in account.
		assertEquals("jane@example.com", text(v, R.id.emailEditText));
		((EditText) v.findViewById(R.id.titleEditText)).setText("Feed does not load");
		((Spinner) v.findViewById(R.id.categorySpinner)).setSelection(1);
		((Spinner) v.findViewById(R.id.typeSpinner)).setSelection(2);
		// Runs the main-thread work queued by the edits and spinner selections before the first
		// submit.
		shadowOf(Looper.getMainLooper()).idle();

		v.findViewById(R.id.submitButton).performClick();
		// The description is still empty, so the form is rejected and no email reaches the
		// backend.
		waitForToast("All fields are required");
		assertTrue(Backend.supportEmails().isEmpty());

		((EditText) v.findViewById(R.id.descriptionEditText)).setText("It spins forever");
		v.findViewById(R.id.submitButton).performClick();
		waitForToast("You have successfully sent a report");
		waitForScreen(CelebritiesFragment.class);
		Map<String, String> mail = Backend.supportEmails().get(0);
		assertEquals("Feed does not load", mail.get("subject"));
		// The body is "Concern: <type>\nCategory: <category>\n<description>". Here type index 2
		// shows as Suggestion and category index 1 as Feeds.
		assertEquals("Concern: Suggestion\nCategory: Feeds\nIt spins forever", mail.get("body"));
		assertEquals("Jane Doe", mail.get("fromname"));
		assertEquals("jane@example.com", mail.get("fromemail"));
	}

	@Test
	public void aReplyOnItsOwnThreadAfterTheAppClosedIsHarmless() throws Exception {
		signedInAsJane();
		launch();
		waitForScreen(CelebritiesFragment.class);
		activity.findViewById(R.id.optionReportProblem).performClick();
		final SupportFragment support = waitForScreen(SupportFragment.class);
		// Lets all pending replies finish first, so only the hand-made call below is in flight.
		waitForReplies();
		// The report's reply handler is made on a worker thread, so its callbacks run on another.
		Thread reply = new Thread(new Runnable() {
			@Override
			public void run() {
				// hideProgress is called off the main thread, as a reply handler on another thread
				// would call it.
				support.hideProgress();
			}
		});
		reply.start();
		reply.join();
		// The activity is destroyed after the off-thread call. Idling then runs anything that call
		// posted, and the test passes if nothing throws on the closed screen.
		controller.pause().stop().destroy();
		controller = null; // closed here already
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void faqOpensFromTheDrawer() throws Exception {
		signedInAsJane();
		launch();
		waitForScreen(CelebritiesFragment.class);

		activity.findViewById(R.id.optionFAQ).performClick();
		WebFragment faq = waitForScreen(WebFragment.class);
		// The FAQ fragment's view is itself the WebView, and it must have loaded
		// ApplicationModel.faqURL.
		assertEquals(ApplicationModel.faqURL, shadowOf((WebView) faq.getView()).getLastLoadedUrl());
		assertEquals("FAQ", activity.getSupportActionBar().getTitle().toString());
		assertTrue(AnalyticsJobsTest.hits(activity).contains("screenview FAQ"));
	}

	@Test
	public void theFaqPageRunsAgainWhenTheUserComesBack() throws Exception {
		signedInAsJane();
		launch();
		waitForScreen(CelebritiesFragment.class);
		activity.findViewById(R.id.optionFAQ).performClick();
		WebView page = (WebView) waitForScreen(WebFragment.class).getView();
		// Pausing and then resuming the activity must reach the WebView's own onPause and
		// onResume.
		controller.pause().stop();
		assertTrue(shadowOf(page).wasOnPauseCalled());
		controller.start().resume();
		assertTrue(shadowOf(page).wasOnResumeCalled());
	}

	@Test
	public void aLinkInAPostOpensInTheInAppBrowser() throws Exception {
		signedInAsJane();
		launch();
		final CelebritiesFragment list = waitForScreen(CelebritiesFragment.class);
		ListView celebrities = (ListView) list.getView().findViewById(R.id.pullToRefreshListView);
		// Scans the adapter for popstar, since followed accounts and the separator shift
		// positions. If the account were missing, the scan would run past the end and fail.
		int popstar = 0;
		while (!"popstar".equals(((Account) celebrities.getAdapter().getItem(popstar)).getAccountName())) {
			popstar++;
		}
		celebrities.performItemClick(null, popstar, popstar);
		final ListView feed = (ListView) waitForScreen(FeedsFragment.class).getView().findViewById(R.id.timelineListView);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until more than 11 items are loaded. The scan below expects m-pop-14 among
				// them and fails if it is not.
				return feed.getAdapter() != null && feed.getAdapter().getCount() > 11;
			}
		});
		int merch = 0;
		while (!(feed.getAdapter().getItem(merch) instanceof Message)
				|| !"m-pop-14".equals(((Message) feed.getAdapter().getItem(merch)).getMessageId())) {
			merch++;
		}
		// getView with a null convertView builds the row directly, so its link button can be
		// clicked without the list laying it out.
		feed.getAdapter().getView(merch, null, feed).findViewById(R.id.timelineLinkButton).performClick();

		// The link must start WebWrapperActivity, not an outside browser. That activity is then
		// built from the same intent to check which URL its web fragment loads.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebWrapperActivity.class.getName(), browser.getComponent().getClassName());
		WebWrapperActivity page = Robolectric.buildActivity(WebWrapperActivity.class, browser).setup().get();
		Fragment shown = page.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertEquals("http://shop.example.com/popstar", shadowOf((WebView) shown.getView()).getLastLoadedUrl());
	}

	/**
	 * Stores the signed-in session, launches, and waits for the celebrity list before opening the
	 * settings from the drawer.
	 */
	private AccountSettingsFragment openSettingsAsJane() throws Exception {
		signedInAsJane();
		launch();
		waitForScreen(CelebritiesFragment.class);
		return openSettings();
	}

	/** Opens the settings from the drawer once the drawer shows the categories. */
	private AccountSettingsFragment openSettings() throws Exception {
		// The drawer is filled in asynchronously. Clicking before its categories appear would hit
		// an unready drawer.
		final LinearLayout categories = (LinearLayout) activity.findViewById(R.id.categoryHolderLayout);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return categories.getChildCount() > 0;
			}
		});
		activity.findViewById(R.id.optionAccountSettings).performClick();
		final AccountSettingsFragment settings = waitForScreen(AccountSettingsFragment.class);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The accounts progress bar leaving VISIBLE marks that the followed accounts have
				// loaded.
				return settings.getView().findViewById(R.id.accountsProgressBar).getVisibility() != View.VISIBLE;
			}
		});
		return settings;
	}

	private void waitForToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// showedToast matches any toast shown so far with this text, not only the latest,
				// so a toast followed quickly by another still counts.
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Jane's followed accounts with their unread counts, as the backend now reports them. */
	private static Map<String, Integer> unreadCounts() throws Exception {
		// LinkedHashMap keeps the backend's order, which the string comparison in the reset test
		// relies on.
		Map<String, Integer> counts = new java.util.LinkedHashMap<String, Integer>();
		for (JsonNode account : backend("action=listaccounts&unreadcount=Y").get("accounts")) {
			counts.put(account.get("AccountName").asText(), account.get("UnreadCount").asInt());
		}
		return counts;
	}

	private static JsonNode backend(String query) throws Exception {
		// readTree(URL) opens the connection and parses the reply body as JSON in one step.
		return new ObjectMapper().readTree(new URL(BACKEND + query));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static boolean checked(View root, int id) {
		// The view must be a CheckedTextView, or the cast throws.
		return ((CheckedTextView) root.findViewById(id)).isChecked();
	}

	/** The interest labels, each checked one marked with a star. */
	private static List<String> interests(View root) {
		LinearLayout layout = (LinearLayout) root.findViewById(R.id.interestLayout);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			CheckedTextView item = (CheckedTextView) layout.getChildAt(i);
			labels.add(item.getText() + (item.isChecked() ? "*" : ""));
		}
		return labels;
	}

	/**
	 * Row titles in display order, read from each row's unfollowTitle.
	 */
	private static List<String> followedRows(View root) {
		LinearLayout rows = (LinearLayout) root.findViewById(R.id.settingsAccounts);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			titles.add(text(rows.getChildAt(i), R.id.unfollowTitle));
		}
		return titles;
	}

	/** The celebrity list's accounts, followed ones first, without the separator. */
	private static List<Account> listed(CelebritiesFragment list) {
		ListAdapter adapter = ((android.widget.ListView) list.getView().findViewById(R.id.pullToRefreshListView)).getAdapter();
		List<Account> accounts = new ArrayList<Account>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Account account = (Account) adapter.getItem(i);
			// The separator row is an Account with no name, and it is dropped here.
			if (account.getAccountName() != null) {
				accounts.add(account);
			}
		}
		return accounts;
	}

	private static List<String> followedNames(CelebritiesFragment list) {
		List<String> names = new ArrayList<String>();
		for (Account account : listed(list)) {
			// Only unlocked accounts count as followed here.
			if (!account.getLocked()) {
				names.add(account.getAccountName());
			}
		}
		return names;
	}
}
