/*
 * Describes one link between a user and an account: its type, name and authorisation kind,
 * subscription and read dates, block flag, sort order, options, actions and latest message.
 * Jackson fills it from capitalised JSON keys. The is-methods derive roles from authType alone:
 * admin and publish rank above submit, and all three, together with subscribe, count as
 * subscribers.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties( ignoreUnknown=true )
public class UserAuth implements Serializable 
{
	private static final long serialVersionUID = -3976788016717888131L;
	
	private String user;
	private String accountType;
	private String accountName;
	private String authType;
	private Date subscribedUntil;
	private String receiptType;
	private int blocked;
	private Date lastRead;
	private Date oldLastRead;
	private int sortOrder;
	private String options;
	private Message latestMessage;
	private String actions;
	
	public String getUser()
	{
		return user;
	}

	@JsonProperty("User")
	public void setUser(
		String user )
	{
		this.user = user;
	}

	public String getAccountType()
	{
		return accountType;
	}

	@JsonProperty("AccountType")
	public void setAccountType(
		String accountType )
	{
		this.accountType = accountType;
	}

	public String getAccountName()
	{
		return accountName;
	}
	@JsonProperty("AccountName")
	public void setAccountName(
		String accountName )
	{
		this.accountName = accountName;
	}

	public String getAuthType()
	{
		return authType;
	}
	@JsonProperty("AuthType")
	public void setAuthType(
		String authType )
	{
		this.authType = authType;
	}

	public Date getSubscribedUntil()
	{
		return subscribedUntil;
	}
	
	/**
	 * Dates are read only from strings in this pattern with a literal Z and taken as UTC. LastRead
	 * and OldLastRead below use the same format.
	 */
	@JsonProperty("SubscribedUntil")
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss'Z'", timezone="UTC" )
	public void setSubscribedUntil(
		Date subscribedUntil )
	{
		this.subscribedUntil = subscribedUntil;
	}

	public String getReceiptType()
	{
		return receiptType;
	}
	
	@JsonProperty("ReceiptType")
	public void setReceiptType(
		String receiptType )
	{
		this.receiptType = receiptType;
	}

	public int getBlocked()
	{
		return blocked;
	}
	@JsonProperty("Blocked")
	public void setBlocked(
		int blocked )
	{
		this.blocked = blocked;
	}

	public Date getLastRead()
	{
		return lastRead;
	}
	
	@JsonProperty("LastRead")
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss'Z'", timezone="UTC" )
	public void setLastRead(
		Date lastRead )
	{
		this.lastRead = lastRead;
	}

	public Date getOldLastRead()
	{
		return oldLastRead;
	}

	@JsonProperty("OldLastRead")
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss'Z'", timezone="UTC" )
	public void setOldLastRead(
		Date oldLastRead )
	{
		this.oldLastRead = oldLastRead;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}
	
	@JsonProperty("SortOrder")
	public void setSortOrder(
		int sortOrder )
	{
		this.sortOrder = sortOrder;
	}

	public String getOptions()
	{
		return options;
	}
	@JsonProperty("Options")
	public void setOptions(
		String options )
	{
		this.options = options;
	}

	public Message getLatestMessage()
	{
		return latestMessage;
	}
	
	@JsonProperty("LatestMessage")
	public void setLatestMessage(
		Message latestMessage )
	{
		this.latestMessage = latestMessage;
	}

	public String getActions()
	{
		return actions;
	}
	@JsonProperty("Actions")
	public void setActions(
		String actions )
	{
		this.actions = actions;
	}
	
	/**
	 * Returns true for any non-empty authType, known or not, so it also holds for subscribe,
	 * submit, publish and admin; null or empty gives false. It returns a boxed Boolean, unlike the
	 * other checks.
	 */
	public Boolean isFollower()
	{
		if ( authType == null || authType.isEmpty() ) return false;
		return true;
	}
	
	/**
	 * Matches authType case-sensitively: submit, publish, admin and subscribe all return true,
	 * while Subscribe or null return false. Because this and the two methods below are public
	 * boolean is-methods, Jackson picks them up as output properties when the object is written.
	 */
	public boolean isSubscriber()
	{
		if ( isSubmiter() || 
			 isAdminOrPublish() || 
			 ( authType != null && authType.equals( "subscribe" ) ) ) return true;
		return false;
	}
	
	/**
	 * True only for the exact text submit.
	 */
	public boolean isSubmiter()
	{
		if ( authType != null && authType.equals( "submit" ) ) return true;
		return false;
	}
	
	/**
	 * True only for the exact texts publish or admin.
	 */
	public boolean isAdminOrPublish()
	{
		if ( authType != null && 
				( authType.equals( "publish" ) || 
				  authType.equals( "admin" ) ) ) return true;
		return false;
	}

}
