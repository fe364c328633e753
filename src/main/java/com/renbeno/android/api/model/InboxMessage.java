/*
 * Holds one inbox entry: its partition and row keys, a read flag, the creation time, the sender's
 * login, email and name, a subject and a body. Jackson builds it through the annotated
 * constructor, with each parameter bound to the capitalised key of the same name. Plain getters
 * and setters then expose every field.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InboxMessage implements Serializable
{
	private static final long serialVersionUID = 4119408731482899778L;
	
	@JsonProperty("PartitionKey")
	private String partitionKey;
	@JsonProperty("RowKey")
	private String rowKey;
	/**
	 * Kept as the text sent under IsRead rather than as a boolean, so a read check has to compare
	 * strings, and an absent key leaves null.
	 */
	@JsonProperty("IsRead")
	private String read;
	/**
	 * The text must be a date, a T, a time with seconds and a literal Z, and is parsed as UTC.
	 */
	@JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss'Z'", timezone="UTC")
	@JsonProperty("CreatedDate")
	private Date createdDate;
	@JsonProperty("FromLogin")
	private String fromLogin;
	@JsonProperty("FromEmail")
	private String fromEmail;
	@JsonProperty("FromName")
	private String fromName;
	@JsonProperty("Subject")
	private String subject;
	@JsonProperty("Body")
	private String body;
	
	public InboxMessage() {}
	
	/**
	 * Every parameter is a String or a Date, so any key missing from the JSON arrives as null.
	 */
	@JsonCreator
	public InboxMessage(
			@JsonProperty("PartitionKey") String partitionKey,
			@JsonProperty("RowKey") String rowKey,
			@JsonProperty("IsRead") String read,
			@JsonProperty("CreatedDate") Date createdDate,
			@JsonProperty("FromLogin") String fromLogin,
			@JsonProperty("FromEmail") String fromEmail,
			@JsonProperty("FromName") String fromName,
			@JsonProperty("Subject") String subject,
			@JsonProperty("Body") String body) {
		this.partitionKey = partitionKey;
		this.rowKey = rowKey;
		this.read = read;
		this.createdDate = createdDate;
		this.fromLogin = fromLogin;
		this.fromEmail = fromEmail;
		this.fromName = fromName;
		this.subject = subject;
		this.body = body;
	}

	public String getPartitionKey()
	{
		return partitionKey;
	}

	public void setPartitionKey(String partitionKey)
	{
		this.partitionKey = partitionKey;
	}

	public String getRowKey()
	{
		return rowKey;
	}

	public void setRowKey(String rowKey)
	{
		this.rowKey = rowKey;
	}

	public String getRead()
	{
		return read;
	}

	public void setRead(String read)
	{
		this.read = read;
	}

	/**
	 * Returns the stored Date itself, not a copy, so changing it through the returned reference
	 * changes this entry too.
	 */
	public Date getCreatedDate()
	{
		return createdDate;
	}

	/**
	 * Keeps the caller's Date reference, so later changes to that object show up here.
	 */
	public void setCreatedDate(Date createdDate)
	{
		this.createdDate = createdDate;
	}

	public String getFromLogin()
	{
		return fromLogin;
	}

	public void setFromLogin(String fromLogin)
	{
		this.fromLogin = fromLogin;
	}

	public String getFromEmail()
	{
		return fromEmail;
	}

	public void setFromEmail(String fromEmail)
	{
		this.fromEmail = fromEmail;
	}

	public String getFromName()
	{
		return fromName;
	}

	public void setFromName(String fromName)
	{
		this.fromName = fromName;
	}

	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public String getBody()
	{
		return body;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

}
