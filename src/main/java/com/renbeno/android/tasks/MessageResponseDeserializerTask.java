/*
 * Parses message response JSON in the background and stores the server time it reports in the
 * shared application model.
 */
package com.renbeno.android.tasks;

import android.os.AsyncTask;

import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.MessageResponse;
import com.renbeno.android.model.ApplicationModel;

/**
 * MessageResponseDeserializerTask - de-serializes message response from json
 */

public class MessageResponseDeserializerTask extends AsyncTask<String, Void, MessageResponse> {

	@Override
	protected MessageResponse doInBackground(String... params) {

		MessageResponse messageResponse = null;

		// Only null is rejected here, so an empty string still reaches the parser; a null result
		// leaves the server time unchanged.
		if (params[0] != null) {
			// de-serialize object
			messageResponse = ApiGateway.getObjectFromJson(params[0], MessageResponse.class);

			if (messageResponse != null) {
				ApplicationModel.getInstance().setServerTime(messageResponse.getUnixTime());
			}

		}
		return messageResponse;
	}
}
