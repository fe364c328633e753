/*
 * Shows selectable square media thumbnails, each half the usable screen width. The constructor
 * wraps each given item in a MediaItemBitmap that carries its path, type, description and an
 * eagerly decoded preview. getView draws only from those wrappers; the original list is kept so
 * that clearAll can empty it too. Selection lives on the wrappers, and getView reads it on each
 * bind to pick the done or inactive icon.
 */
package com.renbeno.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renbeno.android.R;
import com.renbeno.android.helpers.MediaHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.model.MediaItem;
import com.renbeno.android.model.MediaItemBitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for media grid.
 */
public class MediaGridAdapter extends BaseAdapter{

	private Context context;

	/**
	 * Holds fully prepared media items.
	 */
	private List<MediaItemBitmap> mediaItemBitmaps;
	private List<MediaItem> items;
	private int thumbnailSize;

	public MediaGridAdapter(Context context, List<MediaItem> items){
		this.context = context;
		this.items = items;
		// Half the screen width less 20 dp, in pixels: a 360 dp screen at density 2 gives
		// Math.round((340 * 2) / 2) = 340.
		this.thumbnailSize = Math.round(((ApplicationModel.getInstance().getScreenWidthDP() - 20) * ApplicationModel.getInstance().getDensity()) / 2);
		this.mediaItemBitmaps = new ArrayList<MediaItemBitmap>();

		// Every preview is decoded here at construction, so building the adapter costs one decode
		// per item and later binds decode nothing.
		for (MediaItem item : items){
			MediaItemBitmap bitmap = new MediaItemBitmap(item.getPath());
			bitmap.setType(item.getType());
			bitmap.setDescription(item.getDescription());
			bitmap.setPreview(MediaHelper.getPreviewFromPath(item.getPath()));
			mediaItemBitmaps.add(bitmap);
		}
	}
	
	public List<MediaItemBitmap> getMediaItems() {
		return mediaItemBitmaps;
	}
	
	/**
	 * Only flips flags; no notify is sent, so the icons change when rows are next bound.
	 */
	public void selectAll() {
		if (mediaItemBitmaps != null && mediaItemBitmaps.size() > 0)
			for (MediaItemBitmap item : mediaItemBitmaps)
				item.setSelected(true);
	}

	@Override
	public int getCount() {
		return mediaItemBitmaps.size();
	}

	@Override
	public Object getItem(int i) {
		return mediaItemBitmaps.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}
	
	public void clearAll()
	{
		mediaItemBitmaps.clear();
		// The cleared list is the one passed to the constructor, so the caller's list is emptied
		// as well.
		items.clear();
		this.notifyDataSetChanged();
	}

	final class MediaGridViewHolder {
		public ProgressBar progressBar;
		public ImageView contentImage;
		public ImageView selectedImage;
		public ImageView videoIcon;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MediaItemBitmap item = mediaItemBitmaps.get(position);
		MediaGridViewHolder holder;
		
		if (convertView == null){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.media_content_item, null);
			holder = new MediaGridViewHolder();
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
			holder.contentImage = (ImageView)convertView.findViewById(R.id.mediaContent);
			holder.selectedImage = (ImageView)convertView.findViewById(R.id.itemSelectedImage);
			holder.videoIcon = (ImageView) convertView.findViewById(R.id.mediaTypeVideo);
			
			// The size is applied once, when a row is first inflated; recycled rows keep it.
			RelativeLayout.LayoutParams thumbnailParameters = new RelativeLayout.LayoutParams(thumbnailSize, thumbnailSize);
			holder.contentImage.setLayoutParams(thumbnailParameters);
			convertView.setTag(holder);
		}
		else{
			holder = (MediaGridViewHolder) convertView.getTag();
		}
		
		holder.progressBar.setVisibility(View.INVISIBLE);
		// A type containing "video" shows the video icon over the preview.
		boolean isVideo = item.getType().contains("video");
		holder.contentImage.setImageBitmap(item.getPreview());
		holder.videoIcon.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
		holder.selectedImage.setImageDrawable(item.isSelected() ? context.getResources().getDrawable(R.drawable.btn_done_normal) : context.getResources().getDrawable(R.drawable.btn_done_inactive));
		
		return convertView;
	}
}
