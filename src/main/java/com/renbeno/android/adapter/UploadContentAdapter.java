/*
 * Shows library entries as tiles that are imageWidth pixels tall, each with a thumbnail, an
 * optional video badge and a selection mark. The constructor fixes the tile size once. getView
 * binds a new or recycled tile through a holder, then takes its image from the AQuery cache or
 * loads it over the network. setSelectedEntry keeps at most one entry flagged as selected and
 * refreshes the list.
 */
package com.renbeno.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.renbeno.android.McdApp;
import com.renbeno.android.R;
import com.renbeno.android.api.model.LibraryEntry;
import com.renbeno.android.helpers.ImageUrlHelper;
import com.renbeno.android.helpers.LogHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.util.StringUtil;

import java.util.List;

public class UploadContentAdapter extends BaseAdapter {
	/**
	 * The caller's list is held by reference, not copied, so clearAll also empties it for the
	 * caller.
	 */
	private List<LibraryEntry> entries;
	private Context context;
	/**
	 * The entry currently flagged, or null; setSelectedEntry keeps its isSelected flag in step
	 * with this field.
	 */
	private LibraryEntry selectedEntry;
	private AQuery query;
	private int imageWidth;

	public UploadContentAdapter(Context context, List<LibraryEntry> entries) {
		this.context = context;
		this.entries = entries;
		this.query = new AQuery(context);

		// Each item takes half of the screen width, in pixels
		float density = ApplicationModel.getInstance().getDensity();
		int width = ApplicationModel.getInstance().getScreenWidthDP();
		// For example, density 2.0 and a 360 dp screen give round(720 / 2) = 360 pixels.
		imageWidth = Math.round((density * width) / 2);
	}

	public int getImageWidth() {
		return imageWidth;
	}

	final class UploadContentHolder {
		public ProgressBar progressBar;
		public ImageView mediaImage;
		public ImageView videoTypeImage;
		public ImageView selectedImage;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void clearAll() {
		entries.clear();
		notifyDataSetChanged();
	}

	public void setSelectedEntry(LibraryEntry entry) {
		// The previous entry is unflagged first, so at most one entry is marked after this call.
		if (selectedEntry != null) {
			selectedEntry.isSelected = false;
		}

		// Passing the entry that is already selected toggles it off: selecting A then A leaves
		// nothing selected, while A then B leaves only B flagged. The entry must be non-null,
		// since equals is called on it.
		if (!entry.equals(selectedEntry)) {
			selectedEntry = entry;
			selectedEntry.isSelected = true;
		} else {
			selectedEntry = null;
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UploadContentHolder holder;
		LibraryEntry entry = entries.get(position);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.media_content_item, null);
			holder = new UploadContentHolder();
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar);
			holder.mediaImage = (ImageView) convertView
					.findViewById(R.id.mediaContent);
			holder.selectedImage = (ImageView) convertView
					.findViewById(R.id.itemSelectedImage);
			holder.videoTypeImage = (ImageView) convertView
					.findViewById(R.id.mediaTypeVideo);
			// Row height is fixed to imageWidth, so every tile has the same height whatever its
			// image.
			convertView
					.setLayoutParams(new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, imageWidth));
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.mcd));
			holder.mediaImage.setMaxHeight(imageWidth);
			// The holder is stored on the view so a recycled view skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (UploadContentHolder) convertView.getTag();
		}

		if (entry.getImageUrl() != null) {
			boolean isMediaTypeVideo = StringUtil.isNullOrEmpty(entry
					.getType()) ? false : entry.getType().equals("video");

			// A non-empty thumbnail URL is preferred over the full image URL; either is then sized
			// for an imageWidth by imageWidth tile.
			String imageUrl = StringUtil.isNullOrEmpty(entry.getThumbUrl()) ? entry
					.getImageUrl() : entry.getThumbUrl();

			imageUrl = ImageUrlHelper.getThumbUrl(imageUrl, imageWidth,
					imageWidth);

			Bitmap image = query.getCachedImage(imageUrl);
			// Copied to final locals so the anonymous callback can read the values as they were at
			// bind time.
			final boolean videoFlag = isMediaTypeVideo;
			final boolean selected = entry.isSelected;
			// Hidden until the new bitmap is set, so a recycled tile does not show the previous
			// entry's picture in the meantime.
			holder.mediaImage.setVisibility(View.INVISIBLE);
			if (image == null) {
				final UploadContentHolder contentHolder = holder;
				final UploadContentAdapter adapter = this;

				// Not cached: AQuery fetches the image while showing the progress bar. The
				// callback then does the same badge, visibility and mark setup as the cached
				// branch.
				query.id(holder.mediaImage).progress(holder.progressBar)
						.image(imageUrl, true, true, 0, 0, new BitmapAjaxCallback() {
									@Override
									protected final void callback(String url, ImageView iv,
											Bitmap bm, AjaxStatus status) {
										// Errors while applying the result are logged, not thrown
										// out of the callback.
										try {
											iv.setImageBitmap(bm);
											contentHolder.videoTypeImage.setVisibility(videoFlag ? View.VISIBLE : View.GONE);
											contentHolder.mediaImage.setVisibility(View.VISIBLE);
											contentHolder.selectedImage.setImageDrawable(selected ? 
													adapter.context.getResources().getDrawable(R.drawable.btn_done_normal):
													adapter.context.getResources().getDrawable(R.drawable.btn_done_inactive));
										} catch (Exception e) { 
											Log.e(McdApp.LOG, "Content adapter error");
											Log.e(McdApp.LOG, LogHelper.stackTraceToString(e));
										}
									}
								});

			} else {
				// A cached bitmap is applied at once, with no progress bar.
				query.id(holder.mediaImage).image(image);
				holder.videoTypeImage.setVisibility(videoFlag ? View.VISIBLE
						: View.GONE);
				holder.mediaImage.setVisibility(View.VISIBLE);
				holder.selectedImage.setImageDrawable(selected ? 
						context.getResources().getDrawable(R.drawable.btn_done_normal):
								context.getResources().getDrawable(R.drawable.btn_done_inactive));
			}
		} else {
			// No image to load: a recycled tile drops the previous entry's image, badge and mark.
			query.id(holder.mediaImage).image((Bitmap) null);
			holder.videoTypeImage.setVisibility(View.GONE);
			holder.selectedImage.setImageDrawable(context.getResources().getDrawable(
					entry.isSelected ? R.drawable.btn_done_normal : R.drawable.btn_done_inactive));
		}
		return convertView;
	}

}
