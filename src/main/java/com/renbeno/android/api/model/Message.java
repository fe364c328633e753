/*
 * Represents one post from the API together with its author and account, timestamps, engagement
 * counts, the current reader's flags and its attached links. Jackson creates it with the no-arg
 * constructor and fills it through setters keyed by capitalized JSON names, parsing the three
 * dates from UTC strings. Several derived helpers build on these fields. getContentType and
 * isExclusive inspect the Link list, through getLinksByType and the first link's text
 * respectively. getTotalLikes sums the per-network counters, and the is... methods classify the
 * reader's authType.
 */
package com.renbeno.android.api.model;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.renbeno.android.McdApp;
import com.renbeno.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Message extends BaseUnixTime {
	/**
	 * Changing this value makes previously serialized Message instances unreadable.
	 */
	private static final long serialVersionUID = -7592322064855382457L;

    //AuthTypes
    public static String AUTH_TYPE_ADMIN = "admin";

	//Message Status
	public static String STATUS_LOCKED = "locked";
	public static String STATUS_PUBLIC = "public";
	
	public static String ACTION_SHARE = "share";
    
    /**
     * Stays null when the "Actions" key is absent, and the getter hands back this list itself.
     */
    private ArrayList<String> actions;

	private String authType;
    private String title;
    private String by;
    /**
     * These are per-network counters. getTotalLikes adds shares, retweets, twitterFavourites and
     * youtubeLikes to likes, but youtubeViews is not part of that sum.
     */
    private int shares;
    private int retweets;
    private int twitterFavourites;
    private int youtubeLikes;
    private int youtubeViews;


    private String messageType;
    private String accountType;
    private String accountName;
    private String screenName;
    private String submitterName;
    private String status;
    /**
     * These dates are filled from strings of the form yyyy-MM-dd'T'HH:mm:ss'Z', read as UTC
     * through the setter formats below. A string in another form makes Jackson fail to parse the
     * message.
     */
    private Date submitted;
    private Date published;
    private Date timestamp;
    private String messageText;
    private int likes;
    private int favourites;
    /**
     * comments and noComments come from separate keys, and nothing here keeps them equal.
     */
    private int comments;
    private String messageUrl;
    private String youTubeId;
    private String facebookId;
    private String instagramId;
    private String tweetId;
    private String thumbnail;
    private int noComments;

    private ArrayList<Link> links;

    /**
     * These are the current reader's own flags, separate from the counters above. When their keys
     * are absent the setters are not called, so the fields stay false.
     */
    private boolean liked;
    private boolean favourite;
    private boolean comment;
    /**
     * The field is named isNew in code, but it is read from "IsNew" and exposed through getNew and
     * setNew.
     */
    private boolean isNew;

    private String messageId;

	public Message() {

	}

    /**
     * Builds a message that holds only an id, with every other field at its default.
     */
    public Message(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Returns "video" if any link has type video, otherwise "image" if any link has type image,
     * otherwise "text". A null or empty list gives "text" without calling getLinksByType. Video
     * wins over image, so links typed image and then video give "video".
     */
    public String getContentType() {
        if (links == null || links.size() == 0) {
            return "text";
        }
        if(getLinksByType(Link.TYPE_VIDEO).size() > 0)
            return Link.TYPE_VIDEO;
        else if(getLinksByType(Link.TYPE_IMAGE).size() > 0)
            return Link.TYPE_IMAGE;
        else
            return "text";
    }

    /**
     * Returns true for any non-null, non-empty authType, whatever its value.
     */
    public Boolean isFollower() {
        return (authType != null && !authType.isEmpty());
    }

    /**
     * Returns true only when authType is exactly "publish", "submit" or "admin". Because equals is
     * called on authType itself, authType must be non-null here.
     */
    public Boolean isSubmitter() {
        return (authType.equals("publish") ||
                authType.equals("submit") ||
                authType.equals("admin"));
    }

    /**
     * Adds "subscribe" to the roles accepted by isSubmitter, so every submitter is also a
     * subscriber. The same non-null requirement on authType applies.
     */
    public Boolean IsSubscriber() {
        return isSubmitter() || authType.equals("subscribe");
    }

	public String getMessageId() {
		return messageId;
	}

    @JsonProperty("MessageId")
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

    public String getMessageType() {
        return messageType;
    }

    @JsonProperty("MessageType")
    public void setMessageType(String messageType) {
        this.messageType = messageType;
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

    public String getScreenName() {
        return screenName;
    }

    @JsonProperty("ScreenName")
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getSubmitterName() {
        return submitterName;
    }

    @JsonProperty("SubmitterName")
    public void setSubmitterName(String submitterName) {
        this.submitterName = submitterName;
    }

    public String getStatus() {
        return status;
    }

    @JsonProperty("Status")
    public void setStatus(String status) {
        this.status = status;
    }

    public Date getSubmitted() {
        return submitted;
    }

    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss'Z'", timezone="UTC")
    @JsonProperty("Submitted")
    public void setSubmitted(Date submitted) {
        this.submitted = submitted;
    }

    public Date getPublished() {
        return published;
    }

    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss'Z'", timezone="UTC")
    @JsonProperty("Published")
    public void setPublished(Date published) {
        this.published = published;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss'Z'", timezone="UTC")
    @JsonProperty("Timestamp")
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessageText() {
        return messageText;
    }

    @JsonProperty("MessageText")
    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public int getLikes() {
        return likes;
    }

    @JsonProperty("Likes")
    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getFavourites() {
        return favourites;
    }

    @JsonProperty("Favourites")
    public void setFavourites(int favourites) {
        this.favourites = favourites;
    }

    public int getComments() {
        return comments;
    }

    @JsonProperty("Comments")
    public void setComments(int comments) {
        this.comments = comments;
    }

    public String getMessageUrl() {
        return messageUrl;
    }

    @JsonProperty("MessageUrl")
    public void setMessageUrl(String messageUrl) {
        this.messageUrl = messageUrl;
    }

    public String getYouTubeId() {
        return youTubeId;
    }

    @JsonProperty("YouTubeId")
    public void setYouTubeId(String youTubeId) {
        this.youTubeId = youTubeId;
    }

    public String getFacebookId() {
        return facebookId;
    }

    @JsonProperty("FacebookId")
    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getInstagramId() {
        return instagramId;
    }

    @JsonProperty("InstagramId")
    public void setInstagramId(String instagramId) {
        this.instagramId = instagramId;
    }

    public String getTweetId() {
        return tweetId;
    }

    @JsonProperty("TweetId")
    public void setTweetId(String tweetId) {
        this.tweetId = tweetId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    @JsonProperty("Thumbnail")
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getNoComments() {
        return noComments;
    }

    @JsonProperty("NoComments")
    public void setNoComments(int noComments) {
        this.noComments = noComments;
    }

    public ArrayList<Link> getLinks() {
        return links;
    }

    @JsonProperty("Links")
    public void setLinks(ArrayList<Link> links) {
        this.links = links;
    }

    public boolean getLiked() {
        return liked;
    }

    @JsonProperty("Liked")
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean getFavourite() {
        return favourite;
    }

    @JsonProperty("Favourite")
    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public boolean getComment() {
        return comment;
    }

    @JsonProperty("Comment")
    public void setComment(boolean comment) {
        this.comment = comment;
    }

    public boolean getNew() {
        return isNew;
    }

    @JsonProperty("IsNew")
    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public ArrayList<String> getActions() {
        return actions;
    }

    @JsonProperty("Actions")
    public void setActions(ArrayList<String> actions) {
        this.actions = actions;
    }

    public String getAuthType() {
        return authType;
    }

    @JsonProperty("AuthType")
    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getTitle() {
        return title;
    }

    @JsonProperty("Title")
    public void setTitle(String title) {
        this.title = title;
    }

    public String getBy() {
        return by;
    }

    @JsonProperty("By")
    public void setBy(String by) {
        this.by = by;
    }

    public int getShares() {
        return shares;
    }

    @JsonProperty("Shares")
    public void setShares(int shares) {
        this.shares = shares;
    }

    public int getRetweets() {
        return retweets;
    }

    @JsonProperty("Retweets")
    public void setRetweets(int retweets) {
        this.retweets = retweets;
    }

    public int getTwitterFavourites() {
        return twitterFavourites;
    }

    @JsonProperty("TwitterFavourites")
    public void setTwitterFavourites(int twitterFavourites) {
        this.twitterFavourites = twitterFavourites;
    }

    public int getYoutubeLikes() {
        return youtubeLikes;
    }

    @JsonProperty("YoutubeLikes")
    public void setYoutubeLikes(int youtubeLikes) {
        this.youtubeLikes = youtubeLikes;
    }

    public int getYoutubeViews() {
        return youtubeViews;
    }

    @JsonProperty("YoutubeViews")
    public void setYoutubeViews(int youtubeViews) {
        this.youtubeViews = youtubeViews;
    }

	/**
	 * Returns the sum of five counters. For example, likes 3, shares 2, twitterFavourites 1,
	 * retweets 0 and youtubeLikes 4 give 10. youtubeViews, favourites and comments are left out.
	 */
	public int getTotalLikes() {
		return getLikes() + getShares() + getTwitterFavourites() + getRetweets() + getYoutubeLikes();
	}

	/**
	 * Collects, in list order, the links whose type equals the argument exactly, skipping null
	 * links and null types. When StringUtil.isNullOrEmpty(type) is true, the result is empty and
	 * links is never read. It expects links to be non-null, which getContentType checks before
	 * calling. The returned list is new, so changing it leaves links untouched.
	 */
	public List<Link> getLinksByType(String type) {
        List<Link> result = new ArrayList<>();
        if (!StringUtil.isNullOrEmpty(type)) {
            for (Link link : links) {
                if (link != null && link.getType() != null && link.getType().equals(type)) {
                    result.add(link);
                }
            }
        }

        return result;
	}

    /**
     * Returns true when status equals "locked" or the first link's text equals
     * Link.SUBSCRIBERS_TEXT. Only index 0 is checked, so a subscriber link in second place does
     * not count. The two conditions are turned into 0/1 flags and then ORed. Any exception is
     * logged at debug level, and the method then returns false.
     */
    public boolean isExclusive() {
        boolean isExclusive = false;
        try {
            int flag1 = 0;
            int flag2 = 0;
            boolean isLocked = !StringUtil.isNullOrEmpty(getStatus()) && getStatus().equals(STATUS_LOCKED);
            flag1 = isLocked ? 1 : 0;
            // The null and size checks guard get(0), so a missing or empty links list counts as
            // not exclusive.
            boolean isExclusiveLink = (getLinks() != null && getLinks().size() > 0 && !StringUtil.isNullOrEmpty(getLinks().get(0).getText()) &&
                    getLinks().get(0).getText().equals(Link.SUBSCRIBERS_TEXT));


            flag2 = isExclusiveLink ? 1 : 0;
            isExclusive = (flag1 != 0 || flag2 != 0);
        } catch (Exception e) {
            Log.d(McdApp.LOG, "error getting result for exclusive message", e);
        }
        return isExclusive;
    }
}
