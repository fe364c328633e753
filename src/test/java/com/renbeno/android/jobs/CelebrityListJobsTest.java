/*
 * Exercises the celebrity list screen from a launcher start, as the signed-in test user or as a
 * guest. It covers the row order, the drawer's categories, search states, push extras that open a
 * message or an account, and how the list follows actions taken in a feed. Backend data is changed
 * through backend() before launch, and Backend.supportEmails is read afterwards. rows() reduces
 * the list adapter to strings such as "Pop Star 7", so whole lists can be compared in one
 * assertion. Every asynchronous change is awaited with waitUntil-based helpers, and the activity
 * field is reassigned when the configuration changes.
 */
package com.renbeno.android.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renbeno.android.AppTestBase;
import com.renbeno.android.BasePushActivity;
import com.renbeno.android.R;
import com.renbeno.android.adapter.CelebrityListAdapter;
import com.renbeno.android.api.model.Account;
import com.renbeno.android.api.model.Message;
import com.renbeno.android.fragments.CelebritiesFragment;
import com.renbeno.android.fragments.CelebritiesFragment.CelebrityState;
import com.renbeno.android.fragments.FeedCreatorFragment;
import com.renbeno.android.fragments.FeedsFragment;
import com.renbeno.android.fragments.LoginFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The celebrity list, its drawer, categories, search and deep links, worked from the launcher
 * against the backend replacement.
 */
public class CelebrityListJobsTest extends AppTestBase {
	/**
	 * Format for a backend request as the test user: the first placeholder takes the service name
	 * and the second the extra query, which follows the fixed device and token.
	 */
	private static final String JANE = "http://test.service.example/api/%s?device=dev-jane&token=tok-jane&%s";

	@Test
	public void myListShowsFollowedByUnreadThenSuggestedLocked() throws Exception {
		janeAlsoLikesNews();
		CelebritiesFragment list = janesList();

		// The followed accounts come first, by unread count (7, then 2, then none). The separator
		// follows, then the suggested account, which is shown locked.
		assertEquals("[Pop Star 7, Star Striker 2, My Band, --, News Anchor locked]", rows(list).toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.uploadManagerLayout).getVisibility());
		// The rows are laid out, the drawer indicator is on and the one-time help is over them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View top = listView(list).getChildAt(0);
		assertEquals("Pop Star", ((TextView) top.findViewById(R.id.historyItemTitle)).getText().toString());
		assertEquals(View.VISIBLE, top.findViewById(R.id.unreadMessages).getVisibility());
		Toolbar bar = (Toolbar) activity.findViewById(R.id.action_bar);
		// A navigation content description equal to the app name is what this test takes as the
		// drawer indicator being on.
		assertEquals(activity.getString(R.string.app_name), bar.getNavigationContentDescription());
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		// A single touch at (1,1) must close the help dialog.
		help.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(help.isShowing());
	}

	@Test
	public void drawerCategoriesFilterTheListAndHomeReturns() throws Exception {
		final CelebritiesFragment list = janesList();
		LinearLayout categories = waitForCategories();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < categories.getChildCount(); i++) {
			View item = categories.getChildAt(i);
			names.add(((Button) item.findViewById(R.id.menuItemButton)).getText().toString());
			// Index 0 is Home and is exempt; every other category button must show an icon.
			if (i > 0) {
				assertTrue(((ImageView) item.findViewById(R.id.iconCategory)).getBackground() != null);
			}
		}
		assertEquals("[Home, News, Sport, Music, Entertainment, Influential]", names.toString());

		// Index 2 is Sport in the names above, and only Star Striker belongs to it.
		categories.getChildAt(2).findViewById(R.id.menuItemButton).performClick();
		waitForRows(list, "[Star Striker 2]");
		assertEquals(CelebrityState.CATEGORY, list.getCurrentState());
		assertEquals("Sport", activity.getSupportActionBar().getTitle());

		activity.findViewById(R.id.optionHomeFeeds).performClick();
		// No suggested account exists here, because this test does not add News to the interests,
		// so nothing follows the separator.
		waitForRows(list, "[Pop Star 7, Star Striker 2, My Band, --]");
		assertEquals(CelebrityState.MY_LIST, list.getCurrentState());
		assertEquals(activity.getString(R.string.myCelebrityList), activity.getSupportActionBar().getTitle());
	}

	@Test
	public void aSecondStartShowsTheCategoriesKept() throws Exception {
		janesList();
		waitForCategories();
		// Lets every outstanding reply finish before the activity is torn down, so the second
		// start does not race the first one's requests.
		waitForReplies();
		controller.pause().stop().destroy();
		janesList();
		waitForCategories();
	}

	@Test
	public void turningThePhoneKeepsTheListAndTheDrawer() throws Exception {
		CelebritiesFragment list = janesList();
		waitForCategories();
		List<String> shown = rows(list);
		// Copies the current configuration so that only the orientation changes.
		Configuration turned = new Configuration(activity.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(turned);
		// The controller holds the recreated activity; the old reference would point at the
		// destroyed one.
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportActionBar().isShowing());
		// The recreated drawer must again hold six category buttons.
		assertEquals(6, ((LinearLayout) activity.findViewById(R.id.categoryHolderLayout)).getChildCount());
		// waitForList looks up the fragment in the new activity, so the rows compared come from
		// the recreated screen.
		assertEquals(shown, rows(waitForList()));
	}

	@Test
	public void searchShowsResultsOrTheNoResultPage() throws Exception {
		CelebritiesFragment list = janesList();

		searchView().setQuery("star", true);
		waitForState(list, CelebrityState.SEARCH_RESULT);
		assertEquals("[Pop Star 7, Star Striker 2]", rows(list).toString());
		assertEquals("star", activity.getSupportActionBar().getTitle());
		// Flipper children: 0 is the result list, 1 is the auto-complete list (see the typing
		// test) and 2 is the no-result page.
		assertEquals(0, flipper(list).getDisplayedChild());

		searchView().setQuery("nobody", true);
		waitForState(list, CelebrityState.NO_SEARCH_RESULT);
		assertEquals(2, flipper(list).getDisplayedChild());
		assertEquals("No results for \"nobody\".", text(list, R.id.noResultNotice));
		assertEquals("nobody", text(list, R.id.noResultSearchNameEdit));

		// An empty search only shows a warning toast.
		list.searchCelebrity("");
		assertEquals(activity.getString(R.string.warningSearchField), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guestSuggestsAMissingCelebrityWithTheAddressTyped() throws Exception {
		launch();
		waitForScreen(LoginFragment.class).getView().findViewById(R.id.guestLogin).performClick();
		CelebritiesFragment list = waitForList();
		// A guest has no upload manager, while a signed-in user sees it.
		assertEquals(View.GONE, activity.findViewById(R.id.uploadManagerLayout).getVisibility());

		searchView().setQuery("nobody", true);
		waitForState(list, CelebrityState.NO_SEARCH_RESULT);
		View page = list.getView();
		// The email field is shown to the guest, so the suggestion carries a reply address.
		assertEquals(View.VISIBLE, page.findViewById(R.id.noResultEmailEdit).getVisibility());
		((EditText) page.findViewById(R.id.noResultEmailEdit)).setText("guest@example.org");
		page.findViewById(R.id.noResultSubmitButton).performClick();
		waitForToast("Your suggestion was sent successfully");
		waitForState(list, CelebrityState.MY_LIST);
		assertEquals(0, flipper(list).getDisplayedChild());

		// Exactly one support mail must have been sent for the suggestion.
		List<Map<String, String>> mails = Backend.supportEmails();
		assertEquals(1, mails.size());
		assertEquals("guest@example.org", mails.get(0).get("fromemail"));
		assertEquals("Request for search name :nobody\nEmail: guest@example.org", mails.get(0).get("body"));
	}

	@Test
	public void typingFiltersAllAccountsAndARowOpensIt() throws Exception {
		final CelebritiesFragment list = janesList();

		// Typing without submitting switches to AUTO_COMPLETE at once, before any reply arrives.
		searchView().setQuery("band", false);
		assertEquals(CelebrityState.AUTO_COMPLETE, list.getCurrentState());
		assertEquals(1, flipper(list).getDisplayedChild());
		final ListView filtered = (ListView) list.getView().findViewById(R.id.filteredList);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return filtered.getAdapter() != null && filtered.getAdapter().getCount() == 1;
			}
		});
		// The filtered adapter holds all six accounts even though only the one matching "band" is
		// shown.
		assertEquals(6, list.getFilteredAdapter().getAllAccounts().size());

		filtered.performItemClick(null, 0, 0);
		waitForScreen(FeedsFragment.class);
		assertEquals("My Band", activity.getSupportActionBar().getTitle());
	}

	@Test
	public void typingInAnyCaseFiltersAListWithASeparator() throws Exception {
		janeAlsoLikesNews();
		final CelebritiesFragment list = janesList();
		// Records the five rows shown, including the separator row at index 3 and News Anchor at
		// index 4.
		List<Account> shown = new ArrayList<Account>();
		for (int i = 0; i < listView(list).getAdapter().getCount(); i++) {
			shown.add((Account) listView(list).getAdapter().getItem(i));
		}
		SearchView search = searchView();
		search.setQuery("x", false);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getFilteredAdapter() != null;
			}
		});
		waitForReplies();
		// A list with a separator row before the suggested account, shown whole and scrolled to
		// its end, then filtered.
		search.setQuery("", false);
		// Replaces the filtered adapter with the recorded rows, so the filter works on a list that
		// contains a separator.
		list.createFilteredAdapter(shown);
		final ListView filtered = (ListView) list.getView().findViewById(R.id.filteredList);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The selection is set again on every poll, because the first attempts can come
				// before the list is laid out.
				filtered.setSelection(4);
				return filtered.getLastVisiblePosition() == 4;
			}
		});
		// An uppercase "A" matches the lowercase letter in all four titles. The five rows become
		// four with the separator gone, and the list must scroll back so that position 3 (News
		// Anchor) is the last one visible.
		search.setQuery("A", false);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return filtered.getAdapter().getCount() == 4 && filtered.getLastVisiblePosition() == 3;
			}
		});
		// Child views exist only for visible positions, so the adapter position is offset by the
		// first visible one.
		View anchor = filtered.getChildAt(3 - filtered.getFirstVisiblePosition());
		assertEquals("News Anchor", ((TextView) anchor.findViewById(R.id.historyItemTitle)).getText().toString());
	}

	@Test
	public void refreshAfterASearchRepeatsTheSearch() throws Exception {
		CelebritiesFragment list = janesList();
		searchView().setQuery("star", true);
		waitForState(list, CelebrityState.SEARCH_RESULT);

		// A one-element array lets the anonymous observer increment a value the test can read.
		final int[] changes = new int[1];
		ListAdapter adapter = ((ListView) list.getView().findViewById(R.id.pullToRefreshListView)).getAdapter();
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		shadowOf(activity).clickMenuItem(R.id.refreshMenuItem);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Any change notice means the refresh has been applied; the state and rows must
				// still be those of the search.
				return changes[0] > 0;
			}
		});
		assertEquals(CelebrityState.SEARCH_RESULT, list.getCurrentState());
		assertEquals("[Pop Star 7, Star Striker 2]", rows(list).toString());
	}

	@Test
	public void anUnreadableListReplyKeepsTheList() throws Exception {
		CelebritiesFragment list = janesList();
		List<String> shown = rows(list);
		// Replies keep status 200 but stop being JSON, and the list must keep its previous rows.
		everyReplyBecomes(200, "<html>Bad gateway</html>");
		shadowOf(activity).clickMenuItem(R.id.refreshMenuItem);
		waitForReplies();
		assertEquals(shown, rows(list));
	}

	@Test
	public void rowsOpenTheTimelineOrTheStorePreviewOfALockedAccount() throws Exception {
		janeAlsoLikesNews();
		CelebritiesFragment list = janesList();

		tapRow(list, "Pop Star");
		FeedsFragment feeds = waitForScreen(FeedsFragment.class);
		assertEquals("Pop Star", activity.getSupportActionBar().getTitle());
		// A followed account opens its timeline without the preview; the locked account below
		// shows the preview with its blurb.
		assertEquals(View.GONE, feeds.getView().findViewById(R.id.previewAccountLayout).getVisibility());
		activity.onBackPressed();

		list = waitForList();
		tapRow(list, "News Anchor");
		feeds = waitForScreen(FeedsFragment.class);
		assertEquals("News Anchor", activity.getSupportActionBar().getTitle());
		assertEquals(View.VISIBLE, feeds.getView().findViewById(R.id.previewAccountLayout).getVisibility());
		assertEquals("The news at nine", text(feeds, R.id.accountBlurb));
	}

	@Test
	public void favouritesFromTheDrawer() throws Exception {
		janesList();
		activity.findViewById(R.id.optionFavoritesFeeds).performClick();
		FeedsFragment feeds = waitForScreen(FeedsFragment.class);
		assertEquals(activity.getString(R.string.optionFavoriteFeeds), activity.getSupportActionBar().getTitle());
		assertEquals("[m-pop-25]", messageIds(feeds).toString());
	}

	@Test
	public void noFavouritesSaySo() throws Exception {
		// Removes the only favourite first, so the drawer's favourites option finds none.
		backend("message.json", "action=unfavourite&id=m-pop-25");
		CelebritiesFragment list = janesList();
		activity.findViewById(R.id.optionFavoritesFeeds).performClick();
		waitForToast("There is no favorites feeds");
		// Compares identity: the same list fragment must still be on screen.
		assertTrue(shown() == list);
	}

	@Test
	public void notificationWithAMessageIdOpensThatMessage() throws Exception {
		signedInAsJane();
		// A launcher intent whose extra holds a message id must open straight onto that message.
		launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.putExtra(BasePushActivity.EXTRA_MESSAGE, "m-pop-25"));
		FeedsFragment feeds = waitForScreen(FeedsFragment.class);
		assertEquals("[m-pop-25]", messageIds(feeds).toString());
	}

	@Test
	public void notificationWithANameOpensThatAccountOrSaysItDoesNotExist() throws Exception {
		janesList();
		// Delivers the extra to the running activity; the name "striker" must open the account
		// titled Star Striker.
		controller.newIntent(new Intent().putExtra(BasePushActivity.EXTRA_MESSAGE, "striker"));
		waitForScreen(FeedsFragment.class);
		assertEquals("Star Striker", activity.getSupportActionBar().getTitle());
		activity.onBackPressed();

		CelebritiesFragment list = waitForList();
		controller.newIntent(new Intent().putExtra(BasePushActivity.EXTRA_MESSAGE, "nobody"));
		waitForToast("Account does not exist");
		assertTrue(shown() == list);
	}

	@Test
	public void theListKeepsInStepWithFeedActions() throws Exception {
		janeAlsoLikesNews();
		CelebritiesFragment list = janesList();

		// Reading a feed resets its counter.
		tapRow(list, "Pop Star");
		waitForScreen(FeedsFragment.class);
		activity.onBackPressed();
		list = waitForList();
		// Reading Pop Star's feed removed its unread count, so its row shows the title alone.
		assertEquals("[Pop Star, Star Striker 2, My Band, --, News Anchor locked]", rows(list).toString());

		// A new post becomes the account's latest message.
		tapRow(list, "My Band");
		FeedsFragment feeds = waitForScreen(FeedsFragment.class);
		feeds.getView().findViewById(R.id.btn_publish_a_message).performClick();
		final FeedCreatorFragment creator = waitForScreen(FeedCreatorFragment.class);
		((EditText) creator.getView().findViewById(R.id.feedText)).setText("Soundcheck at six");
		creator.getView().findViewById(R.id.btnPublish).performClick();
		// Waits until publishing has returned to a resumed feed before going back to the list.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shown() instanceof FeedsFragment && shown().isResumed();
			}
		});
		activity.onBackPressed();
		list = waitForList();
		Account band = account(list, "My Band");
		// The list's account object now carries the new post as its latest message.
		assertEquals("Soundcheck at six", band.getLatestMessage().getMessageText());

		// An account followed from its feed joins the list.
		tapRow(list, "News Anchor");
		feeds = waitForScreen(FeedsFragment.class);
		feeds.getView().findViewById(R.id.followButton).performClick();
		final FeedsFragment anchor = feeds;
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The preview disappearing marks the follow as done.
				return anchor.getView().findViewById(R.id.previewAccountLayout).getVisibility() == View.GONE;
			}
		});
		// Closes every shown dialog first, so the back press that follows leaves the feed.
		dismissDialogs();
		activity.onBackPressed();
		list = waitForList();
		List<String> rows = rows(list);
		// News Anchor must now sit before the separator, among the followed accounts.
		assertTrue(rows.toString(), rows.indexOf("News Anchor") >= 0 && rows.indexOf("News Anchor") < rows.indexOf("--"));
	}

	@Test
	public void aPurchasedAccountMovesUpPastTheSeparator() throws Exception {
		janeAlsoLikesNews();
		CelebritiesFragment list = janesList();
		((CelebrityListAdapter) listView(list).getAdapter()).followPurchasedAccount(account(list, "News Anchor"));
		// followPurchasedAccount puts the account at the top and removes it from below the
		// separator.
		assertEquals("[News Anchor, Pop Star 7, Star Striker 2, My Band, --]", rows(list).toString());
	}

	/** Jane's interests gain News, as if changed on another phone: the anchor is then suggested. */
	private static void janeAlsoLikesNews() throws Exception {
		// Changes the user's interests on the backend before launch, which makes News Anchor a
		// suggested, locked row.
		backend("login.json", "action=update&categories=music,sport,news");
	}

	private static void backend(String service, String query) throws Exception {
		// openStream sends the request, and reading the whole body makes sure the backend has
		// handled it before the test goes on; the reply itself is ignored.
		InputStream in = new URL(String.format(JANE, service, query)).openStream();
		in.readAllBytes();
		in.close();
	}

	private CelebritiesFragment janesList() throws Exception {
		signedInAsJane();
		launch();
		return waitForList();
	}

	/** The drawer's category buttons, once there is one for each of the backend's categories. */
	private LinearLayout waitForCategories() throws Exception {
		final LinearLayout categories = (LinearLayout) activity.findViewById(R.id.categoryHolderLayout);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return categories.getChildCount() == 6;
			}
		});
		return categories;
	}

	/**
	 * The fragment can be shown before its list has an adapter, so this waits for both.
	 */
	private CelebritiesFragment waitForList() throws Exception {
		final CelebritiesFragment list = waitForScreen(CelebritiesFragment.class);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return listView(list).getAdapter() != null;
			}
		});
		return list;
	}

	private static ListView listView(CelebritiesFragment list) {
		return (ListView) list.getView().findViewById(R.id.pullToRefreshListView);
	}

	private static ViewFlipper flipper(CelebritiesFragment list) {
		return (ViewFlipper) list.getView().findViewById(R.id.viewFlipper);
	}

	/** Each row as the user reads it: title, unread count or lock; "--" for the separator. */
	private static List<String> rows(CelebritiesFragment list) {
		ListAdapter adapter = listView(list).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Account a = (Account) adapter.getItem(i);
			rows.add(a.getAccountName() == null ? "--" : a.getTitle()
					+ (a.getLocked() ? " locked" : a.getUnreadCount() > 0 ? " " + a.getUnreadCount() : ""));
		}
		return rows;
	}

	/**
	 * Returns the first row whose title matches, or fails the test if none does.
	 */
	private static Account account(CelebritiesFragment list, String title) {
		ListAdapter adapter = listView(list).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Account a = (Account) adapter.getItem(i);
			if (title.equals(a.getTitle())) {
				return a;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/**
	 * Clicks the first row with the title by its adapter position, with no row view passed.
	 */
	private static void tapRow(CelebritiesFragment list, String title) {
		ListView view = listView(list);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			if (title.equals(((Account) view.getAdapter().getItem(i)).getTitle())) {
				view.performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	private void waitForRows(final CelebritiesFragment list, final String expected) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(rows(list).toString());
			}
		});
	}

	private void waitForState(final CelebritiesFragment list, final CelebrityState state) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getCurrentState() == state;
			}
		});
	}

	private void waitForToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** The action bar's search view, opened as a tap on the search item opens it. */
	private SearchView searchView() {
		// The item is tapped on every call, so the view is open even after earlier searches.
		activity.findViewById(R.id.searchMenuItem).performClick();
		SearchView search = find(activity.findViewById(R.id.action_bar), SearchView.class);
		if (search == null) {
			throw new AssertionError("no search view");
		}
		return search;
	}

	/**
	 * Depth-first search that returns the first view of the type in pre-order, or null.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String text(android.support.v4.app.Fragment fragment, int id) {
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}

	/**
	 * Only Message items are collected; other kinds of timeline row are skipped.
	 */
	private static List<String> messageIds(FeedsFragment feeds) {
		ListAdapter adapter = ((ListView) feeds.getView().findViewById(R.id.timelineListView)).getAdapter();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Message) {
				ids.add(((Message) adapter.getItem(i)).getMessageId());
			}
		}
		return ids;
	}

	private static void dismissDialogs() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
	}
}
