/*
 * Base for the message-publishing screen. It inflates the publisher layout, stores its text box,
 * buttons, toggles, grids and preview in protected fields for subclasses, and reads the account
 * name and type from the arguments. A global-layout listener hides the media notice while the soft
 * keyboard appears open, and onDestroyView removes it again.
 */
package com.renbeno.android.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.renbeno.android.R;
import com.renbeno.android.adapter.MediaGridAdapter;
import com.renbeno.android.adapter.UploadContentAdapter;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.model.MediaItemBitmap;

public class FeedCreatorBase extends StandardMenuMcdFragment {
  protected EditText messageText;
  protected Button btnPublish;
  protected GridView libraryGrid;
  protected GridView mediaItemsGrid;
  protected UploadContentAdapter adapter;

  protected MediaGridAdapter mediaGridAdapter;
  /**
   * Set from the accountName argument and left null when there are no arguments.
   */
  protected String accountName;
  protected String accountType;

  protected ImageView mediaNotice;
  protected ImageButton btnTakePhoto;
  protected ImageButton btnTakeVideo;
  protected ToggleButton btnTwitter;
  protected ToggleButton btnFacebook;
  protected ImageButton btnPickFromGallery;
  protected ImageView imagePreview;


  protected RelativeLayout noticeLayout;

  protected MediaItemBitmap mediaItemBitmap;

  /**
   * Kept in a field so onDestroyView can remove the same listener instance it registered.
   */
  private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.feed_publisher, container, false);

    if (view != null) {
      messageText = (EditText) view.findViewById(R.id.feedText);
      messageText.setTypeface(ApplicationModel.regularFont);
      btnPublish = (Button) view.findViewById(R.id.btnPublish);
      mediaNotice = (ImageView) view.findViewById(R.id.mediaNotice);
      btnTakePhoto = (ImageButton) view.findViewById(R.id.btnTakePhoto);
      btnTakeVideo = (ImageButton) view.findViewById(R.id.btnTakeVideo);
      btnPickFromGallery = (ImageButton) view.findViewById(R.id.btnPickFromGallery);
      btnTwitter = (ToggleButton) view.findViewById(R.id.publishTwitter);
      btnFacebook = (ToggleButton) view.findViewById(R.id.publishFacebook);
      noticeLayout = (RelativeLayout) view.findViewById(R.id.contentNotice);
      libraryGrid = (GridView) view.findViewById(R.id.libraryGrid);
      mediaItemsGrid = (GridView) view.findViewById(R.id.mediaItemsGrid);
      imagePreview = (ImageView) view.findViewById(R.id.imagePreview);

      // Gives the listener a final reference to this fragment's media notice.
      final FeedCreatorBase creator = this;

      // Runs on every layout pass of the window while the view lives, so it also reacts when the
      // soft keyboard opens or closes.
      view.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
          Rect r = new Rect();
          view.getWindowVisibleDisplayFrame(r);
          // Root height minus the visible frame height is the space covered by system windows; for
          // example 1920 minus a 1100-pixel frame is 820, over 100, so the notice is hidden.
          int heightDiff = view.getRootView().getHeight() - (r.bottom - r.top);
          // if more than 100 pixels, its probably a keyboard...
          creator.mediaNotice.setVisibility(heightDiff > 100 ? View.GONE : View.VISIBLE);
        }
      });
    }

    // Read after inflation; without arguments both account fields stay null.
    Bundle arguments = getArguments();

    if (arguments != null) {
      accountName = arguments.getString("accountName");
      accountType = arguments.getString("accountType");
    }
    return view;
  }

  @Override
  public void onDestroyView() {
    // Unregisters the keyboard listener while the view still exists, so it stops running for a
    // destroyed view.
    getView().getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
    super.onDestroyView();
  }

}
