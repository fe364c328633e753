/*
 * Wraps one long read from the "UnixTime" key, stored as sent with no unit or time-zone
 * conversion.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class BaseUnixTime implements Serializable {

	private static final long serialVersionUID = 7570328637343495487L;
	
	private long unixTime;
	
	public long getUnixTime() {
		return unixTime;
	}

	@JsonProperty("UnixTime")
	public void setUnixTime(long unixTime) {
		this.unixTime = unixTime;
	}

}
