/*
 * A screen that reuses the feed composer layout to upload one recorded video to the library. It
 * hides the grids, the network toggles and the notice, and relabels the publish button.
 * initializeFragment stores the account and media list and shows a thumbnail of the first item.
 * Publishing copies the typed text into that item's description, passes the list to the host's
 * sendMediaItem and closes the screen. The host must implement FeedVideoActions, which onAttach
 * enforces.
 */
package com.renbeno.android.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbeno.android.R;
import com.renbeno.android.model.MediaItem;

import java.util.List;

public class FeedVideoLibraryFragment extends FeedCreatorBase implements View.OnClickListener {

  // Instance level field definitions
  private List<MediaItem> mediaItems;

  // Fragment initialization
  public static FeedVideoLibraryFragment newInstance(String accountType, String accountName) {
    // The account travels in the arguments bundle so it survives recreation; onCreateView reads it
    // back.
    FeedVideoLibraryFragment f = new FeedVideoLibraryFragment();
    Bundle args = new Bundle();
    args.putString("accountType", accountType);
    args.putString("accountName", accountName);
    f.setArguments(args);
    return f;

  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // The casts of getActivity() to FeedVideoActions below depend on this check.
    if (!(activity instanceof FeedVideoActions)) {
      throw new IllegalStateException(getClass().getSimpleName() + 
          " must be attached to a FeedVideoActions.");
    }
  }

  // Common Fragment events

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The account is read before the shared layout is created by the superclass.
    if (getArguments() != null) {
      accountName = getArguments().getString("accountName");
      accountType = getArguments().getString("accountType");      
    }
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Parts of the shared layout that the video upload does not use are hidden.
    noticeLayout.setVisibility(View.GONE);
    mediaItemsGrid.setVisibility(View.GONE);
    libraryGrid.setVisibility(View.GONE);
    btnFacebook.setVisibility(View.GONE);
    btnTwitter.setVisibility(View.GONE);
    btnPublish.setText("Upload to Library");
    // Only the publish button gets a listener here.
    btnPublish.setOnClickListener(this);

    setHasOptionsMenu(true);
    if ((FeedVideoActions) getActivity() != null) {
      ((FeedVideoActions) getActivity()).onAttachFragment(this);
      ((FeedVideoActions) getActivity()).enableDrawerMenu(false);
    }

    setHasOptionsMenu(true);
    ((ActionBarActivity) this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);      
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    if ((FeedVideoActions) getActivity() != null) {
      ((FeedVideoActions) getActivity()).onHeaderTitleChange(getString(R.string.feedVideoFragmentTitle));
    }    
  }

  @Override
  public void onClick(View v) {

    if (v == btnPublish) {

      // With no media stored by initializeFragment, the tap does nothing.
      if (mediaItems != null && mediaItems.size() > 0) {

        hideSoftKeyboard(getActivity(), messageText);
        // Only the first item gets the typed text as its description, even when the list holds
        // more.
        mediaItems.get(0).setDescription(messageText.getText().toString());        
        ((FeedVideoActions) getActivity()).sendMediaItem(mediaItems);
        toaster("Video will be uploaded to the library");
        messageText.setText("");
        // The upload is only handed to the host; the screen closes without waiting for it.
        this.getActivity().onBackPressed();
      }
    }
  }

  public void initializeFragment(String accountName, String accountType, List<MediaItem> mediaItems) {
    this.accountName = accountName;
    this.accountType = accountType;

    // A null or empty list shows a toast and keeps any earlier list and thumbnail.
    if(mediaItems != null && mediaItems.size() > 0)
    {
      messageText.setText("");
      this.mediaItems = mediaItems;
      // The thumbnail comes from the first item's path at the small MINI_KIND size; it is null if
      // the file cannot be decoded, which clears the preview.
      Bitmap mThumbnail = ThumbnailUtils.createVideoThumbnail(this.mediaItems.get(0).getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
      imagePreview.setImageBitmap(mThumbnail);
    } else
    {
      toaster("Video is not added");
    }
  }

  /**
   * Declares nothing of its own; the host methods called above come through SendMediaItemAction.
   */
  public interface FeedVideoActions extends SendMediaItemAction {
  }
}
