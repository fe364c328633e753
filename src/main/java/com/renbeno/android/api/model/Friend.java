/*
 * Holds a friend's login, display name and FBUser value, read from JSON through the annotated
 * constructor.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Friend implements Serializable
{
	private static final long serialVersionUID = -164680855440970623L;
	
	private String login;
	private String name;
	private String fbUser;

	public Friend() {}
	
	@JsonCreator
	public Friend(
			@JsonProperty("login") String login,
			@JsonProperty("name") String name,
			@JsonProperty("FBUser") String fbUser) {
		this.login = login;
		this.name = name;
		this.fbUser = fbUser;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The method names spell fbuser in lower case, so the bean property they form is fbuser, not
	 * fbUser.
	 */
	public String getFbuser() {
		return fbUser;
	}

	public void setFbuser(String fbuser) {
		this.fbUser = fbuser;
	}
	
}
