/*
 * Holds one library item: its partition and row keys, a type and name, an image in three sizes,
 * the dates it was published to each platform, a timestamp, a description, a deletion flag,
 * uploader details and the id of a published message. Jackson builds it through the annotated
 * constructor, which takes all twenty-one stored values; the getters and setters then read and
 * change them one at a time. The isSelected flag exists only on the Java side.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LibraryEntry implements Serializable
{
	private static final long serialVersionUID = 1853013682480137666L;
	
	/**
	 * Ignored by Jackson, so it is never read from or written to JSON and starts false on every
	 * new entry; it is not transient, so Java serialisation still keeps it.
	 */
	@JsonIgnore
	public boolean isSelected = false;

	@JsonProperty("PartitionKey")
	private String partitionKey;
	@JsonProperty("RowKey")
	private String rowKey;
	@JsonProperty("Type")
	private String type;
	@JsonProperty("Name")
	private String name;
	@JsonProperty("ImageUrl")
	private String imageUrl;
	/**
	 * This width and height describe the image at imageUrl, and the full-size pair describes
	 * fullSizeUrl; thumbUrl has no stored size.
	 */
	@JsonProperty("ImageWidth")
	private int imageWidth;
	@JsonProperty("ImageHeight")
	private int imageHeight;
	
	@JsonProperty("FullSizeUrl")
	private String fullSizeUrl;
	@JsonProperty("FullSizeWidth")
	private int fullSizeWidth;
	@JsonProperty("FullSizeHeight")
	private int fullSizeHeight;
	@JsonProperty("ThumbUrl")
	private String thumbUrl;
	
	/**
	 * None of the four date fields carries a format; the date shape is declared on the constructor
	 * parameters instead.
	 */
	@JsonProperty("PublishedToFacebook")
	private Date publishedToFacebook;
	@JsonProperty("PublishedToTwitter")
	private Date publishedToTwitter;
	@JsonProperty("PublishedToMCD")
	private Date publishedToMCD;
	@JsonProperty("Timestamp")
	private Date timestamp;
	@JsonProperty("Description")
	private String description;
	
	/**
	 * Kept as the text sent under IsDeleted rather than as a boolean, so checks have to compare
	 * strings, and an absent key leaves null.
	 */
	@JsonProperty("IsDeleted")
	private String deleted;

	@JsonProperty("UploadedByLogin")
	private String uploadedByLogin;
	@JsonProperty("UploadedByName")
	private String uploadedByName;
	@JsonProperty("UploadedByAvatar")
	private String uploadedByAvatar;
	
	@JsonProperty("PublishedMessageId")
	private String publishedMessageId;
	
	public LibraryEntry() {}

	public void LibraryEntry(String partitionKey, String rowKey)
	{
		this.partitionKey = partitionKey;
		this.rowKey = rowKey;
	}

	/**
	 * Jackson builds every entry here, matching each parameter to the key named in its annotation.
	 * The four dates must be text made of a date, a T, a time with seconds and a literal Z, and
	 * are read as UTC. Absent string and date keys arrive as null; absent width and height keys
	 * arrive as 0 under Jackson's default settings.
	 */
	@JsonCreator
	public LibraryEntry(@JsonProperty("PartitionKey") String partitionKey, @JsonProperty("RowKey") String rowKey, 
			@JsonProperty("Type") String type, @JsonProperty("Name") String name, 
			@JsonProperty("ImageUrl") String imageUrl, @JsonProperty("ImageWidth") int imageWidth, @JsonProperty("ImageHeight") int imageHeight,
			@JsonProperty("FullSizeUrl") String fullSizeUrl, @JsonProperty("FullSizeWidth") int fullSizeWidth, @JsonProperty("FullSizeHeight") int fullSizeHeight,
			@JsonProperty("ThumbUrl") String thumbUrl, 
			@JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss'Z'", timezone="UTC") @JsonProperty("PublishedToFacebook") Date publishedToFacebook,
			@JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss'Z'", timezone="UTC") @JsonProperty("PublishedToTwitter") Date publishedToTwitter,
			@JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss'Z'", timezone="UTC") @JsonProperty("PublishedToMCD") Date publishedToMCD,
			@JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss'Z'", timezone="UTC") @JsonProperty("Timestamp") Date timestamp,
			@JsonProperty("Description") String description,
			@JsonProperty("IsDeleted") String deleted,
			@JsonProperty("UploadedByLogin") String uploadedByLogin,
			@JsonProperty("UploadedByName") String uploadedByName,
			@JsonProperty("UploadedByAvatar") String uploadedByAvatar,
			@JsonProperty("PublishedMessageId") String publishedMessageId) {
		this.partitionKey = partitionKey;
		this.rowKey = rowKey;
		this.type = type;
		this.name = name;
		this.imageUrl = imageUrl;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.fullSizeUrl = fullSizeUrl;
		this.fullSizeWidth = fullSizeWidth;
		this.fullSizeHeight = fullSizeHeight;
		this.thumbUrl = thumbUrl;
		this.publishedToFacebook = publishedToFacebook;
		this.publishedToTwitter = publishedToTwitter;
		this.publishedToMCD = publishedToMCD;
		this.timestamp = timestamp;
		this.description = description;
		this.deleted = deleted;
		
		// The uploader's login, name and avatar are stored as three separate strings, each from
		// its own key.
		this.uploadedByLogin = uploadedByLogin;
		this.uploadedByName = uploadedByName;
		this.uploadedByAvatar = uploadedByAvatar;
		
		this.publishedMessageId = publishedMessageId;
		
	}

	public String getPartitionKey() {
		return partitionKey;
	}


	public void setPartitionKey(String partitionKey) {
		this.partitionKey = partitionKey;
	}


	public String getRowKey() {
		return rowKey;
	}


	public void setRowKey(String rowKey) {
		this.rowKey = rowKey;
	}


	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getImageUrl() {
		return imageUrl;
	}


	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}


	/**
	 * Zero here means either a missing ImageWidth key or a width of zero; the value alone cannot
	 * tell the two apart.
	 */
	public int getImageWidth() {
		return imageWidth;
	}


	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}


	public int getImageHeight() {
		return imageHeight;
	}


	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}


	public String getFullSizeUrl() {
		return fullSizeUrl;
	}


	public void setFullSizeUrl(String fullSizeUrl) {
		this.fullSizeUrl = fullSizeUrl;
	}


	public int getFullSizeWidth() {
		return fullSizeWidth;
	}


	public void setFullSizeWidth(int fullSizeWidth) {
		this.fullSizeWidth = fullSizeWidth;
	}


	public int getFullSizeHeight() {
		return fullSizeHeight;
	}


	public void setFullSizeHeight(int fullSizeHeight) {
		this.fullSizeHeight = fullSizeHeight;
	}


	public String getThumbUrl() {
		return thumbUrl;
	}


	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}


	/**
	 * Returns the stored Date itself, not a copy, so changes made through the returned reference
	 * alter this entry; it is null when no value was read or null was set.
	 */
	public Date getPublishedToFacebook() {
		return publishedToFacebook;
	}


	/**
	 * Keeps the caller's Date reference; the Twitter, MCD and timestamp setters below share the
	 * reference the same way.
	 */
	public void setPublishedToFacebook(Date publishedToFacebook) {
		this.publishedToFacebook = publishedToFacebook;
	}


	public Date getPublishedToTwitter() {
		return publishedToTwitter;
	}


	public void setPublishedToTwitter(Date publishedToTwitter) {
		this.publishedToTwitter = publishedToTwitter;
	}


	public Date getPublishedToMCD() {
		return publishedToMCD;
	}


	public void setPublishedToMCD(Date publishedToMCD) {
		this.publishedToMCD = publishedToMCD;
	}


	public Date getTimestamp() {
		return timestamp;
	}


	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the IsDeleted text as received, so any test for deletion has to compare it as a
	 * string.
	 */
	public String getDeleted()
	{
		return deleted;
	}

	public void setDeleted(String deleted)
	{
		this.deleted = deleted;
	}

	public String getUploadedByLogin()
	{
		return uploadedByLogin;
	}

	public void setUploadedByLogin(String uploadedByLogin)
	{
		this.uploadedByLogin = uploadedByLogin;
	}

	public String getUploadedByName()
	{
		return uploadedByName;
	}

	public void setUploadedByName(String uploadedByName)
	{
		this.uploadedByName = uploadedByName;
	}

	public String getUploadedByAvatar()
	{
		return uploadedByAvatar;
	}

	public void setUploadedByAvatar(String uploadedByAvatar)
	{
		this.uploadedByAvatar = uploadedByAvatar;
	}

	/**
	 * Null unless a PublishedMessageId key was read or setPublishedMessageId was called.
	 */
	public String getPublishedMessageId()
	{
		return publishedMessageId;
	}

	public void setPublishedMessageId(String publishedMessageId)
	{
		this.publishedMessageId = publishedMessageId;
	}

}
