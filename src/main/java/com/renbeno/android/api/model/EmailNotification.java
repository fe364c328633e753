/*
 * Bundles what an email notification needs: the message, the comment, the user, the account, the
 * comment being replied to, a subject, a reply-to address and a view-online string. Jackson builds
 * it through the annotated constructor, with each parameter bound to a lower-case key except
 * ViewOnline. The setters let code fill in or change any of these afterwards.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EmailNotification implements Serializable
{
	private static final long serialVersionUID = 3637567230479222252L;
	
	@JsonProperty("msg")
	private Message msg;
	@JsonProperty("cmt")
	private Comment cmt;
	@JsonProperty("user")
	private User user;
	@JsonProperty("account")
	private AccountDetail account;
	/**
	 * A second Comment, separate from cmt, read from the inreplyto key; it stays null when the key
	 * is absent, as do all the other fields, since each is a reference type.
	 */
	@JsonProperty("inreplyto")
	private Comment inReplyTo;
	@JsonProperty("subject")
	private String subject;
	@JsonProperty("replyto")
	private MailAddress replyTo; 
	@JsonProperty("ViewOnline")
	private String viewOnline;
	
	public EmailNotification() {}
	
	
	@JsonCreator
	public EmailNotification(
			@JsonProperty("msg") Message msg, 
			@JsonProperty("cmt") Comment cmt,
			@JsonProperty("user") User user, 
			@JsonProperty("account") AccountDetail account,
			@JsonProperty("inreplyto") Comment inReplyTo, 
			@JsonProperty("subject") String subject,
			@JsonProperty("replyto") MailAddress replyTo,
			@JsonProperty("ViewOnline") String viewOnline)
	{
		this.msg = msg;
		this.cmt = cmt;
		this.user = user;
		this.account = account;
		this.inReplyTo = inReplyTo;
		this.subject = subject;
		this.replyTo = replyTo;
		this.viewOnline = viewOnline;
	}


	public Message getMsg()
	{
		return msg;
	}


	public void setMsg(Message msg)
	{
		this.msg = msg;
	}


	public Comment getCmt()
	{
		return cmt;
	}


	public void setCmt(Comment cmt)
	{
		this.cmt = cmt;
	}


	public User getUser()
	{
		return user;
	}


	public void setUser(User user)
	{
		this.user = user;
	}


	public AccountDetail getAccount()
	{
		return account;
	}


	public void setAccount(AccountDetail accountDetail)
	{
		this.account = accountDetail;
	}


	/**
	 * The accessor names spell inreplyto and replyto in lower case, unlike the fields, so code
	 * that works through bean properties must use these spellings.
	 */
	public Comment getInreplyto()
	{
		return inReplyTo;
	}


	public void setInreplyto(Comment inreplyto)
	{
		this.inReplyTo = inreplyto;
	}


	public String getSubject()
	{
		return subject;
	}


	public void setSubject(String subject)
	{
		this.subject = subject;
	}


	public MailAddress getReplyto()
	{
		return replyTo;
	}


	public void setReplyto(MailAddress replyto)
	{
		this.replyTo = replyto;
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
