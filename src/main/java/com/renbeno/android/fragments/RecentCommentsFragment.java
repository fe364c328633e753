/*
 * Shows a store's recent comments in a list and lets the user post a new one. The account and
 * store travel in the arguments bundle from newInstance to onCreate. onStart then shows either the
 * comment list or the add-comment layout, depending on whether the store already has comments. A
 * post runs through sendComment, then commentHandler, then CommentResultTask, which appends the
 * returned comment or builds the list's first adapter. List taps and the options menu report back
 * to the host activity, which onAttach requires to implement RecentCommentAction.
 */
package com.renbeno.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renbeno.android.R;
import com.renbeno.android.adapter.RecentCommentsAdapter;
import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.Account;
import com.renbeno.android.api.model.MessageResponse;
import com.renbeno.android.api.model.RecentComment;
import com.renbeno.android.api.model.Store;
import com.renbeno.android.tasks.MessageResponseDeserializerTask;
import com.renbeno.android.util.StringUtil;

import java.util.ArrayList;

public class RecentCommentsFragment extends StandardMenuMcdFragment
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageButton addCommentButton;
	private ListView commentsList;
	private LinearLayout addCommentLayout;
	private EditText addCommentText;
	
	/**
	 * Supplies the viewer id sent with a new comment and the title shown in the header; read from
	 * the arguments in onCreate.
	 */
	private Account account;
	/**
	 * Source of the comments shown when the fragment starts; stays null if no arguments were set.
	 */
	private Store store;

	/**
	 * The keys written here must match the ones read in onCreate, and both objects must be
	 * Serializable to go into the bundle.
	 */
	public static RecentCommentsFragment newInstance(Account account, Store store) {
		RecentCommentsFragment fragment = new RecentCommentsFragment();

		Bundle arguments = new Bundle();
		arguments.putSerializable("account", account);
		arguments.putSerializable("store", store);
		fragment.setArguments(arguments);

		return fragment;
	}

	public RecentCommentsFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach time so that later casts of getActivity() to RecentCommentAction cannot
		// throw ClassCastException.
		if (!(activity instanceof RecentCommentAction)) {
			throw new IllegalStateException(getClass().getSimpleName() + " must be attached to a RecentCommentAction.");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments, account and store stay null, and onStart then shows the add-comment
		// layout.
		if (getArguments() != null) {
			account = (Account) getArguments().getSerializable("account");
			store = (Store) getArguments().getSerializable("store");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		
		// Inflate the layout for this fragment
		View myView = inflater.inflate(R.layout.fragment_feed_comments, container, false);

		if (myView != null) {
			addCommentButton = (ImageButton) myView.findViewById(R.id.addCommentButton);
			commentsList = (ListView) myView.findViewById(R.id.commentsList);
			addCommentLayout = (LinearLayout) myView.findViewById(R.id.addCommentLayout);
			addCommentText = (EditText) myView.findViewById(R.id.addCommentText);
			
			addCommentButton.setOnClickListener(this);
			commentsList.setOnItemClickListener(this);
			// Lets the keyboard's Done action post the comment, the same way the button does.
			addCommentText.setOnEditorActionListener(editorActionListener);
		}

		return myView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Runs on every start, so the adapter is rebuilt from the store's list each time. An empty
		// or missing list leaves the adapter unset, and CommentResultTask relies on that to detect
		// the first comment.
		if (store != null && store.getRecentComments() != null && store.getRecentComments().size() > 0) {
			addCommentLayout.setVisibility(View.GONE);
			commentsList.setVisibility(View.VISIBLE);
			
			RecentCommentsAdapter adapter = new RecentCommentsAdapter(store.getRecentComments(), getActivity());
			commentsList.setAdapter(adapter);
		} else {
			// INVISIBLE rather than GONE keeps the list's space in the layout while the
			// add-comment prompt is shown.
			commentsList.setVisibility(View.INVISIBLE);
			addCommentLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
		// fragment.
		setHasOptionsMenu(true);
		if ((RecentCommentAction) getActivity() != null) {
			//hide the menu drawer
			((RecentCommentAction) getActivity()).enableDrawerMenu(false);
			//change the header text
			if (account != null && !StringUtil.isNullOrEmpty(account.getTitle())) {
				((RecentCommentAction) getActivity()).onHeaderTitleChange(account.getTitle());
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Hides the refresh action on this screen and applies the account title again, under the
		// same rule as onActivityCreated: only a non-empty title is sent to the host.
		menu.findItem(R.id.refreshMenuItem).setVisible(false);
		if (((RecentCommentAction) getActivity()) != null
			    && account != null
			    && !StringUtil.isNullOrEmpty(account.getTitle())) {
			((RecentCommentAction) getActivity()).onHeaderTitleChange(account.getTitle());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			// The Up button closes the keyboard before going back, so the keyboard does not stay
			// open over the previous screen.
			case android.R.id.home:
				hideSoftKeyboard(getActivity(), addCommentText);
				getActivity().onBackPressed();
				return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parentAdapterView, View view, int position, long id) {
		// Only items from a RecentCommentsAdapter are handled, which is what makes the cast of
		// getItem to RecentComment hold. A comment with an empty message type is ignored, and
		// nothing is sent to the host.
		if (parentAdapterView != null
				&& parentAdapterView.getAdapter() != null
				&& parentAdapterView.getAdapter() instanceof RecentCommentsAdapter) {
			RecentComment recentComment = (RecentComment) parentAdapterView.getAdapter().getItem(position);
			if (!StringUtil.isNullOrEmpty(recentComment.getMessageType())
					&& (RecentCommentAction) getActivity() != null) {
				String messageId = recentComment.getMessageId();
				((RecentCommentAction) getActivity()).onGetFeedComment(messageId);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == addCommentButton) {
			sendComment();
		}
	}

	/**
	 * Empty text only shows a toast, and with no connection nothing further happens here.
	 * Otherwise progress is shown, the field is cleared and the request is sent with the account
	 * name as viewer id. For example, a second press while the request is pending finds the field
	 * empty and gets the toast.
	 */
	private void sendComment() {
		if (addCommentText.getText().length() > 0) {
			if (hasConnection()) {
				showProgress();

				String viewerId = account.getAccountName();
				String text = addCommentText.getText().toString();
				
				//wipe the data from the text in order to prevent another comment post
				addCommentText.setText("");
				ApiGateway.getInstance().comment(viewerId, text, commentHandler);
			}
		} else {
			toaster("Comment can not be empty");
		}
	}

	/**
	 * Skipped when the list has no adapter or no rows; otherwise the adapter is assumed to be a
	 * RecentCommentsAdapter, and the new count goes to the row with that message id.
	 */
	public void updateCommentsCount(String messageId, int newCommentsCount) {
		if (commentsList.getAdapter() != null && commentsList.getAdapter().getCount() > 0) {
			((RecentCommentsAdapter) commentsList.getAdapter()).updateCommentNumber(messageId, newCommentsCount);
		}
	}
	
	/**
	 * One handler is shared by every post. On success the raw body goes to CommentResultTask for
	 * deserializing; on failure the progress shown by sendComment is hidden and an error toast
	 * appears.
	 */
	private AsyncHttpResponseHandler commentHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String response) {
			new CommentResultTask().execute(response);
		}

		@Override
		public void onFailure(Throwable e, String response) {
			super.onFailure(e, response);

			hideProgress();
			toaster("Error sending comment");
		}
	};

	/**
	 * Uses only the first comment of the deserialized response. With an existing adapter the
	 * comment is appended. With none, meaning the store had no comments in onStart, a one-item
	 * list gets a new adapter and replaces the add-comment layout, but only while the fragment is
	 * still attached. A null or comment-less response just hides progress.
	 */
	final class CommentResultTask extends MessageResponseDeserializerTask {
		@Override
		protected void onPostExecute(MessageResponse message) {
			MessageResponse response = message;
			hideProgress();
			
			if (response != null && response.getComments() != null && response.getComments().size() > 0) {
				RecentComment comment = RecentComment.fromComment(response.getComments().get(0));
				if (commentsList.getAdapter() != null) {
					//if the list is already fed them update it with items
					((RecentCommentsAdapter) commentsList.getAdapter())
							.addComment(comment);
				} else {
					//this is the first comment
					ArrayList<RecentComment> recentComments = new ArrayList<RecentComment>();
					recentComments.add(comment);
					
					//pass it into the adapter
					if (getActivity() != null) {
						RecentCommentsAdapter adapter = new RecentCommentsAdapter(recentComments, getActivity());
						commentsList.setAdapter(adapter);
						//change the list's visibility
						commentsList.setVisibility(View.VISIBLE);
						addCommentLayout.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}
	
	/**
	 * Masking with IME_MASK_ACTION keeps only the action bits of actionId. Done with a focused
	 * view hides the keyboard, posts the comment and returns true to consume the event. Any other
	 * action, or no focused view, returns false so the default handling runs.
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			switch (actionId & EditorInfo.IME_MASK_ACTION) {
				case EditorInfo.IME_ACTION_DONE:
					if (getActivity().getCurrentFocus() != null) {
						hideSoftKeyboard(getActivity(), addCommentLayout);
						sendComment();
						return true;
					}
					break;
			}
			return false;
		}
	};

	/**
	 * Host contract checked in onAttach; onGetFeedComment receives the message id of a tapped
	 * comment.
	 */
	public interface RecentCommentAction extends BaseFragmentAction {

        public void onGetFeedComment(String messageId);
    }
}
