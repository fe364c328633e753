/*
 * Shows the upload queue and keeps every row current as uploads progress. The adapter registers
 * itself as an observer on each FileItem, in the constructor and again on each bind, and any
 * itemChanged call redraws the whole list through notifyDataSetChanged. The same observe step
 * hooks the context in as a FileItemListener when it is one. Rows are recycled through an
 * UploadViewHolder kept in the view's tag, and each bind maps the item's type and status to string
 * resources and copies its progress into the bar.
 */
package com.renbeno.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbeno.android.R;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.model.FileItem;
import com.renbeno.android.model.FileItemListener;

import java.util.List;

/**
 * Rows of the upload service's live queue in McdUploadActivity. Every item is observed, so a row
 * follows the progress the service reports; a context that is a FileItemListener hears when an
 * item is uploaded.
 */
public class UploadAdapter extends BaseAdapter implements FileItem.Observer {

	private Context context;
	private List<FileItem> items;

	public UploadAdapter(Context context, List<FileItem> items) {
		this.context = context;
		this.items = items;
		// The list must be non-null here, as it is iterated at once.
		for (FileItem item : items) {
			observe(item);
		}
	}

	/**
	 * Adding twice has no effect, so items queued later are taken on when their row is shown.
	 */
	private void observe(FileItem item) {
		item.addObserver(this);
		if (context instanceof FileItemListener) {
			item.addListener((FileItemListener) context);
		}
	}

	@Override
	public void itemChanged(FileItem item) {
		// Any change to one item redraws every visible row, since the adapter does not track which
		// row holds it.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	final class UploadViewHolder {
		TextView accountText;
		TextView typeText;
		TextView statusText;
		ProgressBar progressBar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileItem item = items.get(position);
		UploadViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.upload_item, null);
			holder = new UploadViewHolder();
			holder.accountText = (TextView) convertView.findViewById(R.id.uploadAccountName);
			holder.typeText = (TextView) convertView.findViewById(R.id.uploadType);
			holder.statusText = (TextView) convertView.findViewById(R.id.uploadStatus);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.uploadProgress);
			holder.accountText.setTypeface(ApplicationModel.boldFont);
			holder.typeText.setTypeface(ApplicationModel.regularFont);
			holder.statusText.setTypeface(ApplicationModel.regularFont);
			convertView.setTag(holder);
		} else {
			holder = (UploadViewHolder) convertView.getTag();
		}

		// Runs on every bind, which is how items added to the list after construction become
		// observed.
		observe(item);

		holder.accountText.setText(item.getAccountName());

		// The image label is the fallback for a null type and for any type without its own case.
		int type = R.string.uploadTypeImage;
		if (item.getType() != null) {
			switch (item.getType()) {
			case IMAGE_WITH_DESCRIPTION:
				type = R.string.uploadTypeImageWithDescription;
				break;
			case MESSAGE_WITH_IMAGES:
				type = R.string.uploadTypeMessage;
				break;
			default:
				break;
			}
		}
		holder.typeText.setText(type);

		// Any status without its own case, including pending, shows the pending text.
		int status;
		switch (item.getStatus()) {
		case UPLOADING:
			status = R.string.uploadStatusUploading;
			break;
		case CANCELED:
			status = R.string.uploadStatusCanceled;
			break;
		case ERROR:
			status = R.string.uploadStatusError;
			break;
		case COMPLETED:
			status = R.string.uploadStatusCompleted;
			break;
		default:
			status = R.string.uploadStatusPending;
			break;
		}
		holder.statusText.setText(status);
		// The value goes to the bar unchanged, so its range is the bar's maximum from the layout.
		holder.progressBar.setProgress(item.getProgress());

		return convertView;
	}
}
