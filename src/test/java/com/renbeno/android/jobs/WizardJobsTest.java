/*
 * Drives the first-run wizard through the real activity. startWizardAsBob copies the device and
 * token of a fresh backend login into default shared preferences, starts the activity and waits
 * for the three-page pager. page() finds a wizard page by waiting for a resumed fragment of the
 * given type. What the app sent is checked by logging in again through bob() and reading that
 * reply. Only startWizardAsBob sets the pager field, so every test calls it first.
 */
package com.renbeno.android.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renbeno.android.AppTestBase;
import com.renbeno.android.R;
import com.renbeno.android.fragments.CelebritiesFragment;
import com.renbeno.android.fragments.WizardAccountImage;
import com.renbeno.android.fragments.WizardCategoryChooserFragment;
import com.renbeno.android.fragments.WizardCelebrityCategoryFragment;
import com.renbeno.android.model.ApplicationModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wizard a signed-in user who follows nobody gets, from the launcher against the backend replacement. */
public class WizardJobsTest extends AppTestBase {

	/**
	 * JUnit makes a new folder before each test and deletes it afterwards, so a picture written
	 * into it never reaches another test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ViewPager pager;

	@Before
	public void noSignedInUser() {
		// The model is process-wide and outlives a test.
		ApplicationModel.getInstance().setLoginData(null);
	}

	@Test
	public void chosenCategoriesAndFollowsThenFinishOpenTheCelebrityList() throws Exception {
		startWizardAsBob();
		page(WizardCategoryChooserFragment.class).findViewById(R.id.btnNews).performClick();
		// each change rebuilds the pages; the chooser keeps its toggles
		View chooser = page(WizardCategoryChooserFragment.class);
		assertTrue(((ToggleButton) chooser.findViewById(R.id.btnNews)).isChecked());
		chooser.findViewById(R.id.btnMusic).performClick();
		// Choosing categories leaves the page count at three: index 1 is the celebrity list and
		// index 2 is the avatar page that the later tests open.
		assertEquals(3, pager.getAdapter().getCount());

		pager.setCurrentItem(1);
		final ListView celebrities = (ListView) page(WizardCelebrityCategoryFragment.class).findViewById(R.id.wizardCelebrityListView);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Advancing the main looper clock by 20 ms on each poll lets queued and delayed
				// main-thread work run, which is how the loaded rows reach the list.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				return celebrities.getChildCount() > 0;
			}
		});
		assertEquals(1, celebrities.getCount());
		// The button in the only row is the one that follows here: afterwards the backend lists
		// exactly one account for the user.
		celebrities.getChildAt(0).findViewById(R.id.unFollowButton).performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Each bob() call is a new login whose reply carries the backend's current
				// follows, so this polls until the app's request has been handled.
				return bob().get("accounts").size() == 1;
			}
		});
		assertEquals("news", bob().get("categories").asText());
		assertEquals("anchor", bob().get("accounts").get(0).get("AccountName").asText());

		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnFinish).getVisibility());
		activity.findViewById(R.id.btnFinish).performClick();
		waitForScreen(CelebritiesFragment.class);
		assertEquals(View.GONE, activity.findViewById(R.id.wizardHolder).getVisibility());

		// the help overlay shows until it is touched, once
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		help.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertFalse(help.isShowing());
		// The default of true makes a missing key count as a first run, so false after the touch
		// means the overlay is not shown again.
		assertFalse(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("isFirstRun", true));
	}

	@Test
	public void uploadedAvatarEndsTheWizard() throws Exception {
		startWizardAsBob();
		pager.setCurrentItem(2);
		page(WizardAccountImage.class).findViewById(R.id.btn_add_photo).performClick();

		// the gallery app answers with a picture the phone holds
		File picture = folder.newFile("me.jpg");
		// The picture is 40 by 30, so the width checked at the end tells it apart from any other
		// image.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		// The provider takes the "media" authority of MediaStore URIs and gets the file path
		// before the result is delivered, because the app resolves the picked URI while handling
		// that result.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		MediaStoreStandIn.path = picture.getAbsolutePath();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1")));

		waitForScreen(CelebritiesFragment.class);
		// The avatar URL from the backend is downloaded and decoded, and a width of 40 shows that
		// the uploaded bytes are this picture.
		BufferedImage avatar = ImageIO.read(new URL(bob().get("avatar").asText()));
		assertEquals(40, avatar.getWidth());
	}

	@Test
	public void aPictureThePhoneCannotFindLeavesTheWizardOpen() throws Exception {
		startWizardAsBob();
		pager.setCurrentItem(2);
		page(WizardAccountImage.class).findViewById(R.id.btn_add_photo).performClick();
		// a picture from a provider that the phone cannot query
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://cloud.example/pictures/1")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.wizardHolder).getVisibility());
	}

	private void startWizardAsBob() throws Exception {
		JsonNode bob = bob();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("device", bob.get("device").asText()).putString("token", bob.get("token").asText()).commit();
		start();
		pager = (ViewPager) activity.findViewById(R.id.wizardPager);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.findViewById(R.id.wizardHolder).getVisibility() == View.VISIBLE
						&& pager.getAdapter() != null && pager.getAdapter().getCount() == 3;
			}
		});
	}

	/** The view of the wizard page of that kind. */
	private View page(final Class<? extends Fragment> type) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pageView(type) != null;
			}
		});
		return pageView(type);
	}

	private View pageView(Class<? extends Fragment> type) {
		for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
			// isInstance is false for null, so empty slots in the manager's list are skipped. Only
			// resumed fragments count, and the first match in list order wins.
			if (type.isInstance(page) && page.isResumed()) {
				return page.getView();
			}
		}
		return null;
	}

	/** Bob's account as the backend replacement holds it, through a login of his own. */
	private static JsonNode bob() throws Exception {
		URL url = new URL("http://test.service.example/api/login.json?action=login&email=bob%40example.com&password=bob123");
		return new ObjectMapper().readTree(url.openStream());
	}

}
