/*
 * Shows one account's message timeline, or the user's favourites, in a paged ListView. Alongside
 * it sit an account preview panel, whose follow button either requests a trial or starts an in-app
 * purchase, and an admin menu for publishing media. State arrives through newInstance arguments,
 * saved instance state or the public initializeFeeds, which derives role and payment flags, builds
 * a TimelineAdapter and lays out the panel. Each network call goes through ApiGateway to an
 * AsyncHttpResponseHandler whose success passes the JSON to a deserializer task subclass, and that
 * task's onPostExecute updates the adapter, fields and views. The host activity must implement
 * FeedsFragmentAction, since nearly every step casts getActivity() to it, and the inherited
 * isProgressActive flag guards against starting a second request.
 */
package com.renbeno.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renbeno.android.McdApp;
import com.renbeno.android.R;
import com.renbeno.android.adapter.TimelineAdapter;
import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.Account;
import com.renbeno.android.api.model.Login;
import com.renbeno.android.api.model.Message;
import com.renbeno.android.api.model.Store;
import com.renbeno.android.api.model.TimelineResponse;
import com.renbeno.android.helpers.AnalyticsHelper;
import com.renbeno.android.helpers.ImageUrlHelper;
import com.renbeno.android.helpers.LogHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.model.FeedsModel;
import com.renbeno.android.model.analytics.EventAccountAction;
import com.renbeno.android.model.analytics.ScreenName;
import com.renbeno.android.tasks.LoginDeserializerTask;
import com.renbeno.android.tasks.StoreDeserializerTask;
import com.renbeno.android.tasks.TimelineResponseDeserializerTask;
import com.renbeno.android.util.IabResult;
import com.renbeno.android.util.Inventory;
import com.renbeno.android.util.Purchase;
import com.renbeno.android.util.SkuDetails;
import com.renbeno.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for its own buttons and as the scroll listener of the timeline list,
 * so onClick and onScrollStateChanged decide what to do from the view or state they receive.
 */
public class FeedsFragment extends AbstractMcdFragment implements OnClickListener, OnScrollListener {

    private ListView listView;
    private ImageButton adminMenuButton;
    private ImageButton commentsButton;
    private ImageButton videoGalleryButton;
    private TableLayout floatingMenu;
    private ImageButton takePhotoButton;
    private ImageButton takeVideoButton;
    private ImageButton publishButton;
    private ImageButton galleryButton;
    private ImageButton slideUpButton;
    private ImageButton slideDownButton;
    private TableRow publishMenu;
    private LinearLayout accountInfoLayout;
    private RelativeLayout previewAccountLayout;
    private TextView accountBlurb;
    private Button followButton;
    /**
     * Replaced as a whole by initializeFeeds, TimelineRefreshTask and PromotionTimelineTask, so
     * rows appended by paging are dropped on those paths; it is null until one of them runs.
     */
    TimelineAdapter timelineAdapter;
    /** If true this is a favorite screen */
    boolean favouriteSelected = false;
    /** If true timeline end is riched and there is no need to make additional request */
    private boolean timelineEndReached = false;
    /** If true user can make a comment on feeds */
    private boolean commentEnabled = true;
    /**
     * Set to the favourites string, the account title or the account name; sent to the host
     * through onHeaderTitleChange and kept in the FeedsModel from getModel.
     */
    private String headerText;
    /**
     * True when the account's actions contain "upload" but not "submit"; it shows the admin menu
     * without the publish button.
     */
    private boolean submitter;
    /**
     * Set only by showSingleMessage; onCreateOptionsMenu then hides the refresh item.
     */
    private boolean singleMode;

    /**
     * True when the account's actions contain both "upload" and "submit"; it shows the admin menu
     * and the publish button.
     */
    private boolean adminOrPublisher;

    /**
     * accountType and accountName are the keys for every ApiGateway call and host callback here;
     * applyTimeline sets them to empty strings when the response has no account.
     */
    String accountType;
    String accountName;
    private String accountTitle;
    /**
     * Last applied response; setSkuDetail reads its account without a null check, so it must be
     * set before that call.
     */
    private TimelineResponse timelineResponse;
    private Store store;

    /**
     * Null means the follow button requests a trial, while AUTH_TYPE_FOLLOW with a
     * paypalButtonType makes it start a purchase; FollowAccountTask switches it to
     * AUTH_TYPE_FOLLOW after a successful follow.
     */
    String authType;
    /**
     * Compared against the Account TYPE_ constants in applyTimeline to set buyNow, donate and
     * subscribe.
     */
    String paypalButtonType;
    /**
     * Set by setSkuDetail; the follow button starts a purchase only when this is non-null.
     */
    SkuDetails skuDetails;
    /**
     * Each of these three is true only when paypalButtonType is non-empty and equals its own
     * constant.
     */
    boolean buyNow;
    boolean donate;
    boolean subscribe;

    /**
     * The argument keys must match the ones read in onCreateView, including the spelling
     * "isSubmiter"; saved instance state uses "isSubmitter" instead.
     */
    public static FeedsFragment newInstance(TimelineResponse response, Store store, boolean submitter, boolean adminOrPublisher) {
        final FeedsFragment fragment = new FeedsFragment();
        final Bundle bundle = new Bundle();
        bundle.putSerializable("response", response);
        bundle.putSerializable("store", store);
        bundle.putBoolean("isSubmiter", submitter);
        bundle.putBoolean("isAdminOrPublisher", adminOrPublisher);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The framework recreates fragments through this public no-argument constructor, so all state
     * must arrive through arguments or saved state, not constructor parameters.
     */
    public FeedsFragment() {
        super();
    }

    /**
     * A snapshot of four fields; the model overload of initializeFeeds reads back header text,
     * favourite flag and end flag, but not commentEnabled.
     */
    public FeedsModel getModel() {
        return new FeedsModel(this.headerText, this.favouriteSelected, this.timelineEndReached, this.commentEnabled);
    }

    /**
     * Pushes the flag into the current adapter at once; TimelineRefreshTask passes commentEnabled
     * to its new adapter, while initializeFeeds and PromotionTimelineTask use the two-argument
     * constructor.
     */
    public void setAddingCommentAllowed(boolean allow) {
        this.commentEnabled = allow;
        if (this.timelineAdapter != null) {
            this.timelineAdapter.setCommentEnabled(this.commentEnabled);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        Log.i(McdApp.LOG, "FEEDS FRAGMENT - on attach");
        super.onAttach(activity);
        // Failing here at attach time means the many later casts of getActivity() to
        // FeedsFragmentAction cannot fail with a ClassCastException.
        if (!(activity instanceof FeedsFragmentAction)) {
            throw new IllegalStateException(getClass().getSimpleName() + " must be attached to a FeedsFragmentAction.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(McdApp.LOG, "FEEDS FRAGMENT - on create");
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds the views and wires this fragment as their listener, then copies the newInstance
     * arguments into fields; onActivityCreated runs afterwards, so saved instance state overrides
     * these argument values.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Log.i(McdApp.LOG, "FEEDS FRAGMENT - on create view");
        Log.i(McdApp.LOG, "FEEDS FRAGMENT - on create view bundle " + (savedInstanceState != null ? "YES" : "NO"));

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.celebrity_feeds, container, false);
        if (v != null) {
            listView = (ListView) v.findViewById(R.id.timelineListView);
            listView.setOnScrollListener(this);

            adminMenuButton = (ImageButton) v.findViewById(R.id.btn_admin_menu);
            commentsButton = (ImageButton) v.findViewById(R.id.btn_feed_comments);
            videoGalleryButton = (ImageButton) v.findViewById(R.id.btn_video_gallery);
            floatingMenu = (TableLayout) v.findViewById(R.id.floating_menu);
            takePhotoButton = (ImageButton) v.findViewById(R.id.btn_take_a_photo);
            takeVideoButton = (ImageButton) v.findViewById(R.id.btn_take_a_video);
            publishButton = (ImageButton) v.findViewById(R.id.btn_publish_a_message);
            galleryButton = (ImageButton) v.findViewById(R.id.btn_choose_from_gallery);
            publishMenu = (TableRow) v.findViewById(R.id.publishMenu);
            // The publish menu starts hidden and the admin button starts unselected; onClick uses
            // that selected state to toggle the menu.
            publishMenu.setVisibility(View.GONE);

            adminMenuButton.setSelected(false);
            adminMenuButton.setOnClickListener(this);
            commentsButton.setOnClickListener(this);
            videoGalleryButton.setOnClickListener(this);
            takePhotoButton.setOnClickListener(this);
            takeVideoButton.setOnClickListener(this);
            publishButton.setOnClickListener(this);
            galleryButton.setOnClickListener(this);

            slideUpButton = (ImageButton)v.findViewById(R.id.btnSlideUp);
            slideDownButton = (ImageButton)v.findViewById(R.id.btnSlideDown);
            slideUpButton.setOnClickListener(this);
            slideDownButton.setOnClickListener(this);

            previewAccountLayout = (RelativeLayout)v.findViewById(R.id.previewAccountLayout);
            accountInfoLayout = (LinearLayout)v.findViewById(R.id.accountInfoLayout);
            // The account info starts collapsed; slideUpButton is visible exactly when
            // accountInfoLayout is, since onClick always changes both together.
            slideUpButton.setVisibility(View.GONE);
            accountInfoLayout.setVisibility(View.GONE);
            followButton = (Button)v.findViewById(R.id.followButton);
            accountBlurb = (TextView)v.findViewById(R.id.accountBlurb);
        }

        // Read on each view creation, so a recreated view gets the original response back unless
        // saved state replaces it.
        if (getArguments() != null) {
            timelineResponse = (TimelineResponse)getArguments().getSerializable("response");
            store = (Store)getArguments().getSerializable("store");
            submitter = getArguments().getBoolean("isSubmiter");
            adminOrPublisher = getArguments().getBoolean("isAdminOrPublisher");
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(McdApp.LOG, "FEEDS FRAGMENT - on Activity Created");
        Log.i(McdApp.LOG, "FEEDS FRAGMENT - on Activity Created bundle " + (savedInstanceState != null ? "YES" : "NO"));
        // Registers with the host, turns off its drawer and enables the up arrow; the cast to
        // ActionBarActivity requires the host to be one.
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (((FeedsFragmentAction)getActivity()) != null) {
            ((FeedsFragmentAction)getActivity()).onAttachFragment(this);
            ((FeedsFragmentAction)getActivity()).enableDrawerMenu(false);
        }

        // Only present after recreation; it restores the values onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            accountType = savedInstanceState.getString("accountType");
            accountName = savedInstanceState.getString("accountName");
            accountTitle = savedInstanceState.getString("accountTitle");
            submitter = savedInstanceState.getBoolean("isSubmitter", false);
            favouriteSelected = savedInstanceState.getBoolean("isFavouriteSelected", false);
            // The cast is unchecked because onSaveInstanceState stored the list only as a
            // Serializable.
            @SuppressWarnings("unchecked")
            final ArrayList<Message> entries = (ArrayList<Message>) savedInstanceState.getSerializable("feeds");
            store = (Store)savedInstanceState.getSerializable("store");
            // A new response is built with only the saved entries set on it; the account data is
            // not stored under any key read here.
            timelineResponse = new TimelineResponse();
            timelineResponse.setEntries(entries);
        }
    }

    /**
     * Called again after every supportInvalidateOptionsMenu, so the header title is re-sent and
     * onFeedReady fires each time; the refresh item is looked up rather than inflated, and nothing
     * is hidden when it is absent.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        final MenuItem item = menu.findItem(R.id.refreshMenuItem);
        if (item != null) {
            if (this.favouriteSelected || singleMode) {
                item.setVisible(false);
            } else {
                // The refresh item is hidden while a request is running, so it cannot start a
                // second one.
                item.setVisible(this.isProgressActive ? false : true);
            }
        }

        if (((FeedsFragmentAction)getActivity()) != null) {
            ((FeedsFragmentAction)getActivity()).onHeaderTitleChange(this.favouriteSelected ?
                getString(R.string.optionFavoriteFeeds) : this.headerText);
            ((FeedsFragmentAction)getActivity()).onFeedReady();
        }
    }

    /**
     * Stores the response and derives the account strings, which default to "" (authType and
     * paypalButtonType to null), and the three payment flags. Any exception is logged and
     * swallowed, so fields set after the failing step keep their earlier values.
     */
    private void applyTimeline(TimelineResponse response, Store store) {
        this.timelineResponse = response;
        this.store = store;
        try {
            final boolean accountExist = this.timelineResponse != null && this.timelineResponse.getAccount() != null;
            this.accountType = accountExist ? this.timelineResponse.getAccount().getAccountType() : "";
            this.accountName = accountExist ? this.timelineResponse.getAccount().getAccountName() : "";
            this.accountTitle = accountExist ? this.timelineResponse.getAccount().getTitle() : "";
            this.authType = accountExist ? this.timelineResponse.getAccount().getAuthType() : null;
            this.paypalButtonType = accountExist ? this.timelineResponse.getAccount().getPaypalButtonType() : null;

            // The emptiness check comes first so equals is never called on a null
            // paypalButtonType; for example, a value equal to Account.TYPE_DONATE makes only
            // donate true.
            this.buyNow = !StringUtil.isNullOrEmpty(this.paypalButtonType) && this.paypalButtonType.equals(Account.TYPE_BUY_NOW);
            this.donate = !StringUtil.isNullOrEmpty(this.paypalButtonType) && this.paypalButtonType.equals(Account.TYPE_DONATE);
            this.subscribe = !StringUtil.isNullOrEmpty(this.paypalButtonType) && this.paypalButtonType.equals(Account.TYPE_SUBSCRIBE);

            // Favourites mode overrides the header text and is reported as its own screen;
            // otherwise the screen is reported with the account name.
            if (this.favouriteSelected) {
                this.headerText = getString(R.string.optionFavoriteFeeds);
                AnalyticsHelper.screenName(getActivity(), ScreenName.FAVOURITES);
            } else {
                AnalyticsHelper.screenName(getActivity(), ScreenName.TIMELINE, accountName);
            }
        } catch (Exception e) {
            Log.e(McdApp.LOG, "Account is not available", e);
        }

    }

    /**
     * Restores header text, favourite flag and end flag from the model before delegating, so a
     * host can rebuild the screen from getModel's snapshot; without a model the feed is shown as a
     * normal timeline.
     */
    public void initializeFeeds(TimelineResponse response, Store store,
            Boolean timelineEndReached, Boolean favouriteSelected, FeedsModel model) {

        if (model != null) {
            this.headerText = model.getAccountHeaderText();
            this.favouriteSelected = model.isFavouriteSelected();
            this.timelineEndReached = model.isTimelineEndReached();
            if (((FeedsFragmentAction)getActivity()) != null) {
                ((FeedsFragmentAction)getActivity()).onHeaderTitleChange(this.headerText);
            }
        }
        initializeFeeds(response, store, timelineEndReached, favouriteSelected, model != null && model.isFavouriteSelected());
    }

    /**
     * Main setup path: derives roles, applies the response, fills a new adapter and lays out the
     * admin menu, the preview panel and the follow button. It is public and is also run by
     * PromotionTimelineTask.
     */
    public void initializeFeeds(TimelineResponse response, Store store,
            Boolean timelineEndReached, Boolean favouriteSelected, boolean feedChange) {

        // Ends the progress state of whichever request produced this response.
        hideProgress();
        Log.i(McdApp.LOG, "FEEDS FRAGMENT - initializeFeeds");

        if (response != null && response.getAccount() != null &&
                !StringUtil.isNullOrEmpty(response.getAccount().getActions())) {
            final String actions = response.getAccount().getActions();

            //if admin is set we upload and submit
            this.adminOrPublisher = actions.contains("upload") && actions.contains("submit");
            this.submitter = actions.contains("upload") && !actions.contains("submit");
        } else {
            this.submitter = false;
            this.adminOrPublisher = false;
        }

        // Favourites mode is decided only by feedChange. The model overload passes the favourite
        // flag of its model here (false without a model).
        this.favouriteSelected = feedChange;
        // Without an attached activity only the role flags and favouriteSelected change; the views
        // are left as they were.
        if (getActivity() != null) {
            applyTimeline(response, store);

            final ArrayList<Message> entries = new ArrayList<Message>();
            if (timelineResponse != null && timelineResponse.getEntries() != null) {
                // Activity.runOnUiThread runs the Runnable at once when called on the UI thread,
                // so in that case the list is filled before the adapter is built below.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        entries.addAll(timelineResponse.getEntries());
                    }
                });
            }

            if (timelineResponse != null && timelineResponse.getAccount() != null) {
                // The video gallery button is set only when an account is present; otherwise it
                // keeps its previous visibility.
                videoGalleryButton.setVisibility(timelineResponse.getAccount().hasVideoPlaylist() ? View.VISIBLE : View.GONE);
            }

            //show admin menu if one of these is set
            adminMenuButton.setVisibility(this.submitter ? View.VISIBLE : this.adminOrPublisher ? View.VISIBLE : View.GONE);

            //admin and publisher can publish a new message, submitter can not
            if (this.submitter || this.adminOrPublisher) {
                // Only adminOrPublisher shows the publish button; a submitter gets the menu
                // without it, and with neither role the button is left alone while the admin menu
                // button is gone.
                publishButton.setVisibility(this.adminOrPublisher ? View.VISIBLE : View.GONE);
            }

            // Header falls back from the favourites string to the title, then to the name; for
            // example, an empty title with name "abc" gives "abc".
            this.headerText = this.favouriteSelected ? getString(R.string.optionFavoriteFeeds) : !StringUtil.isNullOrEmpty(accountTitle) ?
                accountTitle : accountName;

            //notify on header title change
            ((FeedsFragmentAction)getActivity()).onHeaderTitleChange(this.headerText);

            // A new adapter replaces any earlier one, so paging restarts from just these entries.
            this.timelineAdapter = new TimelineAdapter(getActivity(), entries);
            listView.setAdapter(this.timelineAdapter);

            if (timelineResponse != null && timelineResponse.getAccount() != null) {
                debug(timelineResponse.getAccount().toString());
            }

            // The panel is possible only when authType is null or AUTH_TYPE_FOLLOW. Without a
            // paypalButtonType it shows only for null authType. With one, null authType shows it
            // unless buyNow, and a follower gets it hidden, because paypalButtonType is non-null
            // in that branch. applyBillingState and setSkuDetail can show it again later.
            if (timelineResponse != null && timelineResponse.getAccount() != null &&
                    (timelineResponse.getAccount().getAuthType() == null ||
                        (timelineResponse.getAccount().getAuthType() != null && timelineResponse.getAccount().getAuthType().equals(Account.AUTH_TYPE_FOLLOW)))) {

                if (StringUtil.isNullOrEmpty(this.paypalButtonType)) {
                    previewAccountLayout.setVisibility(timelineResponse.getAccount().getAuthType() == null ? View.VISIBLE : View.GONE);
                } else {
                    if (timelineResponse.getAccount().getAuthType() == null) {
                        previewAccountLayout.setVisibility(this.buyNow ? View.GONE : View.VISIBLE);
                    } else if (authType.equals(Account.AUTH_TYPE_FOLLOW)) {
                        previewAccountLayout.setVisibility(this.paypalButtonType != null ? View.GONE : View.VISIBLE);
                    } else {
                        previewAccountLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                previewAccountLayout.setVisibility(View.GONE);
            }

            AQuery aq = new AQuery(getActivity());
            if (timelineResponse != null && timelineResponse.getAccount() != null) {
                final Account account = timelineResponse.getAccount();
                // The profile image is requested at half the screen width in dp, rounded; for
                // example, 411 gives 205.5, which rounds to 206.
                final int width = Math.round(ApplicationModel.getInstance().getScreenWidthDP() / 2.0F);
                aq.id(R.id.accountPreviewImage).progress(R.id.accountImagePB)
                .image(ImageUrlHelper.getServerCachedProfileImage(account.getAccountName(), width));

                aq.id(R.id.accountTitle).text(account.getTitle()).typeface(ApplicationModel.boldFont);
                aq.id(R.id.accountSubtitle).text(account.getSubTitle()).typeface(ApplicationModel.regularFont);
                aq.id(R.id.accountBlurb).text(account.getBlurb()).typeface(ApplicationModel.regularFont);
                aq.id(R.id.playVideoLayout).visibility(StringUtil.isNullOrEmpty(account.getIntroVideoUrl()) ? View.GONE : View.VISIBLE)
                .clicked(new OnClickListener() {
                    // The URL is captured when the listener is created, so later account changes
                    // do not affect it; an empty URL makes the tap do nothing, and any app that
                    // handles ACTION_VIEW for the URI can play it.
                    final String introVideoUrl = account.getIntroVideoUrl();
                    @Override
                    public void onClick(View v) {
                        if (!StringUtil.isNullOrEmpty(introVideoUrl)) {
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(introVideoUrl));
                            startActivity(intent);
                        }
                    }
                });

                // Text and enabled state are reset on every setup; applyBillingState at the end of
                // this method and a later applySkuDetails may overwrite them.
                aq.id(R.id.followButton).text(getString(R.string.followButtonText))
                .typeface(ApplicationModel.regularFont).enabled(true)
                .clicked(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores taps while any request is running, so a double tap cannot send
                        // two trials or purchases.
                        if (isProgressActive) {
                            return;
                        }

                        // Not yet following: progress starts first. buyNow with known SKU details
                        // goes straight to the host purchase, while anything else, including
                        // buyNow without details, requests a trial, which needs a stored login
                        // token.
                        if (authType == null) {
                            showProgress();
                            if (buyNow && skuDetails != null) {
                                ((FeedsFragmentAction)getActivity()).onBuyDonateFeed(skuDetails);
                            } else {
                                if (ApplicationModel.getInstance().getLoginData() != null &&
                                    !StringUtil.isNullOrEmpty(ApplicationModel.getInstance().getLoginData().getToken())) {

                                    if (getActivity() != null && account != null && !StringUtil.isNullOrEmpty(account.getAccountName())) {
                                        AnalyticsHelper.accountAction(getActivity(), EventAccountAction.FOLLOW, account.getAccountName());
                                    }

                                    // The trial reply is parsed by FollowAccountTask, which
                                    // switches authType and updates the panel.
                                    ApiGateway.getInstance().trial(account.getAccountType(), account.getAccountName(), new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(String json) {
                                            new FollowAccountTask().execute(json);
                                        }
                                        @Override
                                        public void onFailure(Throwable e, String body) {
                                            Log.e(McdApp.LOG, "Error getting trial", e);
                                            Log.e(McdApp.LOG, body);
                                            hideProgress();
                                            toaster("Error following account");
                                        }
                                    });
                                } else {
                                    hideProgress();
                                    ((FeedsFragmentAction)getActivity()).toaster("Error on follow account");
                                }
                            }
                        } else if (authType.equals(Account.AUTH_TYPE_FOLLOW) && paypalButtonType != null) {
                            if (skuDetails != null) {
                                if (donate || buyNow) {
                                    ((FeedsFragmentAction)getActivity()).onBuyDonateFeed(skuDetails);
                                } else if (subscribe) {
                                    ((FeedsFragmentAction)getActivity()).onSubscribeFeed(skuDetails);
                                }
                            }
                        }
                    }
                });

                // Item clicks are cleared and the scroll listener is attached again, because
                // showSingleMessage removes it.
                listView.setOnItemClickListener(null);
                listView.setOnScrollListener(this);
            }

            // Runs after the follow button was reset, so the billing-unavailable state wins when
            // it applies.
            applyBillingState();
            // Makes onCreateOptionsMenu run again, so the refresh item and header follow the new
            // favourite and progress state.
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Media and publish buttons hand the current account name and type to the host; the slide and
     * admin buttons only toggle visibility; the video and comments buttons start requests whose
     * shared handlers end the progress state.
     */
    @Override
    public void onClick(View v) {
        if (v == takePhotoButton) {
            /** Picture button is clicked so call main activity callback */
            ((FeedsFragmentAction)getActivity()).onTakePicture(accountName, accountType);

        } else if (v == takeVideoButton) {
            /** we call for activity to create a video action */
            ((FeedsFragmentAction)getActivity()).onTakeVideo(accountName, accountType);

        } else if (v == galleryButton) {

            /** We call for activity to create a Gallery Selection */
            ((FeedsFragmentAction)getActivity()).onGalleryPick(accountName, accountType);

        } else if (v == publishButton) {

            /** We will enter new message for feed */
            ((FeedsFragmentAction)getActivity()).onCreateNewFeed(accountName, accountType);

        } else if (v == slideUpButton) {

            // Collapses the account info together with the button that collapses it.
            slideUpButton.setVisibility(View.GONE);
            accountInfoLayout.setVisibility(View.GONE);

        } else if (v == slideDownButton) {

            // Expands the account info and shows slideUpButton so it can be collapsed again.
            slideUpButton.setVisibility(View.VISIBLE);
            accountInfoLayout.setVisibility(View.VISIBLE);

        } else if (v == adminMenuButton) {
            /** Toggles the publish menu */
            if (adminMenuButton.isSelected()) {
                adminMenuButton.setSelected(false);
                publishMenu.setVisibility(View.GONE);
            } else {
                adminMenuButton.setSelected(true);
                publishMenu.setVisibility(View.VISIBLE);
            }

        } else if (v == videoGalleryButton) {
            // Progress stays on until VideoLibraryTask or the handler's failure branch hides it.
            showProgress();
            ApiGateway.getInstance().getVideoList(accountName, videoLibraryHandler);

        } else if (v == commentsButton) {
            showProgress();
            ApiGateway.getInstance().getRecentComments(accountName, accountType, commentsHandler);
        }
    }

    /**
     * Switches to a one-message view: the floating menu and preview panel go, paging stops because
     * the scroll listener is removed, and singleMode hides refresh. It posts to the UI thread, and
     * timelineAdapter must already exist.
     */
    public void showSingleMessage() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                singleMode = true;
                setHasOptionsMenu(true);
                floatingMenu.setVisibility(View.GONE);
                listView.setOnScrollListener(null);
                timelineAdapter.setSingleMode(true);
                previewAccountLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Inner class used for refreshing the timeline
     */
    final class TimelineRefreshTask extends TimelineResponseDeserializerTask {
        /**
         * Handles the reload started after a validated purchase. A good response replaces timeline
         * and adapter, keeping the current store; a null or error response shows a toast and goes
         * back to the previous screen. Any exception is only logged.
         */
        @Override
        protected void onPostExecute(TimelineResponse timelineResponse) {
            try {
                hideProgress();

                if (timelineResponse != null && timelineResponse.getError() == null) {
                    FeedsFragment.this.timelineResponse = timelineResponse;
                    applyTimeline(timelineResponse, store);

                    FeedsFragment.this.timelineAdapter = new TimelineAdapter(getActivity(),
                            timelineResponse.getEntries(), commentEnabled, false);
                    listView.setAdapter(FeedsFragment.this.timelineAdapter);
                } else {
                    Log.e(McdApp.LOG, "Error on refresh timeline deserializer");
                    ((FeedsFragmentAction)getActivity()).toaster(getString(R.string.errorRefreshingTimeline));
                    //return to caller
                    getActivity().onBackPressed();
                }
            } catch (Exception e) {
                Log.e(McdApp.LOG, LogHelper.stackTraceToString(e));
            }
        }
    }

    /**
     * Inner Class used for getting new feeds and inserting them at the start of the list
     */
    final class InsertFeedsTask extends TimelineResponseDeserializerTask {
        @Override
        protected void onPostExecute(TimelineResponse timelineResponse) {
            // Prepends the new messages from the refresh menu; an empty or null reply keeps the
            // rows and shows the "no new feeds" toast.
            hideProgress();
            if (timelineResponse != null && timelineResponse.getEntries() != null && timelineResponse.getEntries().size() > 0) {
                timelineAdapter.insertFeedsAtStart(timelineResponse.getEntries());
            } else {
                timelineAdapter.notifyDataSetChanged();
                toaster(getString(R.string.toastNoNewFeds));
            }
        }
    }

    /** Getting appended feeds when we comes to end of list */
    final class FeedsAppendTask extends TimelineResponseDeserializerTask {

        @Override
        protected void onPostExecute(TimelineResponse timelineResponse) {
            // Appends an older page and passes it to the host's addFeeds, except in favourites
            // mode. An empty or null page sets timelineEndReached, and onScrollStateChanged then
            // stops paging.
            hideProgress();
            if (timelineResponse != null && timelineResponse.getEntries() != null
                    && timelineResponse.getEntries().size() > 0) {
                Log.i(McdApp.LOG, "Adding new feeds");
                timelineAdapter.addAll(timelineResponse.getEntries());
                // The list is asked to lay out again before the adapter reports the new rows.
                listView.requestLayout();
                Log.i(McdApp.LOG, "Refresh content");
                timelineAdapter.notifyDataSetChanged();

                if (((FeedsFragmentAction)getActivity()) != null && !favouriteSelected) {
                    ((FeedsFragmentAction)getActivity()).addFeeds(timelineResponse);
                }
            } else {
                timelineEndReached = true;
            }
        }
    }

    final class PromotionTimelineTask extends TimelineResponseDeserializerTask {
        @Override
        protected void onPostExecute(TimelineResponse timelineResponse) {
            // Loads the result of getPromotionFeeds through the normal initializeFeeds path with
            // no store and favourites off; a reply with no entries counts as "not found", even
            // when it carries an account.
            hideProgress();
            if (timelineResponse != null && timelineResponse.getEntries() != null && timelineResponse.getEntries().size() > 0) {
                FeedsFragment.this.timelineAdapter = new TimelineAdapter(getActivity(), timelineResponse.getEntries());
                initializeFeeds(timelineResponse, null, false, false, false);
            } else {
                toaster("Account or message not found");
            }
        }
    }

    /**
     * Called on scroll down action
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging starts when scrolling stops within LIST_THRESHOLD rows of the end, the list has
        // more than one row and no request is running; with 20 rows and a threshold of, say, 3,
        // the last visible position must be at least 17.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && ((listView.getLastVisiblePosition() >= listView.getAdapter()
                        .getCount() - ApplicationModel.LIST_THRESHOLD)

                && listView.getAdapter().getCount() > 1 && !isProgressActive)) {
            // Once the end is reached no further pages are requested, and progress is only hidden.
            if (!this.timelineEndReached) {
                showProgress();
                final Runnable fetchTimelineTask = new Runnable() {

                    @Override
                    public void run() {
                        if (favouriteSelected) {
                            // Favourites page by offset, which is the number of rows already
                            // loaded (for example, 30 rows gives offset 30), while timelines page
                            // by the adapter's latest message id with ITEMS_PER_PAGE rows; both
                            // replies go to FeedsAppendTask.
                            final int offset = timelineAdapter != null && timelineAdapter.getCount() > 0 ?
                                    timelineAdapter.getCount() : 0;

                            ApiGateway.getInstance().getFavorites(createFeedsHandler(), null,
                                    0, offset);
                        } else {
                            ApiGateway.getInstance().fetchOlderFeeds(accountType, accountName,
                                    timelineAdapter.getLatestMessageId(), ApplicationModel.ITEMS_PER_PAGE,
                                    createFeedsHandler());
                        }
                    }
                };

                // The request is started on the UI thread, so its reply handler posts back to it.
                getActivity().runOnUiThread(fetchTimelineTask);
            } else {
                hideProgress();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        //ignored

    }

    /**
     * Here we apply SKU from subscription or single product
     */
    public void setSkuDetail(SkuDetails skuDetails) {
        // Stores the SKU for the follow button and shows it on the panel for an unfollowed buyNow
        // account or a follower with a payment type; it then validates an already owned item at
        // once. timelineResponse and its account must be set first.
        this.skuDetails = skuDetails;

        //if auth type is empty and account is buy now or follower and paypal button is not empty just apply sku details
        if ((authType == null && buyNow) ||
                ((timelineResponse.getAccount().isFollower() && paypalButtonType != null))) {

            applySkuDetails(skuDetails);
            previewAccountLayout.setVisibility(View.VISIBLE);
        }

        // With no inventory, no owned-item check is made.
        final Inventory inventory = ApplicationModel.getInstance().getInventory();
        if (((timelineResponse.getAccount().getAuthType() == null) ||
                (timelineResponse.getAccount().getAuthType() != null && timelineResponse.getAccount().getAuthType().equals(Account.AUTH_TYPE_FOLLOW)))
                        && this.skuDetails != null && inventory != null) {

            //an already purchased item is validated right away
            if (inventory.hasPurchase(this.skuDetails.getSku())) {
                // Progress stays on through validatePurchase until ValidateProductTask or a
                // failure hides it; the panel is hidden so the purchase cannot be started again.
                showProgress();
                previewAccountLayout.setVisibility(View.GONE);
                ((FeedsFragmentAction)getActivity()).toaster("Validate purchase");
                validatePurchase(inventory.getPurchase(this.skuDetails.getSku()));
            }
        }
    }

    /**
     * Apply SKU to follow button
     */
    private void applySkuDetails(SkuDetails details) {
        // The blurb shows the product description; the button shows the product title only when
        // billing is available, and a null SKU or unavailable billing disables it instead.
        if (details != null) {
            accountBlurb.setText(details.getDescription());

            //if billing is available show the product title
            if (ApplicationModel.getInstance().isBillingAvailable()) {
                final String text = details.getCombinedTitle();
                followButton.setText(text);
                followButton.setEnabled(true);
            } else {
                showBillingUnavailable();
            }
        } else {
            showBillingUnavailable();
        }
    }

    /**
     * A disabled button with this text makes the follow click listener unreachable.
     */
    private void showBillingUnavailable() {
        followButton.setText(getString(R.string.purchaseNotAvailable));
        followButton.setEnabled(false);
    }

    /** Apply billing state */
    private void applyBillingState() {
        // Acts only when billing is unavailable: buyNow for an unfollowed or following account,
        // and subscribe or donate for a follower, show the panel with a disabled button. Subscribe
        // with a null authType is left alone, so its trial path stays usable.
        if (!ApplicationModel.getInstance().isBillingAvailable()) {
            if (this.buyNow && (authType == null || (authType != null && authType.equals(Account.AUTH_TYPE_FOLLOW)))) {
                showBillingUnavailable();
                previewAccountLayout.setVisibility(View.VISIBLE);
            } else if ((this.subscribe || this.donate) &&
                    (authType != null && authType.equals(Account.AUTH_TYPE_FOLLOW))) {

                showBillingUnavailable();
                previewAccountLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, the default case included, after delegating that case to
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.refreshMenuItem:
                /** Here we refresh timeline. And Account info will remain the same */

                showProgress();
                // Favourites refresh sends ITEMS_PER_PAGE and 0 through createFeedsHandler, so its
                // rows go to FeedsAppendTask and are appended, not prepended.
                if (favouriteSelected) {
                    ApiGateway.getInstance().getFavorites(createFeedsHandler(), null, ApplicationModel.ITEMS_PER_PAGE, 0);
                } else {
                    if (!favouriteSelected) {
                        // New items are requested relative to the first, newest row (all of them
                        // for an empty timeline) and are then prepended by InsertFeedsTask.
                        final Message message = timelineAdapter.getCount() > 0 ? (Message) timelineAdapter.getItem(0) : null;
                        ApiGateway.getInstance().fetchNewFeeds(accountType, accountName,
                                message != null ? message.getMessageId() : null, 0, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(String json) {
                                    new InsertFeedsTask().execute(json);
                                }

                                @Override
                                public void onFailure(Throwable e, String body) {
                                    hideProgress();
                                    toaster(getString(R.string.errorRefreshingTimeline));
                                    // The library's default failure handling runs after the
                                    // fragment's own toast.
                                    super.onFailure(e, body);
                                }
                        });
                    }
                }
                break;
            default:
                super.onOptionsItemSelected(item);
                break;
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys match the ones onActivityCreated reads; the feeds are saved only when the
        // adapter has a list, and the cast needs that list to be Serializable, such as an
        // ArrayList, or it throws ClassCastException.
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFavouriteSelected", this.favouriteSelected);
        outState.putBoolean("isSubmitter", this.submitter);
        outState.putBoolean("isAdminOrPublisher", this.adminOrPublisher);
        outState.putString("accountName", this.accountName);
        outState.putString("accountType", this.accountType);
        outState.putString("accountTitle", this.accountTitle);
        outState.putSerializable("store", this.store);
        if (this.timelineAdapter != null && this.timelineAdapter.getAll() != null) {
            outState.putSerializable("feeds", (Serializable) this.timelineAdapter.getAll());
        }
    }

    /**
     * A new handler per request; both paging and favourites refresh use it, and each success runs
     * a new FeedsAppendTask, because an AsyncTask can execute only once.
     */
    final AsyncHttpResponseHandler createFeedsHandler() {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String json) {
                new FeedsAppendTask().execute(json);
            }

            @Override
            public void onFailure(Throwable e, String body) {
                hideProgress();
                toaster("Error getting feeds");
                Log.e(McdApp.LOG, LogHelper.stackTraceToString(e));
            }
        };
    }

    /**
     * Insert a message for account
     */
    public void insertMessageForAccount(Account account, Message message) {
        // Inserts only messages whose account name equals the one on screen; accountName is ""
        // when no account was applied, so nothing matches then.
        if (timelineAdapter != null && accountName.equals(account.getAccountName())) {
            timelineAdapter.insertFeedByTimeChecking(message);
            timelineAdapter.updateModel();
        }
    }

    /**
     * The adapter must exist and contain the message id, since neither result is checked before
     * use.
     */
    public void updateFeedCommentsCount(String messageId, int comments) {
        timelineAdapter.getByItemId(messageId).setComments(comments);
        timelineAdapter.notifyDataSetChanged();
    }

    final class FollowAccountTask extends LoginDeserializerTask {
        @Override
        protected void onPostExecute(Login login) {
            // A login with an account list counts as a successful follow; any other reply just
            // ends progress.
            hideProgress();
            if ((login != null) && (login.getAccounts() != null)) {
                // Now a follower: a tap on the purchase offer starts the purchase, not another
                // trial.
                authType = Account.AUTH_TYPE_FOLLOW;

                // Without a payment type the panel has nothing left to offer and hides; otherwise
                // the button shows the SKU when known, or the billing-unavailable state.
                if (StringUtil.isNullOrEmpty(FeedsFragment.this.paypalButtonType)) {
                    previewAccountLayout.setVisibility(View.GONE);
                } else {
                    if (skuDetails != null) {
                        applySkuDetails(skuDetails);
                    } else {
                        applyBillingState();
                    }
                }

                if (((FeedsFragmentAction)getActivity()) != null) {
                    ((FeedsFragmentAction)getActivity()).onFollowAccount(login);
                }

                // Only messages marked with a leading "*" are shown, with the mark removed; for
                // example, "*Welcome" shows "Welcome".
                if (!StringUtil.isNullOrEmpty(login.getMessage()) && login.getMessage().startsWith("*")) {
                    new AlertDialog.Builder(getActivity()).setMessage(login.getMessage().substring(1)).
                    setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Yes button clicked
                                    dialog.dismiss();
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    break;
                            }
                        }
                    }).show();
                }
            }
        }
    }

    public void insertFeed(Message message) {
        if (timelineAdapter != null) {
            // The adapter is told to redraw right after the insert.
            timelineAdapter.insertFeed(message);
            timelineAdapter.notifyDataSetChanged();
        }
    }

    public void updateFeed(Message message) {
        if (timelineAdapter != null) {
            this.timelineAdapter.updateFeed(message);
        }
    }

    public void getPromotionFeeds(String accountOrMessageId) {
        // An empty id only logs; otherwise the timeline is fetched with an empty account type and
        // the id, which may be an account or a message, and PromotionTimelineTask builds the view.
        if (!StringUtil.isNullOrEmpty(accountOrMessageId)) {
            showProgress();
            ApiGateway.getInstance().fetchTimeline("", accountOrMessageId, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String json) {
                    new PromotionTimelineTask().execute(json);
                }

                @Override
                public void onFailure(Throwable e, String body) {
                    Log.e(McdApp.LOG, "Error getting account or message info from promotion feeds", e);
                    hideProgress();
                    toaster("Error getting account or message data from server");
                }
            });
        } else {
            Log.e(McdApp.LOG, "Account or Message ID can not be null or empty");
        }
    }

    /** Here we will validate google purchase */
    public void validatePurchase(Purchase purchase) {
        // The purchase's string form is sent with the current account for server validation, and
        // ValidateProductTask handles the reply; a null purchase ends progress with a toast, which
        // covers callers that showed progress first.
        if (purchase != null) {
            previewAccountLayout.setVisibility(View.GONE);
            ApiGateway.getInstance().validateProduct(purchase.toString(), accountName, accountType, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String json) {
                    new ValidateProductTask().execute(json);
                }

                @Override
                public void onFailure(Throwable e, String body) {
                    hideProgress();
                    ((FeedsFragmentAction)getActivity()).toaster("Error in product validation");
                }
            });
        } else {
            hideProgress();
            Toast.makeText(getActivity(), "Error getting purchase", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Error in purchase
     */
    public void errorInPurchase(IabResult result, Purchase purchase) {
        // Progress is hidden first; only the already-owned case shows it again, because it goes on
        // to validate the purchase, and unlisted codes show the result's own message.
        hideProgress();
        switch(result.getResponse()){
            case 7: // item already owned
                showProgress();
                ((FeedsFragmentAction)getActivity()).toaster("Item already owned. Validating purchase.");
                validatePurchase(purchase);
                previewAccountLayout.setVisibility(View.GONE);
                break;
            case -1008:
                ((FeedsFragmentAction)getActivity()).onNeutralAlert("Billing problems", "We have encounter error in google billing process. Missing purchase data.");
                break;
            case 3: // billing unavailable
                ((FeedsFragmentAction)getActivity()).onNeutralAlert("Billing problems", "Billing is not available. Please check your Google Play account");
                break;
            case 6: // error
                ((FeedsFragmentAction)getActivity()).onNeutralAlert("Billing problems", "Error in purchase process.Please contact us.");
                break;
            case 5: // developer error
                ((FeedsFragmentAction)getActivity()).onNeutralAlert("Billing problems", "Software error in purchase process.Please contact us.");
                break;
            case 4: // item unavailable
                ((FeedsFragmentAction)getActivity()).onNeutralAlert("Billing problems", "This item is not available anymore.");
                break;
            case 1: // user canceled
                ((FeedsFragmentAction)getActivity()).toaster("You have canceled purchase");
                break;
            default:
                ((FeedsFragmentAction)getActivity()).onNeutralAlert("Billing problems", result.getMessage());
                break;
        }
    }

    /**
     * Validate product task
     */
    final class ValidateProductTask extends StoreDeserializerTask {
        @Override
        protected void onPostExecute(Store store) {
            // Success needs a store with an empty error. The first account's timeline is then
            // fetched again through timelineHandler into TimelineRefreshTask, any server message
            // is toasted, the host is told of the validated account, and its drawer stays
            // disabled.
            hideProgress();

            if (store != null && StringUtil.isNullOrEmpty(store.getError())) {
                previewAccountLayout.setVisibility(View.GONE);

                // The first account is read before the size check below, so an empty account list
                // would throw here.
                final Account account = store.getAccounts().get(0);
                ApiGateway.getInstance().fetchTimeline(account.getAccountType(), account.getAccountName(), timelineHandler);

                if (!StringUtil.isNullOrEmpty(store.getMessage())) {
                    ((FeedsFragmentAction)getActivity()).toaster(store.getMessage());
                }

                if (store.getAccounts() != null && store.getAccounts().size() > 0) {
                    ((FeedsFragmentAction)getActivity()).onPurchaseValidated(store.getAccounts().get(0));
                }
                ((FeedsFragmentAction)getActivity()).enableDrawerMenu(false);
            } else {
                ((FeedsFragmentAction)getActivity()).toaster("Error in validation process. Close your application and start again.");
                Log.e(McdApp.LOG, "Error validating product");
            }
        }
    }

    final class VideoLibraryTask extends StoreDeserializerTask {
        @Override
        protected void onPostExecute(Store store) {
            // Ends progress and passes the store to the host with an account built from this
            // screen's name, type and title.
            hideProgress();
            if (((FeedsFragmentAction)getActivity()) != null) {
                // Only name, type and title of the current account are passed with the result. The
                // task has name and type fields of its own, hence FeedsFragment.this.
                final Account account = new Account();
                account.setAccountName(FeedsFragment.this.accountName);
                account.setAccountType(FeedsFragment.this.accountType);
                account.setTitle(accountTitle);
                ((FeedsFragmentAction)getActivity()).onVideoLibraryResult(account, store);
            }
        }
    }

    final class RecentCommentsTask extends StoreDeserializerTask {
        @Override
        protected void onPostExecute(Store store) {
            // Ends progress and passes the recent-comments store to the host with an account built
            // from this screen's name, type and title.
            hideProgress();
            if (((FeedsFragmentAction)getActivity()) != null) {
                final Account account = new Account();
                account.setAccountName(FeedsFragment.this.accountName);
                account.setAccountType(FeedsFragment.this.accountType);
                account.setTitle(accountTitle);
                ((FeedsFragmentAction)getActivity()).onRecentCommentsResult(account, store);
            }
        }
    }

    /**
     * Used after purchase validation; each success starts a new TimelineRefreshTask.
     */
    private AsyncHttpResponseHandler timelineHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String json) {
            new TimelineRefreshTask().execute(json);
        }

        @Override
        public void onFailure(Throwable e, String body) {
            hideProgress();
            ((FeedsFragmentAction)getActivity()).toaster(getString(R.string.errorRefreshingTimeline));
        }
    };

    /**
     * A single field shared by all video gallery clicks; each success creates a new
     * VideoLibraryTask.
     */
    private AsyncHttpResponseHandler videoLibraryHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String json) {
            new VideoLibraryTask().execute(json);
        }

        @Override
        public void onFailure(Throwable e, String body) {
            hideProgress();
            Log.e(McdApp.LOG, "Error getting video library data" ,e);
            toaster("Error getting video data");
        }
    };

    /**
     * A single field shared by all comments clicks; each success creates a new RecentCommentsTask.
     */
    private AsyncHttpResponseHandler commentsHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String json) {
            new RecentCommentsTask().execute(json);
        }

        @Override
        public void onFailure(Throwable e, String body) {
            hideProgress();
            Log.e(McdApp.LOG, "Error getting recent comments" ,e);
            toaster("Error getting recent comments");
        }
    };

    /**
     * Contract the host activity must meet, checked in onAttach; calls here such as toaster,
     * onTakePicture and onHeaderTitleChange are inherited through McdMediaAction.
     */
    public interface FeedsFragmentAction extends McdMediaAction {
        void feedsUpdated(List<Message> feeds);
        void addFeeds(TimelineResponse response);
        void getPromotionalFeeds(String accountOrMessageId);
        void onBuyDonateFeed(SkuDetails skuDetails);
        void onSubscribeFeed(SkuDetails skuDetails);
        void onFeedReady();
        void saveModel(FeedsModel model);
        void onFollowAccount(Login result);
        void onVideoLibraryResult(Account account, Store store);
        void onRecentCommentsResult(Account account, Store store);
        void onCreateNewFeed(String accountName, String accountType);
        void onCreateComment(Message message);
        void onPurchaseValidated(Account account);
    }
}
