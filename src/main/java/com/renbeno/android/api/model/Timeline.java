/*
 * Holds the like, favourite and comment counts for one message, keyed by its message id. Jackson
 * reads it from JSON objects with the capitalised keys MessageId, Like, Favourite and Comment
 * through the annotated constructor and ignores any other keys. The empty constructor and the
 * setters let code build or change an instance directly.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties( ignoreUnknown=true )
public class Timeline implements Serializable 
{
	private static final long serialVersionUID = 6104584797427629507L;

	@JsonProperty("MessageId" )
	private String messageId;
	@JsonProperty( "Like" )
	private int like;
	@JsonProperty("Favourite" )
	private int favourite;
	@JsonProperty("Comment" )
	private int comment;
	
	public Timeline()
	{
	}
	
	/**
	 * With Jackson's default settings, a count key missing from the JSON arrives here as 0, so a
	 * zero cannot tell an absent count from a real one.
	 */
	@JsonCreator
	public Timeline( @JsonProperty( "MessageId" ) String messageId, 
					 @JsonProperty( "Like" ) int like, 
					 @JsonProperty( "Favourite" ) int favourite, 
					 @JsonProperty( "Comment" ) int comment )
	{
		this.messageId = messageId;
		this.like = like;
		this.favourite = favourite;
		this.comment = comment;
	}

	public String getMessageId()
	{
		return messageId;
	}

	public void setMessageId(
		String messageId )
	{
		this.messageId = messageId;
	}

	public int getLike()
	{
		return like;
	}

	public void setLike(
		int like )
	{
		this.like = like;
	}

	public int getFavourite()
	{
		return favourite;
	}

	public void setFavourite(
		int favourite )
	{
		this.favourite = favourite;
	}

	public int getComment()
	{
		return comment;
	}

	public void setComment(
		int comment )
	{
		this.comment = comment;
	}

}
