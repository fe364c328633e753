/*
 * Bundles the content of one email: a list of per-account rows, the user, and duration and
 * view-online strings. Jackson fills it through the annotated constructor; the public fields and
 * the accessors expose the same four values.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EmailContent implements Serializable
{
	private static final long serialVersionUID = 8075211715935906410L;
	
	/**
	 * Each row pairs an account detail with its messages; for Java serialisation to succeed, the
	 * list and every element in it must be Serializable.
	 */
	@JsonProperty("Rows")
	public List<EmailContentAccount> rows;
	
	/**
	 * The key is lower-case user while the others are capitalised, and keys must match exactly, so
	 * a User key would not bind here.
	 */
	@JsonProperty("user")
	public User user;
	
	@JsonProperty("Duration")
	public String duration;
	
	@JsonProperty("ViewOnline")
	public String viewOnline;
	
	public EmailContent() {}
	
	@JsonCreator
	public EmailContent(
			@JsonProperty("Rows") List<EmailContentAccount> rows,
			@JsonProperty("user") User user,
			@JsonProperty("Duration") String duration,
			@JsonProperty("ViewOnline") String viewOnline) {
		this.rows = rows;
		this.user = user;
		this.duration = duration;
		this.viewOnline = viewOnline;
	}

	public List<EmailContentAccount> getRows()
	{
		return rows;
	}

	public void setRows(List<EmailContentAccount> rows)
	{
		this.rows = rows;
	}

	public User getUser()
	{
		return user;
	}

	public void setUser(User user)
	{
		this.user = user;
	}

	public String getDuration()
	{
		return duration;
	}

	public void setDuration(String duration)
	{
		this.duration = duration;
	}

	public String getViewOnline()
	{
		return viewOnline;
	}

	public void setViewOnline(String viewOnline)
	{
		this.viewOnline = viewOnline;
	}
	
}
