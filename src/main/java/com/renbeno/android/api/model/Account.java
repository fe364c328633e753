/*
 * Carries one account entry decoded by Jackson from JSON with capitalized keys such as "ImageUrl"
 * or "UnreadCount", on top of the fields inherited from UserAuth. Each @JsonProperty sits on a
 * setter, so decoding goes through the setters. Keys the class does not know are skipped instead
 * of failing the read. Besides the get/set pairs, it adds a fixed one-line text summary and a
 * comparator that orders entries by unread count, highest first. A key missing from the payload
 * leaves its field null, 0 or false.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Comparator;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Account extends UserAuth {

	/**
	 * Fixed so instances written with Java serialization can still be read after this class is
	 * recompiled; changing it makes earlier stored forms fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 3332098240411097028L;
	
	/**
	 * Plain string values for comparison elsewhere; nothing in this class reads them, and being
	 * static, every Account shares one copy.
	 */
	public static String TYPE_DONATE 		= "donate";
	public static String TYPE_BUY_NOW 		= "buynow";
	public static String TYPE_SUBSCRIBE 	= "subscribe";
	
	/**
	 * TYPE_SUBSCRIBE and AUTH_TYPE_SUBSCRIBE hold the same text "subscribe", so a string check
	 * alone cannot tell which group a value belongs to.
	 */
	public static String AUTH_TYPE_FOLLOW 		= "follow";
	public static String AUTH_TYPE_SUBSCRIBE 	= "subscribe";

	private String imageUrl;
	private String backgroundImageUrl;
	private String tileImageUrl;
	private String introVideoUrl;
	/**
	 * Drives SORT_BY_UNREAD_COUNT below; when the key is absent it stays 0, so such entries sort
	 * after every entry with a positive count.
	 */
	private int unreadCount;
	private String title;
	private String subTitle;
	private String category;
	private String subCategory;
	private String productId;
	/**
	 * Held as the received text and never parsed, so no rounding or number conversion happens
	 * here.
	 */
	private String price;
	private String iTunesId;
	private String googlePlayId;
	private String paypalButtonId;
	private String paypalButtonType;
	private String paypalButtonDescription;
	/**
	 * featured and hasExclusiveContent are strings, not booleans: the sent text is stored
	 * unchanged, and deciding what counts as true is left to whoever reads it.
	 */
	private String featured;
	private int messageCount;
	private String blurb;
	private String hasExclusiveContent;
	private boolean hasVideoPlaylist;
	private boolean locked = false;

	public String getImageUrl() {
		return imageUrl;
	}

	@JsonProperty("ImageUrl")
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getBackgroundImageUrl() {
		return backgroundImageUrl;
	}

	@JsonProperty("BackgroundImageUrl")
	public void setBackgroundImageUrl(String backgroundImageUrl) {
		this.backgroundImageUrl = backgroundImageUrl;
	}

	public String getTileImageUrl() {
		return tileImageUrl;
	}

	@JsonProperty("TileImageUrl")
	public void setTileImageUrl(String tileImageUrl) {
		this.tileImageUrl = tileImageUrl;
	}

	public String getIntroVideoUrl() {
		return introVideoUrl;
	}

	@JsonProperty("IntroVideoUrl")
	public void setIntroVideoUrl(String introVideoUrl) {
		this.introVideoUrl = introVideoUrl;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	@JsonProperty("UnreadCount")
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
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

	public String getGooglePlayId() {
		return googlePlayId;
	}

	@JsonProperty("GooglePlayId")
	public void setGooglePlayId(String googlePlayId) {
		this.googlePlayId = googlePlayId;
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

	public String getFeatured() {
		return featured;
	}

	@JsonProperty("Featured")
	public void setFeatured(String featured) {
		this.featured = featured;
	}

	public int getMessageCount() {
		return messageCount;
	}

	@JsonProperty("MessageCount")
	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public boolean getLocked() {
		return locked;
	}

	@JsonIgnore
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public String getBlurb() {
		return blurb;
	}

	@JsonProperty("Blurb")
	public void setBlurb(String blurb) {
		this.blurb = blurb;
	}

	public String getHasExclusiveContent() {
		return hasExclusiveContent;
	}

	@JsonProperty("HasExclusiveContent")
	public void setHasExclusiveContent(String hasExclusiveContent) {
		this.hasExclusiveContent = hasExclusiveContent;
	}

	/**
	 * Named without a get or is prefix, so bean-style property lookups will not treat it as the
	 * reader for this value; the setter below still maps the "HasVideoPlaylist" key.
	 */
	public boolean hasVideoPlaylist() {
		return hasVideoPlaylist;
	}

	@JsonProperty("HasVideoPlaylist")
	public void setHasVideoPlaylist(boolean hasVideoPlaylist) {
		this.hasVideoPlaylist = hasVideoPlaylist;
	}

	/**
	 * Joins inherited values (account name, account type, auth type) with this class's purchase
	 * IDs and content fields, separated by "  ||  "; a null field prints as the word null, e.g.
	 * name "a" with all else unset gives "Account name: a  ||  Account type: null ..." and so on.
	 */
	public String toString() {

		return "Account name: " 			+ this.getAccountName() 
				+ "  ||  Account type: " 	+ this.getAccountType()
				+ "  ||  Auth type: " 		+ this.getAuthType()
				+ "  ||  PayPalButton Type: " + this.getPaypalButtonType()
				+ "  ||  Google ID: " 	+ this.getGooglePlayId()
				+ "  ||  iTunes ID: " 	+ this.getiTunesId()
				+ "  ||  Has Exclusive Content: " 	+ this.getHasExclusiveContent()
				+ "  ||  Intro Video Url: " 		+ getIntroVideoUrl();
	}
	
	/**
	 * Sorts by unread count, highest first, by subtracting a's count from b's: with a at 2 and b
	 * at 5 the result is 3, positive, so b goes before a; equal counts give 0, and a stable sort
	 * such as Collections.sort keeps their input order.
	 */
	public static final Comparator<Account> SORT_BY_UNREAD_COUNT = new Comparator<Account>() {
		
		public int compare(Account a, Account b) {
			return b.getUnreadCount() - a.getUnreadCount();
		}
	};
}
