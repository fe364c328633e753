/*
 * Runs the screen flow after login: it sets up each attached screen fragment from activity-held
 * data, and it runs a paged setup wizard for picking interest categories and an account image.
 * startWizard builds the pager, the page-dot row and the category list together. addCategory and
 * removeCategory then keep those three in step. Leaving the first page sends the chosen categories
 * to the server. Finishing requests the account list, LoginParseTask parses the reply, and
 * onCelebritiesAction closes the wizard and shows the celebrities screen. The preferences editor
 * and category state are created in startWizard, so the wizard callbacks rely on it having run
 * first.
 */
package com.renbeno.android;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.Account;
import com.renbeno.android.api.model.Login;
import com.renbeno.android.fragments.AbstractMcdFragment;
import com.renbeno.android.fragments.AccountSettingsFragment;
import com.renbeno.android.fragments.BaseLoginAction;
import com.renbeno.android.fragments.CelebritiesFragment;
import com.renbeno.android.fragments.FeedCommentsFragment;
import com.renbeno.android.fragments.FeedCreatorFragment;
import com.renbeno.android.fragments.FeedVideoLibraryFragment;
import com.renbeno.android.fragments.FeedsFragment;
import com.renbeno.android.fragments.PictureCheckerFragment;
import com.renbeno.android.fragments.SingleFeedFragment;
import com.renbeno.android.fragments.SplashFragment;
import com.renbeno.android.fragments.SupportFragment;
import com.renbeno.android.fragments.WizardAccountImage;
import com.renbeno.android.fragments.WizardActions;
import com.renbeno.android.fragments.WizardCategoryChooserFragment;
import com.renbeno.android.fragments.WizardCelebrityCategoryFragment;
import com.renbeno.android.helpers.AnalyticsHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.model.analytics.ScreenName;
import com.renbeno.android.tasks.LoginDeserializerTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the pager's page-change listener and as the callback target for login and wizard
 * fragments.
 */
public class BaseWizardLoginActivity extends BaseBillingActivity implements ViewPager.OnPageChangeListener, BaseLoginAction, WizardActions {
	/**
	 * Index of the last selected wizard page; onPageSelected compares the new index with it to
	 * tell the direction before overwriting it.
	 */
	protected int currentPosition;
	protected ViewPager fragmentPager;
	protected ImageButton btnFinish;
	/**
	 * Created in startWizard and reused by finishWizard to record the completed wizard state.
	 */
	private SharedPreferences.Editor preferencesEditor;
	protected ImageButton btnSkip;
	
	protected RelativeLayout wizardHolder;
	/**
	 * Row of page dots, one child per wizard page; currentPositionView is the only active dot and
	 * is moved within this row.
	 */
	protected LinearLayout positionSlider;
	protected ImageView currentPositionView;
	protected ImageView inactivePosition;
	protected CategoryPagerAdapter adapter;
	/**
	 * Category names in selection order; they are joined with commas and sent to the server when
	 * the user leaves the first page.
	 */
	protected List<String> selectedCategories;
	/**
	 * Account lists per category, stored through saveCategoryList so the adapter can rebuild a
	 * category page with accounts already loaded.
	 */
	protected HashMap<String, List<Account>> categoryMap;
	
	protected View.OnClickListener onFinishClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finishWizard();
		}
	};
	
	@Override
	public void onAttachFragment(AbstractMcdFragment fragment) {
		if(fragment != null) {
			isSearchItemVisible = false;
			isRefreshItemVisible = false;
			
			if (fragment instanceof SplashFragment) {
				// With Play Services present, an empty stored registration id starts background
				// registration, and the splash device check runs here only when an id already
				// exists.
				if (checkPlayServices()) {
					gcmClient = GoogleCloudMessaging.getInstance(this);
					registrationId = getRegistrationId(this);
					if (registrationId.isEmpty()) {
			            registerInBackground();
			        } else {
			        	SplashFragment splashFragment = (SplashFragment)fragment;
				    	splashFragment.checkDevice();
			        }
				} else {
					// Without Play Services the user is told that push is off, but the splash
					// device check still runs.
					Log.i(McdApp.LOG, "No valid Google Play Services APK found.");
					CharSequence text = "Push notifications was not started";
					int duration = Toast.LENGTH_SHORT;
					Toast toast = Toast.makeText(this, text, duration);
					toast.show();
					SplashFragment splashFragment = (SplashFragment)fragment;
					splashFragment.checkDevice();
				}
			} else if (fragment instanceof CelebritiesFragment && loginData != null){
				isSearchItemVisible = true;
				isRefreshItemVisible = true;
				CelebritiesFragment celebritiesFragment = (CelebritiesFragment)fragment;
				if(celebrityModel != null) {
					celebritiesFragment.initializeFragment(loginData, celebrityModel);
					celebritiesFragment.createFilteredAdapter(celebrityModel.getAllAccounts());
				} else {
					celebritiesFragment.initializeFragment(loginData);
				}
				// An account unfollowed in the settings is reloaded out of the list.
				if (isAccountUnfollowed) {
					isAccountUnfollowed = false;
					celebritiesFragment.refreshFragmentContent();
				}
				if (notificationID != null) {
					this.updateFragmentWithNotification();
				}
			} else if (fragment instanceof SingleFeedFragment && singleFeedData != null) {
				isRefreshItemVisible = false;
				FeedsFragment feedsFragment = (FeedsFragment)fragment;
				feedsFragment.initializeFeeds(singleFeedData, storeData, _isSubmitter, _isPublisher, null);
				feedsFragment.showSingleMessage();
			} else if (fragment instanceof FeedsFragment && feedsData != null) {
				isRefreshItemVisible = true;
				FeedsFragment feedsFragment = (FeedsFragment)fragment;
				if(feedsModel != null) {
					feedsFragment.initializeFeeds(feedsData, storeData, _isSubmitter, _isPublisher, feedsModel);
				} else {
					feedsFragment.initializeFeeds(feedsData, storeData, _isSubmitter, _isPublisher, isFavoriteFeedsSelected);
				}
				// Adding comments is turned off only while the login status equals the
				// wait-for-confirmation value.
				if(loginData != null && loginData.getStatus() != null) {
					feedsFragment.setAddingCommentAllowed(!loginData.getStatus().equals(Login.STATUS_WAIT_FOR_CONFIRMATION));
				}
				
			} else if (fragment instanceof FeedCreatorFragment) {
				FeedCreatorFragment feedsCreatorFragment = (FeedCreatorFragment)fragment;
				// Taken photos switch the creator into media mode and pass it mediaItems.
				if(isPhotoCreatorUseTakenPhotos == true){
					feedsCreatorFragment.initFragment(_accountName, _accountType, true);
					feedsCreatorFragment.initializeMedia(mediaItems);   
				}else{
					feedsCreatorFragment.initFragment(_accountName, _accountType);
				}
			} else if (fragment instanceof PictureCheckerFragment && mediaItems != null) {
				PictureCheckerFragment pictureCheckerFragment = (PictureCheckerFragment)fragment;
				pictureCheckerFragment.initializeFragment(mediaItems, _isPublisher);
			} else if (fragment instanceof SupportFragment) {
				SupportFragment supportFragment = (SupportFragment)fragment;
				supportFragment.initFragment(loginData);
			} else if (fragment instanceof AccountSettingsFragment) {
				AccountSettingsFragment accountSettingsFragment = (AccountSettingsFragment)fragment;
				accountSettingsFragment.initializeInterestForm();
				accountSettingsFragment.initFragment();
			} else if(fragment instanceof FeedCommentsFragment) {
				((FeedCommentsFragment)fragment).initFragment();
			} else if (fragment instanceof FeedVideoLibraryFragment) {
				((FeedVideoLibraryFragment)fragment).initializeFragment(_accountName, _accountType, mediaItems);
			}
		}
		// Runs even for a null fragment so the menu always reflects the current flags.
		this.supportInvalidateOptionsMenu();
	}
	
	@Override
	public void enableDrawerMenu(boolean enable){
		try {
			if (mDrawerToggle == null || mDrawerLayout == null) {
				setDrawer();
				initDrawerToggle();
			}
			
			mDrawerToggle.setDrawerIndicatorEnabled(enable);
			mDrawerLayout.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			
			final BaseWizardLoginActivity activity = this; 
			mDrawerLayout.post(new Runnable() {
				@Override
				public void run() {
					activity.mDrawerToggle.syncState();
				}
			});
		} catch (Exception e) {
			Log.e(McdApp.LOG, "Error enabling drawer menu", e);
		}
	}
	
	@Override
	public void onHeaderTitleChange(String tag) {
		// Copies the celebrities fragment's model so a later attach of that fragment can reuse it.
		setHeader(tag);
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(CELEBRITIES);
		if (fragment != null && fragment instanceof CelebritiesFragment) {
			CelebritiesFragment celeFrag = (CelebritiesFragment)fragment;
			celebrityModel = celeFrag.getCelebrityModel();
		}
	}

	@Override
	public void onWizardAction(Login loginData) {
		this.loginData = loginData;

		initDrawerToggle();

		startWizard();
	}

	@Override
	public void onCelebritiesAction(Login loginData) {
		this.loginData = loginData;

		initDrawerToggle();

		setActionBarDefaultState();
		replaceFragment(new CelebritiesFragment(), CELEBRITIES);
		actionBar.show();

		if(wizardHolder.getVisibility() == View.VISIBLE) {
			wizardHolder.setVisibility(View.GONE);
			fragmentContainer.setVisibility(View.VISIBLE);
		}
		showHelpScreen();
	}

	/**
	 * Resets all wizard state on each call. The page list starts as chooser and account image, and
	 * adding "music" makes it chooser, music, account image: three pages, matching the three dots.
	 */
	protected void startWizard() {
		fragmentContainer.setVisibility(View.INVISIBLE);
		wizardHolder.setVisibility(View.VISIBLE);

		// Two dots are added here, and addCategory adds one per category, so the dot count equals
		// the page count.
		if(positionSlider != null) {
			positionSlider.removeAllViews();
			currentPositionView = (ImageView) getLayoutInflater().inflate(R.layout.current_position_image, null);
			inactivePosition = (ImageView) getLayoutInflater().inflate(R.layout.inactive_position_image, null);
			positionSlider.addView(currentPositionView);
			positionSlider.addView(inactivePosition);
		}

		setHeader(getString(R.string.app_name));

		fragmentPager.setOnPageChangeListener(this);
		fragmentPager.removeAllViews();
		selectedCategories = new ArrayList<String>();
		List<String> categories = new ArrayList<String>();
		categories.add("category_chooser");

		categories.add("account_image");

		categoryMap = new HashMap<String, List<Account>>();
		adapter = new CategoryPagerAdapter(getSupportFragmentManager(), categories);
		fragmentPager.setAdapter(adapter);		
		currentPosition = 0;
		// The in-progress state is written only when no wizard state is stored yet, so an existing
		// value is kept.
		preferencesEditor = preferences.edit();
		if(!preferences.contains(ApplicationModel.WIZARD_STATE)) {
			preferencesEditor.putString(ApplicationModel.WIZARD_STATE, ApplicationModel.WIZARD_STATE_IN_PROGRESS);
			preferencesEditor.commit();
		}

		// Called after the adapter is set so the category also becomes a pager page.
		addCategory("music");

		AnalyticsHelper.screenName(this, ScreenName.WIZARD);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		if(position == adapter.getCount()-1) {
			btnFinish.setVisibility(View.VISIBLE);
			btnSkip.setVisibility(View.GONE);
		} else {
			btnFinish.setVisibility(View.GONE);
			btnSkip.setVisibility(View.VISIBLE);
		}

		// Only the first forward step from the chooser sends the selection; for example the list
		// music, sport is sent as "music,sport". A failure only shows a toast, and the wizard
		// continues.
		if(currentPosition == 0 && position == 1) {
			String delimiter = ",";
			String params = TextUtils.join(delimiter, selectedCategories);
			ApiGateway.getInstance().userUpdateAccount(null, null, null, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					Log.i(McdApp.LOG, "Categories updated: "+response);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					CharSequence text = "Categories update failed";
					int duration = Toast.LENGTH_SHORT;
					Toast toast = Toast.makeText(BaseWizardLoginActivity.this, text, duration);
					toast.show();
				}
			});
		}

		// Moves the active dot one step by rotating the row. Forward from [current, dot, dot], the
		// last child moves to the front, giving [dot, current, dot]. Backward, the first child
		// moves to the end, giving [current, dot, dot].
		if(position > currentPosition) {
			int i = positionSlider.getChildCount();
			View dot = positionSlider.getChildAt(i-1);
			positionSlider.removeView(dot);
			positionSlider.addView(dot, 0);
		} else {
			View dot = positionSlider.getChildAt(0);
			positionSlider.removeView(dot);
			positionSlider.addView(dot);
		}
		currentPosition = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void addCategory(String category) {
		selectedCategories.add(category);
		if(adapter != null) {
			adapter.addCategory(category);
		}
		ImageView inactive = (ImageView) getLayoutInflater().inflate(R.layout.inactive_position_image, null);
		if(positionSlider != null) {
			positionSlider.addView(inactive);
		}
	}

	@Override
	public void removeCategory(String category) {
		// Only the first matching entry is removed; the break ends the loop before the iterator
		// sees the changed list.
		for(String deleted : selectedCategories) {
			if(deleted.equals(category)) {
				selectedCategories.remove(deleted);
				break;
			}
		}
		if(adapter != null) {
			adapter.removeCategory(category);
		}
		if(positionSlider != null) {
			positionSlider.removeViewAt(positionSlider.getChildCount()-1);
		}
	}

	@Override
	public void saveCategoryList(String category, List<Account> accountList) {
		// Null arguments are ignored; a second call for the same category replaces the stored
		// list.
		if(categoryMap != null && category != null && accountList != null){
			categoryMap.put(category, accountList);
		}
	}

	@Override
	public void accountImageUploaded() {
		finishWizard();
	}

	@Override
	public String getAvatar() {
		if(loginData != null && loginData.getAvatar() != null) {
			return loginData.getAvatar();
		}
		return null;
	}

	private void finishWizard() {
		// The completed state is saved as soon as the request is sent, before any reply arrives.
		showProgress();
		ApiGateway.getInstance().listAccounts(true, getAccountListHandler());
		preferencesEditor.putString(ApplicationModel.WIZARD_STATE, ApplicationModel.WIZARD_STATE_COMPLETED);
		preferencesEditor.commit();
	}

	/**
	 * On success the response is parsed by LoginParseTask. On failure the progress indicator is
	 * hidden and the user is asked to press Finish again.
	 */
	public AsyncHttpResponseHandler getAccountListHandler() {
		final BaseWizardLoginActivity activity = this;
		
		return new AsyncHttpResponseHandler() {
	    	@Override
	    	public void onSuccess(final String response) {
	    		new LoginParseTask().execute(response);
	    	}

	    	@Override
	    	public void onFailure(Throwable error, String content) {
	    		hideProgress();
	    		CharSequence text = "Error saving data. Please press finish button again";
	    		int duration = Toast.LENGTH_SHORT;
	    		Toast toast = Toast.makeText(activity, text, duration);
	    		toast.show();

	    		Log.e(McdApp.LOG, "Error calling service listAccounts", error);
	    	}
	    };
	}

	/**
	 * Holds the same list object that startWizard built, so category changes made through this
	 * adapter change the page order directly.
	 */
	final class CategoryPagerAdapter extends FragmentStatePagerAdapter {
		List<String> categories;
		private BaseWizardLoginActivity activity;

		public CategoryPagerAdapter(FragmentManager fragmentManager, List<String> categories) {
			super(fragmentManager);
			this.activity = BaseWizardLoginActivity.this;
			this.categories = categories;
		}

		@Override
		public Fragment getItem(int position) {
			// The two fixed keys map to the chooser and account image pages, and every other key
			// is a category page, preloaded when categoryMap has its accounts.
			String key = categories.get(position);
			if(key.equals("category_chooser")) {
				return WizardCategoryChooserFragment.newInstance();
			} else if(key.equals("account_image")) {
				return WizardAccountImage.newInstance();
			} else if(activity.categoryMap.containsKey(key)) {
				return WizardCelebrityCategoryFragment.newInstance(key, activity.categoryMap.get(key));
			} else {
				return WizardCelebrityCategoryFragment.newInstance(key);
			}
		}

		@Override
		public int getCount() {
			return categories.size();
		}

		// New categories go before the last page
		public void addCategory(String category) {
			// With pages [category_chooser, account_image], adding music inserts it at index 1,
			// giving [category_chooser, music, account_image].
			categories.add(categories.size()-1, category);
			notifyDataSetChanged();
		}

		public void removeCategory(String category) {
			// Removes the first equal entry and stops, so the loop never continues over the
			// changed list; the pager is refreshed even when no entry matched.
			for(String deleted : categories) {
				if(deleted.equals(category)) {
					categories.remove(deleted);
					break;
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object){
			return POSITION_NONE;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		    // After the base class removes the page, the fragment's own manager also commits a
		    // remove transaction for it.
		    super.destroyItem(container, position, object);
		    if (position <= getCount()) {
		        FragmentManager manager = ((Fragment) object).getFragmentManager();
		        FragmentTransaction trans = manager.beginTransaction();
		        trans.remove((Fragment) object);
		        trans.commit();
		    }
		}

	}

	/**
	 * After the inherited deserialization step produces a Login, it closes the progress indicator
	 * and opens the celebrities screen with that result.
	 */
	final class LoginParseTask extends LoginDeserializerTask {
		private BaseWizardLoginActivity activity;
		
		LoginParseTask() {
			this.activity = BaseWizardLoginActivity.this;
		}
		
		@Override
	    protected void onPostExecute(Login result) {
	        activity.hideProgress();
	        activity.onCelebritiesAction(result);
	    }
	}
}
