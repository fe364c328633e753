/*
 * Drives the feed screens end to end under Robolectric, through the helpers inherited from
 * FeedScreens, to check the subscription purchase, the picture gallery, the single-video player
 * and the account playlist. Each test opens a feed and taps a view. It then takes the next queued
 * started intent from the shadow activity and builds the target activity from it, so taps and
 * getNextStartedActivity calls must come in matching order. The gallery's result intent is handed
 * back to the feed activity. Private player state is read through the reflective field helper, so
 * renaming those fields breaks the tests at run time.
 */
package com.renbeno.android.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.renbeno.android.AbstractFragmentActivity;
import com.renbeno.android.PictureViewActivity;
import com.renbeno.android.PlayerYoutube;
import com.renbeno.android.R;
import com.renbeno.android.WebWrapperActivity;
import com.renbeno.android.YouTubeCelebrityListPlayer;
import com.renbeno.android.adapter.VideoTrackAdapter;
import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.Account;
import com.renbeno.android.api.model.Message;
import com.renbeno.android.api.model.VideoTrack;
import com.renbeno.android.fragments.FeedsFragment;
import com.renbeno.android.util.IabHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 11: the Google Play purchase of an account, a post's pictures, its YouTube link and the
 * account's video playlist.
 */
public class PurchaseAndVideoJobsTest extends FeedScreens {

	@Test
	public void afterATrialFollowTheOfferBuysUnpaidIsRefusedAndPaidIsValidated() throws Exception {
		final FeedsFragment feeds = openSuggestedAccountAsBob("chef");
		final Button offer = (Button) view(feeds, R.id.followButton);
		assertEquals("Follow", offer.getText().toString());

		click(offer);
		// Polls the label rather than asserting at once, since the change arrives asynchronously
		// after the tap.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return offer.getText().toString().equals("chef_monthly (0.99 USD)");
			}
		});
		// The follow's reply turns the offer into a purchase.
		waitForReplies();
		// The backend records the first tap as a plain follow, before anything is bought.
		assertEquals("follow", chefFollowedAs());

		// The store stand-in answers unpaid.
		click(offer);
		waitForToast("You have canceled purchase");

		// Set before the third tap so that this purchase reports paid; the refused attempt above
		// ran without it.
		IabHelper.setTestPurchaseResult(true);
		click(offer);
		waitForToast("Subscription activated");
		// A paid purchase changes the backend's record for the chef from follow to subscribe.
		assertEquals("subscribe", chefFollowedAs());
		// The timeline comes again, with the subscribers' post open.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "public".equals(post(feeds, 1).getStatus());
			}
		});
		// The account preview block is hidden once the subscription is active.
		assertFalse(view(feeds, R.id.previewAccountLayout).isShown());
	}

	@Test
	public void aPostsPicturesSwipeLikeShareVisitAndReturnTheChangedPost() throws Exception {
		FeedsFragment feeds = openAccount("popstar");
		View row = row(feeds, 6);
		// Row 6 is checked to be m-pop-19 first, so the backend lookups below refer to the post on
		// screen.
		assertEquals("m-pop-19", post(feeds, 6).getMessageId());
		// Picture index 1 of 3 opens; the counter is one-based, so it reads 2 / 3.
		ShadowActivity.IntentForResult asked = openPicture(row, 1);
		PictureViewActivity pictures = Robolectric.buildActivity(PictureViewActivity.class, asked.intent).setup().get();
		assertEquals("2 / 3", text(pictures.getWindow().getDecorView(), R.id.imageCounter));
		ViewPager pager = (ViewPager) pictures.findViewById(R.id.galleryPager);
		pager.setCurrentItem(2);
		// The test reports the idle scroll state itself after moving the pager; the counter reads
		// 3 / 3 after that call.
		pictures.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
		assertEquals("3 / 3", text(pictures.getWindow().getDecorView(), R.id.imageCounter));

		// Each reply replaces the screen's post, so the second tap waits for the first reply.
		click(pictures.findViewById(R.id.btnGalleryLike));
		// The like count shows 1 before any reply arrives, so the screen updates ahead of the
		// backend.
		assertEquals("1", text(pictures.getWindow().getDecorView(), R.id.likeCounter));
		waitForReplies();
		click(pictures.findViewById(R.id.btnGalleryFavourite));
		waitForReplies();
		// Both flags are read from the backend's copy of the post, not from the screen.
		assertTrue(backendPost("m-pop-19").get("Liked").asBoolean() && backendPost("m-pop-19").get("Favourite").asBoolean());

		click(pictures.findViewById(R.id.btnGalleryShare));
		// The share tap starts a chooser; the post's link sits in the intent wrapped under
		// EXTRA_INTENT.
		Intent send = shadowOf(pictures).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://test.appsite.example/m-pop-19", send.getStringExtra(Intent.EXTRA_TEXT));
		// Each assertBrowses call consumes one started intent, so the visit taps are checked in
		// the order they are made.
		click(pictures.findViewById(R.id.btnVisitSite));
		assertBrowses(pictures, "http://lyrics.example.com/popstar/new-single");
		click(pictures.findViewById(R.id.btnVisitSpecific));
		assertBrowses(pictures, "http://www.youtube.com/watch?v=pQvid000019");

		pictures.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(pictures).getResultCode());
		// The gallery's result is handed to the feed activity with the original request intent, so
		// the feed can replace row 6 with the changed post.
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(pictures).getResultIntent());
		idle();
		// Row 6 is fetched again after idle and shows the carried-back like: count 1 and the
		// button selected.
		assertEquals("1", text(row(feeds, 6), R.id.timelineLikeCount));
		assertTrue(row(feeds, 6).findViewById(R.id.timelineLikeButton).isSelected());
	}

	@Test
	public void aRefusedFavouriteInThePictureViewLeavesThePostAsItWas() throws Exception {
		PictureViewActivity pictures = openNewestPopstarPicture();
		View favourite = pictures.findViewById(R.id.btnGalleryFavourite);
		// The newest post starts favourited, so the tap would remove the favourite.
		assertTrue(favourite.isSelected());

		// The session ended meanwhile: the backend refuses the change.
		ApiGateway.getInstance().setToken("expired");
		click(favourite);
		waitForToast("Error happend. Please try again.");
		// After the refusal the button stays selected, and the message returned on back still
		// carries the favourite.
		assertTrue(favourite.isSelected());
		pictures.onBackPressed();
		assertTrue(((Message) shadowOf(pictures).getResultIntent().getSerializableExtra("message")).getFavourite());
	}

	@Test
	public void aFavouriteRequestThatFailsLeavesTheButtonAsItWasAndAnswering() throws Exception {
		PictureViewActivity pictures = openNewestPopstarPicture();
		View favourite = pictures.findViewById(R.id.btnGalleryFavourite);
		// Every backend reply becomes a 500 error, which yields a different toast from the refused
		// token in the previous test.
		everyReplyBecomes(500, "Server error");
		click(favourite);
		waitForToast("Error on server call");
		assertTrue(favourite.isSelected());
		// The listener is still attached, so the button can be tapped again after the failure.
		assertTrue(favourite.hasOnClickListeners());
	}

	@Test
	public void offlineALikeAndAFavouriteInThePictureViewAreTakenBackAndTheButtonsStillAnswer() throws Exception {
		PictureViewActivity pictures = openNewestPopstarPicture();
		View like = pictures.findViewById(R.id.btnGalleryLike);
		View favourite = pictures.findViewById(R.id.btnGalleryFavourite);
		// With no active network the taps never reach the backend: the like, which starts off,
		// ends unselected, and the favourite, which starts on, stays selected.
		shadowOf((ConnectivityManager) pictures.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(like);
		click(favourite);
		assertFalse(like.isSelected());
		assertTrue(favourite.isSelected() && favourite.hasOnClickListeners());
		pictures.onBackPressed();
		// The message sent back agrees with the buttons, so the feed receives the post unchanged.
		Message message = (Message) shadowOf(pictures).getResultIntent().getSerializableExtra("message");
		assertFalse(message.getLiked());
		assertTrue(message.getFavourite());
	}

	@Test
	public void aYouTubeLinkInAPostPlaysInThePlayer() throws Exception {
		FeedsFragment feeds = openAccount("popstar");
		// Child 0 of row 6's image container is the post's video link; the tap is a plain start,
		// not a start for a result.
		click(((LinearLayout) row(feeds, 6).findViewById(R.id.timelineImageContainer)).getChildAt(0));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayerYoutube.class.getName(), started.getComponent().getClassName());
		assertEquals("http://www.youtube.com/watch?v=pQvid000019", started.getStringExtra("youtubeUrl"));

		PlayerYoutube player = Robolectric.buildActivity(PlayerYoutube.class, started).setup().get();
		idle();
		// The video is cued; the player's own play control starts it.
		YouTubePlayer youTube = (YouTubePlayer) field(player, PlayerYoutube.class, "player");
		youTube.play();
		assertTrue(youTube.isPlaying());
	}

	@Test
	public void thePlaylistPlaysPausesSkipsShufflesAndGoesOnAtTheEnd() throws Exception {
		Intent started = playlistStarted();
		// The playlist intent carries the whole Account as a serializable extra.
		assertEquals("popstar", ((Account) started.getSerializableExtra("account")).getAccountName());
		final YouTubeCelebrityListPlayer playlist = Robolectric.buildActivity(YouTubeCelebrityListPlayer.class, started)
				.setup().get();
		idle();
		assertEquals("Pop Star", text(playlist.getWindow().getDecorView(), R.id.accountTitleText));
		ListView tracks = (ListView) playlist.findViewById(R.id.videoListView);
		assertEquals(3, tracks.getAdapter().getCount());
		// Playback starts on the first track without a tap, with the play button selected.
		assertPlaying(playlist, "pQvid000019");
		assertTrue(playlist.findViewById(R.id.videoPlay).isSelected());

		click(playlist.findViewById(R.id.videoPause));
		// Pause and play are exclusive: selecting one deselects the other.
		assertTrue(playlist.findViewById(R.id.videoPause).isSelected());
		assertFalse(playlist.findViewById(R.id.videoPlay).isSelected());
		click(playlist.findViewById(R.id.videoPlay));
		assertTrue(playlist.findViewById(R.id.videoPlay).isSelected());

		// In list order the tracks run pQvid000019, pQvid000007, pQvid000003; skip moves from the
		// first to the second.
		click(playlist.findViewById(R.id.videoSkip));
		assertPlaying(playlist, "pQvid000007");
		((YouTubePlayerView) playlist.findViewById(R.id.youtube_view)).endVideo();
		idle();
		assertPlaying(playlist, "pQvid000003");
		// Tapping position 0 jumps back to the first track, wherever playback stands.
		tracks.performItemClick(null, 0, 0);
		idle();
		assertPlaying(playlist, "pQvid000019");

		// With shuffle on (in an order other than the list's), a tapped track is still the one played.
		do {
			// Shuffle can be off after a tap, and a shuffle can leave the list order unchanged, so
			// the loop taps until both conditions are met.
			click(playlist.findViewById(R.id.videoShuffle));
		} while (!playlist.findViewById(R.id.videoShuffle).isSelected() || inListOrder(playlist));
		// Each tapped position must play the adapter's item at that position, not the track at
		// that index of the shuffled order.
		for (int position = 0; position < 3; position++) {
			tracks.performItemClick(null, position, position);
			idle();
			assertPlaying(playlist, ((VideoTrack) tracks.getAdapter().getItem(position)).getId());
		}
	}

	@Test
	public void pauseShuffleAndSkipWithTheirPlayerReleasedOrLostKeepThePlaylist() throws Exception {
		YouTubeCelebrityListPlayer playlist = Robolectric.buildActivity(YouTubeCelebrityListPlayer.class,
				playlistStarted()).setup().get();
		idle();
		View skip = playlist.findViewById(R.id.videoSkip);
		// Two skips reach the third and last track.
		click(skip);
		click(skip);
		// The last track ends: the player is released.
		((YouTubePlayerView) playlist.findViewById(R.id.youtube_view)).endVideo();
		idle();
		// A null current track id means nothing is playing.
		assertPlaying(playlist, null);
		// Pause and shuffle with no player must not throw; afterwards the adapter again reports a
		// current track.
		click(playlist.findViewById(R.id.videoPause));
		click(playlist.findViewById(R.id.videoShuffle));
		ListView tracks = (ListView) playlist.findViewById(R.id.videoListView);
		assertTrue(((VideoTrackAdapter) tracks.getAdapter()).getCurrentTrackId() != null);

		// On the last track the player service goes away; skip ends the playlist.
		click(skip);
		click(skip);
		((YouTubePlayer.PlayerStateChangeListener) field(playlist, YouTubeCelebrityListPlayer.class, "playerStateListener"))
				.onError(YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION);
		// Skip with the service gone clears the current track instead of playing another.
		click(skip);
		assertPlaying(playlist, null);
	}

	// helpers

	/** Taps the video playlist in Pop Star's feed: the screen the app asks for. */
	private Intent playlistStarted() throws Exception {
		FeedsFragment feeds = openAccount("popstar");
		click(view(feeds, R.id.btn_video_gallery));
		// peekNextStartedActivity leaves the intent queued, so polling does not consume it; the
		// return line then takes it.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Bob's follow of the chef on the backend (his second account, after the professor). */
	private String chefFollowedAs() throws Exception {
		// Indexes the reply's accounts array at position 1 and reads its AuthType as text, so the
		// order of accounts in that reply decides which one is read.
		return api("login.json", "action=get&token=" + token()).get("accounts").get(1).get("AuthType").asText();
	}

	/** Taps a picture of the row: the gallery is asked to start for a result. */
	/** The picture view of the popstar's newest post, which Jane has favourited and not liked. */
	private PictureViewActivity openNewestPopstarPicture() throws Exception {
		// Uses the first picture of row 0.
		ShadowActivity.IntentForResult asked = openPicture(row(openAccount("popstar"), 0), 0);
		return Robolectric.buildActivity(PictureViewActivity.class, asked.intent).setup().get();
	}

	/**
	 * Fails if the tap started nothing for a result, or started it with another target or request
	 * code; callers keep the returned intent to build the gallery and, later, to feed its result
	 * back.
	 */
	private ShadowActivity.IntentForResult openPicture(View row, int picture) {
		click(((LinearLayout) row.findViewById(R.id.timelineImageContainer)).getChildAt(picture));
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PictureViewActivity.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(AbstractFragmentActivity.GALLERY_WITH_FEED_FUNC, asked.requestCode);
		return asked;
	}

	/**
	 * Takes the next started intent off the queue and checks that it opens WebWrapperActivity with
	 * the given url extra.
	 */
	private static void assertBrowses(Activity from, String url) {
		Intent browse = shadowOf(from).getNextStartedActivity();
		assertEquals(WebWrapperActivity.class.getName(), browse.getComponent().getClassName());
		assertEquals(url, browse.getStringExtra("url"));
	}

	/**
	 * Reads the adapter's current track id; passing null asserts that nothing is current.
	 */
	private static void assertPlaying(YouTubeCelebrityListPlayer playlist, String id) {
		ListView tracks = (ListView) playlist.findViewById(R.id.videoListView);
		assertEquals(id, ((VideoTrackAdapter) tracks.getAdapter()).getCurrentTrackId());
	}

	@SuppressWarnings("unchecked")
	private static boolean inListOrder(YouTubeCelebrityListPlayer playlist) throws Exception {
		List<VideoTrack> shuffled = (List<VideoTrack>) field(playlist, YouTubeCelebrityListPlayer.class, "shuffledTracks");
		ListView tracks = (ListView) playlist.findViewById(R.id.videoListView);
		for (int i = 0; i < shuffled.size(); i++) {
			if (shuffled.get(i) != tracks.getAdapter().getItem(i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * getDeclaredField looks only at the given class, not its superclasses, so the caller names
	 * the declaring class; a renamed field throws NoSuchFieldException.
	 */
	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
