/*
 * Lists upload history rows from the shared ApplicationModel list, newest first, and builds each
 * row's title, time, message and thumbnail. The adapter holds no list of its own: getCount,
 * getItem and getView all read the singleton's history. addHistoryItem and clearCurrentHistory
 * change that history, save or clear it, and then notify the list. getView recycles rows through a
 * view holder, so each bind resets the progress visibility, text color, message text and preview
 * image. Previews come from a local file when one exists, or from a server thumbnail URL
 * otherwise.
 */
package com.renbeno.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.renbeno.android.McdApp;
import com.renbeno.android.R;
import com.renbeno.android.helpers.DateTimeHelper;
import com.renbeno.android.helpers.ImageUrlHelper;
import com.renbeno.android.helpers.LogHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.model.FileItem;
import com.renbeno.android.model.FileItemType;
import com.renbeno.android.util.StringUtil;

import java.io.File;

/**
 * Adapter for uploads history
 */
public class HistoryAdapter extends BaseAdapter {
	
	private Context context;
	private int thumbnailSize;
	
	public HistoryAdapter(Context context) {
		this.context = context;
		// Thumbnails are 120 dp square, converted to pixels, e.g. a density of 1.5 gives
		// Math.round(180.0) = 180.
		this.thumbnailSize = Math.round(120 * ApplicationModel.getInstance().getDensity());
	}
	
	@Override
	public int getCount() {
		return ApplicationModel.getInstance().getUploadHistory().size();
	}

	@Override
	public Object getItem(int position) {
		return ApplicationModel.getInstance().getUploadHistory().get(position);
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}
	
	/**
	 * Inserting at index 0 keeps the newest upload at the top; the history is saved before the
	 * list redraws.
	 */
	public void addHistoryItem(FileItem item){
		ApplicationModel.getInstance().getUploadHistory().add(0, item);
		ApplicationModel.getInstance().saveHistory();
		this.notifyDataSetChanged();
	}
	
	public void clearCurrentHistory(){
		ApplicationModel.getInstance().clearHistory();
		this.notifyDataSetChanged();
		
	}
	
	/**
	 * Keeps a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	final class HistoryViewHolder {
		public ImageView previewImage; 
		public TextView titleText; 
		public TextView messageText; 
		public TextView timeText; 
		public ProgressBar progressBar;
	}	


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FileItem item = ApplicationModel.getInstance().getUploadHistory().get(position);
		HistoryViewHolder holder;
		 if (convertView == null){
			 LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 convertView = inflater.inflate(R.layout.history_item, null);
			 holder = new HistoryViewHolder();
			 holder.previewImage = (ImageView) convertView.findViewById(R.id.historyPreviewImage);
			 holder.titleText = (TextView) convertView.findViewById(R.id.historyItemTitle);
			 holder.messageText = (TextView) convertView.findViewById(R.id.historyMessageText);
			 holder.timeText = (TextView) convertView.findViewById(R.id.historyTimeText);
			 holder.progressBar = (ProgressBar) convertView.findViewById(R.id.historyPreviewProgress);
			 convertView.setTag(holder);
		 }
		 else
		 {
			 holder = (HistoryViewHolder) convertView.getTag();
		 }
		
		 AQuery query = new AQuery(convertView);
		 // Hidden on every bind; only the remote thumbnail load below hands the bar to AQuery to
		 // show while it loads.
		 holder.progressBar.setVisibility(View.INVISIBLE);
		
		// The title adds " on " and the account name; the image types show the upload time, while
		// messages show the publish time instead.
		switch(item.getType()){
		case IMAGE:
			holder.titleText.setText(context.getString(R.string.historyImageUploaded) + " on " + item.getAccountName());
			holder.timeText.setText(DateTimeHelper.toTimeIntervalString(item.getUploadedOn()));
			break;
		case IMAGE_WITH_DESCRIPTION:
			holder.titleText.setText(context.getString(R.string.historyImageWithDescriptionUploaded) + " on " + item.getAccountName());
			holder.timeText.setText(DateTimeHelper.toTimeIntervalString(item.getUploadedOn()));
			break;
		case MESSAGE_WITH_IMAGES:
			holder.titleText.setText(context.getString(R.string.historyMessage) + " on " + item.getAccountName());
			holder.messageText.setText(item.getMessage());
			if(item.getPublishDate() != null)
			{
				// Appends " via " and the publish target when one is set, writing "mcd" as "MCD"
				// and passing any other target through StringUtil.upperFirstChar; a missing
				// publish date blanks the time.
				holder.timeText.setText(DateTimeHelper.toTimeIntervalString(item.getPublishDate()) + ((item != null && !StringUtil.isNullOrEmpty(item.getPublishTo())) ? " via " + (item.getPublishTo().equals("mcd") ? "MCD" : StringUtil.upperFirstChar(item.getPublishTo())) : ""));
			}	
			else
			{
				holder.timeText.setText("");
			}
			break;
		}
		
		// The default color is reset on every bind, then replaced by substring matching on the
		// lowercased target: anything containing "twitter" gives twitterColor, otherwise anything
		// containing "facebook" gives facebookColor.
		holder.timeText.setTextColor(ApplicationModel.mcdColor);
		if(!StringUtil.isNullOrEmpty(item.getPublishTo()))
		{	
			if(item.getPublishTo().toLowerCase().contains("twitter"))
			{
				holder.timeText.setTextColor(ApplicationModel.twitterColor);
			}
			else
			{
				if(item.getPublishTo().toLowerCase().contains("facebook"))
				{
					holder.timeText.setTextColor(ApplicationModel.facebookColor);
				}
			}
		}
		
		// Runs after the switch, so for every type the message text ends up as the item's message
		// or blank.
		if (item != null && !StringUtil.isNullOrEmpty(item.getMessage())) {
			holder.messageText.setText(item.getMessage());
		}
		else
		{
			holder.messageText.setText("");
		}
		
		
		
		// The preview is looked for in this order: the local media path, then the remote image
		// link, then the first media item of a message. Exceptions are logged. The preview is
		// cleared first, so a recycled row without one does not keep the previous thumbnail.
		query.id(holder.previewImage).image((Bitmap) null);
		if(!StringUtil.isNullOrEmpty(item.getMediaPath()))
		{
            try
            {
                File file = new File(item.getMediaPath());
                if(file.exists())
                {
                	// A local media path is always turned into a thumbnail through the video
                	// thumbnail call, at MINI_KIND size.
                	Bitmap uploadPreview = ThumbnailUtils.createVideoThumbnail(item.getMediaPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        			
                	query.id(holder.previewImage).image(uploadPreview);
        			holder.previewImage.setImageBitmap(uploadPreview);
                }
            }
            catch(Exception ex)
            {
            	Log.e(McdApp.LOG, LogHelper.stackTraceToString(ex));
            }
		}
		else
		{
			if(!StringUtil.isNullOrEmpty(item.getImageLink()))
			{
				// The server thumbnail is sized thumbnailSize by thumbnailSize and loaded with the
				// memory and file caches on while the progress bar shows.
				String newUrl = ImageUrlHelper.getThumbUrl(item.getImageLink(), thumbnailSize, thumbnailSize);
				query.id(holder.previewImage).progress(holder.progressBar).image(newUrl, true, true);
			}
			else if(item.getType().equals(FileItemType.MESSAGE_WITH_IMAGES) && item.getMediaItems() != null && item.getMediaItems().size()>0){
				try{
                    File file = new File(item.getMediaItems().get(0).getPath());
                    if(file.exists())
                    {
                    	String videoUri = item.getMediaItems().get(0).getPath();
                        boolean isVideo = item.getMediaItems().get(0).getType().contains("video");
                        if(isVideo)
                        {
                        	Bitmap uploadPreview = ThumbnailUtils.createVideoThumbnail(videoUri, MediaStore.Images.Thumbnails.MINI_KIND);
                            query.id(holder.previewImage).image(uploadPreview);
                        }
                        else
                        {
                            // Still images are decoded by AQuery from the file, downsampled toward
                            // thumbnailSize width.
                            query.id(holder.previewImage).image(file, thumbnailSize);
                        }
                    }
                }
                catch(Exception ex)
                {
                	Log.e(McdApp.LOG, LogHelper.stackTraceToString(ex));
                }
			}
			else{
				// With no source found, the row keeps the cleared preview.
				holder.progressBar.setVisibility(View.INVISIBLE);
			}
		}
		
		return convertView;
	}

}
