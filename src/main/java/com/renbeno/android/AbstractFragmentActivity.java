/*
 * Base activity that hosts screens as fragments inside one container, with a side options drawer,
 * an action bar, logout handling, launchers for the camera, the gallery and an upload service, and
 * helper dialogs. Drawer buttons and dialogs start server calls through ApiGateway. Their response
 * handlers pass the raw string to deserializer tasks, whose onPostExecute stores results in the
 * protected fields (feedsData, storeData, allAccounts) and swaps or updates fragments looked up by
 * their tags. Subclasses must assign fragmentContainer before any fragment call, mDrawerLayout
 * (through setDrawer) before initDrawerToggle, and preferences before showHelpScreen. Logout and
 * login-required flows both end in performLogout, which empties the back stack and shows the login
 * fragment.
 */
package com.renbeno.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.Account;
import com.renbeno.android.api.model.Login;
import com.renbeno.android.api.model.Store;
import com.renbeno.android.api.model.TimelineResponse;
import com.renbeno.android.fragments.AbstractMcdFragment;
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
import com.renbeno.android.fragments.SupportFragment;
import com.renbeno.android.fragments.WebFragment;
import com.renbeno.android.helpers.AnalyticsHelper;
import com.renbeno.android.helpers.DialogHelper;
import com.renbeno.android.helpers.LogHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.model.CategoryModel;
import com.renbeno.android.model.CelebrityModel;
import com.renbeno.android.model.FeedsModel;
import com.renbeno.android.model.FileItem;
import com.renbeno.android.model.MediaItem;
import com.renbeno.android.model.analytics.UserLogInOutLabel;
import com.renbeno.android.tasks.LoginDeserializerTask;
import com.renbeno.android.tasks.StoreDeserializerTask;
import com.renbeno.android.tasks.TimelineResponseDeserializerTask;
import com.renbeno.android.util.StringUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

public class AbstractFragmentActivity extends ActionBarActivity {

	/**
	 * Public request codes, distinct from each other and from the protected camera and gallery
	 * codes 1000 to 1002, so each returned result can be matched to the request that started it.
	 */
	public static final int RC_REQUEST = 10001;
	public static final int REQUEST_CODE_CROP_IMAGE = 1003;
	public static final int GALLERY_WITH_FEED_FUNC = 1004;
	public static final int VIDEO_PREVIEW = 1005;

	protected SharedPreferences preferences;
	/**
	 * Preference key for the first-run flag read and cleared by showHelpScreen.
	 */
	protected final String FIRST_RUN = "isFirstRun";
	/**
	 * Set just before the video camera is launched and copied into ApplicationModel.
	 */
	protected Date cameraStartTime = null;
	/**
	 * Request code passed to startActivityForResult by startVideoActivityForResult; PHOTO_PICK
	 * below serves the gallery picker in the same way.
	 */
	protected final int CAMERA_TAKE_VIDEO = 1000;
	protected final int CAMERA_TAKE_PICTURE = 1001;
	protected final int PHOTO_PICK = 1002;

	protected DrawerLayout mDrawerLayout;
	protected ActionBarDrawerToggle mDrawerToggle;
	protected RelativeLayout optionsDrawer;
	protected ToggleButton browseCategoryButton;
	protected Button uploadManagerButton, accountSettingsButton, faqButton,
			reportProblemButton, logoutButton, favoritesButton, homeButton;
	protected FrameLayout fragmentContainer;
	protected ActionBar actionBar;
	protected ImageView categoriesArrowRight, categoriesArrowDown;
	protected View uploadDivider;
	protected LinearLayout categoryHolderLayout;
	protected Menu mMenu;
	protected RelativeLayout categoriesLayout, uploadManagerLayout;
	/**
	 * Shared screen state written by the load tasks and callbacks below and read by subclasses;
	 * for example, FeedsLoadTask resets feedsModel, storeData and both role flags when it shows
	 * favorites.
	 */
	protected Login loginData;
	protected String _accountName, _accountType;
	protected TimelineResponse feedsData, singleFeedData;
	protected List<MediaItem> mediaItems;
	protected File _file;
	protected Store storeData;
	protected boolean isSearchItemVisible = true;
	protected boolean isRefreshItemVisible = true;
	protected boolean _isPublisher, _isSubmitter, isAccountUnfollowed,
			isSingleMessage, isInProgress, isPhotoCreatorUseTakenPhotos;
	protected FeedsModel feedsModel;
	protected List<Account> allAccounts;
	protected CelebrityModel celebrityModel;
	protected boolean isFavoriteFeedsSelected;
	/**
	 * Set from outside and consumed once by updateFragmentWithNotification, which clears it
	 * afterwards.
	 */
	protected String notificationID;

	// Refreshes the categories whenever a broadcast is received
	BroadcastReceiver categoriesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Calls the server only when the cached category list is null or empty and a
			// connection is reported, so repeated broadcasts with categories already present do
			// nothing.
			updateCategories();
		}
	};

	// Fragment tags
	public static final String SPLASH = SplashFragment.class.getName();
	/**
	 * Each tag is the fragment's class name, so findFragmentByTag lookups such as CELEBRITIES
	 * match whatever was added or replaced under that constant.
	 */
	public static final String REGISTER = RegisterFragment.class.getName();
	public static final String LOGIN_FRAGMENT = LoginFragment.class.getName();
	public static final String CELEBRITIES = CelebritiesFragment.class
			.getName();
	public static final String FEEDS = FeedsFragment.class.getName();
	public static final String SINGLE_FEED = SingleFeedFragment.class
			.getName();
	public static final String FEED_COMMENT = FeedCommentsFragment.class
			.getName();
	public static final String FEED_CREATOR = FeedCreatorFragment.class
			.getName();
	public static final String ACCOUNT_SETTINGS = AccountSettingsFragment.class
			.getName();
	public static final String SUPPORT = SupportFragment.class.getName();
	public static final String PICTURE_CHECKER = PictureCheckerFragment.class
			.getName();
	public static final String VIDEO_CHECKER = FeedVideoLibraryFragment.class
			.getName();
	/**
	 * The FAQ screen is a WebFragment, so its tag is that class name.
	 */
	public static final String FAQ = WebFragment.class.getName();
	public static final String RECENT_COMMENTS = RecentCommentsFragment.class
			.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before super.onCreate and before any content view
		// is set, or the platform rejects them.
		supportRequestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
		getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		
		// Runs only on first creation, not when the activity is restored. Through reflection it
		// sets the private mHasActionBar flag on the support delegate to true, so the delegate
		// treats this activity as having an action bar.
		if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				// Reads the delegate object held in the private mImpl field of ActionBarActivity.
				Field f = ActionBarActivity.class.getDeclaredField("mImpl");
				f.setAccessible(true);
				Object o = f.get(this);
				Field has = Class.forName(
						"android.support.v7.app.ActionBarActivityDelegate")
						.getDeclaredField("mHasActionBar");
				has.setAccessible(true);
				has.setBoolean(o, true);
			} catch (NoSuchFieldException e) {
				Log.w(McdApp.LOG,
						"mHasActionBar NoSuchFieldException "
								+ e.getLocalizedMessage());
			} catch (IllegalAccessException e) {
				Log.w(McdApp.LOG,
						"mHasActionBar IllegalAccessException "
								+ e.getLocalizedMessage());
			} catch (IllegalArgumentException e) {
				Log.w(McdApp.LOG,
						"mHasActionBar IllegalArgumentException "
								+ e.getLocalizedMessage());
			} catch (ClassNotFoundException e) {
				Log.w(McdApp.LOG,
						"mHasActionBar ClassNotFoundException "
								+ e.getLocalizedMessage());
			}
		}
		
		// The bar stays hidden until a subclass calls setActionBarDefaultState; performLogout
		// hides it again.
		actionBar = getSupportActionBar();
		actionBar.hide();
	}

	/**
	 * Needs mDrawerLayout already set, normally by setDrawer. The null check means only one toggle
	 * is ever created and registered.
	 */
	protected void initDrawerToggle() {
		if (mDrawerToggle == null) {
			mDrawerToggle = new DrawerToggle(this, mDrawerLayout);
			// The drawer icon is shown only at the root screen; with back stack entries present
			// the toggle starts without the drawer indicator.
			mDrawerToggle.setDrawerIndicatorEnabled(getSupportFragmentManager()
					.getBackStackEntryCount() == 0);

			// syncState is posted so it runs after the current pass of the message queue, once the
			// drawer layout has settled its open or closed state.
			mDrawerLayout.post(new Runnable() {
				@Override
				public void run() {
					mDrawerToggle.syncState();
				}
			});

			mDrawerLayout.setDrawerListener(mDrawerToggle);
		}
	}

	/**
	 * Any failure while finding the drawer views or wiring the menu is caught and only logged, so
	 * layouts without a drawer still work.
	 */
	protected void setDrawer() {
		try {
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			optionsDrawer = (RelativeLayout) findViewById(R.id.optionsMenu);

			setOptionsMenuItems();
		} catch (Exception e) {
			Log.e(McdApp.LOG, "drawer is not found");
		}
	}

	protected void setActionBarDefaultState() {
		if (actionBar != null) {
			actionBar.show();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
	}

	protected void setHeader(String text) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(text);
		}
	}

	/**
	 * Binds every drawer option to its action. If a view is missing, the first failing call
	 * throws, the rest of the wiring is skipped, and the exception is only logged.
	 */
	protected void setOptionsMenuItems() {
		try {
			final AbstractFragmentActivity activity = this;
			categoriesArrowRight = (ImageView) findViewById(R.id.categoriesArrowRight);
			categoriesArrowDown = (ImageView) findViewById(R.id.categoriesArrowDown);
			browseCategoryButton = (ToggleButton) findViewById(R.id.optionBrowse);
			favoritesButton = (Button) findViewById(R.id.optionFavoritesFeeds);
			uploadManagerButton = (Button) findViewById(R.id.optionUploadManager);
			accountSettingsButton = (Button) findViewById(R.id.optionAccountSettings);
			faqButton = (Button) findViewById(R.id.optionFAQ);
			reportProblemButton = (Button) findViewById(R.id.optionReportProblem);
			logoutButton = (Button) findViewById(R.id.optionLogout);
			homeButton = (Button) findViewById(R.id.optionHomeFeeds);

			// The category section starts in the expanded, checked state.
			browseCategoryButton.setChecked(true);

			browseCategoryButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Checked shows the category holder and the down arrow and hides the
							// right arrow; unchecked collapses the holder and swaps the arrows
							// back.
							if (categoriesArrowDown != null
									&& categoriesArrowRight != null) {
								if (browseCategoryButton.isChecked()) {
									categoryHolderLayout
											.setVisibility(View.VISIBLE);
									categoriesArrowDown
											.setVisibility(View.VISIBLE);
									categoriesArrowRight
											.setVisibility(View.INVISIBLE);
								} else {
									categoryHolderLayout
											.setVisibility(View.GONE);
									categoriesArrowDown
											.setVisibility(View.INVISIBLE);
									categoriesArrowRight
											.setVisibility(View.VISIBLE);
								}
							}
						}
					});

			favoritesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing the drawer and showing progress are posted to the UI thread, and the
					// favorites request runs on a new background thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeMenu();
							showProgress();
						}
					});

					Runnable t = new Runnable() {
						public void run() {

							ApiGateway.getInstance().getFavorites(
									new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(String content) {
											// The response body is parsed by FeedsLoadTask, which
											// opens the feeds screen or shows a toast when the
											// list is empty.
											new FeedsLoadTask()
													.execute(content);
										}

										@Override
										public void onFailure(
												Throwable error, String content) {
											// A failed request only hides progress, shows a toast
											// and logs the stack trace; no screen changes.
											hideProgress();
											Toast.makeText(McdApp.context,
													"Error getting feeds",
													Toast.LENGTH_SHORT).show();
											Log.e(McdApp.LOG,
													LogHelper
															.stackTraceToString(error));
										}
									}, null, ApplicationModel.ITEMS_PER_PAGE,
									0);
						}
					};

					new Thread(t).start();

				}
			});

			uploadManagerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeMenu();
					Intent i = new Intent(activity, McdUploadActivity.class);
					startActivity(i);
				}
			});

			accountSettingsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeMenu();
					replaceFragment(new AccountSettingsFragment(),
							ACCOUNT_SETTINGS, true);
				}
			});

			faqButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeMenu();
					replaceFragment(new WebFragment(), FAQ, true);
				}
			});

			reportProblemButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeMenu();
					replaceFragment(new SupportFragment(), SUPPORT, true);
				}
			});

			logoutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeMenu();
					showProgress();
					// History is saved and the cached celebrity model dropped before either logout
					// path starts.
					ApplicationModel.getInstance().saveHistory();
					celebrityModel = null;

					// Guests log out locally with no server call. Other users get a server logout
					// on a background thread, and only a parsed reply leads on to startLogout.
					if (ApplicationModel.getInstance().isGuestLogin()) {
						startGuestLogout();
					} else {
						Runnable t = new Runnable() {
							public void run() {
								// getFacebookLogin is checked for null before unboxing, so a
								// missing value counts as a non-Facebook login.
								final boolean isFacebookLogin = ApplicationModel
										.getInstance().getFacebookLogin() != null
										&& ApplicationModel.getInstance()
												.getFacebookLogin();

								if (isFacebookLogin) {
									ApiGateway.getInstance().facebookLogout(
											new AsyncHttpResponseHandler() {
												@Override
												public void onSuccess(
														String content) {
													// LoginLogoutTask parses the reply; a null result
													// leaves the user logged in and shows a toast.
													new LoginLogoutTask()
															.execute(content);
												}

												@Override
												public void onFailure(
														Throwable error,
														String content) {
													hideProgress();
													Toast.makeText(
															McdApp.context,
															"Logout unsuccessful",
															Toast.LENGTH_SHORT)
															.show();
												}
											});
								} else {
									ApiGateway.getInstance().logout(
											new AsyncHttpResponseHandler() {
												@Override
												public void onSuccess(
														String content) {
													new LoginLogoutTask()
															.execute(content);
												}

												@Override
												public void onFailure(
														Throwable error,
														String content) {
													hideProgress();
													Toast.makeText(
															McdApp.context,
															"Logout unsuccessful",
															Toast.LENGTH_SHORT)
															.show();
												}
											});
								}
							}
						};

						new Thread(t).start();
					}
				}
			});

			// The home option reuses the category listener, so the home button's own text is sent
			// to filterListByCategory.
			homeButton.setOnClickListener(categoryClickListener());

		} catch (Exception e) {
			Log.i(McdApp.LOG, "Options menu not found");
		}

	}

	/**
	 * Acts only when a CelebritiesFragment is present under the CELEBRITIES tag; otherwise the
	 * click does nothing and the drawer stays open.
	 */
	protected View.OnClickListener categoryClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment fragment = getSupportFragmentManager()
						.findFragmentByTag(CELEBRITIES);

				if (fragment != null
						&& fragment instanceof CelebritiesFragment) {
					CelebritiesFragment celebrities = (CelebritiesFragment) fragment;
					if (v instanceof Button) {
						Button category = (Button) v;
						// Filters by the clicked button's label; a click on a view that is not a
						// Button only closes the drawer.
						if (category.getText() != null) {
							celebrities.filterListByCategory(category.getText().toString());
						}
					}

					closeMenu();
				}

			}
		};
	}

	protected void closeMenu() {
		if (mDrawerLayout != null && optionsDrawer != null) {
			mDrawerLayout.closeDrawer(optionsDrawer);
		}
	}

	protected void showProgress() {
		setProgressVisible(true);
	}

	protected void hideProgress() {
		setProgressVisible(false);
	}

	/**
	 * Forwards to the last fragment in the manager's list, and only when it is an
	 * AbstractMcdFragment; a null list means nothing changes.
	 */
	private void setProgressVisible(boolean isVisible) {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			Fragment frag = fragments.get(fragments.size() - 1);

			if (frag instanceof AbstractMcdFragment) {
				if (isVisible) {
					((AbstractMcdFragment) frag).showProgress();
				} else {
					((AbstractMcdFragment) frag).hideProgress();
				}
			}
		}
	}

	@Override
	public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
		// Records the state in isInProgress before delegating, so the field mirrors the last
		// requested visibility.
		isInProgress = visible;
		super.setSupportProgressBarIndeterminateVisibility(visible);
	}

	/**
	 * If either view was never assigned, the exception is caught and logged and visibility is left
	 * unchanged.
	 */
	protected void setUploadManagerVisibility(boolean canBeUploaded) {
		try {
			uploadManagerLayout
					.setVisibility(canBeUploaded ? View.VISIBLE : View.GONE);
			uploadDivider
					.setVisibility(canBeUploaded ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			Log.e(McdApp.LOG,
					"Error setting visibility. Check if values are set correctly",
					e);
		}
	}

	protected void startLogout() {
		performLogout(false);
	}

	protected void startGuestLogout() {
		performLogout(true);
	}

	/**
	 * Non-guest logout clears the API token and cookie, then picks the analytics label: Facebook
	 * when the stored login has a Facebook user name, otherwise MCD. Guests only log the GUEST
	 * label. Every path then hides the bar, empties the back stack and puts the login fragment in
	 * place with no way back.
	 */
	private void performLogout(boolean isGuest) {
		if (!isGuest) {
			ApiGateway.getInstance().setToken(null);
			ApiGateway.getInstance().resetCookie();
			Login login = ApplicationModel.getInstance().getLoginData();

			boolean isFb = login != null && login.getFacebookUserName() != null;

			if (isFb) {
				AnalyticsHelper.userLogout(this, UserLogInOutLabel.FACEBOOK);
			} else {
				AnalyticsHelper.userLogout(this, UserLogInOutLabel.MCD);
			}
		} else {
			AnalyticsHelper.userLogout(this, UserLogInOutLabel.GUEST);
		}
		actionBar.hide();
		clearBackStack();
		replaceFragment(new LoginFragment(), LOGIN_FRAGMENT);
	}

	protected void billingComplain(String complain) {
		Log.e(McdApp.LOG, "**** Billing Error: " + complain);
		// The neutral button has a null listener, so pressing OK only closes the dialog.
		neutralAlert("Google play error", complain);
	}

	protected void neutralAlert(String titleString, String messageString) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(titleString);
		alertDialogBuilder.setMessage(messageString);
		alertDialogBuilder.setNeutralButton("OK", null);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	protected void loginAlert() {
		loginAlert(null, null);
	}

	protected void loginAlert(String title, String text) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		final AbstractFragmentActivity activity = this;

		// Null or empty arguments fall back to the login-required string resources; for example,
		// loginAlert() shows both default texts.
		title = StringUtil.isNullOrEmpty(title) ? getString(R.string.loginRequiredTitle)
				: title;
		text = StringUtil.isNullOrEmpty(text) ? getString(R.string.loginRequiredText)
				: text;

		dialog.setTitle(title)
				.setMessage(text)
				.setPositiveButton(getString(R.string.loginRequiredButtonPositive),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Accepting sends guests through the guest logout and others
								// through the full logout, landing either way on the login screen.
								if (ApplicationModel.getInstance()
										.isGuestLogin()) {
									activity.startGuestLogout();
								} else {
									activity.startLogout();
								}

								dialog.dismiss();
							}
						})
				.setNegativeButton(getString(R.string.loginRequiredButtonNegative),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

		AlertDialog alert = dialog.create();
		alert.show();
	}

	protected void setLogoutButtonTitle() {
		if (logoutButton != null) {
			// Guests see the log-in-or-register caption in place of the logout caption.
			String logoutCaption = ApplicationModel.getInstance()
					.isGuestLogin() ? getString(R.string.optionLogInRegister)
					: getString(R.string.optionLogout);

			logoutButton.setText(logoutCaption);
		}
	}

	protected void addFragment(Fragment fragment, String tag) {
		addFragment(fragment, tag, true);
	}

	/**
	 * The flag decides whether the transaction goes on the back stack under the tag. The commit is
	 * a plain commit. The two-argument form passes true.
	 */
	protected void addFragment(Fragment fragment, String tag,
			boolean addToBackStack) {
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction transaction = mgr.beginTransaction();
		// Sets the enter and exit animations, plus the pop animations used when this entry is
		// later popped.
		transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out,
				R.anim.back_in, R.anim.back_out);
		transaction.add(fragmentContainer.getId(), fragment, tag);
		if (addToBackStack) {
			transaction.addToBackStack(tag);
		}

		transaction.commit();
	}

	protected void replaceFragment(Fragment fragment, String tag) {
		replaceFragment(fragment, tag, false);
	}

	/**
	 * The flag decides whether the transaction is pushed on the back stack under the tag. The
	 * commit always allows state loss. The two-argument form passes false, so the new fragment
	 * replaces the current one with no way back.
	 */
	protected void replaceFragment(Fragment fragment, String tag,
			boolean addToBackStack) {
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction transaction = mgr.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out,
				R.anim.back_in, R.anim.back_out);
		transaction.replace(fragmentContainer.getId(), fragment, tag);
		if (addToBackStack) {
			transaction.addToBackStack(tag);
		}

		transaction.commitAllowingStateLoss();
	}

	protected void showHelpScreen() {
		// Defaults to true, so the help overlay appears until the flag is first stored.
		boolean isFirstRun = preferences.getBoolean(FIRST_RUN, true);

		if (isFirstRun) {
			final AbstractFragmentActivity activity = this;
			Dialog dialog = new Dialog(this, R.style.Transparent) {
				@Override
				public boolean onTouchEvent(MotionEvent ev) {
					// Any touch on the overlay stores false for the first-run flag and closes it,
					// so the help is shown once.
					SharedPreferences.Editor editor = activity.preferences
							.edit();
					editor.putBoolean(FIRST_RUN, false);
					editor.commit();

					dismiss();

					return true;
				}
			};

			dialog.setContentView(R.layout.help_layout);
			dialog.show();
		}
	}

	protected void startUploadService(String filePath, Uri uri) {
		Intent intent = new Intent(this, McdUploadService.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// A null uri makes the type default to "image/jpeg"; otherwise the type comes from the
		// content resolver.
		String type = uri != null ? getContentResolver().getType(uri)
				: "image/jpeg";

		// The upload job is passed to McdUploadService as a single FileItem extra under the key
		// "fileItem", together with the current account name and type.
		intent.putExtra("fileItem", new FileItem(filePath, type, _accountName,
				_accountType));
		startService(intent);
	}

	protected void startUploadService(List<MediaItem> mediaItems) {
		try {
			Intent intent = new Intent(this, McdUploadService.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// This variant and the next catch any failure while building or starting the service
			// and only log it.
			intent.putExtra("fileItem", new FileItem(mediaItems, _accountName,
					_accountType));
			startService(intent);
		} catch (Exception e) {
			Log.e(McdApp.LOG, "Error on starting service with ");
			Log.e(McdApp.LOG, LogHelper.stackTraceToString(e));
		}
	}

	protected void startUploadService(String networks, String message,
			List<MediaItem> mediaItems, String libraryKeys) {
		try {
			Intent intent = new Intent(this, McdUploadService.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			FileItem item = new FileItem(networks, message,
					mediaItems, _accountName, _accountType);
			// Attachment keys are set on the item after construction, before it goes into the
			// intent.
			item.setAttachmentIds(libraryKeys);
			intent.putExtra("fileItem", item);
			startService(intent);
		} catch (Exception e) {
			Log.e(McdApp.LOG, "Error on starting service");
			Log.e(McdApp.LOG, LogHelper.stackTraceToString(e));
		}
	}

	protected void startVideoActivityForResult() {
		// The start time is stored before the optional dialog, so it is set even if the user never
		// confirms and the camera never opens.
		cameraStartTime = new Date();
		ApplicationModel.getInstance().setCameraStart(cameraStartTime);
		final Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

		// When the explanation dialog is enabled, the camera starts only from its confirm button;
		// otherwise it starts at once.
		if (ApplicationModel.getInstance().isShowVideoDialog()) {
			final AbstractFragmentActivity activity = this;
			final Dialog dialog = DialogHelper.getCustomDialog(this,
					R.string.popup_video_title, R.string.popup_video_message);
			final CheckBox showQuestionCheckBox = (CheckBox) dialog
					.findViewById(R.id.popup_show_question);
			Button confirmBtn = (Button) dialog
					.findViewById(R.id.popup_done_btn);

			confirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checkbox state becomes the new show-dialog setting, so leaving it
					// unchecked hides the dialog on later calls.
					ApplicationModel.getInstance().setShowVideoDialog(
							showQuestionCheckBox.isChecked());
					dialog.dismiss();
					activity.startActivityForResult(intent, CAMERA_TAKE_VIDEO);
				}
			});

			dialog.show();

		} else {
			startActivityForResult(intent, CAMERA_TAKE_VIDEO);
		}
	}

	protected void updateFragmentWithNotification() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				CELEBRITIES);
		if (fragment instanceof CelebritiesFragment) {
			CelebritiesFragment frag = (CelebritiesFragment) fragment;

			// Chooses the action from notificationID: null or empty gives 0 and refreshes the
			// list; a value containing "-" such as "12-34" gives 1 and opens that feed; any other
			// value such as "alice" gives 2 and looks up that account.
			switch (StringUtil.isNullOrEmpty(notificationID) ? 0
					: notificationID.indexOf("-") >= 0 ? 1 : 2) {
			case 0:
				frag.refreshFragmentContent();
				break;
			case 1:
				frag.getFeedByID(notificationID);
				break;
			case 2:
				frag.getByAccountName(notificationID);
				break;
			}
		}

		// Cleared even when no CelebritiesFragment exists, so a pending notification is handled at
		// most once.
		notificationID = null;
	}

	protected void clearBackStack() {
		FragmentManager manager = getSupportFragmentManager();
		// Pops up to and including the first entry, which empties the stack; for example, entries
		// A, B and C are all removed by popping A's id inclusively.
		if (manager.getBackStackEntryCount() > 0) {
			FragmentManager.BackStackEntry first = manager
					.getBackStackEntryAt(0);

			manager.popBackStack(first.getId(),
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	protected void startGalleryPickForResult() {
		final Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		// Same confirm-first flow as the video capture, with its own show-dialog setting and the
		// PHOTO_PICK request code.
		if (ApplicationModel.getInstance().isShowPickFromGalleryDialog()) {
			final Dialog dialog = DialogHelper
					.getCustomDialog(this, R.string.popup_pick_photo_title,
							R.string.popup_pick_photo_message);
			final CheckBox showQuestionCheckBox = (CheckBox) dialog
					.findViewById(R.id.popup_show_question);
			Button confirmBtn = (Button) dialog
					.findViewById(R.id.popup_done_btn);

			final AbstractFragmentActivity activity = this;

			confirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ApplicationModel.getInstance().setShowPickFromGalleryDialog(
							showQuestionCheckBox.isChecked());
					dialog.dismiss();
					activity.startActivityForResult(intent, PHOTO_PICK);
				}
			});

			dialog.show();

		} else {
			startActivityForResult(intent, PHOTO_PICK);
		}
	}

	protected AsyncHttpResponseHandler allAccountsHandler() {
		return new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				// A non-empty body is parsed by StoreLoadTask; an empty or null body clears
				// allAccounts.
				if (!StringUtil.isNullOrEmpty(response)) {
					new StoreLoadTask().execute(response);
				} else {
					allAccounts = null;
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				Log.e(McdApp.LOG, "All accounts call competed with errors");
			}
		};
	}
	
	protected void updateCategories() {
		List<String> categories = CategoryModel
				.getInstance().getCategories();

		// Equivalent to the list being null or empty while a connection is reported; the second
		// null check inside adds nothing.
		if (((categories == null)
				|| (categories != null && categories
						.isEmpty()))
				&& ApiGateway.getInstance()
						.hasConnection(true)) {
			CategoryModel.getInstance()
					.refreshCategories();
		}

	}

	/**
	 * Drawer toggle that rebuilds the options menu each time the drawer finishes opening or
	 * closing.
	 */
	final class DrawerToggle extends ActionBarDrawerToggle {

		AbstractFragmentActivity activity;

		private DrawerToggle(Activity a, DrawerLayout d) {
			super(a, d, R.drawable.ic_drawer, R.string.app_name,
					R.string.app_name);
			// The stored activity is always the enclosing instance, whatever Activity is passed to
			// the constructor.
			activity = AbstractFragmentActivity.this;
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			activity.supportInvalidateOptionsMenu();
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			activity.supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Ends the server logout: a parsed reply goes on to the local startLogout, a null reply only
	 * hides progress and shows a toast.
	 */
	final class LoginLogoutTask extends LoginDeserializerTask {

		AbstractFragmentActivity activity;

		private LoginLogoutTask() {
			activity = AbstractFragmentActivity.this;
		}

		@Override
		protected void onPostExecute(Login loginData) {

			if (loginData != null) {
				activity.hideProgress();
				activity.startLogout();
			} else {
				activity.hideProgress();
				Toast.makeText(McdApp.context, "Logout unsuccessful",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Shows the parsed favorites feed, or a toast when it has no entries.
	 */
	final class FeedsLoadTask extends TimelineResponseDeserializerTask {
		AbstractFragmentActivity activity;

		private FeedsLoadTask() {
			activity = AbstractFragmentActivity.this;
		}

		protected void onPostExecute(TimelineResponse feedsData) {

			// Treats a null response, null entries and an empty entry list the same way, as no
			// favorites.
			if (feedsData != null && feedsData.getEntries() != null
					&& feedsData.getEntries().size() > 0) {
				// Clears the feeds model, store data and both role flags and marks favorites as
				// selected, so the new FeedsFragment is built from favorites alone with a null
				// store.
				activity.feedsModel = null;

				activity.feedsData = feedsData;

				activity.storeData = null;
				activity._isPublisher = false;
				activity._isSubmitter = false;
				activity.isFavoriteFeedsSelected = true;
				FeedsFragment feeds = FeedsFragment.newInstance(
						activity.feedsData, activity.storeData,
								false, false);

				FragmentManager mgr = activity.getSupportFragmentManager();
				FragmentTransaction transaction = mgr.beginTransaction();
				transaction.setCustomAnimations(R.anim.slide_in,
						R.anim.slide_out, R.anim.back_in, R.anim.back_out);
				// Pushed on the back stack under the FEEDS tag so back returns to the previous
				// screen; unlike replaceFragment this uses a plain commit.
				transaction.replace(activity.fragmentContainer.getId(),
						feeds, FEEDS);

				transaction.addToBackStack(FEEDS);
				transaction.commit();

			} else {
				Toast.makeText(activity
						.getApplicationContext(),
						"There is no favorites feeds", Toast.LENGTH_SHORT).show();
			}

			// Progress is hidden in both branches.
			hideProgress();
		}
	}

	/**
	 * Stores every account from the parsed store and hands the list to the celebrities screen, if
	 * that fragment is present, to build its filtered adapter.
	 */
	final class StoreLoadTask extends StoreDeserializerTask {

		AbstractFragmentActivity activity;

		private StoreLoadTask() {
			activity = AbstractFragmentActivity.this;
		}

		@Override
		protected void onPostExecute(Store storeData) {
			// A null store leaves allAccounts and the celebrities screen unchanged.
			if (storeData != null) {
				allAccounts = storeData.getAllAccounts();

				Fragment frag = activity
						.getSupportFragmentManager().findFragmentByTag(
								CELEBRITIES);

				if (frag != null && frag instanceof CelebritiesFragment) {
					((CelebritiesFragment) frag)
							.createFilteredAdapter(allAccounts);
				}
			}
		}
	}
}
