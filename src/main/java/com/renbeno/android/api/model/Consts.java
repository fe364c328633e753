/*
 * Groups the string values used for message list names, message statuses, authorisation levels and
 * account types. Each is a compile-time constant, so callers inline the value, and a change made
 * here reaches other classes only once they are recompiled.
 */
package com.renbeno.android.api.model;

public class Consts
{
	/**
	 * Same text as MESSAGE_STATUS_PUBLISHED, and the submitted pair also match, so a plain string
	 * comparison cannot tell a list name from a status.
	 */
	public static final String MESSAGELIST_PUBLISHED = "published";
	public static final String MESSAGELIST_SUBMITTED = "submitted";
	public static final String MESSAGELIST_OWN = "own";
	
	public static final String MESSAGE_STATUS_PUBLISHED = "published";
	public static final String MESSAGE_STATUS_SUBMITTED = "submitted";
	public static final String MESSAGE_STATUS_REJECTED = "rejected";
	public static final String MESSAGE_STATUS_PUBLIC = "public";
	
	public static final String AUTH_FREE = "free";
	public static final String AUTH_SUBMIT = "submit";
	public static final String AUTH_PUBLISH = "publish";
	public static final String AUTH_ADMIN = "admin";
	public static final String AUTH_SUBSCRIBER = "subscribe";
	public static final String AUTH_UNSUBSCRIBER = "unsubscribe";
	public static final String AUTH_FOLLOWER = "follow";
	public static final String AUTH_DENY = "deny";
	public static final String AUTH_TRIAL = "trial";
	public static final String AUTH_DELETED = "delete";
	
	public static final String ACCOUNT_TYPE_TWITTER = "twitter";
	public static final String ACCOUNT_TYPE_FACEBOOK = "facebook";
	public static final String ACCOUNT_TYPE_YOUTUBE = "youtube";
	public static final String ACCOUNT_TYPE_MCD = "mcd";
	public static final String ACCOUNT_TYPE_FANATICAL = "fanatical";
	public static final String ACCOUNT_TYPE_MEDIAOD = "mediaod";
		
}
