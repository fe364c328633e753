/*
 * Drives ApiGateway's real requests against the stub backend and parses each reply with the same
 * deserializer task the app uses, so each test checks both the backend and the app's parsing.
 * Every call goes through send, which hands a handler to the gateway method and spins the main
 * looper until loopj delivers the body. Then login, timeline, message or store runs the matching
 * task and blocks on get. Setup restarts the backend and signs the shared gateway in with the
 * seeded session. Token or device changes made by a test therefore stay on the singleton until the
 * next setup overwrites them.
 */
package com.renbeno.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renbeno.android.api.model.Account;
import com.renbeno.android.api.model.Comment;
import com.renbeno.android.api.model.LibraryEntry;
import com.renbeno.android.api.model.Login;
import com.renbeno.android.api.model.Message;
import com.renbeno.android.api.model.MessageResponse;
import com.renbeno.android.api.model.Store;
import com.renbeno.android.api.model.StoreCategory;
import com.renbeno.android.api.model.TimelineResponse;
import com.renbeno.android.helpers.ImageUrlHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.tasks.LoginDeserializerTask;
import com.renbeno.android.tasks.MessageResponseDeserializerTask;
import com.renbeno.android.tasks.StoreDeserializerTask;
import com.renbeno.android.tasks.TimelineResponseDeserializerTask;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import backend.Backend;

/** Each call of ApiGateway against the stub backend, parsed by the app's own deserializer tasks. */
@RunWith(RobolectricTestRunner.class)
public class ApiGatewayBackendTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The singleton is taken when the test instance is built, so token and device set on it affect
	 * every later user of the gateway in the same process.
	 */
	private final ApiGateway api = ApiGateway.getInstance();

	@Before
	public void signInAsJane() throws Exception {
		Backend.start();
		// the session the seed holds for jane@example.com
		api.setDevice("dev-jane");
		api.setToken("tok-jane");
	}

	@Test
	public void loginNeedsTheRightPasswordAndCheckDeviceKnowsTheNewSession() throws Exception {
		// A wrong password comes back as an error with no token, so no session is opened.
		Login wrong = login(h -> api.login("jane@example.com", "wrong", h));
		assertNotNull(wrong.getError());
		assertNull(wrong.getToken());

		Login login = login(h -> api.login("jane@example.com", "jane123", h));
		assertNull(login.getError());
		assertEquals("u1", login.getLogin());
		assertEquals(List.of("popstar", "myband", "striker"), names(login.getAccounts()));
		// The new token and device replace the seeded ones, so the checkDevice call below tests
		// the fresh session.
		api.setToken(login.getToken());
		api.setDevice(login.getDevice());

		Login checked = login(api::checkDevice);
		// Getting the same token back shows that checkDevice confirms the session rather than
		// issuing a new one.
		assertEquals(login.getToken(), checked.getToken());
		assertEquals("u1", checked.getLogin());
	}

	@Test
	public void callsWithoutAValidTokenAskForALogin() throws Exception {
		api.setToken("");
		// Denials must arrive as successful HTTP replies that parse into a Login or
		// TimelineResponse; an error status would reach send's onFailure and end the test there.
		Login list = login(h -> api.listAccounts(true, h));
		assertEquals("login", list.getStatus());
		assertNull(list.getAccounts());
		assertNotNull(timeline(h -> api.fetchTimeline("mcd", "popstar", h)).getError());
	}

	@Test
	public void offlineChecksToastAndLeaveNoThreadBehind() throws Exception {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		// Counts the threads sitting in Looper.loop before the checks, so any looper thread a
		// check leaves running shows up as a difference.
		long loopers = loopingThreads();
		// Three calls make sure that a thread started per call would add up and be counted.
		for (int i = 0; i < 3; i++) {
			assertFalse(api.hasConnection());
		}
		// The sleep gives background work time to post before the main looper is idled, which
		// shows the toast.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
		assertEquals(loopers, loopingThreads());
	}

	private static long loopingThreads() {
		// A thread counts when android.os.Looper.loop appears anywhere in its stack trace, and
		// each thread is counted once.
		return Thread.getAllStackTraces().values().stream()
				.filter(stack -> Arrays.toString(stack).contains("android.os.Looper.loop")).count();
	}

	@Test
	public void guestAndFacebookLoginsOpenTheirOwnSessions() throws Exception {
		Login guest = login(api::guestLogin);
		assertTrue(guest.isActionGuest());
		assertTrue(guest.isStatusGuest());
		// A guest session comes back with an empty account list, not a null one.
		assertTrue(guest.getAccounts().isEmpty());

		Login facebook = login(h -> api.facebookLogin("fb-token-ann", "14.07.31 10.00.00", h));
		assertEquals("ann.lee", facebook.getFacebookUserName());
		assertEquals(List.of("chef", "anchor"), names(facebook.getAccounts()));

		api.setToken(facebook.getToken());
		assertNotNull(login(api::logout));
		// After logout the Facebook token no longer works, so listAccounts asks for a login again.
		assertEquals("login", login(h -> api.listAccounts(true, h)).getStatus());
	}

	@Test
	public void registeredUserLogsInAndKeepsSettingsAndAvatar() throws Exception {
		Login registered = login(h -> api.register("new@example.com", "New", "User", "pw1", h));
		assertNotNull(registered.getToken());
		// A second registration with the same address returns an error, which shows the first call
		// created the user.
		assertNotNull(login(h -> api.register("new@example.com", "New", "User", "pw1", h)).getError());

		Login login = login(h -> api.login("new@example.com", "pw1", h));
		api.setToken(login.getToken());
		// The null last name keeps the registered one, as the later check on "User" shows.
		login(h -> api.userUpdateAccount("Newt", null, "|nopush|", "News", h));
		File picture = picture(40, 30);
		String avatar = login(h -> api.uploadAvatar(picture, h)).getAvatar();

		Login settings = login(h -> api.listAccounts(false, h));
		assertEquals("Newt", settings.getFirstname());
		assertEquals("User", settings.getLastname());
		assertEquals("|nopush|", settings.getOptions());
		assertEquals(List.of("anchor"), names(settings.getSuggestions()));
		assertEquals(avatar, settings.getAvatar());
		// The avatar URL read back from the settings is fetched and must be 40 wide, so the stored
		// image is the uploaded one.
		assertEquals(40, image(avatar).getWidth());
	}

	@Test
	public void followShowsInTheNextListAndUnfollowTakesItOut() throws Exception {
		Login followed = login(h -> api.trial("mcd", "anchor", h));
		assertTrue(followed.getMessage().startsWith("*"));
		// get(3) relies on the followed account coming after the three seeded ones.
		Account anchor = login(h -> api.listAccounts(true, h)).getAccounts().get(3);
		assertEquals("anchor", anchor.getAccountName());
		assertEquals("follow", anchor.getAuthType());

		// unfollow returns the remaining accounts, and the next listAccounts must match them,
		// which shows the change was stored.
		Store left = store(h -> api.unfollow("anchor", "mcd", h));
		assertEquals(List.of("popstar", "myband", "striker"), names(left.getAccounts()));
		assertEquals(List.of("popstar", "myband", "striker"),
				names(login(h -> api.listAccounts(true, h)).getAccounts()));
		// Following an unknown name is answered with an error reply, not a failed request.
		assertNotNull(login(h -> api.trial("mcd", "nobody", h)).getError());
	}

	@Test
	public void timelinePagesByMessageIdAndReadingClearsTheUnreadCount() throws Exception {
		// Index 0 is popstar, going by the seeded order seen in the login test. Reading its
		// timeline below must bring the unread count down to 0.
		assertTrue(login(h -> api.listAccounts(true, h)).getAccounts().get(0).getUnreadCount() > 0);

		List<Message> first = timeline(h -> api.fetchTimeline("mcd", "popstar", h)).getEntries();
		assertEquals("m-pop-25", first.get(0).getMessageId());
		// The last id of the first page is the cursor for the older page.
		String last = first.get(first.size() - 1).getMessageId();
		List<Message> older = timeline(h -> api.fetchOlderFeeds("mcd", "popstar", last,
				ApplicationModel.ITEMS_PER_PAGE, h)).getEntries();
		// 25 messages m-pop-01 (oldest) .. m-pop-25: the older page goes on where the first ended
		assertEquals(String.format("m-pop-%02d", 25 - first.size()), older.get(0).getMessageId());
		// With a first page of 10 entries, the older page starts at m-pop-15 and holds
		// min(ITEMS_PER_PAGE, 15) entries, which is 10 when ITEMS_PER_PAGE is 10.
		assertEquals(Math.min(ApplicationModel.ITEMS_PER_PAGE, 25 - first.size()), older.size());

		assertEquals(0, login(h -> api.listAccounts(true, h)).getAccounts().get(0).getUnreadCount());
	}

	@Test
	public void commentsPostedAreReturnedByTheNextGetAndInRecentComments() throws Exception {
		MessageResponse sent = message(h -> api.comment("m-pop-25", "Hello", h));
		assertNull(sent.getError());
		List<Comment> comments = message(h -> api.fetchMessage("m-pop-25", h)).getComments();
		// Three comments with the new one first means the seed held two, and the newest comes
		// first.
		assertEquals(3, comments.size());
		assertEquals("Hello", comments.get(0).getMessageText());
		assertEquals("Jane Doe", comments.get(0).getBy());

		// The same call with an account name instead of a message id comments on the account, and
		// the comment's messageId is then that account name.
		Comment onAccount = message(h -> api.comment("popstar", "Great show", h)).getComments().get(0);
		assertEquals("popstar", onAccount.getMessageId());
		Store recent = store(h -> api.getRecentComments("popstar", "mcd", h));
		// Recent comments mix account and message comments, newest first.
		assertEquals("Great show", recent.getRecentComments().get(0).getText());
		assertEquals("Hello", recent.getRecentComments().get(1).getText());
		assertEquals("m-pop-25", recent.getRecentComments().get(1).getMessageId());

		assertNotNull(message(h -> api.comment("m-gone-1", "Hello", h)).getError());
	}

	@Test
	public void likeAndFavouriteChangeTheMessageAndTheFavourites() throws Exception {
		Message liked = message(h -> api.like(true, "m-pop-24", h)).getMessage();
		assertTrue(liked.getLiked());
		assertEquals(1, liked.getLikes());
		// Favouriting is checked on the reply itself and then through the favourites list below.
		assertTrue(message(h -> api.favourite(true, "m-pop-24", h)).getMessage().getFavourite());

		List<Message> favourites = timeline(h -> api.getFavorites(h, null,
				ApplicationModel.ITEMS_PER_PAGE, 0)).getEntries();
		// m-pop-25 is already a favourite in the seed, so the new one comes after it.
		assertEquals(List.of("m-pop-25", "m-pop-24"), ids(favourites));
		assertFalse(message(h -> api.like(false, "m-pop-24", h)).getMessage().getLiked());
	}

	@Test
	public void uploadedPictureIsAttachedOnceToANewMessage() throws Exception {
		// top is the newest id before the upload, so fetchNewFeeds from it must return only the
		// new message.
		String top = timeline(h -> api.fetchTimeline("mcd", "myband", h)).getEntries().get(0)
				.getMessageId();
		File picture = picture(64, 48);
		LibraryEntry uploaded = message(h -> api.libraryUpload("mcd", "myband", picture,
				"image/png", h)).getLibrary().get(0);
		// Backend.libraryUploads records the names of received files, so the file arrived under
		// its own name.
		assertTrue(Backend.libraryUploads().contains(picture.getName()));
		String key = uploaded.getRowKey();
		// The uploaded entry waits in the account's unpublished library until a message uses it.
		assertTrue(rowKeys("myband").contains(key));

		// Attachment ids end with a comma, e.g. "k1,". Once the message is sent, the key leaves
		// the unpublished library, so a picture is attached only once.
		MessageResponse sent = message(h -> api.messageSubmit("mcd", "myband", "twitter",
				"With picture", key + ",", h));
		assertEquals(key, sent.getMessage().getLinks().get(0).getId());
		assertFalse(rowKeys("myband").contains(key));
		List<Message> newer = timeline(h -> api.fetchNewFeeds("mcd", "myband", top, 0, h))
				.getEntries();
		assertEquals(List.of(sent.getMessage().getMessageId()), ids(newer));
		// The server-cached copy at size 100 is still 64 wide, the width that was uploaded.
		assertEquals(64, image(ImageUrlHelper.getServerCachedImage(newer.get(0).getLinks().get(0),
				100)).getWidth());

		// The same listing for popstar is answered with an error reply.
		assertNotNull(message(h -> api.getLibraryItems("mcd", "popstar", "unpublishedToMCD", h))
				.getError());
	}

	@Test
	public void subscriptionWithAValidReceiptUnlocksExclusiveMessages() throws Exception {
		String receipt = "PurchaseInfo(type:subs):{\"productId\":\"chef_monthly\"}";
		// A rejected receipt leaves the exclusive message locked, so only the accepted receipt
		// below unlocks it.
		assertNotNull(store(h -> api.validateProduct("junk", "chef", "mcd", h)).getError());
		assertEquals("locked", chefMessage("m-chef-02").getStatus());

		Account account = store(h -> api.validateProduct(receipt, "chef", "mcd", h)).getAccounts()
				.get(0);
		assertTrue(account.isSubscriber());
		// The same message becomes public once the account is subscribed.
		assertEquals("public", chefMessage("m-chef-02").getStatus());
	}

	@Test
	public void supportMailIsReceived() throws Exception {
		Login sent = login(h -> {
			// Any exception from emailSupport is rethrown as AssertionError, so the lambda fits
			// Consumer and a throw fails the test.
			try {
				api.emailSupport("Crash", "It crashed", "Jane Doe", "jane@example.com", null, null, h);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertNull(sent.getError());
		// Backend.supportEmails records each mail as a map, and the body must arrive unchanged.
		assertEquals("It crashed", Backend.supportEmails().get(0).get("body"));
	}

	@Test
	public void categoriesCountTheirAccountsAndCategorySearchFindsThem() throws Exception {
		List<String> names = new ArrayList<String>();
		// The expected list also checks order, so categories must come back in the backend's
		// order.
		for (StoreCategory category : store(api::getCategories).getCategories()) {
			names.add(category.getName());
		}
		assertEquals(List.of("News", "Sport", "Music", "Entertainment", "Influential"), names);
		assertEquals(List.of("popstar", "myband"),
				names(store(h -> api.getCategoryCelebrities("music", h)).getAccounts()));
		// The seed gives popstar three videos.
		assertEquals(3, store(h -> api.getVideoList("popstar", h)).getVideoPlayList().size());
	}

	@Test
	public void picturesTheAppAsksForAreServed() throws Exception {
		assertEquals(200, image(ImageUrlHelper.getServerCachedProfileImage("PopStar", 100)).getWidth());
		Message message = message(h -> api.fetchMessage("m-pop-25", h)).getMessage();
		// ImageIO.read returns null for data it can't decode, so assertNotNull checks that the
		// square image is a real picture.
		assertNotNull(image(ImageUrlHelper.getServerSquareCachedImage(message.getLinks().get(0))));
		String thumb = ImageUrlHelper.getThumbUrl(message.getLinks().get(0).getUrl(), 100, 60);
		// getThumbUrl with 100 and 60 yields an image 60 pixels high.
		assertEquals(60, image(thumb).getHeight());
	}

	// helpers

	private Message chefMessage(String id) throws Exception {
		return timeline(h -> api.fetchTimeline("", id, h)).getEntries().get(0);
	}

	/**
	 * Lists the row keys of the account's unpublished library, used to see an upload enter it and
	 * leave it.
	 */
	private List<String> rowKeys(String account) throws Exception {
		List<String> keys = new ArrayList<String>();
		for (LibraryEntry entry : message(h -> api.getLibraryItems("mcd", account, "unpublishedToMCD",
				h)).getLibrary()) {
			keys.add(entry.getRowKey());
		}
		return keys;
	}

	private static List<String> names(List<Account> accounts) {
		List<String> names = new ArrayList<String>();
		for (Account account : accounts) {
			names.add(account.getAccountName());
		}
		return names;
	}

	private static List<String> ids(List<Message> messages) {
		List<String> ids = new ArrayList<String>();
		for (Message message : messages) {
			ids.add(message.getMessageId());
		}
		return ids;
	}

	private File picture(int width, int height) throws Exception {
		// newFile throws if the name already exists, so two pictures of the same width in one test
		// would clash. The new image is all black, since TYPE_INT_RGB pixels start at 0.
		File file = folder.newFile("picture" + width + ".png");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	private static BufferedImage image(String url) throws Exception {
		// try-with-resources closes the stream even if decoding fails.
		try (InputStream in = new URL(url).openStream()) {
			return ImageIO.read(in);
		}
	}

	private Login login(Consumer<AsyncHttpResponseHandler> request) throws Exception {
		// execute runs the parser on AsyncTask's executor, and get blocks the test thread until it
		// has a result.
		return new LoginDeserializerTask().execute(send(request)).get();
	}

	private TimelineResponse timeline(Consumer<AsyncHttpResponseHandler> request) throws Exception {
		return new TimelineResponseDeserializerTask().execute(send(request)).get();
	}

	private MessageResponse message(Consumer<AsyncHttpResponseHandler> request) throws Exception {
		return new MessageResponseDeserializerTask().execute(send(request)).get();
	}

	private Store store(Consumer<AsyncHttpResponseHandler> request) throws Exception {
		return new StoreDeserializerTask().execute(send(request)).get();
	}

	/** Sends a request and idles the main looper until loopj hands the reply body over. */
	private static String send(Consumer<AsyncHttpResponseHandler> request) throws Exception {
		// A one-element array because the anonymous handler can't assign a local variable;
		// onSuccess fills it once the main looper runs the delivery.
		final String[] body = new String[1];
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				body[0] = content;
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Throwing here fails the request inside the looper call, which ends the test at
				// once.
				throw new AssertionError("request failed: " + content, error);
			}
		};
		request.accept(handler);
		// The 10 s deadline is wall time. Each round sleeps 5 ms so loopj's thread can post the
		// reply, then runs whatever was posted.
		long deadline = System.currentTimeMillis() + 10000;
		while (body[0] == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// loopj holds the handler only weakly once the request is done.
		Reference.reachabilityFence(handler);
		// A reply that never came fails with "no reply" instead of handing null to the parser.
		assertNotNull("no reply", body[0]);
		return body[0];
	}
}
