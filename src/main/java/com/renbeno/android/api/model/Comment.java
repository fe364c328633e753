/*
 * Holds one comment read from JSON: each setter carries the capitalised key it binds to, and each
 * getter returns the stored value unchanged. Jackson builds it through the no-argument
 * constructor, then calls a setter for each key present, so a field whose key is missing keeps its
 * Java default. Fields inherited from BaseUnixTime come along with it.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

/**
 * Keys with no matching setter are skipped instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment extends BaseUnixTime
{
	private static final long serialVersionUID = 3795989177263498686L;
	
	private String id;
	private String messageId;
	
	private Date createdDate;
	
	private String by;
	private String avatar;
	
	private String deviceId;
	
	private String messageText;
	
	private List<Link> links;
	
	/**
	 * Boxed, so an absent Liked key leaves null, which callers can tell apart from false; likes
	 * and indent are primitive and fall back to 0.
	 */
	private Boolean liked;
	private int likes;
	
	private int indent;
	
	private String inReplyTo;

	/**
	 * Needed because no creator constructor is declared; without it Jackson cannot build the
	 * object.
	 */
	public Comment() {}
	
	public String getId() {
		return id;
	}

	@JsonProperty("Id")
	public void setId(String id) {
		this.id = id;
	}
	
	public String getMessageId() {
		return messageId;
	}

	@JsonProperty("MessageId")
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	
	public Date getCreatedDate() {
		return createdDate;
	}

	/**
	 * The text must be a date, a T, a time with seconds and a literal Z, and is read as UTC; an
	 * offset such as +02:00 in place of Z does not match.
	 */
	@JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss'Z'", timezone="UTC")
	@JsonProperty("CreatedDate")
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
	
	public String getBy() {
		return by;
	}
	
	@JsonProperty("By")
	public void setBy(String by) {
		this.by = by;
	}
	
	public String getAvatar()
	{
		return avatar;
	}

	@JsonProperty("Avatar")
	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}
	
	public String getDeviceId()
	{
		return deviceId;
	}

	@JsonProperty("DeviceId")
	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}

	public String getMessageText() {
		return messageText;
	}

	@JsonProperty("MessageText")
	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public List<Link> getLinks() {
		return links;
	}

	@JsonProperty("Links")
	public void setLinks(List<Link> links) {
		this.links = links;
	}

	public Boolean getLiked() {
		return liked;
	}

	@JsonProperty("Liked")
	public void setLiked(Boolean liked) {
		this.liked = liked;
	}

	public int getLikes() {
		return likes;
	}

	@JsonProperty("Likes")
	public void setLikes(int likes) {
		this.likes = likes;
	}

	public int getIndent() {
		return indent;
	}

	@JsonProperty("Indent")
	public void setIndent(int indent) {
		this.indent = indent;
	}
	
	public String getInReplyTo()
	{
		return inReplyTo;
	}

	@JsonProperty("InReplyTo")
	public void setInReplyTo(String inReplyTo)
	{
		this.inReplyTo = inReplyTo;
	}

	
}
