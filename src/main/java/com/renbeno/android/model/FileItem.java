/*
 * Describes one upload in one of three shapes, each chosen by its own constructor. A status, a
 * retry counter and server results are filled in as the upload runs. Annotated fields are what the
 * history stores through Jackson. The transient progress, observer and listener fields are dropped
 * by Java serialization, so an item read back from an intent extra starts with no observers and
 * zero progress. setStatus and setProgress change state silently, so callers must call
 * notifyObservers afterwards for observers and listeners to learn of the change.
 */
package com.renbeno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.renbeno.android.api.model.MessageResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * FileItem - one upload: queued in McdUploadService (sent as a Serializable intent extra) and,
 * once done, kept in the upload history (Jackson, inside HistoryItem). Each constructor gives one
 * FileItemType. Observers and progress live only in memory.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileItem implements Serializable {

	/**
	 * A fixed value keeps items serialized into an intent extra readable after compatible field
	 * changes. Changing it makes earlier serialized items fail to read.
	 */
	private static final long serialVersionUID = 5164087214536012853L;

	/**
	 * Told of every progress or status change that notifyObservers reports.
	 */
	public interface Observer {
		void itemChanged(FileItem item);
	}

	@JsonProperty
	private FileItemType type;
	@JsonProperty
	private UploadStatus status = UploadStatus.PENDING;
	@JsonProperty
	private int errorCounter;
	@JsonProperty
	private String filePath;
	@JsonProperty
	private String fileType;
	@JsonProperty
	private String accountName;
	@JsonProperty
	private String accountType;
	@JsonProperty
	private String publishTo;
	@JsonProperty
	private String message;
	@JsonProperty
	private String attachmentIds;
	@JsonProperty
	private List<MediaItem> mediaItems;
	@JsonProperty
	private Date publishDate;
	@JsonProperty
	private Date uploadedOn;
	@JsonProperty
	private String mediaPath;
	@JsonProperty
	private String imageLink;

	private transient int progressCurrent;
	private transient int progressTotal;
	/**
	 * Created lazily by addObserver, so it is null before the first observer and again after Java
	 * deserialization; notifyObservers checks for that null.
	 */
	private transient List<Observer> observers;
	private transient List<FileItemListener> listeners;

	/**
	 * Needed by Jackson to read the history back.
	 */
	public FileItem() {
	}

	/**
	 * A single file for the account's gallery; fileType is its MIME type, e.g. "image/jpeg".
	 */
	public FileItem(String filePath, String fileType, String accountName, String accountType) {
		this.type = FileItemType.IMAGE;
		this.filePath = filePath;
		this.fileType = fileType;
		this.accountName = accountName;
		this.accountType = accountType;
		// Only a type containing "video" sets mediaPath: "video/mp4" makes mediaPath equal
		// filePath, while "image/jpeg" or a null type leaves it null.
		if (fileType != null && fileType.contains("video")) {
			this.mediaPath = filePath;
		}
	}

	/**
	 * A gallery upload of the first media item with its description.
	 */
	public FileItem(List<MediaItem> mediaItems, String accountName, String accountType) {
		this.type = FileItemType.IMAGE_WITH_DESCRIPTION;
		this.mediaItems = mediaItems;
		this.accountName = accountName;
		this.accountType = accountType;
		// get(0) needs a non-empty list. An empty list throws IndexOutOfBoundsException and null
		// throws NullPointerException. Only the first item decides mediaPath.
		MediaItem first = mediaItems.get(0);
		if (first.getType() != null && first.getType().contains("video")) {
			this.mediaPath = first.getPath();
		}
	}

	/**
	 * A message with attachments; publishTo lists the networks, e.g. "twitter,facebook" or "".
	 */
	public FileItem(String publishTo, String message, List<MediaItem> mediaItems, String accountName,
			String accountType) {
		// This shape sets neither filePath nor mediaPath; mediaItems is stored as given and may be
		// null.
		this.type = FileItemType.MESSAGE_WITH_IMAGES;
		this.publishTo = publishTo;
		this.message = message;
		this.mediaItems = mediaItems;
		this.accountName = accountName;
		this.accountType = accountType;
	}

	public FileItemType getType() {
		return type;
	}

	public UploadStatus getStatus() {
		return status;
	}

	public void setStatus(UploadStatus status) {
		this.status = status;
	}

	public int getErrorCounter() {
		return errorCounter;
	}

	public void setErrorCounter(int errorCounter) {
		this.errorCounter = errorCounter;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileType() {
		return fileType;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getAccountType() {
		return accountType;
	}

	public String getPublishTo() {
		return publishTo;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Library keys sent along with a message, e.g. "k1,k2," or "".
	 */
	public String getAttachmentIds() {
		return attachmentIds;
	}

	public void setAttachmentIds(String attachmentIds) {
		this.attachmentIds = attachmentIds;
	}

	public List<MediaItem> getMediaItems() {
		return mediaItems;
	}

	public Date getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}

	public Date getUploadedOn() {
		return uploadedOn;
	}

	public void setUploadedOn(Date uploadedOn) {
		this.uploadedOn = uploadedOn;
	}

	/**
	 * Local video file whose frame is the history preview; null for images.
	 */
	public String getMediaPath() {
		return mediaPath;
	}

	/**
	 * Server URL of the uploaded image, taken from the upload reply.
	 */
	public String getImageLink() {
		return imageLink;
	}

	/**
	 * Only the image URL of the first library entry is kept, so the reply is not stored.
	 */
	@JsonIgnore
	public void setMessageResponse(MessageResponse response) {
		// A null or empty library leaves imageLink unchanged, and a null response throws
		// NullPointerException.
		if (response.getLibrary() != null && !response.getLibrary().isEmpty()) {
			imageLink = response.getLibrary().get(0).getImageUrl();
		}
	}

	/**
	 * Bytes sent so far of total, as the HTTP client reports them.
	 */
	public void setProgress(int current, int total) {
		this.progressCurrent = current;
		this.progressTotal = total;
	}

	/**
	 * Percent sent, 0 to 100; 0 while the total is unknown.
	 */
	@JsonIgnore
	public int getProgress() {
		// The product is computed in long so that large byte counts can't overflow int. For
		// current 1500000000 and total 2000000000, 100L * 1500000000 = 150000000000, and dividing
		// by the total gives 75. A total of 0 or less gives 0 instead of dividing by zero.
		return progressTotal > 0 ? (int) (100L * progressCurrent / progressTotal) : 0;
	}

	public void addObserver(Observer observer) {
		if (observers == null) {
			observers = new ArrayList<Observer>();
		}
		// Duplicates are detected by equals, so an observer added twice is kept once and is told
		// once per notify.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	/**
	 * The listener is told once the item is COMPLETED.
	 */
	public void addListener(FileItemListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<FileItemListener>();
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Runs on the caller's thread (the upload service's HTTP callbacks, on the main thread). Every
	 * observer hears of the change; the listeners too when the item is COMPLETED.
	 */
	public void notifyObservers() {
		if (observers != null) {
			// The loop runs over a copy, so an observer added during itemChanged doesn't disturb
			// the iteration; it is first told on the next notify.
			for (Observer observer : new ArrayList<Observer>(observers)) {
				observer.itemChanged(this);
			}
		}
		// Listeners are called on every notify while the status stays COMPLETED, not just the
		// first, so they may hear of the same item more than once.
		if (listeners != null && status == UploadStatus.COMPLETED) {
			for (FileItemListener listener : new ArrayList<FileItemListener>(listeners)) {
				listener.itemUploadCompleted(this);
			}
		}
	}
}
