/*
 * Carries one timeline reply from the API: a list of Message entries, the related Account, an
 * error string and the Unix time kept by BaseUnixTime. Jackson fills it through the annotated
 * setters and skips unknown keys.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * <p> Java Class for timeline. </p>
 * 
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class TimelineResponse extends BaseUnixTime 
{
	private static final long serialVersionUID = -8370831304980313206L;

	private List<Message> entries;
	private String error;
	private Account account;

	/**
	 * Makes a shallow copy: the new object points at the same entries list and Account as source,
	 * so adding to one list changes both. A null source throws NullPointerException.
	 */
	public static TimelineResponse newInstance( 
		TimelineResponse source )
	{
		TimelineResponse copy = new TimelineResponse();
		copy.setEntries( source.getEntries() );
		copy.setAccount( source.getAccount() );
		copy.setError( source.getError() );
		copy.setUnixTime( source.getUnixTime() );
		return copy;
	}
	
	public List<Message> getEntries()
	{
		return entries;
	}

	@JsonProperty( "entries" )
	public void setEntries(
		List<Message> entries )
	{
		this.entries = entries;
	}

	public Account getAccount()
	{
		return account;
	}

	@JsonProperty( "account" )
	public void setAccount(
		Account account )
	{
		this.account = account;
	}

	public String getError()
	{
		return error;
	}

	@JsonProperty( "error" )
	public void setError(
		String error )
	{
		this.error = error;
	}


}
