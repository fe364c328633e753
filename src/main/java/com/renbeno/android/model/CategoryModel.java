/*
 * Fetches the category names and hands them to one listener. refreshCategories sends a request
 * through ApiGateway, parses the reply with StoreDeserializerTask, builds a list headed by the
 * home entry and stores it before notifying the listener. setListener also sends the stored list
 * at once, so a listener set after the fetch still gets it. Failures and empty replies leave the
 * stored list as it was.
 */
package com.renbeno.android.model;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renbeno.android.McdApp;
import com.renbeno.android.R;
import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.Store;
import com.renbeno.android.api.model.StoreCategory;
import com.renbeno.android.tasks.StoreDeserializerTask;

import java.util.ArrayList;
import java.util.List;

/**
 * CategoryModel - the celebrity categories for the drawer and the settings. Index 0 is the home
 * entry; the server's category names follow in the server's order.
 */
public class CategoryModel {

	public interface CategoryListener {
		void onCategoriesCreated(List<String> categories);
	}

	private static final CategoryModel instance = new CategoryModel();

	/**
	 * Volatile because the list is written from the reply callback and read by callers.
	 */
	private volatile List<String> categories;
	private volatile CategoryListener listener;
	// loopj reaches a handler only weakly once its request's thread is done: kept here for the reply.
	private AsyncHttpResponseHandler reply;

	private CategoryModel() {
	}

	public static CategoryModel getInstance() {
		return instance;
	}

	/**
	 * Null until the first refresh has succeeded.
	 */
	public List<String> getCategories() {
		return categories;
	}

	/**
	 * The one listener told of each new list, and at once of the list kept; null removes it.
	 */
	public void setListener(CategoryListener listener) {
		this.listener = listener;
		// Sends the kept list at once, so a listener set after a refresh still gets it.
		if (listener != null && categories != null) {
			listener.onCategoriesCreated(categories);
		}
	}

	/**
	 * Fetches the list from the server; on success it replaces the kept list and tells the listener.
	 */
	public void refreshCategories() {
		// Each refresh replaces the kept handler, so only the latest request is held.
		reply = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				new StoreDeserializerTask() {
					@Override
					protected void onPostExecute(Store store) {
						// A reply without a store or categories leaves the kept list and the
						// listener untouched.
						if (store != null && store.getCategories() != null) {
							List<String> names = new ArrayList<String>();
							// The home string is taken from McdApp.context, so the list is built
							// only after the app has started.
							names.add(McdApp.context.getString(R.string.home));
							for (StoreCategory category : store.getCategories()) {
								names.add(category.getName());
							}
							categories = names;
							// Reads the listener once so a setListener(null) between the check and
							// the call does no harm.
							CategoryListener current = listener;
							if (current != null) {
								current.onCategoriesCreated(names);
							}
						}
					}
				}.execute(response);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// Failure is only logged; the earlier list stays and the listener hears nothing.
				Log.e(McdApp.LOG, "Category list call completed with errors");
			}
		};
		ApiGateway.getInstance().getCategories(reply);
	}
}
