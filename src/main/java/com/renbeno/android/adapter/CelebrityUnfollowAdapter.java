/*
 * Lists accounts, each with a button that sends a follow request for that account. In followMode
 * the button reads "Follow". Each Account is wrapped in an UnfollowEntry, and the entry's
 * unfollowed flag hides the button. A click sets the flag, redraws and calls ApiGateway.follow
 * with a FollowAccountHandler. If the request fails, the handler clears the flag and the button
 * shows again. getAllAccounts unwraps the entries in order.
 */
package com.renbeno.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renbeno.android.McdApp;
import com.renbeno.android.R;
import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.Account;
import com.renbeno.android.helpers.ImageUrlHelper;
import com.renbeno.android.model.ApplicationModel;

import java.util.LinkedList;
import java.util.List;

/**
 * Celebrity unfollow adapter for displaying the unfollow page
 */


public class CelebrityUnfollowAdapter extends BaseAdapter {

	private Context context;
	private AQuery query;
	private int imageSize;
	/**
	 * One entry for each account in the constructor's list, in the same order; the list passed in
	 * is not kept.
	 */
	private List<UnfollowEntry> items;
	
	/**
	 * When true, new rows label the button "Follow"; otherwise the layout's own label stays.
	 */
	private boolean showFollowText;

	/**
	 * Constructs the celebrity unfollow adapter
	 * 
	 * @param context
	 *            The view context
	 * @param unfollowItems
	 *            A list of celebrities to unfollow
	 */
	public CelebrityUnfollowAdapter(Context context, List<Account> unfollowItems) {
		this(context, unfollowItems, false);
	}
	
	public CelebrityUnfollowAdapter(Context context, List<Account> unfollowItems, boolean followMode) {
		this.context = context;

		items = new LinkedList<CelebrityUnfollowAdapter.UnfollowEntry>();
		
		for (Account a : unfollowItems) {
			items.add(new UnfollowEntry(a));
		}
		// 100 times the screen density, rounded; a density of 2.0 gives 200 pixels for both sides
		// of the thumbnail.
		imageSize = Math.round(100 * ApplicationModel.getInstance().getDensity());
		query = new AQuery(context);
		
		this.showFollowText = followMode;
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
		// Every row reports id 0.
		return 0;
	}
	
	/**
	 * Builds a new list of the wrapped accounts each call. items is set only by the constructor.
	 */
	public List<Account> getAllAccounts() {
		List<Account> all = null;
		
		if (items != null) {
			all = new LinkedList<Account>();
			for (UnfollowEntry ue : items) {
				all.add(ue.account);
			}
		}
		
		return all;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UnfollowItemHolder holder;
		View row = convertView;

		final UnfollowEntry item = (UnfollowEntry) getItem(position);

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.celebrity_unfollow_item, null);

			holder = new UnfollowItemHolder();
			holder.titleText = (TextView) row.findViewById(R.id.unfollowTitle);
			holder.image = (ImageView) row.findViewById(R.id.unfollowImage);
			holder.followButton = (Button) row.findViewById(R.id.unFollowButton);
			
			// The label is set only when a row is inflated. All rows come from this adapter, so
			// every recycled row already has the same label.
			if (showFollowText) {
				holder.followButton.setText("Follow");
			}

			holder.titleText.setTypeface(ApplicationModel.boldFont);
			holder.followButton.setTypeface(ApplicationModel.regularFont);

			row.setTag(holder);
		} else {
			holder = (UnfollowItemHolder) row.getTag();
		}

		holder.titleText.setText(item.account.getTitle());

		String imageUrl = ImageUrlHelper.getThumbUrl(item.account.getAccountName(), imageSize, imageSize);

		Bitmap preview = query.getCachedImage(imageUrl);
		if (preview == null) {
			// The progress view is looked up in this row so AQuery shows it while downloading.
			query.id(holder.image).progress(row.findViewById(R.id.unfollowProgress)).image(imageUrl, true, true);
		} else {
			query.id(holder.image).image(preview);
		}

		// Preparation for the listener
		final String accountName = item.account.getAccountName();
		final String type = item.account.getAccountType();
		
		// Set on every bind, because a recycled row may come from an entry whose button was
		// hidden.
		if (item.unfollowed) {
			holder.followButton.setVisibility(View.GONE);
		} else {
			holder.followButton.setVisibility(View.VISIBLE);
		}

		// A new listener is set on each bind, so a recycled button acts for the position it now
		// shows.
		holder.followButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Hide execute button
				if (items != null) {
					try {
						// The flag is set before the request, and a failed request clears it, so
						// the button shows again.
						items.get(position).unfollowed = true;
					} catch (Exception e) {
						Log.e(McdApp.LOG, "Error in adapter:", e);
					}
				}
				
				notifyDataSetChanged();

				Log.i(McdApp.LOG, "Account name: " + accountName);
				Log.i(McdApp.LOG, "Account type: " + type);

				// (Re)follow account
				FollowAccountHandler handler = new FollowAccountHandler() {
					@Override
					public void onFailure(Throwable tr, String response) {
						// Clears the flag on the entry held by this listener and redraws, so the
						// button comes back.
						super.onFailure(tr, response);
						item.unfollowed = false;
						notifyDataSetChanged();
					}
				};
				// The request runs without blocking, and the button stays hidden while it runs.
				ApiGateway.getInstance().follow(accountName, type, handler);
			}
		});

		return row;
	}

	final class UnfollowItemHolder {
		TextView titleText;
		ImageView image;
		Button followButton;
	}

	/**
	 * Pairs an account with the flag that hides its button.
	 */
	final class UnfollowEntry {
		public Account account;
		public boolean unfollowed;

		/**
		 * New entries start with the flag false, so every button shows at first.
		 */
		private UnfollowEntry(Account account) {
			this(account, false);
		}

		private UnfollowEntry(Account account, boolean unfollowed) {
			this.account = account;
			this.unfollowed = false;
		}

	}

}

/**
 * Logs the result of a follow request; getView's subclass adds to the failure path.
 */
class FollowAccountHandler extends AsyncHttpResponseHandler {

	@Override
	public void onSuccess(String response) {
		// Success only logs, and the button stays hidden.
		Log.i(McdApp.LOG, "Follow account successful");
	}

	// When the response returned by REST has Http response code other than
	// '200'
	@Override
	public void onFailure(Throwable tr, String response) {
		Log.e(McdApp.LOG, "Unsuccessfully follow account", tr);
	}
}
