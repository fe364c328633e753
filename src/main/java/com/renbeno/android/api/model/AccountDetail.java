/*
 * Holds the full profile of one account as decoded by Jackson from a JSON object with capitalized
 * keys: display text and images, intro video state, linked social profiles, purchase identifiers,
 * pricing, audience counts, watermark settings and the newest message. It stands alone rather than
 * extending Account or UserAuth, so account type and name are declared again here. Decoding runs
 * through the annotated setters, unknown keys are dropped, and an absent key leaves its field null
 * or zero. It is Serializable, so it can be written whole with Java serialization, for example
 * inside an AdminResponse.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountDetail implements Serializable {

	/**
	 * Version tag for Java serialization; writing an instance also writes its lists and
	 * latestMessage, so any TwitterAccount, FacebookAccount, YoutubeAccount, InstagramAccount or
	 * Message objects held at that time must be serializable too, or writeObject throws
	 * NotSerializableException.
	 */
	private static final long serialVersionUID = -1738082311745823097L;

	/**
	 * Declared here rather than inherited; AccountStub and AdminResponse read the same two values
	 * from the same keys "AccountType" and "AccountName".
	 */
	private String accountType;
	private String accountName;
	private String imageUrl;
	private String tileImageUrl;
	private String backgroundImageUrl;
	/**
	 * The intro video URL, its status and the status message are three independent strings, each
	 * set from its own key; this class does not link or check them against one another.
	 */
	private String introVideoUrl;
	private String introVideoStatus;
	private String introVideoStatusMessage;
	private String title;
	private String subTitle;
	private String afterFollowMessage;
	/**
	 * Integer read from "NoComments"; a missing key and a sent 0 both end as 0 and cannot be told
	 * apart afterwards.
	 */
	private int noComments;
	/**
	 * Each list is built by Jackson from a JSON array under its own key, for example
	 * "TwitterAccounts"; a missing key leaves the list null rather than empty, so check for null
	 * before iterating, while an empty array gives an empty list.
	 */
	private List<TwitterAccount> twitterAccounts;
	private List<FacebookAccount> facebookAccounts;
	private List<YoutubeAccount> youtubeAccounts;
	private List<InstagramAccount> instagramAccounts;
	/**
	 * One flat screen name and avatar per network, read from their own keys beside the lists
	 * above; they are not derived from the list elements and need not match them, and Vimeo has
	 * only this flat pair with no list.
	 */
	private String twitterScreenName;	
	private String twitterAvatar;
	private String youTubeScreenName;	
	private String youTubeAvatar;
	private String facebookScreenName;	
	private String facebookAvatar;
	private String vimeoScreenName;	
	private String vimeoAvatar;
	/**
	 * Text, not a boolean: whatever arrives under "IsPublic" is stored unchanged.
	 */
	private String isPublic;
	private String category;
	private String subCategory;
	private String blurb;
	private String pinned;
	/**
	 * searchTags, aliases and keyWords each hold one string; if the server packs several terms
	 * into it, no splitting happens here.
	 */
	private String searchTags;
	/**
	 * These purchase fields use the same keys as in Account, so the same payload decoded into
	 * either type yields the same IDs; this class adds the iTunesDescription and
	 * googlePlayDescription texts.
	 */
	private String paypalButtonId;
	private String paypalButtonType;
	private String paypalButtonDescription;
	private String productId;
	private String price;
	private String iTunesId;
	private String iTunesDescription;
	private String googlePlayId;
	private String googlePlayDescription;
	/**
	 * A double, unlike price which stays text, so a decimal amount such as 4.99 is held as the
	 * nearest binary value; costUnit travels separately and is not applied to it here.
	 */
	private double costPerMonth;
	private String costUnit;
	/**
	 * followers, subscribers and totalUsers are three independent counts from their own keys;
	 * totalUsers is not computed from the other two here, so it need not equal their sum.
	 */
	private int followers;
	private int subscribers;
	private int totalUsers;
	private String by;
	/**
	 * watermarkImageText and watermarkOptions are single strings; any structure inside the options
	 * text is not parsed by this class.
	 */
	private String watermarkImageText;	
	private String watermarkOptions;	
	private String featured;	
	private String aliases;
	private int newLibraryContent;
	/**
	 * Unlike isPublic, its accessors keep the Is in their names: getIsIndexed and setIsIndexed.
	 */
	private String isIndexed;
	private String hasExclusiveContent;
	private String keyWords;
	/**
	 * Nested object decoded from "LatestMessage"; null when the key is absent or sent as JSON
	 * null.
	 */
	private Message latestMessage;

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
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	@JsonProperty("ImageUrl")
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getTileImageUrl() {
		return tileImageUrl;
	}
	
	@JsonProperty("TileImageUrl")
	public void setTileImageUrl(String tileImageUrl) {
		this.tileImageUrl = tileImageUrl;
	}
	
	public String getBackgroundImageUrl() {
		return backgroundImageUrl;
	}
	
	@JsonProperty("BackgroundImageUrl")
	public void setBackgroundImageUrl(String backgroundImageUrl) {
		this.backgroundImageUrl = backgroundImageUrl;
	}
	
	public String getIntroVideoUrl() {
		return introVideoUrl;
	}
	
	@JsonProperty("IntroVideoUrl")
	public void setIntroVideoUrl(String introVideoUrl) {
		this.introVideoUrl = introVideoUrl;
	}
	
	public String getIntroVideoStatus() {
		return introVideoStatus;
	}
	
	@JsonProperty("IntroVideoStatus")
	public void setIntroVideoStatus(String introVideoStatus) {
		this.introVideoStatus = introVideoStatus;
	}
	
	public String getIntroVideoStatusMessage() {
		return introVideoStatusMessage;
	}
	
	@JsonProperty("IntroVideoStatusMessage")
	public void setIntroVideoStatusMessage(String introVideoStatusMessage) {
		this.introVideoStatusMessage = introVideoStatusMessage;
	}
	
	public String getTitle() {
		return title;
	}
	
	@JsonProperty("Title")
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getSubTitle() {
		return subTitle;
	}
	
	@JsonProperty("SubTitle")
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
	
	public String getAfterFollowMessage() {
		return afterFollowMessage;
	}
	
	@JsonProperty("AfterFollowMessage")
	public void setAfterFollowMessage(String afterFollowMessage) {
		this.afterFollowMessage = afterFollowMessage;
	}
	
	public int getNoComments() {
		return noComments;
	}
	
	@JsonProperty("NoComments")
	public void setNoComments(int noComments) {
		this.noComments = noComments;
	}
	
	/**
	 * Returns the stored list itself, not a copy, so adding or removing through it changes this
	 * AccountDetail; the same holds for the other list getters.
	 */
	public List<TwitterAccount> getTwitterAccounts() {
		return twitterAccounts;
	}
	
	@JsonProperty("TwitterAccounts")
	public void setTwitterAccounts(List<TwitterAccount> twitterAccounts) {
		this.twitterAccounts = twitterAccounts;
	}
	
	public List<FacebookAccount> getFacebookAccounts() {
		return facebookAccounts;
	}
	
	@JsonProperty("FacebookAccounts")
	public void setFacebookAccounts(List<FacebookAccount> facebookAccounts) {
		this.facebookAccounts = facebookAccounts;
	}
	
	public List<YoutubeAccount> getYoutubeAccounts() {
		return youtubeAccounts;
	}
	
	@JsonProperty("YoutubeAccounts")
	public void setYoutubeAccounts(List<YoutubeAccount> youtubeAccounts) {
		this.youtubeAccounts = youtubeAccounts;
	}
	
	public List<InstagramAccount> getInstagramAccounts() {
		return instagramAccounts;
	}
	
	@JsonProperty("InstagramAccounts")
	public void setInstagramAccounts(List<InstagramAccount> instagramAccounts) {
		this.instagramAccounts = instagramAccounts;
	}
	
	public String getTwitterScreenName() {
		return twitterScreenName;
	}
	
	@JsonProperty("TwitterScreenName")
	public void setTwitterScreenName(String twitterScreenName) {
		this.twitterScreenName = twitterScreenName;
	}
	
	public String getTwitterAvatar() {
		return twitterAvatar;
	}
	
	@JsonProperty("TwitterAvatar")
	public void setTwitterAvatar(String twitterAvatar) {
		this.twitterAvatar = twitterAvatar;
	}
	
	public String getYouTubeScreenName() {
		return youTubeScreenName;
	}
	
	@JsonProperty("YouTubeScreenName")
	public void setYouTubeScreenName(String youTubeScreenName) {
		this.youTubeScreenName = youTubeScreenName;
	}
	
	public String getYouTubeAvatar() {
		return youTubeAvatar;
	}
	
	@JsonProperty("YouTubeAvatar")
	public void setYouTubeAvatar(String youTubeAvatar) {
		this.youTubeAvatar = youTubeAvatar;
	}
	
	public String getFacebookScreenName() {
		return facebookScreenName;
	}
	
	@JsonProperty("FacebookScreenName")
	public void setFacebookScreenName(String facebookScreenName) {
		this.facebookScreenName = facebookScreenName;
	}
	
	public String getFacebookAvatar() {
		return facebookAvatar;
	}
	
	@JsonProperty("FacebookAvatar")
	public void setFacebookAvatar(String facebookAvatar) {
		this.facebookAvatar = facebookAvatar;
	}
	
	public String getVimeoScreenName() {
		return vimeoScreenName;
	}
	
	@JsonProperty("VimeoScreenName")
	public void setVimeoScreenName(String vimeoScreenName) {
		this.vimeoScreenName = vimeoScreenName;
	}
	
	public String getVimeoAvatar() {
		return vimeoAvatar;
	}
	
	@JsonProperty("VimeoAvatar")
	public void setVimeoAvatar(String vimeoAvatar) {
		this.vimeoAvatar = vimeoAvatar;
	}
	
	/**
	 * The accessor pair is named getPublic and setPublic, dropping the Is of the key and field, so
	 * search for these names rather than getIsPublic.
	 */
	public String getPublic() {
		return isPublic;
	}
	
	@JsonProperty("IsPublic")
	public void setPublic(String isPublic) {
		this.isPublic = isPublic;
	}
	
	public String getCategory() {
		return category;
	}
	
	@JsonProperty("Category")
	public void setCategory(String category) {
		this.category = category;
	}
	
	public String getSubCategory() {
		return subCategory;
	}
	
	@JsonProperty("SubCategory")
	public void setSubCategory(String subCategory) {
		this.subCategory = subCategory;
	}
	
	public String getBlurb() {
		return blurb;
	}
	
	@JsonProperty("Blurb")
	public void setBlurb(String blurb) {
		this.blurb = blurb;
	}
	
	public String getPinned() {
		return pinned;
	}
	
	@JsonProperty("Pinned")
	public void setPinned(String pinned) {
		this.pinned = pinned;
	}
	
	public String getSearchTags() {
		return searchTags;
	}
	
	@JsonProperty("SearchTags")
	public void setSearchTags(String searchTags) {
		this.searchTags = searchTags;
	}
	
	public String getPaypalButtonId() {
		return paypalButtonId;
	}
	
	@JsonProperty("PaypalButtonId")
	public void setPaypalButtonId(String paypalButtonId) {
		this.paypalButtonId = paypalButtonId;
	}
	
	public String getPaypalButtonType() {
		return paypalButtonType;
	}
	
	@JsonProperty("PaypalButtonType")
	public void setPaypalButtonType(String paypalButtonType) {
		this.paypalButtonType = paypalButtonType;
	}
	
	public String getPaypalButtonDescription() {
		return paypalButtonDescription;
	}
	
	@JsonProperty("PaypalButtonDescription")
	public void setPaypalButtonDescription(String paypalButtonDescription) {
		this.paypalButtonDescription = paypalButtonDescription;
	}
	
	public String getProductId() {
		return productId;
	}
	
	@JsonProperty("ProductId")
	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	public String getPrice() {
		return price;
	}
	
	@JsonProperty("Price")
	public void setPrice(String price) {
		this.price = price;
	}
	
	public String getiTunesId() {
		return iTunesId;
	}
	
	@JsonProperty("iTunesId")
	public void setiTunesId(String iTunesId) {
		this.iTunesId = iTunesId;
	}
	
	public String getiTunesDescription() {
		return iTunesDescription;
	}
	
	@JsonProperty("iTunesDescription")
	public void setiTunesDescription(String iTunesDescription) {
		this.iTunesDescription = iTunesDescription;
	}
	
	public String getGooglePlayId() {
		return googlePlayId;
	}
	
	@JsonProperty("GooglePlayId")
	public void setGooglePlayId(String googlePlayId) {
		this.googlePlayId = googlePlayId;
	}
	
	public String getGooglePlayDescription() {
		return googlePlayDescription;
	}
	
	@JsonProperty("GooglePlayDescription")
	public void setGooglePlayDescription(String googlePlayDescription) {
		this.googlePlayDescription = googlePlayDescription;
	}
	
	public double getCostPerMonth() {
		return costPerMonth;
	}
	
	@JsonProperty("CostPerMonth")
	public void setCostPerMonth(double costPerMonth) {
		this.costPerMonth = costPerMonth;
	}
	
	public String getCostUnit() {
		return costUnit;
	}
	
	@JsonProperty("CostUnit")
	public void setCostUnit(String costUnit) {
		this.costUnit = costUnit;
	}
	
	public int getFollowers() {
		return followers;
	}
	
	@JsonProperty("Followers")
	public void setFollowers(int followers) {
		this.followers = followers;
	}
	
	public int getSubscribers() {
		return subscribers;
	}
	
	@JsonProperty("Subscribers")
	public void setSubscribers(int subscribers) {
		this.subscribers = subscribers;
	}
	
	public int getTotalUsers() {
		return totalUsers;
	}
	
	@JsonProperty("TotalUsers")
	public void setTotalUsers(int totalUsers) {
		this.totalUsers = totalUsers;
	}
	
	public String getBy() {
		return by;
	}
	
	@JsonProperty("By")
	public void setBy(String by) {
		this.by = by;
	}
	
	public String getWatermarkImageText() {
		return watermarkImageText;
	}
	
	@JsonProperty("WatermarkImageText")
	public void setWatermarkImageText(String watermarkImageText) {
		this.watermarkImageText = watermarkImageText;
	}
	
	public String getWatermarkOptions() {
		return watermarkOptions;
	}
	
	@JsonProperty("WatermarkOptions")
	public void setWatermarkOptions(String watermarkOptions) {
		this.watermarkOptions = watermarkOptions;
	}
	
	public String getFeatured() {
		return featured;
	}
	
	@JsonProperty("Featured")
	public void setFeatured(String featured) {
		this.featured = featured;
	}
	
	public String getAliases() {
		return aliases;
	}
	
	@JsonProperty("Aliases")
	public void setAliases(String aliases) {
		this.aliases = aliases;
	}
	
	public int getNewLibraryContent() {
		return newLibraryContent;
	}
	
	@JsonProperty("NewLibraryContent")
	public void setNewLibraryContent(int newLibraryContent) {
		this.newLibraryContent = newLibraryContent;
	}
	
	public String getIsIndexed() {
		return isIndexed;
	}
	
	@JsonProperty("IsIndexed")
	public void setIsIndexed(String isIndexed) {
		this.isIndexed = isIndexed;
	}
	
	public String getHasExclusiveContent() {
		return hasExclusiveContent;
	}
	
	@JsonProperty("HasExclusiveContent")
	public void setHasExclusiveContent(String hasExclusiveContent) {
		this.hasExclusiveContent = hasExclusiveContent;
	}
	
	public String getKeyWords() {
		return keyWords;
	}
	
	@JsonProperty("KeyWords")
	public void setKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}
	
	/**
	 * Returns the stored object itself, so changes made through it show up in this AccountDetail.
	 */
	public Message getLatestMessage() {
		return latestMessage;
	}
	
	@JsonProperty("LatestMessage")
	public void setLatestMessage(Message latestMessage) {
		this.latestMessage = latestMessage;
	}
}
