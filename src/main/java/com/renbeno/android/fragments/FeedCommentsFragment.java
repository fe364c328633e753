/*
 * Shows one feed message with its comments and lets the user add a comment. The message comes from
 * the newInstance arguments or from initFragment(Message). initFragment clears the views and, when
 * a connection exists, fetches the message again through ApiGateway; LoadMessageTask then binds
 * the parsed reply to the header and to a comments adapter. The Done key or the button posts the
 * text through ApiGateway.comment, and SendCommentTask rebuilds the list from the reply and tells
 * the host the new count. onAttach requires the host activity to implement FeedCommentsAction, and
 * the UI callbacks cast getActivity() to it; initFragment needs the views from onCreateView.
 */
package com.renbeno.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renbeno.android.McdApp;
import com.renbeno.android.R;
import com.renbeno.android.adapter.TimelineDetailCommentsAdapter;
import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.Link;
import com.renbeno.android.api.model.Message;
import com.renbeno.android.api.model.MessageResponse;
import com.renbeno.android.helpers.DateTimeHelper;
import com.renbeno.android.helpers.FontHelper;
import com.renbeno.android.helpers.ImageUrlHelper;
import com.renbeno.android.helpers.LogHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.tasks.MessageResponseDeserializerTask;
import com.renbeno.android.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;

public class FeedCommentsFragment extends StandardMenuMcdFragment implements View.OnClickListener {

  /**
   * Side length of each link thumbnail in dp, turned into pixels in bindMessage by multiplying
   * with the screen density.
   */
  private static int imageSizeDp = 40;
  private TextView mainText;
  private TextView timeAgoText;
  private TextView authorText;
  private ListView commentsList;
  private RelativeLayout footerLayout;
  private RelativeLayout headerLayout;
  private TextView commentCountText;
  private LinearLayout imageContainer;

  /**
   * Last parsed reply from a fetch or a comment post; its comment list backs commentsAdapter.
   */
  private MessageResponse messageResponse;
  private TimelineDetailCommentsAdapter commentsAdapter;

  /**
   * The message on show: first the argument copy, then replaced by the server copy after each
   * successful fetch.
   */
  private Message message;
  private AQuery query;

  /**
   * Left package-visible, with no modifier, unlike the other view fields.
   */
  EditText addCommentText;
  Button addCommentButton;
  LinearLayout addCommentLayout;

  /**
   * Lets the keyboard's Done action submit a comment just as the add button does.
   */
  private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      boolean handled = false;

      // The mask strips the flag bits so only the action code is compared; any action other than
      // Done returns false and keeps its default handling.
      switch (actionId & EditorInfo.IME_MASK_ACTION) {
        case EditorInfo.IME_ACTION_DONE:
          // With no focused view the Done press is not treated as handled and nothing is sent.
          if (getActivity().getCurrentFocus() != null) {
            hideSoftKeyboard(getActivity(), addCommentLayout);
            handled = true;
            // Guests get the login alert, as from the button.
            if (ApplicationModel.getInstance().isGuestLogin()) {
              ((FeedCommentsAction) getActivity()).onLoginAlert();
            } else {
              submitComment();
            }
          }
          break;
      }
      return handled;
    }
  };

  public static FeedCommentsFragment newInstance(Message message) {
    final FeedCommentsFragment f = new FeedCommentsFragment();

    Bundle args = new Bundle();
    // Stored as Serializable, so Message must be serializable to survive the argument bundle.
    args.putSerializable("message", message);

    f.setArguments(args);
    return f;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Failing here at attach time guards the unchecked casts to FeedCommentsAction used in the
    // later callbacks.
    if (!(activity instanceof FeedCommentsAction)) {
      throw new IllegalStateException(getClass().getSimpleName() + " must be attached to a FeedCommentsAction.");
    }
  }

  public interface FeedCommentsAction extends McdFragmentAction {

    public void onCommentCreated(String messageId, int count);

    public void onShowSingleMessage(Message message);
  }

  public FeedCommentsFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      // Without arguments message stays null until initFragment(Message) sets it.
      message = (Message) getArguments().getSerializable("message");
    }
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.feed_comments, container, false);

    if (v != null) {
      footerLayout = (RelativeLayout) v.findViewById(R.id.footer);
      commentsList = (ListView) v.findViewById(R.id.commentsList);
      addCommentButton = (Button) v.findViewById(R.id.addCommentButton);
      addCommentText = (EditText) v.findViewById(R.id.addCommentText);
      // Wired before the text box is shown so the Done key works from the first edit.
      addCommentText.setOnEditorActionListener(editorActionListener);
      authorText = (TextView) v.findViewById(R.id.message_author);

      commentCountText = (TextView) v.findViewById(R.id.message_comment_count);
      commentCountText.setTypeface(ApplicationModel.boldFont);
      // Placeholder until a fetched message supplies the real count.
      commentCountText.setText("0");

      timeAgoText = (TextView) v.findViewById(R.id.message_time_ago);
      mainText = (TextView) v.findViewById(R.id.message_main_text);
      imageContainer = (LinearLayout) v.findViewById(R.id.message_image_container);
      headerLayout = (RelativeLayout) v.findViewById(R.id.header);
      headerLayout.setOnClickListener(this);

      authorText.setText("");
      timeAgoText.setText("");
      mainText.setText("");

      addCommentLayout = (LinearLayout) v.findViewById(R.id.addCommentLayout);
      // INVISIBLE rather than GONE, so the layout keeps its space while hidden.
      addCommentLayout.setVisibility(View.INVISIBLE);
      addCommentButton.setOnClickListener(this);

      TextView[] textViewsToApplyRoboto = new TextView[] {
          addCommentText, authorText, timeAgoText,
          mainText, commentCountText
      };
      FontHelper.setTextFont(textViewsToApplyRoboto, ApplicationModel.regularFont);
      TextView[] textViewsToApplyBoldRoboto = new TextView[] {
          authorText
      };
      // Runs after the regular-font pass, so the author line ends up bold while the others stay
      // regular.
      FontHelper.setTextFont(textViewsToApplyBoldRoboto, ApplicationModel.boldFont);

      addCommentText.clearFocus();
    }

    return v;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
    setHasOptionsMenu(true);

    // getActivity() is null once the fragment is detached, so the host calls are skipped then.
    if (((FeedCommentsAction) this.getActivity()) != null) {
      ((FeedCommentsAction) this.getActivity()).onAttachFragment(this);
      // disable drawer
      ((FeedCommentsAction) this.getActivity()).enableDrawerMenu(false);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    if (((FeedCommentsAction) this.getActivity()) != null) {
      // set the heading text
      ((FeedCommentsAction) this.getActivity()).onHeaderTitleChange(getString(R.string.feedCommentsFragmentTitle));
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;

    switch (item.getItemId()) {
      case android.R.id.home:
        // Closes the keyboard before leaving, using any view of this window to get its token.
        hideSoftKeyboard(this.getActivity(), authorText);
        handled = true;
        getActivity().onBackPressed();

        break;

      default:
        handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  /**
   * Resets the list, count and text box before loading, so stale comments from an earlier message
   * do not show while the fetch runs.
   */
  public void initFragment() {
    commentCountText.setText("0");
    addCommentText.setText("");
    commentsAdapter = null;
    commentsList.setAdapter(null);

    // The comment footer shows only when the message's no-comments value equals COMMENTS_ALLOWED;
    // any other value hides it.
    int vis = message.getNoComments() == ApplicationModel.COMMENTS_ALLOWED ? View.VISIBLE : View.GONE;
    footerLayout.setVisibility(vis);

    if (message != null) {
      // Without a connection nothing is fetched and the header keeps its blank text.
      if (hasConnection()) {
        showProgress();
        // Captured so the anonymous handler can reach the fragment's methods and its inner task
        // class.
        final FeedCommentsFragment fragment = this;
        ApiGateway.getInstance().fetchMessage(message.getMessageId(), new AsyncHttpResponseHandler() {

          @Override
          public void onSuccess(String content) {
            (fragment.new LoadMessageTask()).execute(content);
          }

          @Override
          public void onFailure(Throwable error, String content) {
            // hide the progress
            fragment.hideProgress();

            // A connection timeout gets its own message so the user knows a retry may help; every
            // other error gets the generic one.
            if (error instanceof ConnectTimeoutException) {
              fragment.toaster("Timeout getting feed.\nPlease try again");
            } else {
              fragment.toaster("Error getting feed");
            }

            Log.e(McdApp.LOG, LogHelper.stackTraceToString(error));
          }

        });
      }
    } else {
      // bind the passed in message
      bindMessage(message);
    }
  }

  /**
   * Fills the header from a message: count, title, optional body text, relative time and one
   * thumbnail frame per image or video link.
   */
  private void bindMessage(Message message) {
    if (message != null) {
      // set the fields
      commentCountText.setText(Integer.toString(message.getNoComments()));
      authorText.setText(message.getTitle());

      if (!StringUtil.isNullOrEmpty(message.getMessageText())) {
        mainText.setVisibility(View.VISIBLE);
        mainText.setText(message.getMessageText());
      } else {
        mainText.setVisibility(View.GONE);
      }

      // Prefers the Unix time; a value of zero or less falls back to the timestamp field, both
      // measured against the server time.
      if (message.getUnixTime() > 0) {
        timeAgoText.setText(DateTimeHelper.toTimeIntervalString(message.getUnixTime(), ApplicationModel.getInstance().getServerTime()));
      } else {
        timeAgoText.setText(DateTimeHelper.toTimeIntervalString(message.getTimestamp(), ApplicationModel.getInstance().getServerTime()));
      }

      // Created once and reused. It needs an activity, so no images load when the fragment is
      // detached before its first bind.
      if (query == null && getActivity() != null) {
        query = new AQuery(getActivity());
      }

      // Taken from the fragment's own views, which stay when the fragment is detached.
      LayoutInflater inflater = LayoutInflater.from(imageContainer.getContext());

      // Worked example: 40 dp at density 1.5 gives Math.round(60.0) = 60 pixels; at density 2.0 it
      // gives 80.
      int width = Math.round(imageSizeDp * ApplicationModel.getInstance().getDensity());       // Pixel Density

      // Thumbnails load only when links exist and an AQuery could be made; links of any other or
      // empty type are skipped.
      if (message.getLinks() != null && message.getLinks().size() > 0 && query != null) {
        for (Link link : message.getLinks()) {
          if (!StringUtil.isNullOrEmpty(link.getType()) && (link.getType().equals(Link.TYPE_IMAGE) || link.getType().equals(Link.TYPE_VIDEO))) {
            // inflate a single image frame
            View imageLayout = inflater.inflate(R.layout.part_image_frame, null);
            ImageView image = (ImageView) imageLayout.findViewById(R.id.linkImage);
            ProgressBar progress = (ProgressBar) imageLayout.findViewById(R.id.imageProgressBar);
            String linkImage = ImageUrlHelper.getServerSquareCachedImage(link);
            // Added before the layout params are copied: a view inflated with no parent has no
            // layout params until the container gives it defaults.
            imageContainer.addView(imageLayout);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageLayout.getLayoutParams());
            // 20 pixels of right margin separate neighbouring thumbnails in the row.
            lp.setMargins(0, 0, 20, 0);
            imageLayout.setLayoutParams(lp);
            // AQuery loads the image into the view and drives the progress bar while it downloads.
            query.id(image).progress(progress).image(linkImage);
          }
        }
      }
    }
  }

  /**
   * Entry point for the host to switch this fragment to another message and reload it.
   */
  public void initFragment(Message message) {
    this.message = message;
    initFragment();
  }

  /**
   * Receives the fetched message reply as a MessageResponse and shows its message and comments.
   */
  final class LoadMessageTask extends MessageResponseDeserializerTask {

    private FeedCommentsFragment fragment;

    private LoadMessageTask() {
      // Keeps a direct reference to the outer fragment; the task is built only from inside the
      // fragment.
      fragment = FeedCommentsFragment.this;
    }

    @Override
    protected void onPostExecute(MessageResponse result) {
      MessageResponse messageResponse = result;

      // hide the progress
      fragment.hideProgress();

      // A reply that cannot be parsed is reported like a failed fetch.
      if (messageResponse == null) {
        fragment.toaster("Error getting feed");
        return;
      }

      // The reply replaces the stored message, so later posts and header clicks use the server
      // copy.
      fragment.messageResponse = messageResponse;
      fragment.message = fragment.messageResponse.getMessage();
      fragment.bindMessage(fragment.message);

      fragment.commentsAdapter = new TimelineDetailCommentsAdapter(fragment.getActivity(),
          fragment.messageResponse.getComments());
      fragment.commentsList.setAdapter(fragment.commentsAdapter);
      // The count shown is the number of list rows, replacing the message count set by
      // bindMessage.
      fragment.commentCountText.setText(Integer.toString(fragment.commentsList.getCount()));

      fragment.addCommentLayout.setVisibility(fragment.commentsAdapter.getCount() > 0 ? View.INVISIBLE : View.VISIBLE);
    }
  }

  public void onClick(View v) {
    ((FeedCommentsAction) this.getActivity()).onCloseMenu();

    // Compared by reference, since both views are stored in fields.
    if (addCommentButton == v) {
      hideSoftKeyboard(this.getActivity(), authorText);

      if (ApplicationModel.getInstance().isGuestLogin()) {
        ((FeedCommentsAction) this.getActivity()).onLoginAlert();
      } else {
        submitComment();
      }

    } else if (headerLayout == v) {
      ((FeedCommentsAction) this.getActivity()).onShowSingleMessage(message);
    }
  }

  /**
   * Posts the text box content as a comment on the current message, provided a connection exists.
   */
  private void submitComment() {
    // Only an empty box is rejected; text of spaces alone is still sent.
    if (addCommentText.getText().length() > 0) {
      if (hasConnection()) {
        // Both controls stay disabled until a reply or failure comes back, which blocks a second
        // post while one is in flight.
        addCommentButton.setEnabled(false);
        addCommentText.setEnabled(false);
        showProgress();

        String messageId = message.getMessageId();
        String commentText = addCommentText.getText().toString();
        final FeedCommentsFragment fragment = this;
        ApiGateway.getInstance().comment(messageId, commentText, new AsyncHttpResponseHandler() {

          @Override
          public void onSuccess(String content) {
            (fragment.new SendCommentTask()).execute(content);
          }

          @Override
          public void onFailure(Throwable error, String content) {
            // hide the progress
            fragment.hideProgress();
            fragment.addCommentButton.setEnabled(true);
            fragment.addCommentText.setEnabled(true);
            fragment.toaster("Error sending comment...please try again");

          }

        });

        // The box is cleared as soon as the request is started, before any reply arrives.
        addCommentText.setText("");
      }

    } else {
      toaster("Add comment text first");
    }
  }

  /**
   * Handles the reply to a comment post: it restores the input controls, then refreshes the list
   * and notifies the host, or shows the error text.
   */
  final class SendCommentTask extends MessageResponseDeserializerTask {

    private FeedCommentsFragment fragment;

    private SendCommentTask() {
      fragment = FeedCommentsFragment.this;
    }

    @Override
    protected void onPostExecute(MessageResponse result) {
      MessageResponse messageResponse = result;
      // Any exception while applying the reply is logged and not thrown further.
      try {
        // regardless - enable and clear comment box
        fragment.addCommentButton.setEnabled(true);
        fragment.addCommentText.setEnabled(true);
        fragment.addCommentText.setText("");

        // hide the progress
        fragment.hideProgress();

        // Success needs both a parsed reply and no error string; a null reply gets the generic
        // text.
        if (messageResponse != null && messageResponse.getError() == null) {
          fragment.toaster("Comment sent!");

          fragment.messageResponse = messageResponse;
          fragment.commentsAdapter = new TimelineDetailCommentsAdapter(fragment.getActivity(),
              fragment.messageResponse.getComments());
          // A new adapter is built from the returned comment list instead of appending the new
          // comment.
          fragment.commentsList.setAdapter(fragment.commentsAdapter);
          fragment.commentCountText.setText(Integer.toString(fragment.commentsList.getCount()));
          fragment.addCommentLayout.setVisibility(fragment.commentsAdapter.getCount() > 0 ? View.INVISIBLE : View.VISIBLE);

          // notify the activity
          ((FeedCommentsAction) fragment.getActivity()).onCommentCreated(messageResponse.getMessage().getMessageId(), messageResponse.getComments()
              .size());
        } else {
          String errorText = "Error on sending comment";

          if (messageResponse != null && messageResponse.getError() != null) {
            errorText = messageResponse.getError();
          }

          fragment.toaster(errorText);
        }
      } catch (Exception e) {
        Log.e(McdApp.LOG, LogHelper.stackTraceToString(e));
      }
    }
  }

}
