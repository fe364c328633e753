/*
 * Parses timeline response JSON in the background and, when parsing yields an object, stores its
 * server time in the application model.
 */
package com.renbeno.android.tasks;

import android.os.AsyncTask;

import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.TimelineResponse;
import com.renbeno.android.model.ApplicationModel;

/**
 * TimelineResponseDeserializerTask - de-serializes timeline response from json
 */
public class TimelineResponseDeserializerTask extends AsyncTask<String, Void, TimelineResponse> {

	@Override
	protected TimelineResponse doInBackground(String... params) {

		TimelineResponse timelineResponse = null;
		// A null argument array or a null first argument returns null without parsing; an empty
		// string is still parsed.
		if (params != null && params[0] != null) {
			// de-serialize object
			timelineResponse = ApiGateway.getObjectFromJson(params[0], TimelineResponse.class);
			if (timelineResponse != null) {
				ApplicationModel.getInstance().setServerTime(timelineResponse.getUnixTime());
			}
		}

		return timelineResponse;
	}
}
