/*
 * Models a store reply: a redirect, a message and an error string, account details, a category
 * tree, two account lists, a video play list and recent comments, plus a timestamp handed to the
 * inherited setUnixTime. Jackson fills it through the annotated constructor. The setters carry the
 * same lowercase keys, such as allaccounts and recentcomments, so they bind to the names the
 * constructor reads. Unknown keys are ignored, and the no-argument constructor leaves every field
 * null.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Store extends BaseUnixTime {
    private static final long serialVersionUID = -2543708793355338635L;

    private String redirect;
    private String message;
    private List<AccountDetail> details;
    private List<StoreCategory> categories;
    private String error;
    /**
     * accounts and allAccounts are separate lists read from separate keys. Nothing here relates
     * the two, and either may be null independently of the other.
     */
    private List<Account> accounts;
    private List<Account> allAccounts;
    private List<VideoTrack> videoPlayList;
    /**
     * These elements are RecentComment objects, whose own keys are capitalized. So this reply
     * mixes lowercase keys at the top level with capitalized keys inside each element.
     */
    private List<RecentComment> recentComments;
    
    public Store() {}
    
    /**
     * unixTime is a primitive, so a missing UnixTime reaches setUnixTime as 0 under Jackson's
     * default settings. Any absent list or string stays null.
     */
    @JsonCreator
    public Store(@JsonProperty("redirect") String redirect, 
    				@JsonProperty("message") String message, 
    				@JsonProperty("details") List<AccountDetail> details, 
    				@JsonProperty("categories") List<StoreCategory> categories, 
    				@JsonProperty("error") String error,
    				@JsonProperty("accounts") List<Account> accounts,
    				@JsonProperty("allaccounts") List<Account> allAccounts,
    				@JsonProperty("videoplaylist") List<VideoTrack> videoPlayList,
    				@JsonProperty("recentcomments") List<RecentComment> recentComments,
    				@JsonProperty("UnixTime") long unixTime){
        this.redirect = redirect;
        this.message = message;
        this.details = details;
        this.categories = categories;
        this.error = error;
        this.accounts = accounts;
        this.allAccounts = allAccounts;
        this.videoPlayList = videoPlayList;
        this.recentComments = recentComments;
        setUnixTime(unixTime);
    }
    
    public String getRedirect() {
        return redirect;
    }
    
    @JsonProperty(value="redirect")
    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }
    
    public String getMessage() {
        return message;
    }
    
    @JsonProperty(value="message")
    public void setMessage(String message) {
        this.message = message;
    }
    
    public List<AccountDetail> getDetails() {
        return details;
    }
    
    @JsonProperty(value="details")
    public void setDetails(List<AccountDetail> details) {
        this.details = details;
    }
    
    public List<StoreCategory> getCategories() {
        return categories;
    }
    
    @JsonProperty(value="categories")
    public void setCategories(List<StoreCategory> categories) {
        this.categories = categories;
    }

    public String getError() {
        return error;
    }

    @JsonProperty(value="error")
    public void setError(String error) {
        this.error = error;
    }

	public List<Account> getAccounts() {
		return accounts;
	}

    @JsonProperty(value="accounts")
	public void setAccounts(List<Account> accounts) {
		this.accounts = accounts;
	}

	public List<Account> getAllAccounts() {
		return allAccounts;
	}

    /**
     * The key is allaccounts, entirely lowercase. A key written as allAccounts would not match.
     */
    @JsonProperty(value="allaccounts")
	public void setAllAccounts(List<Account> allAccounts) {
		this.allAccounts = allAccounts;
	}

	public List<VideoTrack> getVideoPlayList() {
		return videoPlayList;
	}

    @JsonProperty(value="videoplaylist")
	public void setVideoPlayList(List<VideoTrack> videoPlayList) {
		this.videoPlayList = videoPlayList;
	}

	public List<RecentComment> getRecentComments() {
		return recentComments;
	}

    @JsonProperty(value="recentcomments")
	public void setRecentComments(List<RecentComment> recentComments) {
		this.recentComments = recentComments;
	}
}
