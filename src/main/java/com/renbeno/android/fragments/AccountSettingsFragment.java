/*
 * Shows and saves a user's account settings: names, avatar, e-mail and push notification toggles,
 * interest categories, and the list of followed accounts with an unfollow button for each.
 * initFragment requests the account data through ApiGateway, and AccountLoginTask fills the form
 * from the parsed Login. The submit button sends the form back, and the same task then confirms
 * the save; the savingSettings flag decides which of the two it does. Picking a gallery image
 * uploads it as the avatar, and successful unfollow and counter-reset requests are reported to the
 * hosting activity through AccountSettingsAction. onCreateView must run before initFragment or
 * initializeInterestForm, because those methods use the views it looks up.
 */
package com.renbeno.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renbeno.android.McdApp;
import com.renbeno.android.R;
import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.Account;
import com.renbeno.android.api.model.Login;
import com.renbeno.android.api.model.Store;
import com.renbeno.android.helpers.AnalyticsHelper;
import com.renbeno.android.helpers.FontHelper;
import com.renbeno.android.helpers.ImageUrlHelper;
import com.renbeno.android.helpers.LogHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.model.CategoryModel;
import com.renbeno.android.model.analytics.ScreenName;
import com.renbeno.android.tasks.LoginDeserializerTask;
import com.renbeno.android.tasks.StoreDeserializerTask;
import com.renbeno.android.util.StringUtil;

import java.io.File;
import java.util.List;

/**
 * This class is the main class for managing the settings section of the
 * RenbeNo application
 * 
 */
public class AccountSettingsFragment extends StandardMenuMcdFragment implements View.OnClickListener {

    /**
     * Set just before the account update request and cleared by AccountLoginTask when a non-null
     * login arrives, or when the request fails; while true, a parsed login is treated as a save
     * confirmation instead of data to load into the form.
     */
    boolean savingSettings;
    
    /**
     * Filled from the loaded login and read back as the name values when the form is submitted.
     */
    EditText firstNameEditText;
    EditText lastNameEditText;    
    
    /**
     * Hidden until a loaded or uploaded login carries an avatar.
     */
    TextView changePhotoText;
    ImageView avatarImage;
    /**
     * Given to AQuery as the loading indicator for the avatar, and hidden when the account has no
     * avatar.
     */
    private ProgressBar progressBar;
    /**
     * Both buttons are disabled by showProgress and enabled again by hideProgress.
     */
    private Button submitButton;
    private Button resetCountersButton;  
    
    /**
     * Settings checkbox
     */
    CheckedTextView emailMcdToggle;
    CheckedTextView emailDailyToggle;
    CheckedTextView emailWeeklyToggle;
    CheckedTextView emailCommentToggle;
    /**
     * Inverted meaning: checked means push is wanted, and unchecked adds nopush to the submitted
     * options.
     */
    CheckedTextView noPushToggle;
    
    /**
     * Holds one inflated row per followed account, and displayAccounts rebuilds it from scratch.
     */
    private LinearLayout accountsLayout;
    private TextView accountsEmptyText;
    private ProgressBar accountsProgressBar;
    
    /**
     * Passed to imageOptions.round in onCreate.
     */
    private int avatarCornerRadius = 10;
    
    /**
     * Holds one CheckedTextView per category. initializeInterestForm builds it, and both submit
     * and AccountLoginTask walk its children.
     */
    LinearLayout interestLayout;
    /**
     * Identifies the gallery pick result in onActivityResult.
     */
    private int pickImageRequestCode = 1234;
    
    /* QUERY */
    AQuery query;
    /**
     * Built once in onCreate with rounded corners.
     */
    private ImageOptions imageOptions;

    /**
     * Simple abstraction to ensure hosting activities implement this action
     * handler.
     */
    public interface AccountSettingsAction  extends McdFragmentAction {
        /**
         * Called by UnfollowAccountTask after an unfollow response is parsed into a store.
         */
        void onUnfollowAccount();
        /**
         * Called by ResetCountersTask once the reset response parses into a login.
         */
        void resetCounters();
    }   
    
    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing here lets the rest of the class cast getActivity() to AccountSettingsAction
        // without checking the type again.
        if( !(activity instanceof AccountSettingsAction ) ) 
            throw new IllegalStateException( getClass().getSimpleName() 
                                            + " must be attached to a AccountSettingsAction.");
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {      
        // Avatar rounding is set once per fragment instance from avatarCornerRadius (10).
        imageOptions = new ImageOptions();
        imageOptions.round = avatarCornerRadius;
        super.onCreate(savedInstanceState);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {      
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.account_settings, container, false);

        if (v != null) {
            submitButton = (Button) v.findViewById(R.id.submitButton);
            submitButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    hideSoftKeyboard(getActivity(),view);
                    
                    showProgress();                    

                    // Every token is closed by a bar and the string opens with one, so each token
                    // reads as "|name|" when loaded back. For example, with daily and comment
                    // checked and push on, the result is "|emaildaily|emailcomment|"; with nothing
                    // checked and push off, it is "|nopush|".
                    String options = "|"
                            + (emailMcdToggle.isChecked() ? "emailmcd|"
                                    : "")
                            + (emailDailyToggle.isChecked() ? "emaildaily|"
                                    : "")
                            + (emailWeeklyToggle.isChecked() ? "emailweekly|"
                                    : "")
                            + (emailCommentToggle.isChecked() ? "emailcomment|"
                                    : "")
                            + (noPushToggle.isChecked() ? "" : "nopush|");

                    String categories = "";

                    // Only CheckedTextView children count; other child views in the layout are
                    // skipped.
                    for (int i = 0; i < interestLayout.getChildCount(); i++) {
                        if (interestLayout.getChildAt(i) instanceof CheckedTextView) {
                            CheckedTextView ct = (CheckedTextView) interestLayout.getChildAt(i);
                            if (ct.isChecked())
                                categories += ct.getText().toString() + ",";
                        }
                    }

                    // Drops the trailing comma, so "Music,Sport," becomes "Music,Sport". With no
                    // category checked the string stays empty.
                    if (categories.length() > 1)
                        categories = categories.substring(0, categories.length() - 1);

                    // Set before the request so the AccountLoginTask that parses the response
                    // shows a confirmation and does not reload the form.
                    savingSettings = true;
                    ApiGateway.getInstance().userUpdateAccount(
                            firstNameEditText.getText().toString(),
                            lastNameEditText.getText().toString(),
                            options,
                            categories,
                            new AsyncHttpResponseHandler() {
                                @Override
                                public final void onSuccess(String r) {
                                    // On success the response goes through AccountLoginTask, which
                                    // hides the progress and clears the flag.
                                    new AccountLoginTask().execute(r);
                                }

                                @Override
                                public final void onFailure( Throwable e, String s ) {
                                    // The flag is cleared here as well, so a later account load
                                    // fills the form again.
                                    savingSettings = false;
                                    hideProgress();
                                    toasterHigh("Update account failure");
                                }
                            });                    
                }
            });
            
            firstNameEditText = (EditText) v.findViewById(R.id.firstNameEditText);
            lastNameEditText = (EditText) v.findViewById(R.id.lastNameEditText);
            avatarImage = (ImageView) v.findViewById(R.id.avatarImage);
            avatarImage.setOnClickListener(this);
            changePhotoText = (TextView) v.findViewById(R.id.changePhoto);
            changePhotoText.setVisibility(View.GONE);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            
            // NOTIFICATIONS
            emailMcdToggle = (CheckedTextView) v.findViewById(R.id.toggleNotification1);
            emailDailyToggle = (CheckedTextView) v.findViewById(R.id.toggleNotification2);
            emailWeeklyToggle = (CheckedTextView) v.findViewById(R.id.toggleNotification3);
            emailCommentToggle = (CheckedTextView) v.findViewById(R.id.toggleNotification4);
            noPushToggle = (CheckedTextView) v.findViewById(R.id.toggleNoPushNotifications);

            // E-mail notifications are hidden for guest logins
            boolean isGuestLogin = ApplicationModel.getInstance().isGuestLogin();
            
            // Guests lose only the four e-mail toggles; the push toggle stays visible.
            int visibility = isGuestLogin ? View.GONE : View.VISIBLE;
            emailMcdToggle.setVisibility(visibility);
            emailDailyToggle.setVisibility(visibility);
            emailWeeklyToggle.setVisibility(visibility);
            emailCommentToggle.setVisibility(visibility);
            
            interestLayout = (LinearLayout) v.findViewById(R.id.interestLayout);
            
            resetCountersButton = (Button) v.findViewById(R.id.resetCountersButton);
            resetCountersButton.setTypeface(ApplicationModel.regularFont);
            resetCountersButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    // Flow: clearCounters, then ResetCountersTask parses the reply and notifies
                    // the host.
                    showProgress();
                
                    ApiGateway.getInstance().clearCounters( new AsyncHttpResponseHandler() {
                        @Override
                        public final void onSuccess( String s ) {
                            new ResetCountersTask().execute(s);
                        }

                        @Override
                        public final void onFailure( Throwable e, String s ) {
                            hideProgress();
                            // Progress is hidden before the super call and the toast, so the
                            // buttons are usable again whatever happens next.
                            super.onFailure(e, s);
                            toaster("Reset counters finish with errors");
                        }
                    });        
                    
                }
            });
            
            TextView titleMyCelebrityList = (TextView) v.findViewById(R.id.titleMyCelebrityList);
            accountsLayout = (LinearLayout) v.findViewById(R.id.settingsAccounts);
            accountsProgressBar = (ProgressBar) v.findViewById(R.id.accountsProgressBar);
            
            accountsEmptyText = (TextView) v.findViewById(R.id.accountsEmptyListText);
            accountsEmptyText.setTypeface(ApplicationModel.regularFont);
            
            // The same five toggles get the click listener in the loop below and the regular font.
            CheckedTextView[] checkboxes = new CheckedTextView[] {
                    emailMcdToggle,
                    emailDailyToggle,
                    emailWeeklyToggle,
                    emailCommentToggle,
                    noPushToggle
            };
            
            TextView titleMyAccount = (TextView) v.findViewById(R.id.titleMyAccount);
            TextView titleNotification = (TextView) v.findViewById(R.id.titleNotification);
            TextView titleMyInterests = (TextView) v.findViewById(R.id.titleMyInterests);
            TextView titleGeneral = (TextView) v.findViewById(R.id.titleGeneral);
           
            // Each checkbox gets its own listener instance, and each listener flips only the view
            // that was clicked.
            for (int i = 0; i < checkboxes.length; i++) {
                checkboxes[i].setOnClickListener(createToggleListener());
            }
            
            FontHelper.setTextFont(checkboxes, ApplicationModel.regularFont);
            // Section titles, the celebrity list title and the submit button use the bold font.
            FontHelper.setTextFont(new TextView[] {
                    titleMyAccount,
                    titleMyInterests,
                    titleNotification,
                    titleGeneral,
                    titleMyCelebrityList,
                    submitButton
            }, ApplicationModel.boldFont);
            // Bound to the root view, so later id() calls and image loads act on this fragment's
            // views.
            query = new AQuery(getActivity(), v);
        }

        return v;
    }

    @Override
    public void onStart() {
        // The screen name is sent on every start of the fragment.
        super.onStart();
        
        // Account Settings Screen View
        AnalyticsHelper.screenName(getActivity(), ScreenName.SETTINGS);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Required for onCreateOptionsMenu to be called, and that is where the header title is
        // pushed to the host.
        setHasOptionsMenu(true);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Guards against a detached fragment; the cast itself cannot fail once onAttach has
        // passed.
        if( (AccountSettingsAction) getActivity() != null ) {
            ((AccountSettingsAction) getActivity()).onAttachFragment(this);
            ((AccountSettingsAction) getActivity()).enableDrawerMenu(false);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu,
     * android.view.MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);        
        // The header title is set each time the options menu is created.
        if( (AccountSettingsAction) getActivity() != null )
            ((AccountSettingsAction) getActivity()).onHeaderTitleChange(getString(R.string.accountSettingFragmentTitle));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        // The action bar home button acts as back. The keyboard is hidden first, with submitButton
        // passed as the view.
        case android.R.id.home:
            hideSoftKeyboard(this.getActivity(),submitButton);
            getActivity().onBackPressed();
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    @Override
    public void onClick(View view) {
        // Only the avatar is registered with this listener; the other views use their own
        // listeners.
        if (view == avatarImage) {
            // Opens a gallery picker over external images. Its result comes back to
            // onActivityResult with pickImageRequestCode.
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, pickImageRequestCode);            
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled picks are ignored.
        if (requestCode == pickImageRequestCode && resultCode == Activity.RESULT_OK) {
            // Captured because inside the response handler, this refers to the handler.
            final AccountSettingsFragment fragment = this;
            Uri imageUri = data.getData();
            // MediaStore DATA is the column that holds the image's file path.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            // A provider without the column, row or cursor (or with no path in it) gives no path.
            Cursor cursor = getActivity().getContentResolver().query(imageUri, filePathColumn, null, null, null);
            String filePath = null;
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // getColumnIndex returns -1 when the column is absent, and moveToFirst is false
                // for an empty result.
                if (columnIndex >= 0 && cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }

            // Only an existing local file is uploaded. Without a path or file, nothing happens and
            // no message is shown.
            File curFile = filePath == null ? null : new File(filePath);
            if (curFile != null && curFile.exists()) {
                ApiGateway.getInstance().uploadAvatar(curFile, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        fragment.showProgress();
                        // The avatar stays hidden during the upload; a failure or AvatarUploadTask
                        // shows it again.
                        fragment.avatarImage.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public final void onSuccess(String r) {
                        // Order on success: hide progress, toast, then AvatarUploadTask parses the
                        // reply and makes the avatar visible again.
                        super.onSuccess(r);
                        fragment.hideProgress();
                        toasterHigh("Images uploaded successfully");
                        new AvatarUploadTask().execute(r);
                    }

                    @Override
                    public final void onFailure( Throwable e, String s ) {
                        fragment.hideProgress();                    
                        // The avatar is the retry target, so it is shown again.
                        fragment.avatarImage.setVisibility(View.VISIBLE);
                        toaster("Error during upload. Please try again!");
                    }
                });
            }
        }
    }

    /**
     * Refresh data for the fragment and make the initial login request
     */
    public void initFragment() {
        // Progress is shown here and hidden by AccountLoginTask. On failure the screen is left
        // instead.
        showProgress();
        ApiGateway.getInstance().listAccounts(false, new AsyncHttpResponseHandler() {
            @Override
            public final void onSuccess(String r) {
                // Outside a save, savingSettings is false, so this parse fills the form.
                new AccountLoginTask().execute(r);
            }

            @Override
            public final void onFailure(Throwable e, String s) {
                toasterHigh("Error getting account data");
                // With no account data the screen cannot be shown, so the fragment navigates back.
                getActivity().onBackPressed();
            }
        });
        // The followed-accounts spinner stays up until displayAccounts hides it. This needs the
        // views from onCreateView.
        accountsProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Parses either the account list response or the update response. A null login only toasts an
     * error.
     */
    final class AccountLoginTask extends LoginDeserializerTask {        
        /**
         * Holds the enclosing fragment that the task updates.
         */
        private AccountSettingsFragment fragment = AccountSettingsFragment.this;
        
        @Override
        protected final void onPostExecute(Login o) {
            final Login login = o;
            fragment.hideProgress();

            if (login != null) {
                if (fragment.savingSettings) {
                    fragment.savingSettings = false;
                    toasterHigh("Settings saved");
                } else {                    
                    // The loaded login is stored app-wide before the form is filled.
                    ApplicationModel.getInstance().setLoginData(login);                    
                    fragment.firstNameEditText.setText(login.getFirstname());
                    fragment.lastNameEditText.setText(login.getLastname());

                    // Exact token matches: "|emaildaily|nopush|" checks the daily toggle, leaves
                    // the weekly, mcd and comment toggles unchecked, and unchecks the push toggle.
                    if (!StringUtil.isNullOrEmpty(login.getOptions())) {
                        fragment.emailDailyToggle
                                .setChecked(login.getOptions().contains("|emaildaily|"));
                        fragment.emailWeeklyToggle
                                .setChecked(login.getOptions().contains("|emailweekly|"));
                        fragment.emailMcdToggle
                                .setChecked(login.getOptions().contains("|emailmcd|"));
                        fragment.emailCommentToggle
                                .setChecked(login.getOptions().contains("|emailcomment|"));
                        fragment.noPushToggle
                                .setChecked(!login.getOptions().contains("|nopush|"));
                        
                    } else {
                        // Empty options mean no e-mails and push enabled, matching what submit
                        // would send back as "|".
                        fragment.emailDailyToggle.setChecked(false);
                        fragment.emailWeeklyToggle.setChecked(false);
                        fragment.emailMcdToggle.setChecked(false);
                        fragment.emailCommentToggle.setChecked(false);
                        fragment.noPushToggle.setChecked(true);
                    }

                    if (!StringUtil.isNullOrEmpty(login.getCategories())) {
                        // Case-insensitive substring test against the whole category string. For
                        // example, "Music,Sport" checks an item labelled "sport".
                        String userCategories = login.getCategories().toLowerCase();
                        
                            for (int i = 0; i < fragment.interestLayout.getChildCount(); i++) {
                                try {
                                    if (fragment.interestLayout.getChildAt(i) instanceof CheckedTextView) {
                                        CheckedTextView ct = (CheckedTextView) fragment.interestLayout.getChildAt(i);
                                        ct.setChecked(userCategories.contains(ct.getText().toString().toLowerCase()));
                                    }
                                } catch (Exception e) {
                                    Log.e(McdApp.LOG, "Error in finding view");                                
                                }
                        }
                    }
                    
                    if (login.getAvatar() != null) {                        
                        // Requests a square thumbnail of 80 dp. At density 1.5, that is
                        // round(120.0), or 120 px per side.
                        final int imageSize = Math.round(80 * ApplicationModel.getInstance().getDensity());
                        String avatarUrl = ImageUrlHelper.getThumbUrl(login.getAvatar(), imageSize, imageSize);                        
                        
                        // AQuery shows progressBar while the thumbnail loads into avatarImage.
                        query.
                            id(avatarImage).
                            progress(progressBar).
                            image(avatarUrl);
                        changePhotoText.setVisibility(View.VISIBLE);
                    } else {
                        // setBackground exists only from API 16, so older devices use
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            avatarImage.setBackground(getResources().getDrawable(R.drawable.btn_add_photo));
                        } else {
                            avatarImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
                        }
                        progressBar.setVisibility(View.INVISIBLE);
                        changePhotoText.setVisibility(View.GONE);
                    }

                    // Ensure the first name field doesn't gain focus automatically
                    fragment.emailDailyToggle.requestFocus();
                    fragment.firstNameEditText.clearFocus();                    
                    // The followed-accounts list is drawn only on a load, not after a save.
                    displayAccounts(login.getAccounts());
                }
            } else {
                toasterHigh("Service call error");                
            }
        }
    }
    
    /**
     * Displays account follower data
     * 
     * @param accounts
     */
    private void displayAccounts(List<Account> accounts) {
        // Cleared first so repeated calls, such as after an unfollow, do not stack duplicate rows.
        accountsLayout.removeAllViews();        
        accountsProgressBar.setVisibility(View.INVISIBLE);
        final LayoutInflater l;
        // Thumbnails are 120 dp squares; at density 2 that is 240 px per side.
        final int imageSize = Math.round(120 * ApplicationModel.getInstance().getDensity());
        
        // Uses the app-wide context, so rows can be built even when getActivity() is null.
        l = (LayoutInflater) McdApp.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
        
        if (accounts != null && accounts.size() > 0) {
            for (final Account account : accounts) {
                View v = l.inflate(R.layout.celebrity_unfollow_item, null);
                if (v != null) {
                    accountsLayout.addView(v);
                    TextView title = (TextView) v.findViewById(R.id.unfollowTitle);
                    ImageView image = (ImageView) v.findViewById(R.id.unfollowImage);
                    
                    Button unfollowButton = (Button) v.findViewById(R.id.unFollowButton);
                    title.setTypeface(ApplicationModel.boldFont);
                    unfollowButton.setTypeface(ApplicationModel.regularFont);
                    
                    title.setText(account.getTitle());                   
                    
                    String imageUrl = ImageUrlHelper.getThumbUrl(account.getAccountName(), imageSize, imageSize);
                    // A bitmap already in AQuery's cache is set directly; otherwise it is
                    // downloaded with the row's spinner, using memory and file caching.
                    Bitmap cachedImage = query.getCachedImage(imageUrl);
                    if (cachedImage == null) {
                        query.id(image).progress(v.findViewById(R.id.unfollowProgress)).image(imageUrl, true, true);
                    } else {
                        query.id(image).image(cachedImage);
                    }
                    
                    // Captured for the dialog and response handlers, where this would refer to the
                    // handler.
                    final AccountSettingsFragment fragment = this;
                    
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            // Confirming sends the unfollow. The reply goes to
                            // UnfollowAccountTask, which redraws this list.
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked                                
                                fragment.showProgress();
                                
                                ApiGateway.getInstance().unfollow(
                                         account.getAccountName(), account.getAccountType(),
                                                new AsyncHttpResponseHandler() {
                                                    public final void onSuccess(String r) {
                                                        new UnfollowAccountTask().execute(r);
                                                    }
                                                    
                                                    @Override
                                                        public final void onFailure(Throwable e, String s) {
                                                        fragment.hideProgress();
                                                        Log.i(McdApp.LOG, "Error unfollowing account", e);
                                                        toasterHigh("Error in unfollowing process");
                                                        }                                                                                                     
                                                });
                            break;

                            // Declining only dismisses the dialog; nothing is sent.
                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                dialog.dismiss();
                            break;
                            }
                        }
                    };                    
                    
                    // The builder needs an activity context. Without one, the row's unfollow
                    // button gets no listener.
                    if (getActivity() != null) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Unfollow " + account.getTitle() + " ?").
                                setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener);                        
                                                        
                        unfollowButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The same builder makes and shows a new dialog on each click.
                                builder.show();
                            }
                        });
                    }
                }
            }

            // A non-empty list shows the rows. A null or empty list shows the empty-list text
            // instead.
            accountsLayout.setVisibility(View.VISIBLE);
            accountsEmptyText.setVisibility(View.INVISIBLE);
        } else {
            accountsLayout.setVisibility(View.INVISIBLE);
            accountsEmptyText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Redraws the followed accounts from the store in the unfollow reply and tells the host. A
     * null store only hides the progress.
     */
    final class UnfollowAccountTask extends StoreDeserializerTask {
        private AccountSettingsFragment fragment = AccountSettingsFragment.this;

        @Override
        protected final void onPostExecute(Store o) {
            final Store store = o;                        
            fragment.hideProgress();
            
            if (store != null) {
                displayAccounts(store.getAccounts());                                
                ((AccountSettingsAction) getActivity()).onUnfollowAccount();
            }
        }
    }
    
    /**
     * Initializes the category list view items and changes text font
     */
    public void initializeInterestForm() {        
        // Rebuilt from scratch, so the categories are not duplicated when this is called more than
        // once.
        interestLayout.removeAllViews();
        
        // More than one entry is needed because index 0 is always skipped, and the entry matching
        // myCelebrityList is skipped too.
        if (CategoryModel.getInstance().getCategories() != null && CategoryModel.getInstance().getCategories().size() > 1) {
            for (int i = 1; i < CategoryModel.getInstance().getCategories().size(); i++) {
                String categoryItem = CategoryModel.getInstance().getCategories().get(i);
                
                if (!categoryItem.equals( getString(R.string.myCelebrityList) ) ) {
                    CheckedTextView ct = (CheckedTextView) getActivity().getLayoutInflater().inflate(R.layout.category_settings_item, null);
                    ct.setText(categoryItem);
                    ct.setTextSize(14.0f);
                    ct.setTypeface(ApplicationModel.regularFont);
                    ct.setOnClickListener(createToggleListener());
                    interestLayout.addView(ct);
                    // Layout params exist only after addView, because the item was inflated with
                    // no parent.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ct.getLayoutParams();
    
                    // Margins are in dp: at density 2, 20 px on the sides and 30 px above and
                    // below.
                    int margin = Math.round(10 * ApplicationModel.getInstance().getDensity());
                    int margin2 = Math.round(15 * ApplicationModel.getInstance().getDensity());
                    lp.setMargins(margin, margin2, margin, margin2);
                    ct.setLayoutParams(lp);
                }                
            }
        }
    }

    /**
     * Each call returns a new listener that flips the checked state of the CheckedTextView that
     * was clicked.
     */
    private View.OnClickListener createToggleListener() {
        final View.OnClickListener toggleClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (v instanceof CheckedTextView) {
                    ((CheckedTextView) v).toggle();
                }
            }
        };
        return toggleClickListener;
    }
    
    @Override
    public void showProgress() {
        super.showProgress();
        // If this is called before onCreateView assigns the buttons, the exception is logged
        // rather than thrown.
        try {
            submitButton.setEnabled(false);
            resetCountersButton.setEnabled(false);
        } catch (Exception e) {
            Log.i(McdApp.LOG, LogHelper.stackTraceToString(e));
        }
    }    
    
    @Override
    public void hideProgress() {
        super.hideProgress();
        try {            
            submitButton.setEnabled(true);
            resetCountersButton.setEnabled(true);
        } catch (Exception e) {
            Log.i(McdApp.LOG, LogHelper.stackTraceToString(e));
        }
    }

    /**
     * Shows the uploaded avatar returned in the login data, or shows the
     * avatar as it was and hides the change photo text when the upload response carries an error
     */
    final class AvatarUploadTask extends LoginDeserializerTask {
        
        @Override
        protected final void onPostExecute(Login o) {
            final Login login = o;

            // The avatar counts as uploaded only if the login exists, carries no error and has a
            // non-empty avatar. The URL is then loaded as returned, with no thumbnail sizing.
            if (login != null && login.getError() == null && !StringUtil.isNullOrEmpty(login.getAvatar())) {
                avatarImage.setVisibility(View.VISIBLE);
                query.id(avatarImage).image(login.getAvatar());
                changePhotoText.setVisibility(View.VISIBLE);
            } else {
                avatarImage.setVisibility(View.VISIBLE);
                changePhotoText.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * Parses the clear-counters reply as a login. A non-null result means the reset succeeded, and
     * the host is told.
     */
    final class ResetCountersTask extends LoginDeserializerTask {
        
        @Override
        protected final void onPostExecute(Login o) {
            final Login login = o;            
            hideProgress();
            
            if (login == null) {
                toasterHigh("Reset counters finish with errors");
            } else {
                ((AccountSettingsAction) getActivity()).resetCounters();
                toasterHigh("Reset completed");                
            }
        }
    }
}
