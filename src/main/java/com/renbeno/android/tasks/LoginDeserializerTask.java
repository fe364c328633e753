/*
 * Turns login JSON into a Login object off the main thread and records the server time it carries
 * in the shared application model.
 */
package com.renbeno.android.tasks;

import android.os.AsyncTask;

import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.Login;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.util.StringUtil;

/**
 * LoginDeserializerTask - deserializes Login object from json
 */
public class LoginDeserializerTask extends AsyncTask<String, Void, Login> {

	@Override
	protected Login doInBackground(String... params) {

		Login login = null;
		// Only the first argument is read; null or empty input skips parsing and the task yields
		// null.
		if (!StringUtil.isNullOrEmpty(params[0])) {
			// de-serialize object
			login = ApiGateway.getObjectFromJson(params[0], Login.class);

			if (login != null) {
				ApplicationModel.getInstance().setServerTime(login.getUnixTime());
			}
		}
		return login;
	}
}
