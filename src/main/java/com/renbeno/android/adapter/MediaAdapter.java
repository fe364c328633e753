/*
 * Pages through media items chosen for review; each page shows a preview with crop and remove
 * buttons. The adapter works directly on the list handed to it, so removals here change the
 * caller's list, and each removal calls notifyDataSetChanged. Because getItemPosition answers
 * POSITION_NONE, the pager rebuilds every page on such a notify, which refreshes the positions
 * stored in the button tags. Crop opens an external crop screen whose result returns to the
 * activity by request code. Remove is passed to the activity when it implements the
 * picture-checker action interface.
 */
package com.renbeno.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renbeno.android.AbstractFragmentActivity;
import com.renbeno.android.McdApp;
import com.renbeno.android.R;
import com.renbeno.android.fragments.PictureCheckerFragment;
import com.renbeno.android.helpers.LogHelper;
import com.renbeno.android.helpers.MediaHelper;
import com.renbeno.android.model.MediaItem;
import com.polites.android.GestureImageView;

import eu.janmuller.android.simplecropimage.CropImage;

import java.util.List;

/**
 * Adapter for view pager in picture review tool.
 */
public class MediaAdapter extends PagerAdapter {

	/**
	 * Holds media items
	 */
	private List<MediaItem> items;
	private Activity activity;

	public MediaAdapter(Activity activity, List<MediaItem> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	public MediaItem getMediaAt(int position)
	{
		return items.get(position);
	}
	
	public List<MediaItem> getMediaItems()
	{
		// Returns the live list, not a copy, so changes made through it bypass
		// notifyDataSetChanged.
		return this.items;
	}

	
	
	public MediaItem removeItemAt(int position)
	{
		MediaItem item = items.remove(position);
		this.notifyDataSetChanged();
		return item;
	}
	
	public boolean removeItem(MediaItem item)
	{
		boolean result = items.remove(item);
		this.notifyDataSetChanged();
		return result;
	}
	
	public void removeAll()
	{
		this.items.clear();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Returns true only for an in-range position holding a non-null item; any exception while
	 * setting the text is logged and reported as false. No redraw is triggered.
	 */
	public boolean addDescriptionToMediaAt(String text, int position)
	{
		boolean result = false;
		if(position >= 0 && position < items.size())
		{
			try{
				MediaItem item = items.get(position);
				if(item != null)
				{
					item.setDescription(text);
					result =  true;
				}
			} catch (Exception ex){
				Log.e(McdApp.LOG, "Unsuccessful adding description");
				Log.e(McdApp.LOG, LogHelper.stackTraceToString(ex));
				result = false;
			}
		}
		return result;
	}

	private final View.OnClickListener cropClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Integer position = (Integer) v.getTag();
			// The tag is the position set in instantiateItem; the size check skips taps whose
			// position no longer exists after a removal.
			if ((position != null) && (position < items.size())) {
				MediaItem item = items.get(position);
				
				Intent i = new Intent(activity, CropImage.class);
				i.putExtra(CropImage.IMAGE_PATH, item.getPath());
				i.putExtra(CropImage.SCALE, true);

				// An aspect of 0 by 0 is passed to CropImage.
				i.putExtra(CropImage.ASPECT_X, 0);
				i.putExtra(CropImage.ASPECT_Y, 0);

				// The crop result comes back to the activity's onActivityResult under
				// REQUEST_CODE_CROP_IMAGE.
				activity.startActivityForResult(i, AbstractFragmentActivity.REQUEST_CODE_CROP_IMAGE);
			}
		}
	};

	private final View.OnClickListener removeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Integer position = (Integer) v.getTag();
			if ((position != null) && (position < items.size())) {
				MediaItem item = items.get(position);
				// Removal is left to the activity; if it does not implement the interface, the tap
				// does nothing.
				if (activity instanceof PictureCheckerFragment.PictureCheckerAction) {
					((PictureCheckerFragment.PictureCheckerAction) activity).removeMediaItem(item);
				}
			}
		}
	};

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View viewLayout = null;
		try{
			Log.i(McdApp.LOG, "Current position: " + Integer.toString(position));
			MediaItem item = items.get(position);
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			
			viewLayout = inflater.inflate(R.layout.picture_item, null, false);
	
			GestureImageView imageHolder = (GestureImageView) viewLayout
					.findViewById(R.id.picturePreview);
			ImageButton cropImageButton = (ImageButton) viewLayout
					.findViewById(R.id.cropImageButton);
			ImageButton removeImageButton = (ImageButton) viewLayout
					.findViewById(R.id.deleteImageButton);
			ImageView playVideo = (ImageView) viewLayout.findViewById(R.id.videoPreview);
			
	
			// The preview bitmap is decoded from the file path each time the page is built.
			imageHolder.setImageBitmap(MediaHelper.getPreviewFromPath(item.getPath()));
			
			cropImageButton.setTag(position);
			cropImageButton.setOnClickListener(cropClickListener);
			
			// Types are matched by substring, e.g. a type of "image/jpeg" would show the crop
			// button and "video/mp4" the play icon.
			cropImageButton.setVisibility(item.getType().contains("image") ? View.VISIBLE
					: View.GONE);
			playVideo.setVisibility(item.getType().contains("video") ? View.VISIBLE
					: View.GONE);
	
			removeImageButton.setTag(position);
			removeImageButton.setOnClickListener(removeClickListener);
	
			viewLayout.setTag(item.getPath());
	
			container.addView(viewLayout, 0);
		}
		catch(Exception ex){
			Log.i(McdApp.LOG, "Current position: " + Integer.toString(position));
			Log.e(McdApp.LOG, "Error inflating picture item: " + LogHelper.stackTraceToString(ex));
		}
		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
    @Override
    public int getItemPosition(Object object) {
        // Makes the pager destroy and rebuild every page on notifyDataSetChanged, so the positions
        // in the button tags stay current after removals.
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        // No adapter state is kept across saving; pages come back from the list as it stands then.
        return null;
    }
	
	/**
	 * Decodes the first item whose path equals the argument and notifies so that its page is
	 * rebuilt; returns null when no item matches or decoding yields nothing.
	 */
	public Bitmap updateByPath(String path) {
		Bitmap bitmap = null;
		for(MediaItem item : items){
			if(item.getPath().equals(path)){
				try {
					bitmap = BitmapFactory.decodeFile(path);
					notifyDataSetChanged();
					break;
				} catch (Exception e) {
					Log.e(McdApp.LOG, "MediaAdapter bitmap file error");
				}
			}
		}
		return bitmap;
	}
	

}
