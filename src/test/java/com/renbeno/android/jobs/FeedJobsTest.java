/*
 * Drives the feed screens end to end under Robolectric. Each test opens an account's timeline
 * through the helpers inherited from FeedScreens, taps views on the main looper, and then checks
 * two things: what the lists show, and what the backend answers through api and backendPost.
 * Replies arrive asynchronously, so every check waits first, by polling a condition with waitUntil
 * or by waiting with waitForScreen and waitForReplies. The activity and controller fields come
 * from the base classes. The restore test replaces both, so any step after that point must use the
 * new instances.
 */
package com.renbeno.android.jobs;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.renbeno.android.FragmentHolderActivity;
import com.renbeno.android.R;
import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.Account;
import com.renbeno.android.api.model.Message;
import com.renbeno.android.api.model.RecentComment;
import com.renbeno.android.api.model.Store;
import com.renbeno.android.api.model.TimelineResponse;
import com.renbeno.android.fragments.FeedCommentsFragment;
import com.renbeno.android.fragments.FeedsFragment;
import com.renbeno.android.fragments.RecentCommentsFragment;
import com.renbeno.android.fragments.SingleFeedFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 11: a celebrity's timeline, its account panel, follow, likes and favourites, comments,
 * sharing, recent comments and the favourites feed.
 */
public class FeedJobsTest extends FeedScreens {

	/**
	 * The account opens on a first page of 20 of its 25 posts, newest first, so the first row is
	 * the highest-numbered post. pageToTheEnd then drives the remaining pages and the final empty
	 * one.
	 */
	@Test
	public void scrollingToTheEndLoadsOlderPostsUntilNoneAreLeft() throws Exception {
		final FeedsFragment feeds = openAccount("popstar");
		assertEquals(20, list(feeds).getAdapter().getCount());
		assertEquals("m-pop-25", post(feeds, 0).getMessageId());

		pageToTheEnd(feeds);
	}

	@Test
	public void olderPostsJoinTheAppsFeedsOnTheScreensThread() throws Exception {
		FeedsFragment feeds = openAccount("popstar");
		// Records the thread of each call, so the test can see where the feed's older posts were
		// added.
		final List<Thread> adders = new ArrayList<Thread>();
		// feedsUpdated gives the activity this list as its feeds. Only the overridden addAll is
		// observed, so an addition made through any other method would leave adders empty.
		activity.feedsUpdated(new ArrayList<Message>() {
			@Override
			public boolean addAll(Collection<? extends Message> messages) {
				adders.add(Thread.currentThread());
				return super.addAll(messages);
			}
		});
		scrollToEnd(feeds);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !adders.isEmpty();
			}
		});
		// Under Robolectric the test thread runs the main looper. Equality therefore means the
		// page was merged on the screen's thread and not on the worker that fetched it.
		assertEquals(Thread.currentThread(), adders.get(0));
	}

	/**
	 * The band's timeline holds 3 posts, so a first refresh finds nothing newer and only shows the
	 * toast.
	 */
	@Test
	public void refreshSaysThereIsNothingNewOrPutsNewerPostsOnTop() throws Exception {
		final FeedsFragment feeds = openAccount("myband");
		shadowOf(activity).clickMenuItem(R.id.refreshMenuItem);
		waitForToast("No new feeds");
		assertEquals(3, list(feeds).getAdapter().getCount());

		// The band posts from another phone.
		api("message.json", "action=submit&token=tok-jane&accounttype=mcd&accountname=myband&text=Encore+tonight");
		// Posting through the API with the user's own token creates a post the app has not loaded
		// yet. The next refresh must put it on top and push the former top post, m-band-03, to the
		// second row.
		shadowOf(activity).clickMenuItem(R.id.refreshMenuItem);
		// The count is polled because the refresh reply comes back asynchronously: 3 old posts
		// plus 1 new one make 4.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list(feeds).getAdapter().getCount() == 4;
			}
		});
		assertEquals("Encore tonight", post(feeds, 0).getMessageText());
		assertEquals("m-band-03", post(feeds, 1).getMessageId());
	}

	/**
	 * Builds the feed screen from a timeline fetched with take=0, so it starts with no rows.
	 * Refresh then has no newest post to start from, and the test expects it to load all 3 of the
	 * account's posts.
	 */
	@Test
	public void refreshOnATimelineWithNoPostsYetBringsAllItsPosts() throws Exception {
		signedInAsJane();
		launch();
		celebrityList();
		// The band's timeline as the backend sends it before anything is posted.
		TimelineResponse empty = ApiGateway.getObjectFromJson(
				api("timeline.json", "token=tok-jane&accountType=mcd&accountName=myband&take=0").toString(), TimelineResponse.class);
		// Hands the parsed reply to the activity as if its own request had returned, together with
		// an empty Store. The screen is then awaited rather than assumed.
		activity.onFeedsReceived(empty, new Store(), false, true);
		final FeedsFragment feeds = waitForScreen(FeedsFragment.class);
		// An adapter that already holds zero rows confirms that the empty timeline was bound and
		// not skipped.
		assertEquals(0, list(feeds).getAdapter().getCount());
		shadowOf(activity).clickMenuItem(R.id.refreshMenuItem);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list(feeds).getAdapter().getCount() == 3;
			}
		});
	}

	@Test
	public void aRefreshThatFailsSaysSoAndLeavesTheScreenFree() throws Exception {
		FeedsFragment feeds = openAccount("myband");
		// Clearing the active network makes the refresh fail before any reply arrives.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		shadowOf(activity).clickMenuItem(R.id.refreshMenuItem);
		// One short idle is enough here because the failure is reported without a network round
		// trip. Both the progress flag and the error toast are checked right after it.
		idle();
		assertFalse(busy(feeds));
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.errorRefreshingTimeline)));
	}

	/**
	 * A suggested account opens with its preview panel shown and its info panel hidden. Sliding
	 * down shows the blurb and a play area whose tap starts an ACTION_VIEW intent for the intro
	 * video. Sliding up hides the panel and its own slide-up button.
	 */
	@Test
	public void theAccountPanelShowsAndHidesAndPlaysTheIntroVideo() throws Exception {
		FeedsFragment feeds = openSuggestedAccountAsBob("striker");
		assertTrue(view(feeds, R.id.previewAccountLayout).isShown());
		assertFalse(view(feeds, R.id.accountInfoLayout).isShown());

		click(view(feeds, R.id.btnSlideDown));
		assertTrue(view(feeds, R.id.accountInfoLayout).isShown());
		assertEquals("Number nine", text(feeds.getView(), R.id.accountBlurb));
		click(view(feeds, R.id.playVideoLayout));
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://www.youtube.com/watch?v=stIntro0001", video.getDataString());

		click(view(feeds, R.id.btnSlideUp));
		assertFalse(view(feeds, R.id.accountInfoLayout).isShown());
		assertFalse(view(feeds, R.id.btnSlideUp).isShown());
	}

	/**
	 * Following from a locked suggestion must do four things: show the account's welcome, hide the
	 * preview, record the follow on the backend and move the account into the followed part of the
	 * list.
	 */
	@Test
	public void followingFromTheFeedFollowsOnTheBackendAndJoinsTheList() throws Exception {
		final FeedsFragment feeds = openSuggestedAccountAsBob("anchor");
		click(view(feeds, R.id.followButton));
		// The confirmation dialog is polled for because it opens only once the follow reply has
		// been handled.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		// The account's welcome comes without the server's "*" mark.
		assertEquals("Thanks for following! New stories every evening.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(view(feeds, R.id.previewAccountLayout).isShown());
		// Reads the backend's account list for the token the app now holds, and checks it as raw
		// JSON text.
		assertTrue(api("login.json", "action=get&token=" + token()).get("accounts").toString()
				.contains("\"AccountName\":\"anchor\""));

		// In the list the account now comes among the followed ones, before the suggestion item.
		activity.onBackPressed();
		ListView list = celebrityList();
		List<String> followed = new ArrayList<String>();
		// Walks the list from the top while items carry an account name. The first item without
		// one ends the walk, so every followed account before it must be unlocked and the new one
		// must be among them.
		for (int i = 0; ((Account) list.getAdapter().getItem(i)).getAccountName() != null; i++) {
			assertFalse(((Account) list.getAdapter().getItem(i)).getLocked());
			followed.add(((Account) list.getAdapter().getItem(i)).getAccountName());
		}
		assertTrue(followed.toString(), followed.contains("anchor"));
	}

	/**
	 * The top post starts with 2 likes and is already marked as a favourite for this user.
	 */
	@Test
	public void likesAndFavouritesOfPostsFollowInTheListAndFromTheSinglePostView() throws Exception {
		final FeedsFragment feeds = openAccount("popstar");
		assertEquals("2", text(row(feeds, 0), R.id.timelineLikeCount));
		assertTrue(row(feeds, 0).findViewById(R.id.timelineFavouriteButton).isSelected());

		// A tap is treated as handled once its button is enabled again. The like count then goes
		// from 2 to 3, both on screen and on the backend.
		click(row(feeds, 0).findViewById(R.id.timelineLikeButton));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(feeds, 0).findViewById(R.id.timelineLikeButton).isEnabled();
			}
		});
		assertTrue(row(feeds, 0).findViewById(R.id.timelineLikeButton).isSelected());
		assertEquals("3", text(row(feeds, 0), R.id.timelineLikeCount));
		assertEquals(3, backendPost("m-pop-25").get("Likes").asInt());

		// The favourite is toggled off the same way, and the backend must agree that the post is
		// no longer a favourite.
		click(row(feeds, 0).findViewById(R.id.timelineFavouriteButton));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(feeds, 0).findViewById(R.id.timelineFavouriteButton).isEnabled();
			}
		});
		assertFalse(row(feeds, 0).findViewById(R.id.timelineFavouriteButton).isSelected());
		assertFalse(backendPost("m-pop-25").get("Favourite").asBoolean());

		// Unlike in the single-post view (comments, then their header), then back to the feed.
		click(row(feeds, 0).findViewById(R.id.timelineCommentButton));
		// The comments screen is ready only when its list holds the post's 2 comments.
		// waitForReplies then lets any pending request finish before the header is tapped.
		FeedCommentsFragment comments = waitForComments(2);
		waitForReplies();
		// The header of the comments screen opens the single-post view, where the like button is
		// the same row layout as in the feed.
		click(view(comments, R.id.header));
		final SingleFeedFragment single = waitForScreen(SingleFeedFragment.class);
		click(row(single, 0).findViewById(R.id.timelineLikeButton));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(single, 0).findViewById(R.id.timelineLikeButton).isEnabled();
			}
		});
		// The unlike made in the single-post view must reach the backend. After going back through
		// the comments screen, the feed row must show the like cleared and the count back at 2, so
		// the feed picks up a change made on another screen.
		assertFalse(backendPost("m-pop-25").get("Liked").asBoolean());
		activity.onBackPressed();
		waitForScreen(FeedCommentsFragment.class);
		// The comments are fetched again; the screen is left once they are in.
		waitForReplies();
		activity.onBackPressed();
		FeedsFragment back = waitForScreen(FeedsFragment.class);
		assertFalse(row(back, 0).findViewById(R.id.timelineLikeButton).isSelected());
		assertEquals("2", text(row(back, 0), R.id.timelineLikeCount));
	}

	/**
	 * The post starts with 2 comments. Adding one must make 3 in the comments header, on the
	 * backend and, after going back, in the feed row.
	 */
	@Test
	public void aPostsCommentsTakeANewOneAndTheFeedCountFollows() throws Exception {
		FeedsFragment feeds = openAccount("popstar");
		assertEquals("2", text(row(feeds, 0), R.id.timelineCommentCount));
		click(row(feeds, 0).findViewById(R.id.timelineCommentButton));
		final FeedCommentsFragment comments = waitForComments(2);
		assertEquals("New single out now!", text(comments.getView(), R.id.message_main_text));
		// The post's picture is a small thumbnail, and the comments show below the post.
		final ImageView thumbnail = (ImageView) view(comments, R.id.linkImage);
		// The thumbnail loads asynchronously, so its drawable is polled. After that the comments
		// list must have a laid-out height, meaning it still has room below the post.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return thumbnail.getDrawable() != null;
			}
		});
		assertTrue(view(comments, R.id.commentsList).getHeight() > 0);

		// An empty comment is refused with a toast before any request. The typed text is then sent
		// and confirmed with a second toast.
		click(view(comments, R.id.addCommentButton));
		waitForToast("Add comment text first");
		((EditText) view(comments, R.id.addCommentText)).setText("Great track");
		click(view(comments, R.id.addCommentButton));
		waitForToast("Comment sent!");
		assertEquals("3", text(comments.getView(), R.id.message_comment_count));
		assertEquals(3, backendPost("m-pop-25").get("Comments").asInt());

		// From the comments screen the header opens a list that holds only this post.
		click(view(comments, R.id.header));
		SingleFeedFragment single = waitForScreen(SingleFeedFragment.class);
		assertEquals(1, list(single).getAdapter().getCount());
		assertEquals("m-pop-25", post(single, 0).getMessageId());

		activity.onBackPressed();
		waitForScreen(FeedCommentsFragment.class);
		// The comments are fetched again; the screen is left once they are in.
		waitForReplies();
		activity.onBackPressed();
		FeedsFragment back = waitForScreen(FeedsFragment.class);
		assertEquals("3", text(row(back, 0), R.id.timelineCommentCount));
	}

	/**
	 * Leaves the comments screen while its fetch may still be pending, so a late reply must find
	 * the fragment detached.
	 */
	@Test
	public void aPostsCommentsArrivingAfterTheUserLeftAreDropped() throws Exception {
		FeedsFragment feeds = openAccount("popstar");
		click(row(feeds, 0).findViewById(R.id.timelineCommentButton));
		FeedCommentsFragment comments = waitForComments(2);
		activity.onBackPressed();
		waitForScreen(FeedsFragment.class);
		waitForReplies();
		// getActivity returning null proves the fragment has been detached before the late reply
		// is handed over.
		assertTrue(comments.getActivity() == null);
		// The fetch's reply comes only now, after the user has left.
		loadMessage(comments, api("message.json", "action=get&token=tok-jane&id=m-pop-25").toString());
		// The late reply is run against the detached fragment. The test passes if the reply is
		// ignored: nothing fails, and the feed still shows the same top post.
		waitForReplies();
		assertEquals("m-pop-25", post(waitForScreen(FeedsFragment.class), 0).getMessageId());
	}

	/**
	 * A reply that cannot be read as the message must end in the error toast, while the screen
	 * keeps the post it already shows.
	 */
	@Test
	public void aCommentsReplyThatCannotBeReadIsReportedAsAnError() throws Exception {
		FeedsFragment feeds = openAccount("popstar");
		click(row(feeds, 0).findViewById(R.id.timelineCommentButton));
		FeedCommentsFragment comments = waitForComments(2);
		// The fetch's reply as a proxy may send it: a page, not the message.
		loadMessage(comments, "<html>Bad gateway</html>");
		// The toast text is what marks the failed parse; the shown post text must stay unchanged
		// after it.
		waitForToast("Error getting feed");
		assertEquals("New single out now!", text(comments.getView(), R.id.message_main_text));
	}

	/**
	 * Sharing starts a chooser titled "Share to" that wraps an ACTION_SEND intent. The intent's
	 * text is the post's address, which ends with its message id.
	 */
	@Test
	public void sharingAPostOffersItsAddress() throws Exception {
		FeedsFragment feeds = openAccount("popstar");
		click(row(feeds, 0).findViewById(R.id.timelineShareButton));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share to", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("http://test.appsite.example/m-pop-25", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * The account's recent comments list has 4 entries. The third sits on an older post with 1
	 * comment. Opening it and adding a comment makes 2, and that count must show on the recent
	 * list after going back.
	 */
	@Test
	public void recentCommentsOpenTheirPostWhereANewCommentIsCounted() throws Exception {
		FeedsFragment feeds = openAccount("popstar");
		click(view(feeds, R.id.btn_feed_comments));
		RecentCommentsFragment recent = waitForScreen(RecentCommentsFragment.class);
		final ListView list = (ListView) view(recent, R.id.commentsList);
		assertEquals(4, list.getAdapter().getCount());
		RecentComment onOlderPost = (RecentComment) list.getAdapter().getItem(2);
		assertEquals("m-pop-24", onOlderPost.getMessageId());
		assertEquals(1, onOlderPost.getMessageCommentCount());

		// Passes position 2 as both the position and the id, with no row view, as a tap on the
		// third entry.
		list.performItemClick(null, 2, 2);
		final FeedCommentsFragment comments = waitForComments(1);
		assertEquals("Two days to the release", text(comments.getView(), R.id.message_main_text));
		((EditText) view(comments, R.id.addCommentText)).setText("See you there");
		click(view(comments, R.id.addCommentButton));
		waitForToast("Comment sent!");
		assertEquals(2, ((ListView) view(comments, R.id.commentsList)).getAdapter().getCount());

		// Returning to the recent list must show the entry's count raised from 1 to 2 without a
		// manual refresh.
		activity.onBackPressed();
		recent = waitForScreen(RecentCommentsFragment.class);
		RecentComment counted = (RecentComment) ((ListView) view(recent, R.id.commentsList)).getAdapter().getItem(2);
		assertEquals(2, counted.getMessageCommentCount());
	}

	/**
	 * An account with no recent comments starts with the list hidden. The first real comment must
	 * make the list appear with that comment on top, and the comment must be stored on the
	 * backend.
	 */
	@Test
	public void aFirstCommentOnAnAccountAppearsInItsRecentComments() throws Exception {
		FeedsFragment feeds = openAccount("myband");
		click(view(feeds, R.id.btn_feed_comments));
		RecentCommentsFragment recent = waitForScreen(RecentCommentsFragment.class);
		final ListView list = (ListView) view(recent, R.id.commentsList);
		assertFalse(list.isShown());

		// An empty submit is refused here with a different toast text from the one used on a
		// post's comments screen.
		click(view(recent, R.id.addCommentButton));
		waitForToast("Comment can not be empty");
		((EditText) view(recent, R.id.addCommentText)).setText("See you at eight");
		click(view(recent, R.id.addCommentButton));
		// Visibility of the list is the signal that the first comment has arrived, so it is polled
		// rather than checked once.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.isShown();
			}
		});
		assertEquals("See you at eight", ((RecentComment) list.getAdapter().getItem(0)).getText());
		assertEquals("See you at eight", api("store.json", "action=recentcomments&token=tok-jane&accountname=myband")
				.get("recentcomments").get(0).get("Text").asText());
	}

	/**
	 * Marks posts 1 to 24 as favourites, padding ids below 10 with a zero (1 becomes m-pop-01, 12
	 * becomes m-pop-12). Together with m-pop-25, which the fixture already marks as a favourite,
	 * that makes the 25 posts pageToTheEnd counts.
	 */
	@Test
	public void theFavouritesFeedPagesLikeATimeline() throws Exception {
		signedInAsJane();
		for (int i = 1; i <= 24; i++) {
			api("message.json", "action=favourite&token=tok-jane&id=m-pop-" + (i < 10 ? "0" : "") + i);
		}
		launch();
		celebrityList();
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(activity.findViewById(R.id.optionsMenu), false);
		// Opens the drawer without animation, then idles so the menu entry is shown, since click
		// fails on hidden views.
		idle();
		click(activity.findViewById(R.id.optionFavoritesFeeds));
		final FeedsFragment feeds = waitForScreen(FeedsFragment.class);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The favourites list gets an adapter only when its reply arrives, so the adapter
				// is polled before counting.
				return list(feeds).getAdapter() != null;
			}
		});
		assertEquals(20, list(feeds).getAdapter().getCount());
		assertEquals("m-pop-25", post(feeds, 0).getMessageId());

		pageToTheEnd(feeds);
	}

	/**
	 * The title must stay the favourites one in three cases: when first shown, when rebuilt from
	 * the saved model, and when the activity is rebuilt from saved instance state.
	 */
	@Test
	public void theFavouritesFeedStaysOneWhenBuiltFromItsModelOrRestored() throws Exception {
		signedInAsJane();
		launch();
		celebrityList();
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(activity.findViewById(R.id.optionsMenu), false);
		idle();
		click(activity.findViewById(R.id.optionFavoritesFeeds));
		FeedsFragment feeds = waitForScreen(FeedsFragment.class);
		waitForReplies();
		// The expected title comes from the same string resource the drawer entry uses, so the
		// check does not depend on its wording.
		String favourites = activity.getString(R.string.optionFavoriteFeeds);
		assertEquals(favourites, String.valueOf(activity.getSupportActionBar().getTitle()));

		// The host keeps the screen's model and builds the screen again from it.
		activity.saveModel(feeds.getModel());
		// onAttachFragment is called with the existing screen after its model was saved. This is
		// the path on which the host rebuilds the screen from the model.
		activity.onAttachFragment(feeds);
		idle();
		assertEquals(favourites, String.valueOf(activity.getSupportActionBar().getTitle()));

		// The phone ends the app in the background and starts it again from its saved state.
		Bundle saved = new Bundle();
		// Takes the old activity through pause, saving into the Bundle, stop and destroy, in that
		// order. Both controller and activity are replaced, so everything after this uses the new
		// instance.
		controller.pause().saveInstanceState(saved).stop().destroy();
		controller = Robolectric.buildActivity(FragmentHolderActivity.class).setup(saved);
		activity = controller.get();
		// The restored activity rebuilds its screens on its own, so the feed screen is awaited
		// before its title is read.
		waitForScreen(FeedsFragment.class);
		assertEquals(favourites, String.valueOf(activity.getSupportActionBar().getTitle()));
	}

	// helpers

	/** Hands a reply to the comments screen's fetch, as its reply handler does. */
	@SuppressWarnings("unchecked")
	private static void loadMessage(FeedCommentsFragment comments, String reply) throws Exception {
		// Looks up the inner task class by its binary name and its constructor that takes the
		// fragment, and opens it with setAccessible. The reply is passed as the task's single
		// execute parameter, and its result reaches the screen only once the main looper runs,
		// which is why callers wait afterwards.
		Constructor<?> task = Class.forName(FeedCommentsFragment.class.getName() + "$LoadMessageTask")
				.getDeclaredConstructor(FeedCommentsFragment.class);
		task.setAccessible(true);
		((AsyncTask<String, ?, ?>) task.newInstance(comments)).execute(reply);
	}

	/** Popstar's 25 posts: scrolling down loads the last 5, then an empty page, then asks no more. */
	private void pageToTheEnd(final FeedsFragment feeds) throws Exception {
		// "Answered" means the screen's progress flag is off again.
		Callable<Boolean> answered = new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return !busy(feeds);
			}
		};
		// The first scroll loads the last 5 posts: 20 + 5 = 25, ending with m-pop-01 at index 24.
		scrollToEnd(feeds);
		waitUntil(answered);
		assertEquals(25, list(feeds).getAdapter().getCount());
		assertEquals("m-pop-01", post(feeds, 24).getMessageId());

		// The second scroll asks again, so busy is true straight away, and the empty reply leaves
		// the count at 25. The third scroll must not ask, so busy stays false right after it.
		scrollToEnd(feeds);
		assertTrue(busy(feeds));
		waitUntil(answered);
		scrollToEnd(feeds);
		assertFalse(busy(feeds));
		assertEquals(25, list(feeds).getAdapter().getCount());
	}

	/**
	 * Waits for the comments screen and then for its list to hold exactly count items. A null
	 * adapter means the fetch has not come back yet.
	 */
	private FeedCommentsFragment waitForComments(final int count) throws Exception {
		final FeedCommentsFragment comments = waitForScreen(FeedCommentsFragment.class);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = (ListView) view(comments, R.id.commentsList);
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
		return comments;
	}
}
