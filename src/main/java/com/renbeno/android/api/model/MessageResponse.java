/*
 * Holds one JSON reply that bundles a message with its comments, several per-user lists, account
 * and email data, an action string, message links and an error string. Jackson builds it only
 * through the annotated constructor, because the class has no no-argument constructor. Unknown
 * keys are skipped instead of failing the read. The timestamp is not kept in a field here; it is
 * passed to the inherited setUnixTime, so BaseUnixTime holds it. Most keys are lower camel case,
 * but Comments, Action, MessageLinks and UnixTime start with a capital, and a key is matched only
 * in the exact case written in the constructor.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageResponse extends BaseUnixTime {
    private static final long serialVersionUID = -2719170633586017583L;
    private Message message;
    private List<Comment> comments;
    
    private String error;
    private String authorization;
    private List<String> likes;
    private List<String> favourites;
    private List<LibraryEntry> library;
    private Account account;
    
    private EmailContent emailContent;
    private EmailNotification emailNotification;
    private String action;

    private List<LinkMessageSet> messageLinks;
    
    /**
     * Any reference field is null when its key is absent. unixTime is a primitive, so with
     * Jackson's default settings a missing UnixTime reaches setUnixTime as 0 rather than null.
     */
    @JsonCreator
    public MessageResponse(@JsonProperty("message") Message message, 
    						@JsonProperty("Comments") List<Comment> comments, 
    						@JsonProperty("error") String error, 
    						@JsonProperty("authorization") String authorization,
    						@JsonProperty("likes") List<String> likes,
    						@JsonProperty("favourites") List<String> favourites,
    						@JsonProperty("library") List<LibraryEntry> library,
    						@JsonProperty("account") Account account,
    						@JsonProperty("emailContent") EmailContent emailContent,
    						@JsonProperty("emailNotification") EmailNotification emailNotification,
    						@JsonProperty("Action") String action,
                            @JsonProperty("MessageLinks") List<LinkMessageSet> messageLinks,
    						@JsonProperty("UnixTime") long unixTime){
        this.message = message;
        this.comments = comments;
        this.error = error;
        this.authorization = authorization;
        this.likes = likes;
        this.favourites = favourites;
        this.library = library;
        this.account = account;
        this.emailContent = emailContent;
        this.emailNotification = emailNotification;
        this.action = action;
        this.messageLinks = messageLinks;
        // The value goes through the inherited setter, so reading it back also goes through
        // BaseUnixTime.
        this.setUnixTime(unixTime);
    }
    
    public Message getMessage() {
        return message;
    }
    
    @JsonProperty(value="message")
    public void setMessage(Message message) {
        this.message = message;
    }
    public List<Comment> getComments() {
        return comments;
    }
    
    /**
     * The capitalized name matches the constructor's Comments key. A JSON key spelled in lowercase
     * as comments would not match and would be dropped by ignoreUnknown.
     */
    @JsonProperty(value="Comments")
    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

	public String getAuthorization() {
		return authorization;
	}

	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}

	public List<String> getLikes() {
		return likes;
	}

	public void setLikes(List<String> likes) {
		this.likes = likes;
	}

	public List<String> getFavourites() {
		return favourites;
	}

	public void setFavourites(List<String> favourites) {
		this.favourites = favourites;
	}

	public List<LibraryEntry> getLibrary() {
		return library;
	}

	public void setLibrary(List<LibraryEntry> library) {
		this.library = library;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public EmailContent getEmailContent() {
		return emailContent;
	}

	public void setEmailContent(EmailContent emailContent) {
		this.emailContent = emailContent;
	}

	public EmailNotification getEmailNotification() {
		return emailNotification;
	}

	public void setEmailNotification(EmailNotification emailNotification) {
		this.emailNotification = emailNotification;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

    public List<LinkMessageSet> getMessageLinks() {
        return messageLinks;
    }

    /**
     * The key keeps the capital M, matching the constructor parameter. A lowercase messageLinks
     * key in the JSON would be skipped.
     */
    @JsonProperty(value="MessageLinks")
    public void setMessageLinks(List<LinkMessageSet> messageLinks) {
        this.messageLinks = messageLinks;
    }
}
