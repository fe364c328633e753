/*
 * Shows picked pictures one per page in a swipeable pager and lets the user add a description to
 * each. The pictures then either start a message or are uploaded to the library through the host
 * activity. initializeFragment sets the mode and passes the list to loadMediaItems, which rebuilds
 * the pager, header and counter whenever the list changes; an empty list closes the fragment by
 * popping the back stack. The description field and the pager share state: typing writes into the
 * current item, and settling on a page loads that item's description back into the field.
 */
package com.renbeno.android.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbeno.android.McdApp;
import com.renbeno.android.R;
import com.renbeno.android.adapter.MediaAdapter;
import com.renbeno.android.helpers.LogHelper;
import com.renbeno.android.model.MediaItem;
import com.renbeno.android.util.StringUtil;
import com.polites.android.GestureImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureCheckerFragment extends StandardMenuMcdFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
	
	/**
	 * The host activity must implement this; onAttach checks it, and onClick casts getActivity()
	 * to it.
	 */
	public interface PictureCheckerAction extends SendMediaItemAction {
		public void createMessage(List<MediaItem> mediaItems);
		public void removeMediaItem(MediaItem mediaItem);
	}
	
	private ViewPager picturePager;
	private Button nextButton;
	private Button saveToLibraryButton;
	private TextView itemCounterText;
	private TextView headerTitleText;
	private EditText descriptionText;
	private RelativeLayout pagerHolder;
	/**
	 * Set by initializeFragment: true makes the next button start a message, and false makes it
	 * upload to the library.
	 */
	private boolean createMessageMode;
	
	public PictureCheckerFragment() {
		super();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof PictureCheckerAction)) {
			throw new IllegalStateException(this.getClass().getSimpleName() + " must be attached to a PictureCheckerAction.");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.picture_description, container, false);
		if(view != null) {
			pagerHolder = (RelativeLayout) view.findViewById(R.id.pagerHolder);
			nextButton = (Button) view.findViewById(R.id.btnNext);
			saveToLibraryButton = (Button) view.findViewById(R.id.saveImageToLibrary);
			itemCounterText = (TextView) view.findViewById(R.id.itemCounter);
			headerTitleText = (TextView) view.findViewById(R.id.headerTitle);
			picturePager = (ViewPager) view.findViewById(R.id.picturePager);
			descriptionText = (EditText) view.findViewById(R.id.addDescriptionText);
			
			descriptionText.addTextChangedListener(descriptionWatcher);
			nextButton.setOnClickListener(this);
			saveToLibraryButton.setOnClickListener(this);
			
			// The header and counter stay hidden until loadMediaItems fills them.
			headerTitleText.setVisibility(View.GONE);
			itemCounterText.setVisibility(View.GONE);
		}
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	    PictureCheckerAction pictureCheckerAction = (PictureCheckerAction) this.getActivity();
	    if (pictureCheckerAction != null) {
	    	pictureCheckerAction.onAttachFragment(this);
	    }
	    // Turns on the options menu and the action bar's up arrow; onOptionsItemSelected maps that
	    // arrow to a back press.
	    this.setHasOptionsMenu(true);
	    ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
			case android.R.id.home: {
				getActivity().onBackPressed();
				result = true;
				break;
			}
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
	
	@Override
	public void onClick(View view) {
		
		MediaAdapter adapter = (MediaAdapter) picturePager.getAdapter();
		this.hideSoftKeyboard(this.getActivity(), descriptionText);
		
		if(view == nextButton) {
			// In message mode a non-empty list goes to createMessage and an empty one does
			// nothing. Otherwise the list is uploaded with a toast, or an empty list gets only a
			// toast.
			if(this.createMessageMode) {
				if((adapter.getMediaItems() != null && adapter.getMediaItems().size() > 0)) {
					((PictureCheckerAction) this.getActivity()).createMessage(adapter.getMediaItems());
				}
			} else {
				if(adapter.getMediaItems() != null && adapter.getMediaItems().size() > 0) {
					((PictureCheckerAction) this.getActivity()).sendMediaItem(adapter.getMediaItems());
					this.toaster("Pictures will be uploaded");
				} else {
					this.toaster("No pictures for upload");
				}
			}
		} else if(view == saveToLibraryButton) {
			try {
				// Save uploads only the page on screen, then removes it from the adapter's list
				// and rebuilds the pager, which starts again at the first page. For example,
				// saving page 2 of 3 leaves two items, shown from page 1. Saving the last
				// remaining item pops the fragment.
				MediaItem mediaItem = adapter.getMediaAt(picturePager.getCurrentItem());
				List<MediaItem> list = new ArrayList<MediaItem>();
				list.add(mediaItem);
				((PictureCheckerAction) this.getActivity()).sendMediaItem(list);
				list = adapter.getMediaItems();
				list.remove(mediaItem);
				this.loadMediaItems(list);
				this.toaster("Image will be uploaded to library");
			} catch(Exception e) {
				Log.e(McdApp.LOG, "Error sending media item");
				Log.e(McdApp.LOG, LogHelper.stackTraceToString(e));
			}
		}
	}
	
	/**
	 * Call only after onCreateView, because loadMediaItems uses the views found there.
	 */
	public void initializeFragment(List<MediaItem> mediaItems, boolean createMessageMode) {
		this.createMessageMode = createMessageMode;
		this.loadMediaItems(mediaItems);
	}
	
	private void loadMediaItems(List<MediaItem> mediaItems) {
		if(mediaItems != null && mediaItems.size() > 0) {
			// A new ViewPager replaces whatever the holder contained, including the one from the
			// layout, so the adapter and page-change listener are set up fresh each time.
			pagerHolder.removeAllViews();
			picturePager = new ViewPager(this.getActivity());
			pagerHolder.addView(picturePager);
			MediaAdapter adapter = new MediaAdapter(this.getActivity(), mediaItems);
			picturePager.setAdapter(adapter);
			picturePager.getAdapter().notifyDataSetChanged();
			picturePager.setOnPageChangeListener(this);
			// The header reads "/ N Photos", or "/ 1 Photo" for a single item; with the counter
			// before it, three items show 1 / 3 Photos.
			StringBuilder sb = new StringBuilder();
			sb.append("/ ");
			sb.append(Integer.toString(mediaItems.size()));
			sb.append(" ");
			sb.append(mediaItems.size() > 1 ? "Photos" : "Photo");
			headerTitleText.setText(sb.toString());
			itemCounterText.setText("1");
			headerTitleText.setVisibility(View.VISIBLE);
			itemCounterText.setVisibility(View.VISIBLE);
			// Shows the first item's description; the watcher writes the same text back to it.
			descriptionText.setText(mediaItems.get(0).getDescription());
			// Message mode always shows the next label; otherwise the label says publish all for
			// more than one item and publish for exactly one.
			nextButton.setText(this.createMessageMode 
								? this.getString(R.string.pictureCheckerNext) 
								: mediaItems.size() > 1 
								? this.getString(R.string.pictureCheckerPublishAllToLibrary)
								: this.getString(R.string.pictureCheckerPublishToLibrary));
		} else {
			// A null or empty list leaves the screen by popping the fragment back stack.
			this.getActivity().getSupportFragmentManager().popBackStack();
		}
	}
	
	public void updateBitmapOnPath(String filePath) {
		if(picturePager != null && !StringUtil.isNullOrEmpty(filePath)) {
			MediaAdapter adapter = (MediaAdapter) picturePager.getAdapter();
			Bitmap bitmap = adapter.updateByPath(filePath);
			
			// Only pages whose adapter entry returned a new bitmap are redrawn; the page is found
			// by a tag equal to its file path. A page not built now decodes the file when it is.
			View convertView = picturePager.findViewWithTag(filePath);
			if (bitmap != null && convertView != null) {
				GestureImageView viewPreview = (GestureImageView) convertView.findViewById(R.id.picturePreview);
				viewPreview.setImageBitmap(bitmap);
				viewPreview.redraw();
				convertView.refreshDrawableState();
			}
		}
	}
	
	public void deleteMediaItem(MediaItem mediaItem) {
		MediaAdapter adapter = (MediaAdapter) picturePager.getAdapter();
		
		if(adapter != null) {
			List<MediaItem> mediaItems = adapter.getMediaItems();
			File mediaFile = new File(mediaItem.getPath());
			
			// The item leaves the list only when its file existed and was deleted, and a failed
			// delete shows a toast. The pager is rebuilt either way, so deleting the last item
			// pops the fragment.
			if(mediaFile.exists()) {
				if(!mediaFile.delete()) {
					this.toaster("Error deleting file");
				} else {
					mediaItems.remove(mediaItem);
				}
			}
			
			this.loadMediaItems(mediaItems);
		}
	}
	
	/**
	 * Copies every edit of the description field into the media item on the current page.
	 */
	private final TextWatcher descriptionWatcher = new TextWatcher(){
		
		private final PictureCheckerFragment pictureCheckerFragment = PictureCheckerFragment.this;
		
		@Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        
        @Override
        public void afterTextChanged(Editable s) {
        	if(pictureCheckerFragment.picturePager != null && pictureCheckerFragment.picturePager.getCurrentItem() >= 0) {
        		int index = pictureCheckerFragment.picturePager.getCurrentItem();
        		MediaAdapter adapter = (MediaAdapter) pictureCheckerFragment.picturePager.getAdapter();
        		
        		if(adapter != null && adapter.getCount() > 0) {
        			adapter.addDescriptionToMediaAt(s.toString(), index);
        		}
        	}
        }
    };
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageScrollStateChanged(int state) {
		// The counter and the description field change only once a swipe settles. The counter is
		// 1-based, so index 0 shows 1. Setting the field also fires the watcher, which writes the
		// same text back to that item.
		if(state == ViewPager.SCROLL_STATE_IDLE) {
			itemCounterText.setText(Integer.toString(picturePager.getCurrentItem() + 1));
			descriptionText.setText(((MediaAdapter) picturePager.getAdapter()).getMediaAt(picturePager.getCurrentItem()).getDescription());
		}
	}

	@Override
	public void onPageSelected(int position) {}
}
