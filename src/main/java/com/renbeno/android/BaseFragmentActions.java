/*
 * Receives callbacks from fragments, the category model and the message provider, and turns them
 * into fragment transactions, drawer changes and cached state. Feed data from onFeedsReceived is
 * kept in fields, along with the submitter and publisher flags. onShowSingleMessage later reuses
 * those fields to build a timeline holding one message. Updates that cross fragments (comment
 * counts, new messages, counter resets) look up each fragment by tag and act only when it is found
 * and has the expected type, so a screen missing from the manager is skipped. Camera capture picks
 * a random JPEG file under DCIM/Camera, records the start time, then launches the capture intent.
 */
package com.renbeno.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.Account;
import com.renbeno.android.api.model.Login;
import com.renbeno.android.api.model.Message;
import com.renbeno.android.api.model.MessageResponse;
import com.renbeno.android.api.model.Store;
import com.renbeno.android.api.model.TimelineResponse;
import com.renbeno.android.fragments.AccountSettingsFragment;
import com.renbeno.android.fragments.CelebritiesFragment;
import com.renbeno.android.fragments.FeedCommentsFragment;
import com.renbeno.android.fragments.FeedCreatorFragment;
import com.renbeno.android.fragments.FeedVideoLibraryFragment;
import com.renbeno.android.fragments.FeedsFragment;
import com.renbeno.android.fragments.LoginFragment;
import com.renbeno.android.fragments.PictureCheckerFragment;
import com.renbeno.android.fragments.RecentCommentsFragment;
import com.renbeno.android.fragments.RegisterFragment;
import com.renbeno.android.fragments.SingleFeedFragment;
import com.renbeno.android.fragments.SplashFragment;
import com.renbeno.android.helpers.LogHelper;
import com.renbeno.android.helpers.StorageHelper;
import com.renbeno.android.helpers.ToasterHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.model.CategoryModel;
import com.renbeno.android.model.MediaItem;
import com.renbeno.android.providers.MessageResponseProvider;
import com.renbeno.android.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class BaseFragmentActions extends BaseWizardLoginActivity
		implements AccountSettingsFragment.AccountSettingsAction, CelebritiesFragment.CelebrityFragmentAction,
				   FeedCommentsFragment.FeedCommentsAction, FeedVideoLibraryFragment.FeedVideoActions,
				   LoginFragment.LoginFragmentAction,
				   PictureCheckerFragment.PictureCheckerAction,
				   SplashFragment.SplashFragmentAction,
				   CategoryModel.CategoryListener, MessageResponseProvider.MessageResponseListener {
	/**
	 * Joined with the lowercased category name to form a drawable resource name, e.g. category
	 * "Music" looks up drawable "ic_cat_music".
	 */
	private static String categoryIconPrefix = "ic_cat_";


	public ActionBarDrawerToggle getToggle() {
		return mDrawerToggle;
	}

    /**
     * Caches the feed, store and role flags before building the fragment, and resets favorite and
     * filter state so the new list opens unfiltered.
     */
    public void onFeedsReceived(final TimelineResponse feedsData, Store storeData, boolean isSubmitter,
								boolean isPublisher) {
		_isSubmitter = isSubmitter;
		_isPublisher = isPublisher;

		//save data for singe feed view and store screen view
		this.feedsData = feedsData;
		this.storeData = storeData;
		//clear feed filter data
		feedsModel = null;
		isFavoriteFeedsSelected = false;
		// Cleared first so skuKey stays null for subscribers and for a null feed or account; only
		// a non-subscriber account sets it below.
		skuKey = null;

		initDrawerToggle();

		if (this.feedsData != null) {
			Account account = feedsData.getAccount();
			if (account != null) {
				if (!account.isSubscriber()) {
					skuKey = account.getGooglePlayId();
					// The inventory query runs only when billing is available, the SKU is
					// non-empty and the helper exists. Its result arrives asynchronously in
					// queryInventoryFinishedListener, after this method has already shown the
					// feed.
					if (ApplicationModel.getInstance().isBillingAvailable() &&
						!StringUtil.isNullOrEmpty(skuKey) && mHelper != null) {
						List<String> items = new LinkedList<>();
						items.add(skuKey);
						mHelper.queryInventoryAsync(true, items, queryInventoryFinishedListener);
					}
				}
			}
		}

		FeedsFragment feedsFragment =
			FeedsFragment.newInstance(this.feedsData, this.storeData, _isSubmitter, _isPublisher);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The four animations are enter, exit, and the enter and exit used when the back stack is
		// popped.
		ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_in, R.anim.back_out);
		ft.replace(fragmentContainer.getId(), feedsFragment, AbstractFragmentActivity.FEEDS);
		// Pushing the transaction under the FEEDS name lets Back return to the screen this
		// replaced.
		ft.addToBackStack(AbstractFragmentActivity.FEEDS);
		ft.commit();
	}

	/**
	 * Shows the upload manager if at least one account is a submitter or admin/publisher; a null
	 * or empty list hides it.
	 */
	public void onCelebrityList(List<Account> accounts) {
		boolean isAllowed = false;
		if (accounts != null) {
			for (Account account : accounts) {
				if (account.isSubmiter() || account.isAdminOrPublish()) {
					isAllowed = true;
					break;
				}
			}
		}
		setUploadManagerVisibility(isAllowed);
    }

	public void onCategoriesVisibility(int visibility) {
		// If categoryHolderLayout is null, the exception skips both calls, so neither layout's
		// visibility changes.
		try {
			categoryHolderLayout.setVisibility(visibility);
			categoriesLayout.setVisibility(visibility);
		} catch (NullPointerException e) {
			Log.e(McdApp.LOG, "Categories does not found");
		}
	}

	public void onCategoriesCreated(final List<String> categories) {
		// A null or empty list leaves the existing category buttons in place.
		if (categories != null && !categories.isEmpty()) {
			final BaseFragmentActions activity = this;

			// View changes are posted to the UI thread, since Android views may only be touched
			// there.
			activity.runOnUiThread(new Runnable() {
					public final void run() {
						// Cleared before rebuilding so repeated calls replace the buttons instead
						// of appending duplicates.
						activity.categoryHolderLayout.removeAllViews();
						for (String category : categories) {
							View v = activity.getLayoutInflater().inflate(R.layout.menu_item, null);
							Button b = (Button) v.findViewById(R.id.menuItemButton);
							b.setText(category);
							b.setTypeface(ApplicationModel.regularFont);
							// The tag carries the category name so the single shared click
							// listener can tell which button was pressed.
							b.setTag(category);
							b.setOnClickListener(activity.categoryClickListener());
							ImageView iv = (ImageView) v.findViewById(R.id.iconCategory);
							String drawableName =
								BaseFragmentActions.categoryIconPrefix + category.toLowerCase();
							// getIdentifier returns 0 when no drawable has that name, and
							// setBackgroundResource(0) then leaves the icon without a background.
							int drawableId =  activity.getResources()
											  .getIdentifier(drawableName, "drawable",
													  activity.getPackageName());
							iv.setBackgroundResource(drawableId);
							activity.categoryHolderLayout.addView(v);
						}
						activity.categoryHolderLayout.invalidate();
					}
				});
		}
	}

	public void onRegisterAction() {
		addFragment(new RegisterFragment(), REGISTER);
	}

	public void onLoginResultAction(Login login) {
		loginData = login;
		// Stores the login data, then replaces the current fragment rather than adding on top of
		// it.
		replaceFragment(new LoginFragment(), LOGIN_FRAGMENT);
	}

	/**
	 * Each item goes to its own one-element list, so three items make three separate
	 * startUploadService calls.
	 */
	public void sendMediaItem(List<MediaItem> mediaItems) {
		// Upload the items one at a time
		for (MediaItem item : mediaItems) {
			List<MediaItem> list = new ArrayList<MediaItem>();
			list.add(item);
			startUploadService(list);
		}
	}

    public void createMessage(List<MediaItem> mediaItems) {
		// A null or empty list does nothing; otherwise the items are kept in a field and the
		// creator fragment is opened.
		if ((mediaItems != null) && (mediaItems.size() > 0)) {
			this.mediaItems = mediaItems;
			isPhotoCreatorUseTakenPhotos = true;
			FeedCreatorFragment fragment =
				FeedCreatorFragment.newInstance(_accountType, _accountName);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_in, R.anim.back_out);
			ft.replace(fragmentContainer.getId(), fragment, AbstractFragmentActivity.FEED_CREATOR);
			ft.addToBackStack(AbstractFragmentActivity.FEED_CREATOR);
			ft.commit();
		}
	}

	public void removeMediaItem(MediaItem mediaItem) {
		// Deletion is delegated only when the picture checker fragment is currently registered
		// under its tag.
		Fragment frags = getSupportFragmentManager().findFragmentByTag(AbstractFragmentActivity.PICTURE_CHECKER);
		if ((frags != null) && (frags instanceof PictureCheckerFragment)) {
			PictureCheckerFragment f = (PictureCheckerFragment)frags;
			f.deleteMediaItem(mediaItem);
		}
	}

	/**
	 * Pushes the new count to the feed list and to the recent-comments list, whichever of them are
	 * present.
	 */
	public void onCommentCreated(String messageId, int commentsCount) {

		Fragment frags = getSupportFragmentManager().findFragmentByTag(AbstractFragmentActivity.FEEDS);
		if (frags != null && frags instanceof FeedsFragment) {
			FeedsFragment f = (FeedsFragment) frags;
			f.updateFeedCommentsCount(messageId, commentsCount);
		}

		frags = getSupportFragmentManager().findFragmentByTag(RECENT_COMMENTS);
		if (frags != null && frags instanceof RecentCommentsFragment) {
			RecentCommentsFragment f = (RecentCommentsFragment) frags;
			f.updateCommentsCount(messageId, commentsCount);
		}
	}

	public void onShowSingleMessage(Message message) {
		// Copies the cached feed response and swaps its entries for a list holding just the chosen
		// message, so the single-feed view keeps the same account context.
		singleFeedData = TimelineResponse.newInstance(feedsData);
		List<Message> messages = new ArrayList<Message>();
		messages.add(message);
		singleFeedData.setEntries(messages);

		SingleFeedFragment fragment =
			SingleFeedFragment.newInstance(singleFeedData, null, _isSubmitter, _isPublisher);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_in, R.anim.back_out);
		ft.replace(fragmentContainer.getId(), fragment, AbstractFragmentActivity.SINGLE_FEED);
		ft.addToBackStack(AbstractFragmentActivity.SINGLE_FEED);
		ft.commit();
		isSingleMessage = true;
	}

	/**
	 * The message is inserted only when both the feeds and celebrities fragments exist and the
	 * response has an account and a message; otherwise it is dropped.
	 */
	public void onMessageResponseReceived(MessageResponse messageResponse) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragFeed = fm.findFragmentByTag(AbstractFragmentActivity.FEEDS);
		Fragment fragCel = fm.findFragmentByTag(AbstractFragmentActivity.CELEBRITIES);
		if ((fragFeed != null) && (fragFeed instanceof FeedsFragment)) {
			FeedsFragment f = (FeedsFragment)fragFeed;
			if ((fragCel != null) && (fragCel instanceof CelebritiesFragment)) {
				CelebritiesFragment c = (CelebritiesFragment)fragCel;
				if (messageResponse.getAccount() != null &&
					messageResponse.getMessage() != null) {
					f.insertMessageForAccount(messageResponse.getAccount(), messageResponse.getMessage());
					c.updateLatestMessage(messageResponse.getAccount(), messageResponse.getMessage());
				}
			}
		}
    }

	public void onUnfollowAccount() {
		// Only sets a flag; nothing else happens here.
		isAccountUnfollowed = true;
	}

	public void resetCounters() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragCel = fm.findFragmentByTag(AbstractFragmentActivity.CELEBRITIES);
		if ((fragCel != null) && (fragCel instanceof CelebritiesFragment)) {
			CelebritiesFragment c = (CelebritiesFragment)fragCel;
			c.resetAllCounters();
		}
	}

    public void onLoginRequest() { startLogout(); }
 	public void onLoginAlert() { loginAlert(); }
 	public void onNeutralAlert(String title, String description) {
		neutralAlert(title, description);
	}
	
	public void toaster(String message) {
		ToasterHelper.toaster(this, message);
	}

	public void onMenuItemOptionSelected() {
		// Toggles the options drawer: closes it if it is open, otherwise opens it. Does nothing if
		// there is no drawer layout.
		if (mDrawerLayout != null) {
			if (mDrawerLayout.isDrawerOpen(optionsDrawer)) {
				mDrawerLayout.closeDrawer(optionsDrawer);
			} else {
				mDrawerLayout.openDrawer(optionsDrawer);
			}
		}
	}

	public void onCloseMenu() { closeMenu(); }

	/**
	 * The request is asynchronous; results go to the handler from allAccountsHandler.
	 */
	public void getAllAccounts() {
		ApiGateway.getInstance().getAllAccounts(allAccountsHandler());
	}

	/**
	 * If no installed app handles ACTION_IMAGE_CAPTURE, the method returns without any message to
	 * the user.
	 */
	protected void startCameraActivityForResult() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		PackageManager packageManager = getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		if (activities != null && activities.size() > 0) {
			if (StorageHelper.isExternalStorageAvailable()) {
				if (!StorageHelper.isExternalStorageReadOnly()) {
					// The start time is saved both in a field and in ApplicationModel before the
					// camera launches.
					cameraStartTime = new Date();
					ApplicationModel.getInstance().setCameraStart(cameraStartTime);
					File storagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
					// If the folder cannot be created, a toast is shown but execution continues
					// and the launch is still attempted.
					if(!storagePath.exists()) {
						if(!storagePath.mkdir()) {
							Toast.makeText(this, "Error creating folder", Toast.LENGTH_SHORT).show();
						}
					}
					try {
						// A random UUID in the name keeps each capture from overwriting an earlier
						// photo.
						String fileName = "cameraPhoto" + UUID.randomUUID() + ".jpg";
						_file = new File(storagePath, fileName);
						// EXTRA_OUTPUT makes the camera write the full image to _file, which stays
						// in a field for handling the CAMERA_TAKE_PICTURE result.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(_file));
						startActivityForResult(intent, CAMERA_TAKE_PICTURE);
					} catch (Exception e) {
						Toast.makeText(this, "Camera can not be started", Toast.LENGTH_SHORT).show();
						Log.e(McdApp.LOG, "Error starting camera for result");
						Log.e(McdApp.LOG, LogHelper.stackTraceToString(e));
					}
				} else { // end if storage is not read only
					Toast.makeText(this,
							"Storage is read only",
							Toast.LENGTH_SHORT).show();
				}
			} else { // end if external storage is available
				Toast.makeText(this,
						"Storage for data is not available",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
