/*
 * Holds one user's authorisation for an account: account type and name, login, auth type, first
 * and last names, avatar, subscription end, last comment and last message dates, and a block flag.
 * Jackson builds it through the annotated constructor from capitalised JSON keys and skips unknown
 * ones. The field annotations give the same key names, and plain setters let code change values
 * afterwards.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties( ignoreUnknown = true )
public class UserAuthorisation implements Serializable 
{	
	private static final long serialVersionUID = 4425026516712550147L;
	
	@JsonProperty("AccountType")
	private String accountType;
	@JsonProperty("AccountName")
	private String accountName;
	@JsonProperty("Login")
	private String login;
	@JsonProperty("AuthType")
	private String authType;
	@JsonProperty("Firstname")
	private String firstname;
	@JsonProperty("Lastname")
	private String lastname;
	@JsonProperty("Avatar")
	private String avatar;
	/**
	 * These three Date fields carry no format here; when reading, their format comes from the
	 * constructor parameters below.
	 */
	@JsonProperty("SubscribedUntil")
	private Date subscribedUntil;
	@JsonProperty("LastComment")
	private Date lastComment;
	@JsonProperty("LastMessage")
	private Date lastMessage;
	/**
	 * This is an int, so an absent Blocked key leaves 0.
	 */
	@JsonProperty("Blocked")
	private int blocked; 
	
	/**
	 * Lets code build an empty instance, with every object field null and blocked 0, and then fill
	 * it through the setters.
	 */
	public UserAuthorisation()
	{
		
	}
	
	/**
	 * Jackson passes each constructor argument by its key. The three dates must be strings in the
	 * pattern ending in a literal Z and are read as UTC, so an offset such as +02:00 in place of Z
	 * will not parse. Missing keys give null for object arguments and 0 for blocked.
	 */
	@JsonCreator
	public UserAuthorisation( 
		@JsonProperty("AccountType") String accountType, 
		@JsonProperty("AccountName") String accountName, 
		@JsonProperty("Login") String login, 
		@JsonProperty("AuthType") String authType, 
		@JsonProperty("Firstname") String firstname, 
		@JsonProperty("Lastname") String lastname, 
		@JsonProperty("Avatar") String avatar, 
	    @JsonProperty("SubscribedUntil") @JsonFormat(shape = JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss'Z'", timezone="UTC" ) Date subscribedUntil, 
	    @JsonProperty("LastComment") @JsonFormat(shape = JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss'Z'", timezone="UTC" ) Date lastComment, 
	    @JsonProperty("LastMessage") @JsonFormat(shape = JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss'Z'", timezone="UTC" ) Date lastMessage, 
	    @JsonProperty("Blocked") int blocked )
	{
		this.accountType = accountType;
		this.accountName = accountName;
		this.login = login;
		this.authType = authType;
		this.firstname = firstname;
		this.lastname = lastname;
		this.avatar = avatar;
		this.subscribedUntil = subscribedUntil;
		this.lastComment = lastComment;
		this.lastMessage = lastMessage;
		this.blocked = blocked;
	}
	
	public String getAccountType()
	{
		return accountType;
	}

	public void setAccountType( 
		String accountType )
	{
		this.accountType = accountType;
	}

	public String getAccountName()
	{
		return accountName;
	}

	public void setAccountName(
		String accountName )
	{
		this.accountName = accountName;
	}

	public String getLogin()
	{
		return login;
	}

	public void setLogin(
		String login )
	{
		this.login = login;
	}

	public String getAuthType()
	{
		return authType;
	}

	public void setAuthType(
		String authType )
	{
		this.authType = authType;
	}

	public String getFirstname()
	{
		return firstname;
	}

	public void setFirstname(
		String firstname )
	{
		this.firstname = firstname;
	}

	public String getLastname()
	{
		return lastname;
	}

	public void setLastname(
		String lastname )
	{
		this.lastname = lastname;
	}

	public String getAvatar()
	{
		return avatar;
	}

	public void setAvatar(
		String avatar )
	{
		this.avatar = avatar;
	}

	public Date getSubscribedUntil()
	{
		return subscribedUntil;
	}

	public void setSubscribedUntil(
		Date subscribedUntil )
	{
		this.subscribedUntil = subscribedUntil;
	}

	public Date getLastComment()
	{
		return lastComment;
	}

	public void setLastComment(
		Date lastComment )
	{
		this.lastComment = lastComment;
	}

	public Date getLastMessage()
	{
		return lastMessage;
	}

	public void setLastMessage(
		Date lastMessage )
	{
		this.lastMessage = lastMessage;
	}

	public int getBlocked()
	{
		return blocked;
	}

	public void setBlocked(
		int blocked )
	{
		this.blocked = blocked;
	}

}
