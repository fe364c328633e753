/*
 * Describes an event from the API: an event type and group, together with the Message, Comment and
 * AccountDetail it refers to, plus subject, sender and sender-login strings. Jackson uses the
 * annotated constructor for the first five keys and the setters for "Subject", "From" and
 * "FromLogin". Nested objects are parsed with their own classes' mappings, and unknown keys are
 * ignored.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageEvent implements Serializable {
    private static final long serialVersionUID = 7768711088532847817L;

    private String eventType;
    private String group;
    private Message message;
    private Comment comment;
    private AccountDetail account;

    /**
     * These public fields can be read and written directly as well as through the getters and
     * setters. They are not constructor parameters, so they stay null until they are set.
     */
    public String subject;
    public String from;
    public String fromLogin;

    public MessageEvent() {

    }

    /**
     * Any of message, comment or account may be null when its key is absent. Nothing here ties
     * which one is present to eventType.
     */
    @JsonCreator
    public MessageEvent(@JsonProperty("EventType") String eventType, @JsonProperty("Group") String group,
                        @JsonProperty("Message") Message message,
                        @JsonProperty("Comment") Comment comment,
                        @JsonProperty("Account") AccountDetail account) {
        this.eventType = eventType;
        this.group = group;
        this.message = message;
        this.comment = comment;
        this.account = account;
    }

    public String getEventType() {
        return eventType;
    }

    @JsonProperty("EventType")
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getGroup() {
        return group;
    }

    @JsonProperty("Group")
    public void setGroup(String group) {
        this.group = group;
    }

    public Message getMessage() {
        return message;
    }

    @JsonProperty("Message")
    public void setMessage(Message message) {
        this.message = message;
    }

    public Comment getComment() {
        return comment;
    }

    @JsonProperty("Comment")
    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public AccountDetail getAccount() {
        return account;
    }

    @JsonProperty("Account")
    public void setAccount(AccountDetail account) {
        this.account = account;
    }

    public String getSubject() {
        return subject;
    }

    @JsonProperty("Subject")
    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getFrom() {
        return from;
    }

    @JsonProperty("From")
    public void setFrom(String from) {
        this.from = from;
    }

    public String getFromLogin() {
        return fromLogin;
    }

    @JsonProperty("FromLogin")
    public void setFromLogin(String fromLogin) {
        this.fromLogin = fromLogin;
    }
}
