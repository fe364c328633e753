/*
 * Holds a linked Twitter account as the API reports it: screen name, user id, display name,
 * profile image location, the last id fetched and an error string, all plain strings. Jackson sets
 * each field from its capitalised JSON key and skips keys it does not know.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties( ignoreUnknown=true )
public class TwitterAccount implements Serializable 
{	
	private static final long serialVersionUID = 7645827029503677949L;
	
	private String twitterScreenName;
	private String lastGotId;
	private String twitterUserId;
	private String name;
	private String error;
	private String profileImageLocation;
	
	public String getTwitterScreenName()
	{
		return twitterScreenName;
	}
	@JsonProperty(value="TwitterScreenName")
	public void setTwitterScreenName( String twitterScreenName )
	{
		this.twitterScreenName = twitterScreenName;
	}
	public String getLastGotId()
	{
		return lastGotId;
	}
	@JsonProperty(value="LastGotId")
	public void setLastGotId( String lastGotId )
	{
		this.lastGotId = lastGotId;
	}
	
	/**
	 * The key name sits on the getter rather than the setter. Jackson joins a getter and setter of
	 * the same property, so TwitterUserId is still read into setTwitterUserId and is also the key
	 * used when writing.
	 */
	@JsonProperty(value="TwitterUserId")
	public String getTwitterUserId()
	{
		return twitterUserId;
	}
	
	public void setTwitterUserId( String twitterUserId )
	{
		this.twitterUserId = twitterUserId;
	}
	public String getName()
	{
		return name;
	}
	@JsonProperty(value="Name")
	public void setName( String name )
	{
		this.name = name;
	}
	public String getError()
	{
		return error;
	}
	@JsonProperty(value="Error")
	public void setError( String error )
	{
		this.error = error;
	}
	public String getProfileImageLocation()
	{
		return profileImageLocation;
	}
	@JsonProperty(value="ProfileImageLocation")
	public void setProfileImageLocation( String profileImageLocation )
	{
		this.profileImageLocation = profileImageLocation;
	}
}
