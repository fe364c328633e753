/*
 * Represents a comment together with a summary of the message it belongs to: that message's id,
 * text, type, comment count and thumbnail, read from JSON with capitalized keys. Jackson fills it
 * through the annotated constructor. Each setter is annotated with the same key, so the property
 * keeps one name. fromComment builds an instance from a Comment but copies only part of the data,
 * so objects made that way lack most of the message summary.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecentComment implements Serializable {
    private static final long serialVersionUID = -6330694897728185204L;
    private String id;
    private Date date;
    /**
     * Boxed, so an absent UnixTime stays null. messageCommentCount, by contrast, is a primitive
     * and becomes 0.
     */
    private Long unixTime;
    private String by;
    private String avatar;
    private String text;
    
    private String messageId;
    private String messageText;
    private String messageType;
    private int messageCommentCount;
    private String messageThumb;
    
    /**
     * Used by fromComment, which fills the fields afterwards through the setters.
     */
    public RecentComment() {}
    
    @JsonCreator
    public RecentComment(@JsonProperty("Id") String id, 
			    		 @JsonProperty("Date") Date date, 
			    		 @JsonProperty("UnixTime") Long unixTime, 
			    		 @JsonProperty("By") String by, 
			    		 @JsonProperty("Avatar") String avatar, 
			    		 @JsonProperty("Text") String text,
			    		 @JsonProperty("MessageId") String messageId,
			    		 @JsonProperty("MessageText") String messageText,
			    		 @JsonProperty("MessageType") String messageType,
			    		 @JsonProperty("MessageCommentCount") int messageCommentCount,
			    		 @JsonProperty("MessageThumb") String messageThumb) {
    	super();
    	this.id = id;
        this.date = date;
        this.unixTime = unixTime;
        this.by = by;
        this.avatar = avatar;
        this.text = text;
        this.messageId = messageId;
        this.messageText = messageText;
        this.messageType = messageType;
        this.messageCommentCount = messageCommentCount;
        this.messageThumb = messageThumb;
    }
    
    public String getId() {
		return id;
	}

    @JsonProperty(value="Id")
	public void setId(String id) {
		this.id = id;
	}

	public Date getDate() {
        return date;
    }
    
    /**
     * The string format for the date is declared on this setter, not on the constructor parameter.
     * It expects year-month-dayThour:minute:second followed by a literal Z, read as UTC.
     */
    @JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss'Z'", timezone="UTC")
    @JsonProperty(value="Date")
	public void setDate(Date date) {
        this.date = date;
    }

    public Long getUnixTime() {
		return unixTime;
	}
    
    @JsonProperty(value="UnixTime")
	public void setUnixTime(Long unixTime) {
		this.unixTime = unixTime;
	}

	public String getBy() {
        return by;
    }
    
    @JsonProperty(value="By")
    public void setBy(String by) {
        this.by = by;
    }

    public String getAvatar() {
        return avatar;
    }
    
    @JsonProperty(value="Avatar")
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    
    public String getText() {
        return text;
    }
    
    @JsonProperty(value="Text")
    public void setText(String text) {
        this.text = text;
    }

	public String getMessageId() {
		return messageId;
	}

    @JsonProperty(value="MessageId")
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getMessageText() {
		return messageText;
	}

    @JsonProperty(value="MessageText")
	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public String getMessageType() {
		return messageType;
	}

    @JsonProperty(value="MessageType")
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public int getMessageCommentCount() {
		return messageCommentCount;
	}

    @JsonProperty(value="MessageCommentCount")
	public void setMessageCommentCount(int messageCommentCount) {
		this.messageCommentCount = messageCommentCount;
	}

	public String getMessageThumb() {
		return messageThumb;
	}

    @JsonProperty(value="MessageThumb")
	public void setMessageThumb(String messageThumb) {
		this.messageThumb = messageThumb;
	}



    /**
     * Returns null for a null comment. Otherwise it copies the id, avatar, creation date, author
     * and message id, and puts the comment's getMessageText result into text. unixTime,
     * messageText, messageType and messageThumb stay null, and messageCommentCount stays 0.
     */
    public static RecentComment fromComment(Comment comment) {

        RecentComment recentComment = null;
        if (comment != null) {
            recentComment = new RecentComment();

            recentComment.setId(comment.getId());
            recentComment.setAvatar(comment.getAvatar());
            recentComment.setDate(comment.getCreatedDate());
            recentComment.setBy(comment.getBy());
            recentComment.setMessageId(comment.getMessageId());
            recentComment.setText(comment.getMessageText());

        }
        return recentComment;
    }
}
