/*
 * References a message by id, together with the type and name of the account it belongs to, as
 * listed inside a LinkMessageSet. Jackson fills it through the annotated constructor or setters
 * using the capitalized keys and ignores any other keys.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LinkMessage implements Serializable {
    private static final long serialVersionUID = 3176088573561265295L;

    private String messageId;
    private String accountType;
    private String accountName;

    public LinkMessage() {

    }

    /**
     * Any of the three keys may be missing from the JSON, and under Jackson's default settings the
     * matching field then stays null.
     */
    @JsonCreator
    public LinkMessage(@JsonProperty("MessageId") String messageId,
                       @JsonProperty("AccountType") String accountType,
                       @JsonProperty("AccountName") String accountName) {
        this.messageId = messageId;
        this.accountType = accountType;
        this.accountName = accountName;
    }

    public String getMessageId() {
        return messageId;
    }

    @JsonProperty("MessageId")
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getAccountType() {
        return accountType;
    }

    @JsonProperty("AccountType")
    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccountName() {
        return accountName;
    }

    @JsonProperty("AccountName")
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
    
}
