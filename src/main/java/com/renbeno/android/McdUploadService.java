package com.renbeno.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.MessageResponse;
import com.renbeno.android.binders.UploadServiceBinder;
import com.renbeno.android.helpers.LogHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.model.FileItem;
import com.renbeno.android.model.FileItemType;
import com.renbeno.android.model.UploadStatus;
import com.renbeno.android.providers.MessageResponseProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps a queue of FileItems and uploads the item at index 0, one item at a time. START_STICKY
 * keeps the service alive, and stopSelf runs once the queue is empty.
 */
public class McdUploadService extends Service {
	public static final int REQUEST_CODE = 3345;
	protected FileItem currentFileItem;
	protected List<FileItem> fileItemList;
	protected UploadThread uploadThread;
	UploadServiceBinder binder;
	
	public IBinder onBind(Intent intent) {
		// A new binder is made for each bind, and the field keeps the latest one for pushing
		// adapter changes.
		binder = new UploadServiceBinder(this);
		return binder ;
	}
	
	/** 
	 * @return the fileItemList
	 */
	public List<FileItem> getFileItemList() {
		return fileItemList;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("MCD Upload Service", "- on start command");
		if (fileItemList == null) {
			fileItemList = new ArrayList<FileItem>();
		}
		// A sticky restart delivers no intent
		FileItem fileItem = intent != null ? (FileItem) intent.getSerializableExtra("fileItem") : null;
		if (fileItem != null) {			
			// When the head item has failed, a new item goes in front of it so the new item is
			// tried next.
			if ((fileItemList.size() > 0) && (fileItemList.get(0).getStatus().equals(UploadStatus.ERROR))) {
				fileItemList.add(0, fileItem);
			} else {
				fileItemList.add(fileItem);
			}
			if (binder != null) binder.notifyAdapterChange();
			
			// An upload starts only when no thread object exists. Otherwise the item waits in the
			// queue until the success handler calls startUpload again; an upload that fails and is
			// not retried drops the thread, so a new item starts.
			if ((uploadThread == null) || (uploadThread != null && uploadThread.isInterrupted())) {
				startUpload();
			}
		}
		return Service.START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		Log.i("MCD Upload Service", "- service destroyed");
		super.onDestroy();
	}
	
	/** 
	 * @return the uploadThread
	 */
	public UploadThread getThread() {
		return uploadThread;
	}

	/** 
	 * @param uploadThread the uploadThread to set
	 */
	public void setThread(UploadThread uploadThread) {
		this.uploadThread = uploadThread;
	}

	public void stopThread() {
		if (uploadThread != null) {
			uploadThread.interrupt();
			uploadThread = null;
		}
	}

	/**
	 * Always takes the head of the queue and reuses the existing UploadThread. An empty queue
	 * drops the thread, so the next queued item starts again, and stops the service.
	 */
	final void startUpload() {
		if (fileItemList.size() > 0) {
			currentFileItem = fileItemList.get(0);
			if (uploadThread == null) uploadThread = new UploadThread();
			uploadThread.run();
		} else {
			stopThread();
			stopSelf();
		}
	}

	// Shows a status notification; the PendingIntent launches the upload activity if the user selects it
	private void showNotification(String text) {
		// Notification.Builder.build exists from Jelly Bean on; older devices use the compat
		// builder. Each device always takes the same branch, so each new status replaces the
		// previous notification under one id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Intent i = new Intent(this, McdUploadActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(McdApp.context, 0, i, 0);
			Notification statusNotification = new Notification.Builder(this)
				.setContentTitle("Mcd Service")
				.setContentText(text)
				.setSmallIcon(android.R.drawable.ic_menu_upload)
				.setContentIntent(contentIntent).build();
			NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(0, statusNotification);
		} else {
			NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			Intent i = new Intent(this, McdUploadActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(McdApp.context, 0, i, 0);
			NotificationCompat.Builder nb = new NotificationCompat.Builder(this);
			nb.setContentIntent(contentIntent).setSmallIcon(android.R.drawable.ic_menu_upload).setContentTitle("Mcd Service").setContentText(text);
			nm.notify(REQUEST_CODE, nb.build());
		}
	}

	private AsyncHttpResponseHandler createResponseHandler(final FileItem item) {
		return new AsyncHttpResponseHandler() {
			@Override
			public final void onSuccess(String response) {
				Log.i("MCD Upload Service", "Upload completed successfully");
				// The status is set to COMPLETED first, then overwritten with ERROR when the body
				// does not parse or carries an error. In that case the item stays at the head of
				// the queue and the thread is dropped, so a newly queued item starts.
				item.setStatus(UploadStatus.COMPLETED);
				
				MessageResponse messageResponse = ApiGateway.getObjectFromJson(response, MessageResponse.class);
				if ((messageResponse == null) || (messageResponse.getError() != null)) {
					currentFileItem.setStatus(UploadStatus.ERROR);
					stopThread();
				} else {
					if (currentFileItem.getType().equals(FileItemType.MESSAGE_WITH_IMAGES)) {
						// notify that the message was published
						MessageResponseProvider.getInstance().messagePublished(messageResponse);
						item.setPublishDate(new Date());
						showNotification("Done");
					} else {
						item.setUploadedOn(new Date());
					}
					item.setMessageResponse(messageResponse);
					// History is kept newest first and is saved before observers are told.
					ApplicationModel.getInstance().getUploadHistory().add(0, item);
					ApplicationModel.getInstance().saveHistory();
					item.notifyObservers();
					
					// Remove uploaded item from the list, notify adapter of change (if binder exists), and proceed with next
					fileItemList.remove(currentFileItem);
					if (binder != null) binder.notifyAdapterChange();
					startUpload();
				}
			}
			
			@Override
			public final void onFailure(Throwable e, String response) {
				// Every failure counts, but only "Broken pipe" or "time out" messages are retried.
				// After failures 1 and 2 the item is retried; after the third it moves to the end
				// of the queue and the next item starts (a sole item waits for a new one). Any other
				// failure leaves it as ERROR at the head and drops the thread, so a newly queued item
				// starts. The message may be null.
				currentFileItem.setErrorCounter(currentFileItem.getErrorCounter() + 1);
				currentFileItem.setStatus(UploadStatus.ERROR);
				String message = String.valueOf(e.getMessage());
				Log.e("MCD Upload Service", "error uploading file");
				Log.e("MCD Upload Service", message);
				if ( message.contains("Broken pipe") || message.contains("time out")) {
					if (currentFileItem.getErrorCounter() < 3) {
						Log.i("MCD Upload Service", "UPLOAD RESTART !!!");
						startUpload();
					} else {
						// move the failing item to the end of the queue
						if (fileItemList.size() > 0) {
							fileItemList.remove(currentFileItem);
							fileItemList.add(currentFileItem);
						}
						if (fileItemList.get(0) != currentFileItem) startUpload(); else stopThread();
					}
				} else {
					stopThread();
				}
			}
			
			@Override
			public final void onProgress(int current, int total) {
				Log.i(McdApp.LOG, "Upload progress: " + Integer.toString(current) + " / " + Integer.toString(total));
				// current and total come straight from the HTTP client, for example 512 of 2048.
				currentFileItem.setProgress(current, total);
				currentFileItem.notifyObservers();
			}
		};
	}

	final class UploadThread extends Thread {

		private McdUploadService service;

		UploadThread() {
			super();
			service = McdUploadService.this;
		}

		final public void run() {
			// An item with a null type is skipped, and its status is left unchanged.
			if (service.currentFileItem.getType() != null) {
				service.currentFileItem.setStatus(UploadStatus.UPLOADING);
				switch (service.currentFileItem.getType()) {
				  case IMAGE:
				  	File fileToUpload = new File(service.currentFileItem.getFilePath());
				  	// When the file is missing, nothing is sent and the upload fails.
				  	if (fileToUpload.exists()) {
				  		service.showNotification("Upload to Gallery started");
				  		
				  		service.currentFileItem.setStatus(UploadStatus.UPLOADING);
				  		if (service.currentFileItem.getType().equals(FileItemType.IMAGE)) {
				  			
				  		ApiGateway.getInstance().libraryUpload(service.currentFileItem.getAccountType(), 
	              service.currentFileItem.getAccountName(), 
	              fileToUpload, 
	              service.currentFileItem.getFileType(), 
	              service.createResponseHandler(service.currentFileItem));
				  		}
				  	} else {
				  		service.createResponseHandler(service.currentFileItem).onFailure(new FileNotFoundException(fileToUpload.getPath()), null);
				  	}
				    break;
				  case MESSAGE_WITH_IMAGES:
				  	try {
				  		service.showNotification("Publish started");

		  				ApiGateway.getInstance().messageSubmit(service.currentFileItem.getAccountType(), 
									service.currentFileItem.getAccountName(),
									service.currentFileItem.getPublishTo(),
									service.currentFileItem.getMessage(),
									service.currentFileItem.getAttachmentIds(),
									service.currentFileItem.getMediaItems(),
									service.createResponseHandler(service.currentFileItem));
				  	} catch (Exception e) {
				  		Log.e(McdApp.LOG, "Error uploading file with description");
				  		Log.e(McdApp.LOG, LogHelper.stackTraceToString(e));
				  		service.createResponseHandler(service.currentFileItem).onFailure(e, null);
				  	}
				    break;
				  case IMAGE_WITH_DESCRIPTION:
				    try {
				    	service.showNotification("Upload to Gallery started");
				    	
				      ApiGateway.getInstance().libraryUpload(service.currentFileItem.getAccountType(), 
				    			                                   service.currentFileItem.getAccountName(), 
				    			                                   service.currentFileItem.getMediaItems().get(0), 
				    			                                   service.createResponseHandler(service.currentFileItem));
				    } catch (Exception e) {
				    	Log.e(McdApp.LOG, "Error uploading file with description" );
				    	Log.e(McdApp.LOG, LogHelper.stackTraceToString(e));
				    	service.createResponseHandler(service.currentFileItem).onFailure(e, null);
				    }
				    
			    default: 
				    break;
			  }
		  }
	  }
	}
	
}
