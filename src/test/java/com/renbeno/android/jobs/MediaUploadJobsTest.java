/*
 * Exercises the media flows end to end. The camera, gallery and crop apps are played by reading
 * the intents the activity asked for and answering them with files written by ImageIO. Queued
 * uploads run by handing each started service intent to one McdUploadService instance. Results are
 * checked on screen, in the ApplicationModel upload history and in the account library, which is
 * read through ApiGateway. The service and startId fields last for one test, so every upload in it
 * goes to the same service with rising start ids.
 */
package com.renbeno.android.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renbeno.android.AppTestBase;
import com.renbeno.android.McdUploadActivity;
import com.renbeno.android.McdUploadService;
import com.renbeno.android.R;
import com.renbeno.android.adapter.UploadContentAdapter;
import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.Account;
import com.renbeno.android.api.model.LibraryEntry;
import com.renbeno.android.api.model.Message;
import com.renbeno.android.api.model.MessageResponse;
import com.renbeno.android.fragments.CelebritiesFragment;
import com.renbeno.android.fragments.FeedCreatorFragment;
import com.renbeno.android.fragments.FeedVideoLibraryFragment;
import com.renbeno.android.fragments.FeedsFragment;
import com.renbeno.android.fragments.PictureCheckerFragment;
import com.renbeno.android.helpers.MediaHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.model.FileItem;
import com.renbeno.android.model.MediaItem;
import com.renbeno.android.model.MediaItemBitmap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.Reference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import eu.janmuller.android.simplecropimage.CropImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 12: pictures and video from the phone's other apps, the picture checker, the composer,
 * the upload service and the upload manager. Jane submits to striker and administers myband.
 */
public class MediaUploadJobsTest extends AppTestBase {

	/**
	 * Created from the first started intent and then reused, so all intents in a test reach one
	 * instance.
	 */
	private McdUploadService service;
	/**
	 * Incremented before each onStartCommand, so start ids begin at 1 and never repeat within a
	 * test.
	 */
	private int startId;

	@Before
	public void phoneApps() {
		// The phone has its storage mounted, knows the usual file types and has a camera app.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers jpg and mp4 so MIME lookups by extension find image/jpeg and video/mp4 for the
		// files the tests write.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
		// A resolve entry for ACTION_IMAGE_CAPTURE makes the package manager report an app for
		// that intent.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "Camera";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
	}

	@Test
	public void submitterChecksACameraPhotoAndUploadsItToTheLibrary() throws Exception {
		FeedsFragment feeds = openAccount("striker");
		click(feeds, R.id.btn_admin_menu);
		click(feeds, R.id.btn_take_a_photo);
		File photo = takePhoto();
		PictureCheckerFragment checker = waitForScreen(PictureCheckerFragment.class);
		assertCoversTheScreenBelow(checker);
		assertEquals("/ 1 Photo", shownText(checker, R.id.headerTitle));
		assertEquals("1", shownText(checker, R.id.itemCounter));
		assertEquals("Publish to library", shownText(checker, R.id.btnNext));
		((EditText) checker.getView().findViewById(R.id.addDescriptionText)).setText("The goal");

		// Crop: the crop app cuts the picture (64 by 48) in its file and the checker shows it anew.
		View page = checker.getView().findViewWithTag(photo.getAbsolutePath());
		// Checker pages are tagged with their file path, so the page is found by the photo's
		// absolute path.
		click(page.findViewById(R.id.cropImageButton));
		answerFromCropApp();
		// The crop answer makes the checker build the page again, so the same tag now finds a
		// different view.
		assertTrue(checker.getView().findViewWithTag(photo.getAbsolutePath()) != page);

		// Saving only queues the upload. It runs when runUploads hands the queued intents to the
		// service.
		click(checker, R.id.saveImageToLibrary);
		assertEquals("Image will be uploaded to library", ShadowToast.getTextOfLatestToast());
		runUploads();
		LibraryEntry uploaded = waitForLibraryEntry("mcd", "striker", photo.getName());
		assertEquals("The goal", uploaded.getDescription());
		assertEquals(52, uploaded.getImageWidth());
		// The history holds one entry once the upload is done, and its first media item keeps the
		// photo's local path.
		waitUntil(historyHolds(1));
		assertEquals(photo.getAbsolutePath(),
				ApplicationModel.getInstance().getUploadHistory().get(0).getMediaItems().get(0).getPath());

		// A photo deleted in the checker is gone, and the checker closes.
		feeds = waitForScreen(FeedsFragment.class);
		// A second photo is deleted in the checker. Its file must be removed, and because it is
		// the only photo, the checker must give way to the feed.
		click(feeds, R.id.btn_take_a_photo);
		File unwanted = takePhoto();
		checker = waitForScreen(PictureCheckerFragment.class);
		click(checker.getView().findViewWithTag(unwanted.getAbsolutePath()).findViewById(R.id.deleteImageButton));
		assertFalse(unwanted.exists());
		waitForScreen(FeedsFragment.class);
	}

	/**
	 * Sends two intents one at a time, the first naming a file that is never written, and runs
	 * each right away. The test passes only if the service goes on to upload the second after the
	 * first fails.
	 */
	@Test
	public void aPictureWhoseFileIsGoneFailsAndThePictureQueuedNextIsStillUploaded() throws Exception {
		openAccount("striker");
		Context app = RuntimeEnvironment.getApplication();
		File gone = new File(app.getCacheDir(), "gone.jpg");
		File kept = new File(app.getCacheDir(), "kept.jpg");
		writePicture(kept, 32, 32);
		for (File picture : new File[] { gone, kept }) {
			app.startService(new Intent(app, McdUploadService.class)
					.putExtra("fileItem", new FileItem(picture.getAbsolutePath(), "image/jpeg", "striker", "mcd")));
			runUploads();
		}
		waitForLibraryEntry("mcd", "striker", "kept.jpg");
	}

	@Test
	public void promptsBeforeGalleryAndVideoKeepTheirOwnDontAskAgain() throws Exception {
		FeedsFragment feeds = openAccount("striker");
		click(feeds, R.id.btn_admin_menu);

		// The video prompt: "show again" unticked.
		click(feeds, R.id.btn_take_a_video);
		// Unticking "show again" means the second tap goes straight to the camera. answerPrompt
		// resets the dialog record, so a null latest dialog proves that no prompt opened.
		answerPrompt(R.string.popup_video_message, false);
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, nextAskedApp().intent.getAction());
		click(feeds, R.id.btn_take_a_video);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, nextAskedApp().intent.getAction());

		// The gallery prompt still asks, and keeps asking while "show again" stays ticked.
		for (int i = 0; i < 2; i++) {
			// Each tap must show the gallery prompt again, since its box stays ticked. The next
			// pick request is then answered.
			click(feeds, R.id.btn_choose_from_gallery);
			answerPrompt(R.string.popup_pick_photo_message, true);
		}
		ShadowActivity.IntentForResult pick = nextAskedApp();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		// The gallery answers with a picture; a submitter publishes it to the library.
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		// The picture is written into the app's cache folder, and the gallery's result carries its
		// file URI. Idling lets the activity handle that URI and open the checker.
		writePicture(picked, 40, 30);
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		idle();
		PictureCheckerFragment checker = waitForScreen(PictureCheckerFragment.class);
		// For this account the checker's Next button queues the library upload directly, as its
		// toast shows.
		click(checker, R.id.btnNext);
		assertEquals("Pictures will be uploaded", ShadowToast.getTextOfLatestToast());
		runUploads();
		waitForLibraryEntry("mcd", "striker", "picked.jpg");
	}

	@Test
	public void recordedVideoIsUploadedToTheLibraryWithItsCaption() throws Exception {
		FeedsFragment feeds = openAccount("striker");
		click(feeds, R.id.btn_admin_menu);
		click(feeds, R.id.btn_take_a_video);
		answerPrompt(R.string.popup_video_message, true);
		ShadowActivity.IntentForResult asked = nextAskedApp();
		File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kick.mp4");
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		idle();

		// A recorded video opens the library screen instead of the picture checker. Its caption
		// becomes the entry's description and its type must be video.
		FeedVideoLibraryFragment library = waitForScreen(FeedVideoLibraryFragment.class);
		assertCoversTheScreenBelow(library);
		assertEquals("Upload to Library", shownText(library, R.id.btnPublish));
		((EditText) library.getView().findViewById(R.id.feedText)).setText("Free kick");
		click(library, R.id.btnPublish);
		assertEquals("Video will be uploaded to the library", ShadowToast.getTextOfLatestToast());
		waitForScreen(FeedsFragment.class);
		runUploads();
		LibraryEntry uploaded = waitForLibraryEntry("mcd", "striker", "kick.mp4");
		assertEquals("video", uploaded.getType());
		assertEquals("Free kick", uploaded.getDescription());
	}

	@Test
	public void theVideoTakenSinceTheCameraStartedIsFound() throws Exception {
		// An in-memory SQLite table holds two videos. Date(2000) is 2000 ms after the epoch:
		// old.mp4 was taken at 1000 ms and added at 1 s, kick.mp4 at 3000 ms and 3 s. Whichever of
		// these columns the helper filters on, only kick.mp4 comes after the start.
		final SQLiteDatabase store = SQLiteDatabase.create(null);
		store.execSQL("create table video (_data text, date_added integer, date_modified integer, datetaken integer, _display_name text)");
		store.execSQL("insert into video values ('/sdcard/DCIM/old.mp4', 1, 1, 1000, 'old.mp4'), ('/sdcard/DCIM/kick.mp4', 3, 3, 3000, 'kick.mp4')");
		// Registering under the media store authority sends the app's resolver queries for media
		// URIs to this subclass.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreStandIn() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// The URI is ignored, and the app's projection, selection, arguments and order go
				// to the table unchanged, with no grouping.
				return store.query("video", projection, selection, args, null, null, order);
			}
		});
		List<MediaItem> taken = MediaHelper.getCapturedMedia(RuntimeEnvironment.getApplication(), new Date(2000), false);
		assertEquals("/sdcard/DCIM/kick.mp4", taken.get(0).getPath());
	}

	/**
	 * Choosing the first library entry and publishing must put the post on top of the timeline,
	 * with that entry's id as its first link. Back on the celebrity list, the account's latest
	 * message must already show the new text.
	 */
	@Test
	public void publisherPostsTextWithALibraryItem() throws Exception {
		FeedCreatorFragment creator = openComposer();
		GridView library = shownLibrary(creator);
		assertEquals("lib-band-1", ((LibraryEntry) library.getAdapter().getItem(0)).getRowKey());
		library.performItemClick(null, 0, 0);
		((EditText) creator.getView().findViewById(R.id.feedText)).setText("Tonight on stage");
		click(creator, R.id.btnPublish);

		FeedsFragment feeds = waitForScreen(FeedsFragment.class);
		Message top = (Message) timeline(feeds).getAdapter().getItem(0);
		assertEquals("Tonight on stage", top.getMessageText());
		assertEquals("lib-band-1", top.getLinks().get(0).getId());
		activity.onBackPressed();
		CelebritiesFragment celebrities = waitForScreen(CelebritiesFragment.class);
		assertEquals("Tonight on stage", account(celebrities, "myband").getLatestMessage().getMessageText());
	}

	/**
	 * With no active network the publish is refused with a toast, and the typed text stays in the
	 * field.
	 */
	@Test
	public void publishingWithoutANetworkKeepsTheText() throws Exception {
		FeedCreatorFragment creator = openComposer();
		EditText text = (EditText) creator.getView().findViewById(R.id.feedText);
		text.setText("Tonight on stage");
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(creator, R.id.btnPublish);
		assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
		assertEquals("Tonight on stage", text.getText().toString());
	}

	@Test
	public void networksSwitchedOffWhenTheAccountIsLoadedAgainAreNotPostedTo() throws Exception {
		FeedCreatorFragment creator = openComposer();
		GridView library = shownLibrary(creator);
		// Switches Twitter on, then reloads the login data. The toggle must be off afterwards, and
		// the post must not go to Twitter: its entry gets a published message id but no Twitter
		// mark.
		click(creator, R.id.publishTwitter);
		activity.getLoginData();
		assertFalse(((ToggleButton) creator.getView().findViewById(R.id.publishTwitter)).isChecked());
		library.performItemClick(null, 0, 0);
		((EditText) creator.getView().findViewById(R.id.feedText)).setText("Tonight on stage");
		click(creator, R.id.btnPublish);
		waitForScreen(FeedsFragment.class);
		LibraryEntry chosen = waitForLibraryEntry("mcd", "myband", "stage.jpg");
		assertNotNull(chosen.getPublishedMessageId());
		assertNull(chosen.getPublishedToTwitter());
	}

	@Test
	public void aLibraryTileReusedForAnEntryWithoutAnImageKeepsNothingOfTheLast() throws Exception {
		FeedCreatorFragment creator = openComposer();
		final GridView library = (GridView) creator.getView().findViewById(R.id.libraryGrid);
		// Waits until the first tile shows its image, so the tile holds an earlier entry's picture
		// before it is reused.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return library.getChildCount() > 0 && library.getChildAt(0).findViewById(R.id.mediaContent).isShown();
			}
		});
		// Selecting the tile puts it in its selected state, which the rebinding below must also
		// clear.
		library.performItemClick(null, 0, 0);
		idle();
		View tile = library.getChildAt(0);
		// Only RowKey is present in the JSON, so every other field keeps its default.
		LibraryEntry blank = ApiGateway.getObjectFromJson("{\"RowKey\":\"lib-blank\"}", LibraryEntry.class);
		// Binds the blank entry into the same tile, as a recycled view. The tile must end with a
		// null bitmap and the inactive selection image.
		new UploadContentAdapter(activity, List.of(blank)).getView(0, tile, library);
		assertNull(((BitmapDrawable) ((ImageView) tile.findViewById(R.id.mediaContent)).getDrawable()).getBitmap());
		assertEquals(R.drawable.btn_done_inactive, shadowOf(((ImageView) tile.findViewById(R.id.itemSelectedImage))
				.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void publisherGoesOnFromTheCheckerAndPublishesTextWithThePhoto() throws Exception {
		// For an account the user publishes for, the checker's button reads Next and leads to the
		// composer instead of uploading.
		FeedsFragment feeds = openAccount("myband");
		click(feeds, R.id.btn_admin_menu);
		click(feeds, R.id.btn_take_a_photo);
		File photo = takePhoto();
		PictureCheckerFragment checker = waitForScreen(PictureCheckerFragment.class);
		assertEquals("Next", shownText(checker, R.id.btnNext));
		click(checker, R.id.btnNext);

		FeedCreatorFragment creator = waitForScreen(FeedCreatorFragment.class);
		((EditText) creator.getView().findViewById(R.id.feedText)).setText("Soundcheck");
		click(creator, R.id.publishTwitter);
		click(creator, R.id.btnPublish);
		assertEquals("Message will be uploaded and published", ShadowToast.getTextOfLatestToast());
		feeds = waitForScreen(FeedsFragment.class);
		runUploads();

		// The top of the timeline is polled until the new post appears, because the upload and the
		// feed update both finish asynchronously.
		final ListView timeline = timeline(feeds);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Soundcheck".equals(((Message) timeline.getAdapter().getItem(0)).getMessageText());
			}
		});
		Message posted = (Message) timeline.getAdapter().getItem(0);
		// The posted message carries one link, for its single photo, and the photo's library entry
		// must point back at that message.
		assertEquals(1, posted.getLinks().size());
		LibraryEntry sent = waitForLibraryEntry("mcd", "myband", photo.getName());
		assertEquals(posted.getMessageId(), sent.getPublishedMessageId());
		assertNotNull(sent.getPublishedToTwitter());
		assertNull(sent.getPublishedToFacebook());
	}

	@Test
	public void aPhotoTakenFromTheComposerJoinsThePhotosItHolds() throws Exception {
		File[] photos = twoPhotosFromTheComposer();
		File first = photos[0];
		File second = photos[1];
		PictureCheckerFragment checker = waitForScreen(PictureCheckerFragment.class);
		// "/ 2 Photos" shows that the checker counts the earlier photo together with the new one.
		assertEquals("/ 2 Photos", shownText(checker, R.id.headerTitle));
		click(checker, R.id.btnNext);

		FeedCreatorFragment creator = waitForScreen(FeedCreatorFragment.class);
		((EditText) creator.getView().findViewById(R.id.feedText)).setText("Both sides of the stage");
		click(creator, R.id.btnPublish);
		waitForScreen(FeedsFragment.class);
		runUploads();
		// Both photos must end in the library under the same published message id, so they went
		// out with a single post.
		LibraryEntry sentFirst = waitForLibraryEntry("mcd", "myband", first.getName());
		LibraryEntry sentSecond = waitForLibraryEntry("mcd", "myband", second.getName());
		assertNotNull(sentFirst.getPublishedMessageId());
		assertEquals(sentFirst.getPublishedMessageId(), sentSecond.getPublishedMessageId());
	}

	@Test
	public void aDescriptionStaysWhenAnotherPhotoIsDeletedInTheChecker() throws Exception {
		File[] photos = twoPhotosFromTheComposer();
		File first = photos[0];
		File second = photos[1];
		PictureCheckerFragment checker = waitForScreen(PictureCheckerFragment.class);
		EditText description = (EditText) checker.getView().findViewById(R.id.addDescriptionText);
		description.setText("Front row");
		// Deletes the second photo while the description typed for the set is showing. The text
		// must survive and be saved with the first photo.
		click(checker.getView().findViewWithTag(second.getAbsolutePath()).findViewById(R.id.deleteImageButton));
		assertEquals("/ 1 Photo", shownText(checker, R.id.headerTitle));
		assertEquals("Front row", description.getText().toString());

		click(checker, R.id.saveImageToLibrary);
		runUploads();
		assertEquals("Front row", waitForLibraryEntry("mcd", "myband", first.getName()).getDescription());
	}

	/**
	 * A Java serialization round trip of a photo with a bitmap preview must succeed and keep the
	 * path. writeObject throws if it meets a field that cannot be serialized.
	 */
	@Test
	public void aComposerPhotoWithItsPreviewCanBeSerialized() throws Exception {
		MediaItemBitmap photo = new MediaItemBitmap("/sdcard/DCIM/a.jpg");
		photo.setPreview(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(photo);
		Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("/sdcard/DCIM/a.jpg", ((MediaItemBitmap) back).getPath());
	}

	@Test
	public void photosSentWithAPostCarryTheChosenLibraryItems() throws Exception {
		openAccount("myband");
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crowd.jpg");
		writePicture(photo, 32, 32);
		List<MediaItem> photos = new ArrayList<MediaItem>();
		photos.add(new MediaItem(photo.getAbsolutePath()));
		// The library ids are passed as one comma-terminated string. The selected entry and the
		// uploaded photo must share the post's id, and the history entry keeps the post's text.
		activity.createMessageWithAttachments("myband", "mcd", "twitter", "Full house", photos, "lib-band-1,");
		runUploads();

		waitUntil(historyHolds(1));
		LibraryEntry chosen = waitForLibraryEntry("mcd", "myband", "stage.jpg");
		LibraryEntry sent = waitForLibraryEntry("mcd", "myband", "crowd.jpg");
		assertNotNull(chosen.getPublishedMessageId());
		assertEquals(chosen.getPublishedMessageId(), sent.getPublishedMessageId());
		assertNotNull(chosen.getPublishedToTwitter());
		assertEquals("Full house", ApplicationModel.getInstance().getUploadHistory().get(0).getMessage());
	}

	/**
	 * Twitter can be switched on for this account. Facebook stays off and shows the
	 * facebookNotEnabled toast.
	 */
	@Test
	public void crossPostingTogglesFollowTheAccountsActions() throws Exception {
		FeedCreatorFragment creator = openComposer();
		ToggleButton twitter = (ToggleButton) creator.getView().findViewById(R.id.publishTwitter);
		ToggleButton facebook = (ToggleButton) creator.getView().findViewById(R.id.publishFacebook);
		click(creator, R.id.publishTwitter);
		assertTrue(twitter.isChecked());
		click(creator, R.id.publishFacebook);
		assertFalse(facebook.isChecked());
		assertEquals(activity.getString(R.string.facebookNotEnabled), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uploadManagerShowsTheQueueAndTheHistoryOfEveryItemSent() throws Exception {
		FeedsFragment feeds = openAccount("striker");
		click(feeds, R.id.btn_admin_menu);
		List<String> names = new ArrayList<String>();
		feeds = sendPhotoToLibrary(feeds, names);
		runUploads();
		waitUntil(historyHolds(1));

		// The service's notification and the drawer entry both open the upload manager.
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service's first notification must open McdUploadActivity through its content intent.
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(McdUploadActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.uploadManagerLayout).getVisibility());
		// The drawer entry asks for the manager screen. Opening it must clear the service's
		// notifications and show an empty queue.
		activity.findViewById(R.id.optionUploadManager).performClick();
		McdUploadActivity manager = openUploadManager();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		ListView queue = (ListView) manager.findViewById(R.id.uploadListView);
		assertEquals(0, queue.getAdapter().getCount());

		// Two more, sent one after another while the screen is open: the queue shows them, and
		// all arrive.
		feeds = sendPhotoToLibrary(feeds, names);
		// Both sends are queued before runUploads runs. Laying the queue out again then shows two
		// rows: the first uploading, the second pending.
		sendPhotoToLibrary(feeds, names);
		runUploads();
		relayout(queue);
		assertEquals(2, queue.getChildCount());
		assertEquals(activity.getString(R.string.uploadStatusUploading), rowText(queue, 0, R.id.uploadStatus));
		assertEquals(activity.getString(R.string.uploadStatusPending), rowText(queue, 1, R.id.uploadStatus));
		// Once both finish, the history holds 3 entries including the first upload, and the queue
		// is empty. Every collected name must then be found in the library.
		waitUntil(historyHolds(3));
		assertEquals(0, queue.getAdapter().getCount());
		for (String name : names) {
			waitForLibraryEntry("mcd", "striker", name);
		}

		manager.findViewById(R.id.historyButton).performClick();
		ListView history = (ListView) manager.findViewById(R.id.historyListView);
		assertTrue(history.isShown());
		assertEquals(3, history.getAdapter().getCount());
		// Clearing empties both the shown history and the shared ApplicationModel history.
		manager.findViewById(R.id.clearHistoryButton).performClick();
		assertEquals(0, history.getAdapter().getCount());
		assertTrue(ApplicationModel.getInstance().getUploadHistory().isEmpty());
	}

	// helpers

	private FeedsFragment openAccount(String name) throws Exception {
		// Unlike the FeedScreens version, this returns as soon as the feed screen exists, without
		// waiting for timeline rows.
		signedInAsJane();
		launch();
		CelebritiesFragment celebrities = waitForScreen(CelebritiesFragment.class);
		ListView list = (ListView) celebrities.getView().findViewById(R.id.pullToRefreshListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Account && name.equals(((Account) item).getAccountName())) {
				list.performItemClick(null, i, i);
				return waitForScreen(FeedsFragment.class);
			}
		}
		throw new AssertionError("no account " + name);
	}

	private Account account(CelebritiesFragment celebrities, String name) {
		// Returns the list's current Account object, so its latest message is whatever the list
		// holds now.
		ListView list = (ListView) celebrities.getView().findViewById(R.id.pullToRefreshListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Account && name.equals(((Account) item).getAccountName())) {
				return (Account) item;
			}
		}
		throw new AssertionError("no account " + name);
	}

	private FeedCreatorFragment openComposer() throws Exception {
		FeedsFragment feeds = openAccount("myband");
		click(feeds, R.id.btn_admin_menu);
		click(feeds, R.id.btn_publish_a_message);
		return waitForScreen(FeedCreatorFragment.class);
	}

	/** Takes a photo, publishes it to the library from the checker and goes back to the feed. */
	private FeedsFragment sendPhotoToLibrary(FeedsFragment feeds, List<String> names) throws Exception {
		// names collects every photo's file name, so the caller can look each one up in the
		// library afterwards.
		click(feeds, R.id.btn_take_a_photo);
		names.add(takePhoto().getName());
		click(waitForScreen(PictureCheckerFragment.class), R.id.btnNext);
		activity.onBackPressed();
		return waitForScreen(FeedsFragment.class);
	}

	private static ListView timeline(FeedsFragment feeds) {
		return (ListView) feeds.getView().findViewById(R.id.timelineListView);
	}

	private void click(Fragment f, int id) {
		click(f.getView().findViewById(id));
	}

	private static void click(View v) {
		// This click checks only that the view is shown, not that it is enabled, unlike the one in
		// FeedScreens.
		assertTrue("not shown: " + v, v.isShown());
		v.performClick();
		idle();
	}

	private static String shownText(Fragment f, int id) {
		// Fails if the view is hidden, so text is read only where it is on screen.
		TextView v = (TextView) f.getView().findViewById(id);
		assertTrue("not shown: " + v, v.isShown());
		return v.getText().toString();
	}

	/** A text of a row the list shows. */
	private static String rowText(ListView list, int position, int id) {
		// position is a child index of the laid-out list. It matches the adapter position only
		// while the list starts at its first row.
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	/** The next frame lays the list out again, as a scroll or any change on screen does. */
	private static void relayout(View v) {
		// Measuring at the list's own size with EXACTLY, and laying it out at its current bounds,
		// rebuilds its child rows from the adapter without changing its size.
		v.requestLayout();
		v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	}

	private static void idle() {
		// Runs only the main-looper tasks that are due now and does not advance the clock, unlike
		// the FeedScreens idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShadowActivity.IntentForResult nextAskedApp() {
		// Takes the next activity started for a result, and fails if the app asked for none.
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull("no app asked", asked);
		return asked;
	}

	/** Checks the prompt's message, sets its "show again" box and confirms. */
	private void answerPrompt(int message, boolean showAgain) {
		// The message is compared with the given string resource, so the test checks which prompt
		// opened.
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertNotNull("no prompt", prompt);
		assertTrue(prompt.isShowing());
		assertEquals(activity.getString(message), ((TextView) prompt.findViewById(R.id.popupMessage)).getText().toString());
		((CheckBox) prompt.findViewById(R.id.popup_show_question)).setChecked(showAgain);
		prompt.findViewById(R.id.popup_done_btn).performClick();
		idle();
		// Resetting clears the latest dialog, so a later check sees only prompts opened after this
		// one.
		ShadowDialog.reset();
	}

	/** The camera app writes a picture where it was asked to and answers. */
	private File takePhoto() throws Exception {
		// Writes a 64 by 48 picture at the capture intent's EXTRA_OUTPUT path, then answers OK
		// with no data intent, since the app named the file itself.
		ShadowActivity.IntentForResult asked = nextAskedApp();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = new File(out.getPath());
		writePicture(file, 64, 48);
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
		idle();
		return file;
	}

	private static void writePicture(File file, int width, int height) throws Exception {
		// Creates any missing parent folders. ImageIO.write returns false when no writer handles
		// jpg, which fails the test.
		file.getParentFile().mkdirs();
		assertTrue(ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file));
	}

	/** Runs the crop app the checker asked for and hands its answer back. */
	private void answerFromCropApp() {
		// Builds the crop activity with the exact intent the checker sent, so it works on the file
		// named there. Its result code and data are passed back unchanged.
		ShadowActivity.IntentForResult asked = nextAskedApp();
		assertEquals(CropImage.class.getName(), asked.intent.getComponent().getClassName());
		CropImage crop = Robolectric.buildActivity(CropImage.class, asked.intent).setup().get();
		shadowOf(activity).receiveResult(asked.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		idle();
	}

	/** Starts the upload service for each intent the app sent it, as the phone would. */
	private void runUploads() {
		// Drains the queue of started services. An intent for any other service class fails the
		// test.
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			assertEquals(McdUploadService.class.getName(), started.getComponent().getClassName());
			if (service == null) {
				service = Robolectric.buildService(McdUploadService.class, started).create().get();
			}
			service.onStartCommand(started, 0, ++startId);
		}
	}

	/** The composer's library grid, once it shows the backend's entries. */
	private GridView shownLibrary(FeedCreatorFragment creator) throws Exception {
		// Waits for both an adapter and visibility, since the grid is filled only when the library
		// reply arrives.
		final GridView library = (GridView) creator.getView().findViewById(R.id.libraryGrid);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return library.getAdapter() != null && library.isShown();
			}
		});
		return library;
	}

	/** A photo taken from the band's feed, then a second one taken from the composer: the checker shows both. */
	private File[] twoPhotosFromTheComposer() throws Exception {
		// The composer's own camera button adds its photo to the one already held, and the checker
		// then opens on both.
		FeedsFragment feeds = openAccount("myband");
		click(feeds, R.id.btn_admin_menu);
		click(feeds, R.id.btn_take_a_photo);
		File first = takePhoto();
		click(waitForScreen(PictureCheckerFragment.class), R.id.btnNext);
		click(waitForScreen(FeedCreatorFragment.class), R.id.btnTakePhoto);
		return new File[] { first, takePhoto() };
	}

	/** Opens the screen the app asked for and binds it to the running upload service. */
	private McdUploadActivity openUploadManager() {
		// The screen is built from the intent the app started. Its bind is wired by hand to the
		// binder the running service returns from onBind, so the screen talks to the same service
		// instance.
		Intent asked = shadowOf(activity).getNextStartedActivity();
		assertEquals(McdUploadActivity.class.getName(), asked.getComponent().getClassName());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(activity, McdUploadService.class), service.onBind(asked));
		ActivityController<McdUploadActivity> screen = Robolectric.buildActivity(McdUploadActivity.class, asked).setup();
		idle();
		return screen.get();
	}

	/**
	 * Compares the exact size, so a history holding more entries does not match.
	 */
	private static Callable<Boolean> historyHolds(final int count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ApplicationModel.getInstance().getUploadHistory().size() == count;
			}
		};
	}

	/** Reads the account's library through the backend's API until the named file is in it. */
	private LibraryEntry waitForLibraryEntry(String type, String name, final String fileName) throws Exception {
		// One-element arrays let the anonymous handler pass results back to the loop.
		final LibraryEntry[] found = new LibraryEntry[1];
		final boolean[] answered = new boolean[1];
		// Repeats the request until the file shows up or 15 seconds pass. If several entries share
		// the name, the last one in the reply wins.
		long end = System.currentTimeMillis() + 15000;
		while (found[0] == null && System.currentTimeMillis() < end) {
			// Cleared before each request, so the wait below waits for this round's reply.
			answered[0] = false;
			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					for (LibraryEntry e : ApiGateway.getObjectFromJson(response, MessageResponse.class).getLibrary()) {
						if (fileName.equals(e.getName())) {
							found[0] = e;
						}
					}
					answered[0] = true;
				}
			};
			ApiGateway.getInstance().getLibraryItems(type, name, "all", handler);
			waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return answered[0];
				}
			});
			// loopj holds the handler only weakly once the request is done.
			Reference.reachabilityFence(handler);
		}
		// Reached with nothing found only when the deadline passed without a match, and the
		// message names the file.
		assertNotNull("not in the library: " + fileName, found[0]);
		return found[0];
	}
}
