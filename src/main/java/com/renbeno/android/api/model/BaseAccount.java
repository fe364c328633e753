/*
 * Holds a screen name, display name, avatar and error string, each set through a setter mapped to
 * a capitalized key; it lacks @JsonIgnoreProperties, so under Jackson's defaults an unknown key
 * makes decoding fail.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class BaseAccount implements Serializable {

	private static final long serialVersionUID = -6679066929499469998L;
	
	private String screenName;
	private String name;
	private String avatar;
	private String error;
	
	public String getScreenName() {
		return screenName;
	}

	@JsonProperty("ScreenName")
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getName() {
		return name;
	}
	
	@JsonProperty("Name")
	public void setName(String name) {
		this.name = name;
	}
	
	public String getAvatar() {
		return avatar;
	}
	
	@JsonProperty("Avatar")
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	public String getError() {
		return error;
	}
	
	@JsonProperty("Error")
	public void setError(String error) {
		this.error = error;
	}
}
