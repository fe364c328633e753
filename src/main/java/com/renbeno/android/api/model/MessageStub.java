/*
 * Describes a message in summary form: an id, timestamp and published dates, type strings, storage
 * keys and the owning account's name and type. Jackson fills it through the annotated constructor.
 * isNew is its only logic. It combines the published date, an account's last-read time and the
 * user's own check to decide whether the message counts as new.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageStub implements Serializable {
	private static final long serialVersionUID = -4313264870940322484L;
	@JsonProperty("MessageId")
    private String messageId;
	@JsonProperty("Timestamp")
    private Date timestamp;
    @JsonProperty("Published")
    private Date published;
    @JsonProperty("MessageType")
    private String messageType;
    @JsonProperty("ContentType")
    private String contentType;
    @JsonProperty("RowKey")
    private String rowKey;
    @JsonProperty("PartitionKey")
    private String partitionKey;
    @JsonProperty("AccountName")
    private String accountName;
    @JsonProperty("AccountType")
    private String accountType;
    
    /**
     * Leaves every field null. Because published is null, isNew on such an object returns false
     * until a published date is set.
     */
    public MessageStub(){}
    
    /**
     * Both dates must be text of the form year-month-dayThour:minute:second followed by a literal
     * Z, and they are read as UTC. Text with fractional seconds or a numeric offset does not fit
     * this pattern.
     */
    @JsonCreator
    public MessageStub(@JsonProperty("MessageId") String messageId, 
    					@JsonProperty("Timestamp") 
    					@JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss'Z'", timezone="UTC") Date timestamp, 
    					@JsonProperty("Published") 
    					@JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss'Z'", timezone="UTC") Date published, 
    					@JsonProperty("MessageType") String messageType, 
    					@JsonProperty("ContentType") String contentType,
    					@JsonProperty("RowKey") String rowKey,
    					@JsonProperty("PartitionKey") String partitionKey,
    					@JsonProperty("AccountName") String accountName,
    					@JsonProperty("AccountType") String accountType){
        this.messageId = messageId;
        this.timestamp = timestamp;
        this.published = published;
        this.messageType = messageType;
        this.contentType = contentType;
        this.rowKey = rowKey;
        this.partitionKey = partitionKey;
        this.accountName = accountName;
        this.accountType = accountType;
    }
    
    public String getMessageId() {
        return messageId;
    }
    
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
    
    public Date getTimestamp() {
        return timestamp;
    }
    
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

	public Date getPublished() {
		return published;
	}

	public void setPublished(Date published) {
		this.published = published;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getRowKey() {
		return rowKey;
	}

	public void setRowKey(String rowKey) {
		this.rowKey = rowKey;
	}

	public String getPartitionKey() {
		return partitionKey;
	}

	public void setPartitionKey(String partitionKey) {
		this.partitionKey = partitionKey;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

    /**
     * Returns false when there is no published date, and false when the account's last-read time
     * is strictly after it. Otherwise it defers to user.isNew, and a null user gives false.
     * Example: published at 10:00 and last read at 12:00 gives false. If both are 12:00, before is
     * false, so the answer comes from the user check. The result is boxed but is never null.
     */
    public Boolean isNew(User user, Account account) {
        if (getPublished() == null) {
            return false;
        } else if (account != null && account.getLastRead() != null && getPublished().before(account.getLastRead())) {
                return false;
        } else {
            return user != null && user.isNew(getPublished());
        }
    }


}
