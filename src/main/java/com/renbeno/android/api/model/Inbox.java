/*
 * Holds one inbox: a partition key and the list of InboxMessage entries, each of which also
 * carries its own PartitionKey.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Inbox implements Serializable
{
	private static final long serialVersionUID = -592166019754408632L;

	@JsonProperty("PartitionKey")
	private String partitionKey;
	@JsonProperty("Messages")
	private List<InboxMessage> messages;
	
	public Inbox() {}
	
	/**
	 * Jackson builds instances here; a missing Messages key leaves the list null rather than
	 * empty, so callers that iterate it must check for null first.
	 */
	@JsonCreator
	public Inbox(
			@JsonProperty("PartitionKey") String partitionKey,
			@JsonProperty("Messages") List<InboxMessage> messages) {
		this.partitionKey = partitionKey;
		this.messages = messages;
	}

	public String getPartitionKey()
	{
		return partitionKey;
	}

	public void setPartitionKey(String partitionKey)
	{
		this.partitionKey = partitionKey;
	}

	public List<InboxMessage> getMessages()
	{
		return messages;
	}

	public void setMessages(List<InboxMessage> messages)
	{
		this.messages = messages;
	}

	

}
