/*
 * Parses store JSON in the background, records its server time in the application model, and can
 * also capture an account name and type passed alongside it.
 */
package com.renbeno.android.tasks;

import android.os.AsyncTask;

import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.Store;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.util.StringUtil;

/**
 * StoreDeserializerTask - de-serializes store from json
 */
public class StoreDeserializerTask extends AsyncTask<String, Void, Store> {

	/**
	 * Set only when exactly three arguments are given and the second or third is not null or
	 * empty; otherwise each keeps its previous value.
	 */
	public String accountName;
	public String accountType;

	@Override
	protected Store doInBackground(String... params) {

		Store store = null;

		if (!StringUtil.isNullOrEmpty(params[0])) {

			// de-serialize object
			store = ApiGateway.getObjectFromJson(params[0], Store.class);

			if (store != null) {
				ApplicationModel.getInstance().setServerTime(store.getUnixTime());
			}
		}

		if (params.length == 3) {
			if (!StringUtil.isNullOrEmpty(params[1])) {
				accountName = params[1];
			}

			if (!StringUtil.isNullOrEmpty(params[2])) {
				accountType = params[2];
			}
		}

		return store;
	}
}
