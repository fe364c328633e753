/*
 * Shows a list of accounts and runs the search, category and no-result screens around it. These
 * sit in a three-page ViewFlipper: page 0 is the main list, page 1 the type-ahead filtered list
 * and page 2 the "no result" suggestion form, and currentState records which one is in use. User
 * actions such as item clicks, search submits, category choices and refresh call ApiGateway. Each
 * success handler hands the raw response to a deserializer task, whose onPostExecute updates the
 * adapters, the state and the host activity. Opening an account shares fields across calls: store,
 * submitter and adminOrPublish are set before the timeline request and read when
 * TimelineResponseTask passes the result to onFeedsReceived.
 */
package com.renbeno.android.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renbeno.android.McdApp;
import com.renbeno.android.R;
import com.renbeno.android.adapter.CelebrityFilteredAdapter;
import com.renbeno.android.adapter.CelebrityListAdapter;
import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.Account;
import com.renbeno.android.api.model.Login;
import com.renbeno.android.api.model.Message;
import com.renbeno.android.api.model.MessageResponse;
import com.renbeno.android.api.model.Store;
import com.renbeno.android.api.model.TimelineResponse;
import com.renbeno.android.exception.EmptyParamException;
import com.renbeno.android.helpers.AnalyticsHelper;
import com.renbeno.android.helpers.LogHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.model.CelebrityModel;
import com.renbeno.android.model.analytics.EventAccountAction;
import com.renbeno.android.model.analytics.ScreenName;
import com.renbeno.android.tasks.LoginDeserializerTask;
import com.renbeno.android.tasks.MessageResponseDeserializerTask;
import com.renbeno.android.tasks.StoreDeserializerTask;
import com.renbeno.android.tasks.TimelineResponseDeserializerTask;
import com.renbeno.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host activity must implement CelebrityFragmentAction. The code casts getActivity() to it
 * throughout, and onAttach enforces this.
 */
public class CelebritiesFragment extends StandardMenuMcdFragment implements AdapterView.OnItemClickListener
{
	/**
	 * The latest login, whose followed accounts and suggestions make up the home list. It is
	 * replaced by initializeFragment and by LoginDataTask.
	 */
	private Login login;
	/**
	 * Store data for the account being opened. It is reset before each timeline or message request
	 * and handed to onFeedsReceived when the response arrives.
	 */
	private Store store;

	// List & Adapter
	private ListView celebrityListView;
	/**
	 * Backs the main list (flipper page 0); it is rebuilt on every login refresh and refilled in
	 * place by search and category results.
	 */
	private CelebrityListAdapter celebrityAdapter;
	/**
	 * Type-ahead list on flipper page 1. Its adapter exists only after createFilteredAdapter has
	 * been given the full account list.
	 */
	private ListView filteredListView;
	private CelebrityFilteredAdapter filteredAdapter;

	/**
	 * Index of the last clicked row, or null before any click. followCelebrity and
	 * resetCounterOnSelectedAccount act on this row.
	 */
	private Integer selectedPosition;

	// Selected Category Title
	private String categoryTitle;

	// Search View
	private SearchView searchView;
	/**
	 * Looked up again each time the options menu is built, so it is null until onCreateOptionsMenu
	 * runs; closeSearchView checks for that.
	 */
	private MenuItem searchMenuItem;

	// Search Query String
	private String searchQuery;

	// The last text typed into the search view
	private String typedQuery;

	// Search by Name
	private boolean searchByName;

	// Submitter
	private boolean submitter;

	/**
	 * Copied from the clicked account together with submitter, and forwarded to onFeedsReceived
	 * once the timeline arrives.
	 */
	private boolean adminOrPublish; // adminOrPublish User

	// No Result
	private TextView noResultSearchName;
	/**
	 * Prefilled with the search query so the no-result form suggests the name that found nothing.
	 */
	private EditText noResultSearchNameEdit;

	private TextView noResultEmail;
	/**
	 * Shown only for guest logins, whose address the support email must take from this field.
	 */
	private EditText noResultEmailEdit;

	private TextView noResultNotice;
	/**
	 * Disabled while the support email request is in flight and re-enabled by either callback.
	 */
	Button submitButton; // Email Support

	/**
	 * Child 0 is the main list, child 1 the filtered list and child 2 the no-result form;
	 * setCurrentState picks the child.
	 */
	private ViewFlipper viewFlipper;

	// Enums
	public static enum CelebrityState
	{
		/**
		 * MY_LIST, CATEGORY and SEARCH_RESULT show the main list, SEARCH and AUTO_COMPLETE the
		 * filtered list, and NO_SEARCH_RESULT the suggestion form.
		 */
		MY_LIST, SEARCH, SEARCH_RESULT, CATEGORY, AUTO_COMPLETE, NO_SEARCH_RESULT
	}

	/**
	 * Usually changed through setCurrentState, but initializeFragment and LoginDataTask paths also
	 * write it. A direct write does not flip the view.
	 */
	private CelebrityState currentState;

	public CelebrityState getCurrentState()
	{
		return currentState;
	}

	/**
	 * Records the state and flips to its page. Every state except MY_LIST and CATEGORY also
	 * disables the drawer, but those two never re-enable it here; onResume and the response tasks
	 * do that. It needs viewFlipper, so it must not run before onCreateView.
	 */
	public void setCurrentState(CelebrityState state)
	{
		currentState = state;
		switch(state)
		{
		case SEARCH:
			viewFlipper.setDisplayedChild(1);
			((CelebrityFragmentAction)getActivity()).enableDrawerMenu(false);
			break;
		case AUTO_COMPLETE:
			viewFlipper.setDisplayedChild(1);
			((CelebrityFragmentAction)getActivity()).enableDrawerMenu(false);
			break;
		case MY_LIST:
			viewFlipper.setDisplayedChild(0);
			break;
		case SEARCH_RESULT:
			viewFlipper.setDisplayedChild(0);
			((CelebrityFragmentAction)getActivity()).enableDrawerMenu(false);
			break;
		case CATEGORY:
			viewFlipper.setDisplayedChild(0);
			break;
		case NO_SEARCH_RESULT:
			viewFlipper.setDisplayedChild(2);
			((CelebrityFragmentAction)getActivity()).enableDrawerMenu(false);
			break;
		default:
			break;
		}
	}

	public CelebrityFilteredAdapter getFilteredAdapter()
	{
		return filteredAdapter;
	}

	/**
	 * A null list is ignored. The new adapter is filtered straight away with the search view's
	 * current text, so accounts that arrive after the user started typing still show the matching
	 * subset.
	 */
	public void createFilteredAdapter(List<Account> allAccounts)
	{
		if(allAccounts != null)
		{
			filteredAdapter = new CelebrityFilteredAdapter(getActivity(), allAccounts);
			if(filteredListView != null)
			{
				filteredListView.setAdapter(filteredAdapter);
				filteredListView.setOnItemClickListener(this);
			}
			if(searchView != null)
				filteredAdapter.getFilter().filter(searchView.getQuery());
		}
	}

	/**
	 * Fails fast with IllegalStateException, rather than failing later with a ClassCastException
	 * at one of the many casts of getActivity().
	 */
	@Override
	public void onAttach(Activity activity)
	{
		Log.i(McdApp.LOG, "CelebritiesFragment - onAttach");
		super.onAttach(activity);
		if(!(activity instanceof CelebritiesFragment.CelebrityFragmentAction))
			throw new IllegalStateException(getClass().getSimpleName() + " must be attached to a CelebrityFragmentAction.");
	}

	/**
	 * Retaining the instance keeps login, the adapters and currentState alive across configuration
	 * changes. The login comes from the "CelebrityList" argument, when there is one.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.i(McdApp.LOG, "CelebritiesFragment - onCreate");
		String bundle = (savedInstanceState == null) ? "is null" : "is saved";
		Log.i(McdApp.LOG, "CelebritiesFragment - bundle: " + bundle);
		super.onCreate(savedInstanceState);
		setRetainInstance(true);

		if(getArguments() != null)
			login = (Login)getArguments().getSerializable("CelebrityList");
	}

	/**
	 * Binds all views and wires the support-email form. It then starts on MY_LIST and asks the
	 * activity to show its category bar.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.i(McdApp.LOG, "CelebritiesFragment - onCreateView");

		View root = inflater.inflate(R.layout.celebrities, container, false);

		if(root != null)
		{
			celebrityListView = (ListView)root.findViewById(R.id.pullToRefreshListView);
			filteredListView = (ListView)root.findViewById(R.id.filteredList);
			viewFlipper = (ViewFlipper)root.findViewById(R.id.viewFlipper);

			noResultNotice = (TextView)root.findViewById(R.id.noResultNotice);

			noResultSearchName = (TextView)root.findViewById(R.id.noResultSearchName);
			noResultSearchNameEdit = (EditText)root.findViewById(R.id.noResultSearchNameEdit);

			noResultEmail = (TextView)root.findViewById(R.id.noResultEmail);
			noResultEmailEdit = (EditText)root.findViewById(R.id.noResultEmailEdit);

			// Must come after both email views are found, because it dereferences them without a
			// null check.
			updateGuestViews();

			submitButton = (Button)root.findViewById(R.id.noResultSubmitButton);

			// Font
			noResultNotice.setTypeface(ApplicationModel.regularFont);
			noResultSearchName.setTypeface(ApplicationModel.regularFont);
			noResultSearchNameEdit.setTypeface(ApplicationModel.regularFont);
			submitButton.setTypeface(ApplicationModel.regularFont);

			// On Submit email support
			submitButton.setOnClickListener(new View.OnClickListener()
			{
				// Sends a request for a missing name to support. It only runs when the name field
				// is non-empty and login data exists. Any unexpected exception is logged to
				// Crashlytics and otherwise swallowed, so the click never crashes the screen.
				@Override
				public void onClick(View v)
				{
					try
					{
						if((noResultSearchNameEdit != null) && (ApplicationModel.getInstance().getLoginData() != null))
						{
							if((noResultSearchNameEdit.getText() != null) && (!StringUtil.isNullOrEmpty(noResultSearchNameEdit.getText().toString())))
							{
								showProgress();
								// A guest has no address on the server and types one into the form.
								String email = ApplicationModel.getInstance().isGuestLogin() ? noResultEmailEdit.getText().toString()
										: ApplicationModel.getInstance().getLoginData().getEmail();
								// The body holds the requested name on the first line and the
								// reply address on the second.
								String message = "Request for search name :" + noResultSearchNameEdit.getText().toString() + "\n" + "Email: "
										+ email;
								// The sender name is first and last name joined by one space,
								// taken from the current login data.
								String fullname = ApplicationModel.getInstance().getLoginData().getFirstname() + " "
										+ ApplicationModel.getInstance().getLoginData().getLastname();

								try
								{
									showProgress();
									// Blocks repeat submits until one of the callbacks below runs.
									submitButton.setEnabled(false);
									ApiGateway.getInstance()
											.emailSupport("MCD Support request : Request for new celebrity", message, fullname, email, null, null,
													new AsyncHttpResponseHandler()
													{
														@Override
														public void onSuccess(String response)
														{
															hideProgress();
															submitButton.setEnabled(true);
															// On success, SuggestionSentTask confirms to the
															// user and reloads the home list.
															new SuggestionSentTask().execute(new String[]
															{	response});
														}

														@Override
														public void onFailure(Throwable ex, String response)
														{
															hideProgress();
															submitButton.setEnabled(true);
															toaster("Sending email support unsuccessful");
														}
													});
								}
								catch(EmptyParamException exc)
								{
									// Thrown by emailSupport when a required parameter is empty.
									// In that case nothing is sent, and the progress indicator and
									// disabled button stay as they are.
									Log.e(McdApp.LOG, "Some params missing", exc);
								}
							}
						}
					}
					catch(Exception exc)
					{
						Crashlytics.logException(exc);
					}
				}
			});

			// A fresh view always opens on the main list page.
			setCurrentState(CelebrityState.MY_LIST);
		}

		if((CelebrityFragmentAction)getActivity() != null)
			((CelebrityFragmentAction)getActivity()).onCategoriesVisibility(View.VISIBLE);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Registers this fragment with the activity and turns the drawer off. onResume turns it
		// back on if the state allows.
		Log.i(McdApp.LOG, "CelebritiesFragment - onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		this.setHasOptionsMenu(true);

		if((CelebrityFragmentAction)getActivity() != null)
		{
			((CelebrityFragmentAction)getActivity()).onAttachFragment(this);
			((CelebrityFragmentAction)getActivity()).enableDrawerMenu(false);
		}
	}

	@Override
	public void onStart()
	{
		Log.i(McdApp.LOG, "CelebritiesFragment - onStart");
		super.onStart();
		// Reports the screen view each time the fragment becomes visible.
		AnalyticsHelper.screenName(getActivity(), ScreenName.CELEBRITIES);
	}

	@Override
	public void onResume()
	{
		// Restores the header and drawer for the current state. In SEARCH the header shows the
		// query; otherwise it shows the category title, or the default title when that is null.
		// The drawer is enabled only in MY_LIST and CATEGORY.
		Log.i(McdApp.LOG, "CelebritiesFragment - onResume");
		super.onResume();

		String title;
		if((CelebrityFragmentAction)getActivity() != null)
		{
			((CelebrityFragmentAction)getActivity()).onCategoriesVisibility(View.VISIBLE);

			if(currentState == CelebrityState.SEARCH)
				title = searchQuery;
			else
				title = (categoryTitle != null) ? categoryTitle : getString(R.string.celebritiesFragmentTitle);

			((CelebrityFragmentAction)getActivity()).onHeaderTitleChange(title);

			boolean enableNavigationDrawer = (currentState == CelebrityState.MY_LIST || currentState == CelebrityState.CATEGORY);
			((CelebrityFragmentAction)getActivity()).enableDrawerMenu(enableNavigationDrawer);
		}

		if(celebrityListView != null)
		{
			// force the list to be redrawn
			celebrityListView.destroyDrawingCache();
			// Hiding and then showing the list forces it to draw again with current data after
			// returning to the fragment.
			celebrityListView.setVisibility(View.INVISIBLE);
			celebrityListView.setVisibility(View.VISIBLE);
		}
		else
		{
			Log.e(McdApp.LOG, "CelebritiesFragment - onResume - list view is null");
		}
	}

	@Override
	public void onStop()
	{
		Log.i(McdApp.LOG, "CelebritiesFragment - onStop");
		super.onStop();
	}

	/**
	 * Home opens the drawer menu only on the top-level states MY_LIST and CATEGORY; in any search
	 * state it acts as Back. Refresh collapses the search view first so the reload is not mixed
	 * with type-ahead filtering.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		switch(menuItem.getItemId())
		{
		case android.R.id.home:
			if(currentState == CelebrityState.MY_LIST || currentState == CelebrityState.CATEGORY)
			{
				CelebrityFragmentAction mcdActivity = (CelebrityFragmentAction)this.getActivity();
				mcdActivity.onMenuItemOptionSelected();
			}
			else
				this.getActivity().onBackPressed();
			return true;
		case R.id.searchMenuItem:
			// Consumed here so the expandable search action view handles the tap itself.
			return true;
		case R.id.refreshMenuItem:
			closeSearchView();
			refreshFragmentContent();
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Binds the search view each time the menu is created, so the listeners below are attached to
	 * the current view instance.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);

		searchMenuItem = menu.findItem(R.id.searchMenuItem);
		searchView = (SearchView)MenuItemCompat.getActionView(searchMenuItem);

		searchView.setOnCloseListener(new SearchView.OnCloseListener()
		{
			@Override
			public boolean onClose()
			{
				Log.i(McdApp.LOG, "search view closed");

				// Returning false lets the SearchView run its default close behaviour.
				return false;
			}
		});

		// Submitting searches the server; typing filters all accounts on flipper page 1.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			// A submit runs a full server search (searchByName false) and switches to the SEARCH
			// state.
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				searchCelebrity(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText)
			{
				// A collapsing search view clears its text and a rebuilt menu restores it; neither
				// is typing, and both leave the list as it is.
				if(StringUtil.isNullOrEmpty(newText) || newText.equals(typedQuery))
					return false;
				// Remembers the text so a restore of the same value is ignored on the next call.
				typedQuery = newText;
				setCurrentState(CelebrityState.AUTO_COMPLETE);
				// Without a filtered adapter, the activity is asked for every account instead;
				// filtering then happens in createFilteredAdapter once the list arrives.
				if(filteredAdapter == null)
					((CelebrityFragmentAction)getActivity()).getAllAccounts();
				else
					filteredAdapter.getFilter().filter(newText);
				return true;
			}
		});
	}

	/**
	 * Does nothing before the menu exists. Collapsing clears the query, and onQueryTextChange
	 * ignores that empty text.
	 */
	public void closeSearchView()
	{
		if(searchView != null && searchMenuItem != null)
		{
			// From API 14 the framework MenuItem collapses itself; older devices need the
			// support-library helper.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				searchMenuItem.collapseActionView();
			}
			else
				MenuItemCompat.collapseActionView(searchMenuItem);
		}
	}

	/**
	 * Restores the screen from a saved CelebrityModel. It only acts when login, model and the list
	 * view are all present. currentState is written directly, so the flipper page is not changed
	 * here.
	 */
	public void initializeFragment(Login login, CelebrityModel model)
	{
		if(login != null && model != null && celebrityListView != null)
		{
			this.login = login;

			// load data into list
			celebrityAdapter = new CelebrityListAdapter(getActivity(), model);
			celebrityListView.setAdapter(celebrityAdapter);
			celebrityListView.setOnItemClickListener(this);

			// A model saved without a state falls back to the home list.
			if(model.getCelebrityState() != null)
				currentState = model.getCelebrityState();
			else
				currentState = CelebrityState.MY_LIST;

			if((CelebrityFragmentAction)getActivity() != null)
			{
				((CelebrityFragmentAction)getActivity()).onCelebrityList(model.getAllAccounts());
				if(model.getCelebrityTitle() != null)
					((CelebrityFragmentAction)getActivity()).onHeaderTitleChange(model.getCelebrityTitle());
			}
		}

		// Runs even when nothing above was loaded, so it needs the views from onCreateView.
		updateGuestViews();
	}

	/**
	 * Fills the main list from a login. A null login or a missing list view leaves the current
	 * content as it is.
	 */
	public void initializeFragment(Login login)
	{
		if(login != null && celebrityListView != null)
		{
			this.login = login;

			// make sure accounts are sorted properly before we use them
			List<Account> accounts = buildAccountList(this.login);
			if(accounts != null)
			{
				// load data into list
				celebrityAdapter = new CelebrityListAdapter(getActivity(), accounts);
				celebrityListView.setAdapter(celebrityAdapter);
				celebrityListView.setOnItemClickListener(this);
				currentState = CelebrityState.MY_LIST;
			}
		}
		updateGuestViews();
	}

	/**
	 * Guests have no stored address, so the no-result form asks them for one; other users get the
	 * address from their login data in the click handler.
	 */
	private void updateGuestViews()
	{
		// Turn on the email fields for GUEST users
		boolean isGuestLogin = ApplicationModel.getInstance().isGuestLogin();
		noResultEmail.setVisibility(isGuestLogin ? View.VISIBLE : View.GONE);
		noResultEmailEdit.setVisibility(isGuestLogin ? View.VISIBLE : View.GONE);
	}

	/**
	 * The login is stored under the key "login".
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// save login info
		outState.putSerializable("login", login);

		Log.i(McdApp.LOG, "CELEBRITY FRAGMENT ON SAVED INSTANCE");
	}

	/**
	 * Opens the clicked row from either list. The search view is closed first, and the row index
	 * is kept for later follow and counter updates. Rows whose account has no name are ignored. A
	 * NullPointerException anywhere here, for example with no activity attached, is logged instead
	 * of crashing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		try
		{
			closeSearchView();

			selectedPosition = position;
			((CelebrityFragmentAction)getActivity()).onCloseMenu();
			store = null;
			Account account = (Account)parent.getItemAtPosition(position);
			if(account.getAccountName() != null)
			{
				// Captured now and read when the timeline response arrives, which is why they are
				// fields and not locals.
				submitter = account.isSubmiter();
				adminOrPublish = account.isAdminOrPublish();

				loadAccountTimeline(account);
			}
		}
		catch(NullPointerException e)
		{
			Log.e(McdApp.LOG, "CelebritiesFragment handler is null !");
		}
	}

	/**
	 * Locked accounts first need a searchAccount round trip through StoreHandler and
	 * StorePreviewTask, which sets store, before the timeline is fetched. Unlocked accounts get an
	 * empty Store and go straight to fetchTimeline. Either way, TimelineResponseTask finishes the
	 * chain.
	 */
	private void loadAccountTimeline(Account account)
	{
		if(account != null)
		{
			try
			{
				showProgress();
				// if the account is locked
				if(account.getLocked())
				{
					// Do a call to service to check the lock state
					// If item is still locked, go to store. Else load
					// timeline
					// directly
					StoreHandler storeHandler = new StoreHandler();
					ApiGateway.getInstance().searchAccount(account.getAccountType(), account.getAccountName(), storeHandler);
				}
				else
				{
					store = new Store();
					ApiGateway.getInstance().fetchTimeline(account.getAccountType(), account.getAccountName(), createTimelineHandler());
				}
			}
			catch(Exception e)
			{
				Log.e(McdApp.LOG, "Error calling account timeline", e);
			}
		}
	}

	/* Search */
	public void searchCelebrity(String query)
	{
		searchCelebrity(query, false);
	}

	/**
	 * With searchByName true, this is a silent lookup for one exact account: the header, drawer
	 * and state stay unchanged, and StoreAccountsTask opens the matching account instead of
	 * listing the results. Note that searchQuery and searchByName are overwritten even when the
	 * query turns out to be empty.
	 */
	public void searchCelebrity(String query, boolean searchByName)
	{
		this.searchByName = searchByName;

		searchQuery = query;

		if(!StringUtil.isNullOrEmpty(query))
		{
			showProgress();
			AnalyticsHelper.accountAction(getActivity(), EventAccountAction.SEARCH, query);
			if(!this.searchByName)
			{
				((CelebrityFragmentAction)getActivity()).enableDrawerMenu(false);
				((CelebrityFragmentAction)getActivity()).getToggle().syncState();
				((CelebrityFragmentAction)getActivity()).onHeaderTitleChange(query);

				// A non-null category title makes a later refresh repeat this search instead of
				// going back to the home list.
				categoryTitle = getString(R.string.searchTitle);
				// prepare the search edit text
				noResultSearchNameEdit.setText(query);
				setCurrentState(CelebrityState.SEARCH);
			}

			// do search request in another thread
			Runnable searchThread = new Runnable()
			{
				public void run()
				{
					ApiGateway.getInstance().search(null, null, null, null, query, getStoreAccountsHandler());
				}
			};
			new Thread(searchThread).start();
		}
		else
		{
			// An empty query sends nothing and only shows a warning.
			toaster(getString(R.string.warningSearchField));
		}
	}

	/**
	 * Skipped until the adapter exists and has at least one row.
	 */
	public void updateLatestMessage(Account account, Message message)
	{
		// make sure that the adapter is initialized.
		if(celebrityAdapter != null)
			if(celebrityAdapter.getCount() > 0)
			{
				celebrityAdapter.updateLatestMessage(account, message);
			}
	}

	/**
	 * Returns null when no list has been loaded. Otherwise it writes the current state, category
	 * and filter data into the adapter's own model and returns that same object.
	 */
	public CelebrityModel getCelebrityModel()
	{
		CelebrityModel model = null;

		if(celebrityAdapter != null)
		{
			model = celebrityAdapter.getModel();
			model.setCelebrityState(currentState);
			model.setCategory(categoryTitle);
			if(filteredAdapter != null)
			{
				model.setFilterString(filteredAdapter.getFilterValue());
				model.setAllAccounts(filteredAdapter.getAllAccounts());
			}
		}
		return model;
	}

	/**
	 * The search states repeat the query. Any other state with a non-null title reloads that
	 * title as a category, and a null title always goes back to the home list.
	 */
	public void refreshFragmentContent()
	{
		// If no category selected - Then return to Home Category
		if(categoryTitle == null)
			filterListByCategory(getString(R.string.home));
		else if(currentState == CelebrityState.SEARCH || currentState == CelebrityState.SEARCH_RESULT
				|| currentState == CelebrityState.NO_SEARCH_RESULT)
			searchCelebrity(searchQuery);
		else
			filterListByCategory(categoryTitle);

	}

	/**
	 * Needs a clicked row, recorded by onItemClick, and a loaded adapter; otherwise it does
	 * nothing.
	 */
	public void resetCounterOnSelectedAccount()
	{
		if(selectedPosition != null && selectedPosition >= 0)
			if(celebrityAdapter != null)
				celebrityAdapter.resetCounter(selectedPosition);
	}

	public void resetAllCounters()
	{
		if(celebrityAdapter != null)
			celebrityAdapter.resetAllAccountCounters();
	}

	/**
	 * Follows the last clicked row, then rebuilds the list from the given login and scrolls to the
	 * top. homePosition tells the adapter whether the home list is on screen, which is true only
	 * in MY_LIST.
	 */
	public void followCelebrity(Login login)
	{
		if(selectedPosition != null)
			if(celebrityAdapter != null)
			{
				boolean homePosition = (currentState == CelebrityState.MY_LIST ? true : false);

				celebrityAdapter.followCelebrity(selectedPosition, login);

				celebrityAdapter.setMyCelebrityList(buildAccountList(login), homePosition);
				celebrityListView.setSelection(0);
			}
	}

	/**
	 * The account is not used; the whole screen is reloaded for the current category or search.
	 */
	public void followCelebrityWithPurchase(Account account)
	{
		refreshFragmentContent();
	}

	// Builds the list of accounts from the Login object so
	// that the followed celebs are first, then the "Suggest a Celebrity"
	// item and lastly the locked suggested celebs
	private List<Account> buildAccountList(Login login)
	{
		// Orders the list as followed accounts by unread count, then one blank Account row, then
		// the suggestions marked locked. For example, 2 followed and 3 suggestions give 6 rows
		// with the blank row at index 2. An empty login gives just the blank row, and a null login
		// gives null. Either result is also passed to the activity.
		List<Account> accounts = null;
		if(login != null)
		{
			accounts = new ArrayList<Account>();
			// Add any attached celebs from login acnt
			if(login.getAccounts() != null)
				if(login.getAccounts().size() > 0)
				{
					// Sorts the login's own list in place, so the login's order changes too.
					Collections.sort(login.getAccounts(), Account.SORT_BY_UNREAD_COUNT);
					accounts.addAll(login.getAccounts());
				}
			// add the Suggest celeb item
			accounts.add(new Account());
			// add the suggested celebrities
			if(login.getSuggestions() != null)
			{
				if(login.getSuggestions().size() > 0)
					for(Account suggestion : login.getSuggestions())
					{
						// Locking each suggestion sends a click on it through the searchAccount
						// path in loadAccountTimeline.
						suggestion.setLocked(true);
						accounts.add(suggestion);
					}
			}
		}

		// The activity is told about the new list even when it is null.
		if((CelebrityFragmentAction)getActivity() != null)
		{
			((CelebrityFragmentAction)getActivity()).onCelebrityList(accounts);
		}

		return accounts;
	}

	/**
	 * Null or empty titles are ignored. The home title reloads the login list, which LoginDataTask
	 * handles. Any other title becomes the category title, and its accounts are fetched in the
	 * background and handled by StoreAccountsTask.
	 */
	public void filterListByCategory(String categoryTitle)
	{
		if(categoryTitle != null && !categoryTitle.isEmpty())
		{
			// Do a service call to get Celebrity List
			if(categoryTitle.equals(getString(R.string.home)))
			{
				showProgress();
				setCurrentState(CelebrityState.MY_LIST);
				ApiGateway.getInstance().listAccounts(true, getAccountListHandler());
			}
			else
			{
				showProgress();
				// Find celebs of that category title
				this.categoryTitle = categoryTitle;
				setCurrentState(CelebrityState.CATEGORY);
				// do category list request in another thread
				Runnable categoryThread = new Runnable()
				{
					public void run()
					{
						ApiGateway.getInstance().getCategoryCelebrities(categoryTitle, getStoreAccountsHandler());
					}
				};

				new Thread(categoryThread).start();
			}

		}
	}

	/**
	 * Opens a single message by id, with no submit or admin rights. Its response is wrapped as a
	 * one-entry timeline by MessageResponseTask.
	 */
	public void getFeedByID(String id)
	{
		if(!StringUtil.isNullOrEmpty(id))
		{
			showProgress();
			store = new Store();
			adminOrPublish = false;
			submitter = false;

			ApiGateway.getInstance().fetchMessage(id, new AsyncHttpResponseHandler()
			{
				@Override
				public void onSuccess(String response)
				{
					new MessageResponseTask().execute(new String[]
					{	response});
				}

				@Override
				public void onFailure(Throwable ex, String response)
				{
					toaster("Error getting message");
				}
			});
		}
	}

	/**
	 * The store and flags are reset even when the name is empty. A name found in the loaded list
	 * opens directly; otherwise a by-name search looks for an exact match. Nothing happens when no
	 * list has been loaded.
	 */
	public void getByAccountName(String accountName)
	{
		store = new Store();
		submitter = false;
		adminOrPublish = false;

		if(!StringUtil.isNullOrEmpty(accountName))
		{
			if(celebrityAdapter != null)
			{
				Account account = celebrityAdapter.getByAccountName(accountName);
				if(account != null)
				{
					loadAccountTimeline(account);
				}
				else
				{
					// User can be a user who is not in the list or doesn't
					// exist at all
					// We need to search for this user
					searchCelebrity(accountName, true);
				}
			}
		}
	}

	/**
	 * Callbacks the host activity must provide.
	 */
	public interface CelebrityFragmentAction extends McdFragmentAction
	{
		/**
		 * Called with each account list this fragment builds or restores, which can be null.
		 */
		void onCelebrityList(List<Account> celebrityListItems);

		/**
		 * Receives a timeline to show, together with the store and the two permission flags
		 * captured for the opened account.
		 */
		void onFeedsReceived(TimelineResponse feeds, Store store, boolean submitter, boolean adminOrPublish);
	}

	/**
	 * The listAccounts response is parsed by LoginDataTask; on failure, only the progress
	 * indicator is hidden and the error is logged.
	 */
	public AsyncHttpResponseHandler getAccountListHandler()
	{
		return new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String response)
			{
				new LoginDataTask().execute(new String[]
				{	response});
			}

			@Override
			public void onFailure(Throwable ex, String response)
			{
				hideProgress();
				Log.e(McdApp.LOG, "Error calling service listAccounts", ex);
			}
		};
	}

	/**
	 * Shared by search and category requests, which are told apart in StoreAccountsTask by
	 * searchByName and currentState.
	 */
	public AsyncHttpResponseHandler getStoreAccountsHandler()
	{
		return new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String response)
			{
				new StoreAccountsTask().execute(new String[]
				{	response});
			}

			@Override
			public void onFailure(Throwable ex, String response)
			{
				hideProgress();
				toaster("Error getting account");
			}
		};
	}

	// handle login response
	final class LoginDataTask extends LoginDeserializerTask
	{
		/**
		 * Asks the activity for a new login when the token is empty, or when there are no accounts
		 * and the status is "login". Otherwise it installs the new token and device, so follow
		 * calls are authorised, and resets the screen to the home list. A null result only updates
		 * the drawer and hides the progress indicator.
		 */
		@Override
		protected void onPostExecute(Login obj)
		{
			Login newLogin = obj;

			// We check for a token, otherwise we redo the login
			if(newLogin != null && ((newLogin.getAccounts() == null && (newLogin.getStatus().contentEquals("login")))
					|| StringUtil.isNullOrEmpty((newLogin.getToken()))))
			{
				// redo the login
				((CelebritiesFragment.CelebrityFragmentAction)getActivity()).onLoginRequest();
			}
			else if(newLogin != null)
			{
				// Otherwise we can update data
				// update information from login
				// set token and device, this way follow and unfollow work
				// correctly.
				ApiGateway.getInstance().setToken(newLogin.getToken());
				// Server time is stored only when it is positive, so a missing value does not
				// overwrite a known one.
				ApiGateway.getInstance().setDevice(newLogin.getDevice());

				// sets current server time in app level
				if (newLogin.getUnixTime() > 0)
				ApplicationModel.getInstance().setServerTime(newLogin.getUnixTime());

				login = newLogin;
				celebrityAdapter = new CelebrityListAdapter(getActivity(), buildAccountList(login));

				celebrityListView.setAdapter(celebrityAdapter);
				celebrityListView.setSelection(0);

				setCurrentState(CelebrityState.MY_LIST);
				categoryTitle = null;
				((CelebrityFragmentAction)getActivity()).onHeaderTitleChange(getString(R.string.myCelebrityList));
			}

			// Only a visible fragment touches the drawer. In this handler the drawer stays on for
			// SEARCH_RESULT as well as for the home and category states.
			if(isVisible())
			{
				// Disable navigation drawer in search states
				Boolean state = true;
				if(currentState == CelebrityState.SEARCH || currentState == CelebrityState.AUTO_COMPLETE
						|| currentState == CelebrityState.NO_SEARCH_RESULT)
					state = false;
				((CelebrityFragmentAction)getActivity()).enableDrawerMenu(state);
			}

			hideProgress();
		}
	}

	final class StoreAccountsTask extends StoreDeserializerTask
	{
		@Override
		protected void onPostExecute(Store obj)
		{
			// The local store hides the field of the same name, so search results never replace
			// the store of the opened account.
			Store store = obj;

			if(store != null && store.getAccounts() != null)
			{
				if(store.getUnixTime() > 0)
					ApplicationModel.getInstance().setServerTime(store.getUnixTime());

				// For a lookup by name, only an account whose name equals the query exactly
				// (case-sensitive) is opened; otherwise the user sees "Account does not exist".
				if(searchByName)
				{
					// if getcategories returns just the 1 celebrity with this
					// name, this is a result for Celebrity Search by name
					Account selectedAccount = null;
					for(Account acc : store.getAccounts())
					{
						if(acc.getAccountName().equals(searchQuery))
						{
							selectedAccount = acc;
							break;
						}
					}
					if(selectedAccount != null)
					{
						loadAccountTimeline(selectedAccount);
					}
					else
					{
						toaster("Account does not exist");
					}
				}
				else
				{
					// Results replace the main list's rows sorted by unread count. This needs
					// celebrityAdapter to be non-null.
					Collections.sort(store.getAccounts(), Account.SORT_BY_UNREAD_COUNT);
					celebrityAdapter.setAccounts(store.getAccounts());
					if(celebrityListView != null)
					{
						celebrityListView.setSelection(0);
					}

					// Only a submitted search changes state here: zero results go to the no-result
					// form with the query formatted into the notice, and anything else goes to
					// SEARCH_RESULT. Category results keep CATEGORY.
					if(currentState == CelebrityState.SEARCH)
					{
						// if it's in SEARCH state and the resultList is empty return here NO_SEARCH_RESULT state
						if(store.getAccounts().size() == 0)
						{
							setCurrentState(CelebrityState.NO_SEARCH_RESULT);
							String noResultExtensionString = String.format(getResources().getString(R.string.noResultExtension), searchQuery);
							noResultNotice.setText(noResultExtensionString);
						}
						else
						{
							setCurrentState(CelebrityState.SEARCH_RESULT);
						}
					}

					// only update the drawer if this fragment is visible
					if(isVisible())
					{
						boolean enableMenu = currentState == CelebrityState.MY_LIST || currentState == CelebrityState.CATEGORY;
						((CelebrityFragmentAction)getActivity()).enableDrawerMenu(enableMenu);
					}

					if(currentState == CelebrityState.MY_LIST || currentState == CelebrityState.CATEGORY)
						((CelebrityFragmentAction)getActivity()).onHeaderTitleChange(categoryTitle);

				}
			}
			else
			{
				if(searchByName)
				{
					toaster("Account does not exist");
					setCurrentState(CelebrityState.NO_SEARCH_RESULT);
					String noResultExtensionString = String.format(getResources().getString(R.string.noResultExtension), searchQuery);
					noResultNotice.setText(noResultExtensionString);
				}
				else
				{
					setCurrentState(CelebrityState.NO_SEARCH_RESULT);
					((CelebrityFragmentAction)getActivity()).enableDrawerMenu(false);

					String noResultExtensionString = String.format(getResources().getString(R.string.noResultExtension), searchQuery);
					noResultNotice.setText(noResultExtensionString);
				}
			}

			// Cleared so the next category or search response is not treated as a name lookup.
			searchByName = false;

			hideProgress();
		}
	}

	// handle account search response
	final class StorePreviewTask extends StoreDeserializerTask
	{
		@Override
		protected void onPostExecute(Store obj)
		{
			// Stores the looked-up store in the field, where TimelineResponseTask reads it, before
			// fetching the timeline.
			Store storeObj = obj;

			if(storeObj == null)
			{
				toaster("Error getting preview");
			}
			else
			{
				store = storeObj;
				ApiGateway.getInstance().fetchTimeline(accountType, accountName, createTimelineHandler());
			}
		}
	}

	// handler for search store
	public class StoreHandler extends AsyncHttpResponseHandler
	{
		/**
		 * Public fields passed on to StorePreviewTask with the response; the code shown here never
		 * assigns them.
		 */
		public String accountType;
		public String accountName;

		@Override
		public void onSuccess(String response)
		{
			// The arguments are sent in this order: raw response, account name, account type.
			new StorePreviewTask().execute(new String[]
			{	response, accountName, accountType});
		}

		@Override
		public void onFailure(Throwable ex, String response)
		{
			hideProgress();
			toaster("Error getting account data");
			Log.e(McdApp.LOG, "store handler error " + ex.getMessage());
			Log.e(McdApp.LOG, LogHelper.stackTraceToString(ex));
		}
	}

	/**
	 * Each call returns a new handler that sends a successful response to TimelineResponseTask. On
	 * failure, it hides progress and logs the error.
	 */
	private AsyncHttpResponseHandler createTimelineHandler()
	{
		return new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String response)
			{
				new TimelineResponseTask().execute(new String[]
				{	response});
			}

			@Override
			public void onFailure(Throwable ex, String response)
			{
				hideProgress();
				toaster("Error getting timeline");
				Log.e(McdApp.LOG, "timeline handler error " + ex.getMessage());
				Log.e(McdApp.LOG, LogHelper.stackTraceToString(ex));
			}
		};
	}

	// handle timeline response
	final class TimelineResponseTask extends TimelineResponseDeserializerTask
	{
		@Override
		protected void onPostExecute(TimelineResponse obj)
		{
			// A timeline with no error hides the category bar and goes to the activity along with
			// the store and flags set when the account was opened. Anything else shows an error
			// toast. Exceptions are logged instead of being thrown.
			TimelineResponse timeline = obj;

			try
			{
				// dismiss progress
				hideProgress();

				if(timeline != null && timeline.getError() == null)
				{
					((CelebrityFragmentAction)getActivity()).onCategoriesVisibility(View.GONE);
					((CelebrityFragmentAction)getActivity()).onFeedsReceived(timeline, store, submitter, adminOrPublish);
				}
				else
				{
					if(timeline != null)
					{
						Log.e(McdApp.LOG, "Error getting feeds: " + timeline.getError());
					}
					toaster("Error getting feeds");
				}
			}
			catch (Exception e)
			{
				Log.e(McdApp.LOG, LogHelper.stackTraceToString(e));
			}
		}
	}

	final class MessageResponseTask extends MessageResponseDeserializerTask
	{
		@Override
		protected void onPostExecute(MessageResponse obj)
		{
			// Needs no error, a message and an account. The single message is wrapped in a
			// TimelineResponse so it can be shown with the same feed view, without submit or admin
			// rights.
			MessageResponse messageResponse = obj;

			hideProgress();
			if(messageResponse != null && StringUtil.isNullOrEmpty(messageResponse.getError()) && messageResponse.getMessage() != null && messageResponse.getAccount() != null)
			{
				// wrap the single message in a timeline response so the
				// existing messages list can show it
				ArrayList<Message> messageList = new ArrayList<Message>();
				messageList.add(messageResponse.getMessage());

				final TimelineResponse msgResponse = new TimelineResponse();
				msgResponse.setAccount(messageResponse.getAccount());
				msgResponse.setEntries(messageList);

				((CelebrityFragmentAction)getActivity()).onCategoriesVisibility(View.GONE);
				((CelebrityFragmentAction)getActivity()).onFeedsReceived(msgResponse, store, false, false);
			}
			else
			{
				toaster("Error getting message");
			}
		}
	}

	/**
	 * The response is parsed but not read. Success is confirmed, and the home list is requested
	 * again.
	 */
	final class SuggestionSentTask extends LoginDeserializerTask
	{
		@Override
		protected void onPostExecute(Login obj)
		{
			hideProgress();
			toaster("Your suggestion was sent successfully");

			// redo the get account list call
			filterListByCategory(getString(R.string.home));
		}
	}


}
