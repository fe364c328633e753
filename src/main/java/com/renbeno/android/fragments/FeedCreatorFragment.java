/*
 * A screen for composing a feed post from typed text, entries picked in a library grid and media
 * captured or picked through the host activity, sent to the networks the user toggles on. The
 * account arrives through newInstance arguments or initFragment. initFragment either shows a
 * preview for fresh media or fetches the account's library, which LibraryLoadTask binds into the
 * grid. initializeLoginData decides whether the Twitter and Facebook toggles may stay on, and
 * updateSelectedNetworks turns them into a network list. On publish, text and library keys go
 * straight to the API when no media is selected; otherwise everything is handed to the host's
 * createMessageWithAttachments.
 */
package com.renbeno.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renbeno.android.R;
import com.renbeno.android.adapter.MediaGridAdapter;
import com.renbeno.android.adapter.UploadContentAdapter;
import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.Account;
import com.renbeno.android.api.model.LibraryEntry;
import com.renbeno.android.api.model.MessageResponse;
import com.renbeno.android.helpers.MediaHelper;
import com.renbeno.android.model.MediaItem;
import com.renbeno.android.model.MediaItemBitmap;
import com.renbeno.android.tasks.MessageResponseDeserializerTask;
import com.renbeno.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Buttons report through onClick and library grid taps through onItemClick.
 */
public class FeedCreatorFragment extends FeedCreatorBase implements
    View.OnClickListener, 
    AdapterView.OnItemClickListener {

  // Instance level field definitions
  private String selectedNetworks = "";
  private String[] validNetworks = { "mcd", "twitter", "facebook" };
  /**
   * Set only by initializeLoginData; while false, a tap on the matching toggle unchecks it again.
   */
  private boolean twitterEnabled = false;
  private boolean facebookEnabled = false;

  // Fragment initialization
  public static FeedCreatorFragment newInstance(String accountType, String accountName) {
    // The account travels in the arguments bundle so the system can restore it when it recreates
    // the fragment; onCreate reads it back.
    FeedCreatorFragment f = new FeedCreatorFragment();
    Bundle args = new Bundle();
    args.putString("accountType", accountType);
    args.putString("accountName", accountName);
    f.setArguments(args);
    return f;

  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Every later cast of getActivity() to FeedMakerAction depends on this check, so a host
    // without the interface fails at attach time.
    if (!(activity instanceof FeedMakerAction)) {
      throw new IllegalStateException(getClass().getSimpleName() + 
          " must be attached to a FeedMakerAction.");
    }
  }

  // Common Fragment events
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Arguments are null when the fragment was built without newInstance; the account fields are
    // then left as they are until initFragment sets them.
    if (getArguments() != null) {
      accountName = getArguments().getString("accountName");
      accountType = getArguments().getString("accountType");      
    }

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // All six buttons share onClick, which tells them apart by comparing the view with each
    // button.
    btnPublish.setOnClickListener(this);
    btnTwitter.setOnClickListener(this);
    btnFacebook.setOnClickListener(this);
    btnTakePhoto.setOnClickListener(this);
    btnTakeVideo.setOnClickListener(this);
    btnPickFromGallery.setOnClickListener(this);

    // The host is told about this fragment and its drawer is turned off while a post is being
    // composed.
    if ((FeedMakerAction) getActivity() != null) {
      ((FeedMakerAction) getActivity()).onAttachFragment(this);
      ((FeedMakerAction) getActivity()).enableDrawerMenu(false);
    }

    // Without this, onCreateOptionsMenu and the Up arrow handling below would not reach this
    // fragment.
    setHasOptionsMenu(true);
    ((ActionBarActivity) this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);  
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    if ((FeedMakerAction) getActivity() != null) {
      ((FeedMakerAction) getActivity()).onHeaderTitleChange(getString(R.string.feedCreatorFragmentTitle));            
    }    
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The Up arrow acts like Back, but the keyboard is hidden first so it does not stay open
      // over the previous screen.
      case android.R.id.home:
      {
        hideSoftKeyboard(getActivity(), messageText);
        this.getActivity().onBackPressed();
        return true;
      }
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Same as a non-new item, so the library is fetched.
   */
  public void initFragment(String accountName, String accountType) {
    initFragment(accountName, accountType, false);
  }

  public void initFragment(String accountName, String accountType, boolean isNewItem) { 

    this.accountName = accountName;
    this.accountType = accountType;

    // With the media adapter dropped, collectSelectedMedia returns null until initializeMedia
    // builds a new one, so publishing takes the direct text-and-library path.
    mediaGridAdapter = null;

    ((FeedMakerAction) getActivity()).getLoginData();

    // Fresh media: only the preview is shown and no library request is made.
    if (isNewItem) {

      libraryGrid.setVisibility(View.GONE);
      noticeLayout.setVisibility(View.GONE);

      mediaItemsGrid.setVisibility(View.GONE);
      imagePreview.setVisibility(View.VISIBLE);

    } else {

      // Reset any existing state
      imagePreview.setVisibility(View.GONE);
      mediaItemsGrid.setVisibility(View.GONE);
      libraryGrid.setAdapter(null);
      libraryGrid.setVisibility(View.GONE);
      noticeLayout.setVisibility(View.GONE);

      // LibraryLoadTask or the failure handler hides this again once the request ends.
      showProgress();

      // Fetch the library items
      if (!StringUtil.isNullOrEmpty(accountName) && !StringUtil.isNullOrEmpty(accountType)) {

        // The request is started on the UI thread, so its reply handler posts back to it. The
        // response string is deserialized by LibraryLoadTask, and on failure only the progress
        // indicator is hidden.
        Runnable r = new Runnable() {
          public void run() {
            ApiGateway apiLibrary = ApiGateway.getInstance();          
            apiLibrary.getLibraryItems(accountType, accountName, "unpublishedToMCD", new AsyncHttpResponseHandler() {
              @Override
              public void onSuccess(String response) {
                new LibraryLoadTask().execute(new String[] { 
                    response 
                });
              }

              @Override
              public void onFailure(Throwable error, String content) {
                hideProgress();
                super.onFailure(error, content);
              }
            });    
          }
        };

        getActivity().runOnUiThread(r);
      }
    }
  }

  public void initializeMedia(List<MediaItem> mediaItems) {

    // A null or empty list leaves the preview and the media adapter as they were.
    if (mediaItems != null && mediaItems.size() > 0) {

      // Bind the list of items into the layout
      mediaGridAdapter = new MediaGridAdapter(getActivity(), mediaItems);
      // Every captured item starts selected, so it is sent unless the user deselects it.
      mediaGridAdapter.selectAll();

      // Display the first media item in the preview image
      MediaItem mi = mediaItems.get(0);
      // Only the first item is previewed; its bitmap is built from the file path.
      MediaItemBitmap mib = new MediaItemBitmap(mi.getPath());
      mib.setType(mi.getType());
      mib.setDescription(mi.getDescription());
      mib.setPreview(MediaHelper.getPreviewFromPath(mi.getPath()));
      imagePreview.setImageBitmap(mib.getPreview());
    }
  }

  public void initializeLoginData(Account account) {

    // Without an account the toggles cannot be checked against its permissions, so the screen is
    // left.
    if (account != null) {

      // Both flags are cleared before parsing so a later call with fewer actions does not keep an
      // earlier permission.
      twitterEnabled = false;
      facebookEnabled = false;

      String actionString = account.getActions();

      if (!StringUtil.isNullOrEmpty(actionString)) {
        // Plain substring test: an actions string such as "publishtotwitter,x" enables Twitter and
        // leaves Facebook off.
        twitterEnabled = actionString.contains("publishtotwitter");
        facebookEnabled = actionString.contains("publishtofacebook");
      }

      // Build some default setup for inline connection buttons
      btnTwitter.setChecked(false);
      // Both toggles start unchecked, so the recomputed network list is empty.
      btnFacebook.setChecked(false);
      updateSelectedNetworks();
    } else {
      toaster("Error getting account properties");
      this.getActivity().onBackPressed();
    }
  }

  /**
   * Handles the reply to the direct submit in onClick.
   */
  final class MessageSendTask extends MessageResponseDeserializerTask {

    @Override
    protected void onPostExecute(MessageResponse result) {

      MessageResponse response = result;
      hideProgress();
      // The button was disabled when the request started; it is turned back on here whatever the
      // result.
      btnPublish.setEnabled(true);

      // Success here needs a null error, whereas LibraryLoadTask also accepts an empty error
      // string.
      if (response != null && response.getError() == null) {
        ((FeedMakerAction) getActivity()).onMessageCreated(response);
        libraryGrid.setVisibility(View.VISIBLE);
        noticeLayout.setVisibility(View.GONE);
        getActivity().onBackPressed();

      } else {
        toaster("Error sending new message");      
      }
    }
  }

  final class LibraryLoadTask extends MessageResponseDeserializerTask {

    @Override
    protected void onPostExecute(MessageResponse result) {

      MessageResponse response = result;
      hideProgress();

      // An empty error string counts as success here.
      if (response != null && StringUtil.isNullOrEmpty(response.getError()))
      {          
        if (response.getLibrary() != null && response.getLibrary().size() > 0) {
          adapter = new UploadContentAdapter(getActivity(), response.getLibrary());
          // The grid is kept at least one thumbnail tall less 10 pixels, e.g. 190 for a 200-pixel
          // image width.
          libraryGrid.setMinimumHeight(adapter.getImageWidth() - 10);
          libraryGrid.setAdapter(adapter);
          // Taps on library entries then reach onItemClick.
          libraryGrid.setOnItemClickListener(FeedCreatorFragment.this);
          libraryGrid.setVisibility(View.VISIBLE);
          noticeLayout.setVisibility(View.GONE);
        } else {
          // An empty library shows the notice layout instead of an empty grid.
          libraryGrid.setVisibility(View.GONE);
          noticeLayout.setVisibility(View.VISIBLE);        
        }
      } else {
        toaster("Error getting library content");          
      }
    }
  }

  @Override
  public void onClick(View v) {

    // Keep up to date with soft keyboard display
    if (v != messageText) {
      // Any click except on the message field hides the keyboard.
      hideSoftKeyboard(getActivity(), v);
    }

    if (v == btnPublish) {
      // Hide the soft keyboard
      hideSoftKeyboard(getActivity(), v);
      // Create the new message using either text or media items
      String message = messageText.getText().toString();

      // Row keys are joined with a trailing comma, e.g. selected rows "a" and "c" give "a,c,".
      String selectedLibraryKeys = "";
      if (adapter != null && adapter.getCount() > 0) {
        for (int i = 0; i < adapter.getCount(); i++) {
          LibraryEntry entry = (LibraryEntry) adapter.getItem(i);
          // The entry's selection flag is read directly; onItemClick passes taps to the adapter.
          if (entry.isSelected)
            selectedLibraryKeys += entry.getRowKey() + ",";
        }
      }

      List<MediaItem> mediaItems = collectSelectedMedia();
      // Null means no media is selected. Otherwise the host builds the post with the attachments,
      // passing along the text, network list and library keys.
      if (mediaItems == null) {

        // A post needs at least text or one library entry when no media is chosen.
        if (StringUtil.isNullOrEmpty(message) && StringUtil.isNullOrEmpty(selectedLibraryKeys)) {
          toaster("Please enter a message or choose at least one photo or do both."); 
        } else if (hasConnection()) {
          // Disabling the button stops a second submit until MessageSendTask enables it again.
          btnPublish.setEnabled(false);
          showProgress();
          ApiGateway apiGateway = ApiGateway.getInstance();

          apiGateway.messageSubmit(accountType, accountName, selectedNetworks, message, selectedLibraryKeys, new 
              AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
              // The response string is deserialized by MessageSendTask.
              new MessageSendTask().execute(new String[] {response});
            } 

            @Override
            public void onFailure(Throwable error, String response) {              
              hideProgress();          
              toaster("Message send failed");
              super.onFailure(error, response);
            }
          }); 

        } else {
          // Offline: hasConnection has said so, and the text and selection stay for another try.
          return;
        }

      } else {

        ((FeedMakerAction) getActivity()).createMessageWithAttachments(accountName, accountType, selectedNetworks, message, mediaItems, selectedLibraryKeys);

      }

      // Reset the input fields
      messageText.setText("");
      // Reached after the prompt and after both send paths, but not when offline; on the direct
      // path the fields clear as soon as the request starts, before any reply.
      if (mediaGridAdapter != null) {
        mediaGridAdapter.clearAll();
      }

    } else if (v == btnTakePhoto) {

      ((FeedMakerAction) getActivity()).onTakePicture(accountName, accountType);

    } else if (v == btnTakeVideo) {

      ((FeedMakerAction) getActivity()).onTakeVideo(accountName, accountType);

    } else if (v == btnPickFromGallery) {

      ((FeedMakerAction) getActivity()).onGalleryPick(accountName, accountType);

    } else if (v == btnTwitter) {

      // Without the account's permission the toggle is forced off and the user is told why.
      if (!twitterEnabled) {
        btnTwitter.setChecked(false);
        toaster(getString(R.string.twitterNotEnabled));
      } 

      // The network list is recomputed after every toggle tap.
      updateSelectedNetworks();

    } else if (v == btnFacebook) {

      if (!facebookEnabled) {
        btnFacebook.setChecked(false);
        toaster(getString(R.string.facebookNotEnabled));
      }

      updateSelectedNetworks();
    }
  }

  /**
   * Builds a comma-separated list in fixed order: both checked gives "twitter,facebook", only
   * Facebook gives "facebook", neither gives "".
   */
  private void updateSelectedNetworks() {
    selectedNetworks = "";
    if (btnTwitter.isChecked()) {
      selectedNetworks = "twitter";
    }
    if (btnFacebook.isChecked()) {
      if (selectedNetworks.length() > 0) selectedNetworks += ",";
      selectedNetworks += "facebook";
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

    // Only taps in the library grid are handled.
    if (parent == libraryGrid) {

      if (adapter == null) {
        return;        
      } else if (adapter instanceof UploadContentAdapter) {
        // The tapped entry goes to the adapter; publishing later reads each entry's isSelected
        // flag.
        adapter.setSelectedEntry((LibraryEntry)adapter.getItem(pos));
      }
    }
  }

  // Collects the selected media items, or null when none are selected
  private List<MediaItem> collectSelectedMedia() {

    List<MediaItem> selected = new ArrayList<MediaItem>();

    // New MediaItems carry only the path and description of each selected bitmap item.
    if (mediaGridAdapter != null && mediaGridAdapter.getMediaItems().size() > 0) {
      for (MediaItemBitmap mib : mediaGridAdapter.getMediaItems()) {
        if (mib.isSelected()) {
          MediaItem mi = new MediaItem(mib.getPath());          
          mi.setDescription(mib.getDescription());
          selected.add(mi);
        }
      }
    }

    // Null rather than an empty list, so onClick can choose the send path with a single null
    // check.
    return (selected.size() > 0) ? selected : null;
  }

  // Interface used to support callbacks for library selection
  public interface FeedMakerAction extends McdMediaAction {

    /**
     * Called on publish when at least one media item is selected.
     */
    public void createMessageWithAttachments(String accountName, String accountType, String networks, String message, List<MediaItem> mediaItems, String libraryKeys);

    public void getLoginData();

    /**
     * Called by MessageSendTask when the submit reply has no error.
     */
    public void onMessageCreated(MessageResponse post);
  }

}
