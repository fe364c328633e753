/*
 * Shows a web page in a WebView created in code, with JavaScript on. The page is either the FAQ
 * URL from ApplicationModel or a URL given to newInstance. The FAQ page keeps a fixed title from
 * resources. For any other URL, the title is replaced when a page finishes loading, using the
 * page's own title or a name built from the host, and then pushed to the host activity's header.
 * Each onStart sets a fresh WebViewClient and loads the URL again, showing progress until the page
 * finishes or an error arrives.
 */
package com.renbeno.android.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crashlytics.android.Crashlytics;
import com.renbeno.android.McdApp;
import com.renbeno.android.R;
import com.renbeno.android.helpers.AnalyticsHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.model.analytics.ScreenName;

import java.net.URI;
import java.net.URISyntaxException;

public class WebFragment extends StandardMenuMcdFragment {

	private WebView webView;
	/**
	 * These defaults apply only when the fragment has no arguments: the FAQ page with the FAQ
	 * title.
	 */
	private String url = ApplicationModel.faqURL;
	private boolean isFaq = true;
	private String title;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Every later header and drawer call casts the activity to BaseFragmentAction, so
		// attaching elsewhere is rejected.
		if(!(activity instanceof BaseFragmentAction)) {
			throw new IllegalStateException(this.getClass().getSimpleName()+" must be attached to a BaseFragmentAction.");
		}
	}
	
	/**
	 * Builds the FAQ variant: FAQ URL with the flag set, so onStart also reports the FAQ analytics
	 * screen.
	 */
	public static WebFragment newInstance() {
		final WebFragment webFragment = new WebFragment();
		Bundle args = new Bundle();
		args.putString("url", ApplicationModel.faqURL);
		args.putBoolean("isFAQ", true);
		webFragment.setArguments(args);
		return webFragment;
	}
	
	/**
	 * Builds a non-FAQ variant whose header title follows the loaded page.
	 */
	public static WebFragment newInstance(String url) {
		final WebFragment webFragment = new WebFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putBoolean("isFAQ", false);
		webFragment.setArguments(args);
		return webFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(args != null) {
			// If arguments exist but lack "isFAQ", getBoolean gives false, so the page is treated
			// as non-FAQ.
			url = args.getString("url");
			isFaq = args.getBoolean("isFAQ");
		}
		// Starting title for the header; for non-FAQ pages it is replaced in onPageFinished.
		title = isFaq ? getString(R.string.faqFragmentTitle) : getString(R.string.myCelebrityList);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		return webView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		if ((BaseFragmentAction)getActivity() != null) {
			((BaseFragmentAction)getActivity()).enableDrawerMenu(false);
		}

	}

	@Override
	public void onStart() {
		super.onStart();

		// Only the FAQ variant reports an analytics screen.
		if(isFaq) {
			AnalyticsHelper.screenName(getActivity(), ScreenName.FAQ);
		}
		if(webView != null) {
			showProgress();
			// A new client is set and the URL reloaded each time the fragment starts, so returning
			// to it reloads the page.
			webView.setWebViewClient(new WebViewClient () {
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					hideProgress();
					toaster(description);
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					// The FAQ title is fixed; other pages take the WebView's title when it is
					// non-empty, or else a name built from the URL host.
					if(!isFaq && view != null) {
						if(view.getTitle() != null && !view.getTitle().isEmpty()) {
							title = view.getTitle();
						} else {
							try {
								URI uri = new URI(view.getUrl());
								String domain = uri.getHost();
								title = domain.startsWith("www.") ? domain.substring(4) : domain;
								title = title.substring(0, 1).toUpperCase() + title.substring(1);// Capitalize the first letter
							} catch (URISyntaxException e) {
								title = getString(R.string.myCelebrityList);
							} catch (NullPointerException e) {
								title = getString(R.string.myCelebrityList);
								Crashlytics.logException(e);
							}
						}

						Log.i(McdApp.LOG, "title change:"+title);
						if ((BaseFragmentAction)getActivity() != null) {
							((BaseFragmentAction)getActivity()).onHeaderTitleChange(title);
						}
					}
					// Progress is hidden for every finished page, FAQ or not.
					hideProgress();
				}
			});
			webView.loadUrl(url);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		// Restores the current title, which may already be a page-derived one, each time the menu
		// is built.
		if ((BaseFragmentAction)getActivity() != null) {
			((BaseFragmentAction)getActivity()).onHeaderTitleChange(title);
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            getActivity().onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView's processing while the fragment is paused; it is only called on
		// Honeycomb and later.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			webView.onPause();
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Undoes onPause, so page timers and animations run again on return.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			webView.onResume();
		}
	}


}
