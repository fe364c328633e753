/*
 * Main activity. onCreate builds the holder layout, drawer and wizard views, starts in-app billing
 * setup, registers for message responses, category changes and connectivity broadcasts, and shows
 * the splash fragment on a fresh start. onActivityResult lets billing claim a result first and
 * then gives it to the Facebook session. For successful results it turns camera, gallery and video
 * captures into MediaItem lists and opens the matching checker fragment, passes crop output to the
 * picture checker, and passes a post returned by the gallery to the feeds fragment. onDestroy
 * undoes each registration made in onCreate.
 */
package com.renbeno.android;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.renbeno.android.api.model.Login;
import com.renbeno.android.api.model.Message;
import com.renbeno.android.fragments.FeedVideoLibraryFragment;
import com.renbeno.android.fragments.FeedsFragment;
import com.renbeno.android.fragments.PictureCheckerFragment;
import com.renbeno.android.fragments.SplashFragment;
import com.renbeno.android.helpers.MediaHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.model.CategoryModel;
import com.renbeno.android.model.MediaItem;
import com.renbeno.android.providers.MessageResponseProvider;
import com.renbeno.android.util.IabHelper;
import com.renbeno.android.util.IabResult;

import java.util.ArrayList;
import java.util.List;

import eu.janmuller.android.simplecropimage.CropImage;

/**
 * The launcher: holds the drawer, the wizard and the fragment container, and routes the results of
 * the camera, gallery, crop, billing and picture gallery activities.
 */
public class FragmentHolderActivity extends BaseFeedActionActivity implements ActionBarDrawerToggle.DelegateProvider {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_holder);

		preferences = getPreferences(MODE_PRIVATE);
		fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
		categoryHolderLayout = (LinearLayout) findViewById(R.id.categoryHolderLayout);
		categoriesLayout = (RelativeLayout) findViewById(R.id.categoriesLayout);
		uploadManagerLayout = (RelativeLayout) findViewById(R.id.uploadManagerLayout);
		uploadDivider = findViewById(R.id.uploadDivider);
		wizardHolder = (RelativeLayout) findViewById(R.id.wizardHolder);
		fragmentPager = (ViewPager) findViewById(R.id.wizardPager);
		positionSlider = (LinearLayout) findViewById(R.id.positionSlider);
		btnFinish = (ImageButton) findViewById(R.id.btnFinish);
		btnSkip = (ImageButton) findViewById(R.id.btnSkip);
		btnFinish.setOnClickListener(onFinishClick);
		btnSkip.setOnClickListener(onFinishClick);
		setDrawer();
		// Read again in onNewIntent, which is where an intent reaches this activity while it is
		// already running.
		notificationID = getIntent().getStringExtra(EXTRA_MESSAGE);

		mHelper = new IabHelper(this, null);
		// Only a successful setup marks billing available in ApplicationModel.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				ApplicationModel.getInstance().setBillingAvailable(result.isSuccess());
			}
		});

		// These three registrations are undone in onDestroy, and the pairs must stay matched:
		// unregisterReceiver throws for a receiver that was never registered.
		MessageResponseProvider.getInstance().registerListener(this);
		CategoryModel.getInstance().setListener(this);
		registerReceiver(categoriesReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// Only on a fresh start; after recreation the fragment manager restores the fragments it
		// had.
		if (savedInstanceState == null) {
			replaceFragment(new SplashFragment(), SPLASH);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		notificationID = intent.getStringExtra(EXTRA_MESSAGE);
		// The field is overwritten even when the extra is missing, but the fragment is updated
		// only when a value came with the intent.
		if (notificationID != null) {
			updateFragmentWithNotification();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Synced here because state restore has already run by onPostCreate, so the indicator
		// matches the restored drawer.
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * The drawer toggle draws its indicator through this: the support action bar's own delegate,
	 * answering under both support libraries' names.
	 */
	@Override
	public ToggleDelegate getDrawerToggleDelegate() {
		return new ToggleDelegate(super.getDrawerToggleDelegate());
	}

	private static final class ToggleDelegate implements ActionBarDrawerToggle.Delegate,
			android.support.v7.app.ActionBarDrawerToggle.Delegate {
		/**
		 * Every method forwards to this one delegate, so the v4 and v7 toggles draw the same
		 * indicator.
		 */
		private final android.support.v7.app.ActionBarDrawerToggle.Delegate bar;

		private ToggleDelegate(android.support.v7.app.ActionBarDrawerToggle.Delegate bar) {
			this.bar = bar;
		}

		@Override
		public Drawable getThemeUpIndicator() {
			return bar.getThemeUpIndicator();
		}

		@Override
		public void setActionBarUpIndicator(Drawable upDrawable, int contentDescRes) {
			bar.setActionBarUpIndicator(upDrawable, contentDescRes);
		}

		@Override
		public void setActionBarDescription(int contentDescRes) {
			bar.setActionBarDescription(contentDescRes);
		}

		@Override
		public Context getActionBarThemedContext() {
			return bar.getActionBarThemedContext();
		}

		@Override
		public boolean isNavigationVisible() {
			return bar.isNavigationVisible();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// Kept so the items can be changed later without waiting for the menu to be rebuilt.
		mMenu = menu;
		// Search and refresh are hidden while the options drawer is open; refresh is also hidden
		// while isInProgress is set.
		boolean drawerOpen = mDrawerLayout != null && optionsDrawer != null && mDrawerLayout.isDrawerOpen(optionsDrawer);
		menu.findItem(R.id.searchMenuItem).setVisible(isSearchItemVisible && !drawerOpen);
		menu.findItem(R.id.refreshMenuItem).setVisible(isRefreshItemVisible && !isInProgress && !drawerOpen);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCelebritiesAction(Login loginData) {
		super.onCelebritiesAction(loginData);
		setLogoutButtonTitle();
	}

	@Override
	public void onBackPressed() {
		// Back closes the open drawer first and only otherwise leaves the screen.
		if (mDrawerLayout != null && optionsDrawer != null && mDrawerLayout.isDrawerOpen(optionsDrawer)) {
			closeMenu();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result that IabHelper handles goes no further.
		if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
		Session session = Session.getActiveSession();
		if (session != null) {
			// The Facebook session sees every result, including cancelled ones, because the
			// resultCode check comes after it.
			session.onActivityResult(this, requestCode, resultCode, data);
		}
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case CAMERA_TAKE_PICTURE:
			// The camera path comes from _file rather than from data.
			mediaItems = pictureList();
			mediaItems.add(new MediaItem(_file.getAbsolutePath()));
			addFragment(new PictureCheckerFragment(), PICTURE_CHECKER);
			break;
		case PHOTO_PICK:
			mediaItems = pictureList();
			mediaItems.add(new MediaItem(pathOf(data.getData())));
			addFragment(new PictureCheckerFragment(), PICTURE_CHECKER);
			break;
		case CAMERA_TAKE_VIDEO:
			// A video always starts a new list, unlike a picture.
			mediaItems = new ArrayList<MediaItem>();
			mediaItems.add(new MediaItem(pathOf(data.getData())));
			addFragment(FeedVideoLibraryFragment.newInstance(_accountType, _accountName), VIDEO_CHECKER);
			break;
		case REQUEST_CODE_CROP_IMAGE:
			// The crop result carries the cropped image's path; if no picture checker is attached,
			// the result is dropped.
			Fragment checker = getSupportFragmentManager().findFragmentByTag(PICTURE_CHECKER);
			if (checker instanceof PictureCheckerFragment) {
				((PictureCheckerFragment) checker).updateBitmapOnPath(data.getStringExtra(CropImage.IMAGE_PATH));
			}
			break;
		case GALLERY_WITH_FEED_FUNC:
			// The gallery returns the post under "message"; it is passed to onMessageUpdated and
			// then to the feeds fragment.
			Message message = (Message) data.getSerializableExtra("message");
			onMessageUpdated(message);
			Fragment feeds = getSupportFragmentManager().findFragmentByTag(FEEDS);
			if (feeds instanceof FeedsFragment) {
				((FeedsFragment) feeds).updateFeed(message);
			}
			break;
		}
	}

	/**
	 * While a composer that holds taken photos is open, a new picture joins them; elsewhere it
	 * starts a new list.
	 */
	private List<MediaItem> pictureList() {
		// Both the flag and an attached FEED_CREATOR fragment are needed to keep adding to the
		// current mediaItems.
		boolean composing = isPhotoCreatorUseTakenPhotos && getSupportFragmentManager().findFragmentByTag(FEED_CREATOR) != null;
		return composing ? mediaItems : new ArrayList<MediaItem>();
	}

	/**
	 * A file URI names its path; a content URI is looked up in the media store.
	 */
	private String pathOf(Uri uri) {
		// With a "file" URI the path is read from the URI itself; any other scheme goes through
		// MediaHelper.
		return "file".equals(uri.getScheme()) ? uri.getPath() : MediaHelper.getRealPathFromURI(uri);
	}

	@Override
	protected void onDestroy() {
		if (mHelper != null) {
			mHelper.dispose();
			// Set to null so the null check in onActivityResult skips billing from now on.
			mHelper = null;
		}
		MessageResponseProvider.getInstance().unregisterListener(this);
		CategoryModel.getInstance().setListener(null);
		unregisterReceiver(categoriesReceiver);
		super.onDestroy();
	}
}
