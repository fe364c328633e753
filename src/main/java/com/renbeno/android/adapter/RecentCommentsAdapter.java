/*
 * Binds RecentComment rows: author, comment text, age measured against server time, avatar, and
 * the post's thumbnail, text and comment count. Row views are reused through a holder kept in each
 * view's tag. The list passed in is kept and changed in place; addComment and updateCommentNumber
 * redraw through notifyDataSetChanged.
 */
package com.renbeno.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.renbeno.android.R;
import com.renbeno.android.api.model.RecentComment;
import com.renbeno.android.helpers.DateTimeHelper;
import com.renbeno.android.helpers.ImageUrlHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.util.StringUtil;

import java.util.List;

/**
 * Recent comments of an account, each with the post it belongs to. Rows are taken by the list's
 * item click, so they hold nothing clickable. A comment added from this screen has no post data
 * (RecentComment.fromComment), and its row shows only the comment.
 */
public class RecentCommentsAdapter extends BaseAdapter {

	/**
	 * Kept, not copied, so changes the caller makes appear after the next notifyDataSetChanged.
	 */
	private List<RecentComment> comments;
	private Activity activity;
	private int thumbnailSize;

	public RecentCommentsAdapter(List<RecentComment> comments, Activity activity) {
		this.comments = comments;
		this.activity = activity;
		// 60dp in pixels: a density of 2.0 gives 120.
		this.thumbnailSize = Math.round(60 * ApplicationModel.getInstance().getDensity());
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Sets the post's comment count on every row of that post.
	 */
	public void updateCommentNumber(String messageId, int count) {
		for (RecentComment comment : comments) {
			// Comments without a messageId have no post, so they are never matched.
			if (comment.getMessageId() != null && comment.getMessageId().equals(messageId)) {
				comment.setMessageCommentCount(count);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * The newest comment goes to the top.
	 */
	public void addComment(RecentComment comment) {
		comments.add(0, comment);
		notifyDataSetChanged();
	}

	final class RecentCommentViewHolder {
		ImageView avatarImage;
		ProgressBar avatarProgress;
		TextView byText;
		TextView timeText;
		TextView commentText;
		ImageView messageThumb;
		TextView messageText;
		TextView commentCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecentComment comment = comments.get(position);
		RecentCommentViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the list supplies the layout params.
			convertView = inflater.inflate(R.layout.recent_comment_item, null);
			holder = new RecentCommentViewHolder();
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.recentCommentAvatar);
			holder.avatarProgress = (ProgressBar) convertView.findViewById(R.id.recentCommentAvatarProgress);
			holder.byText = (TextView) convertView.findViewById(R.id.recentCommentBy);
			holder.timeText = (TextView) convertView.findViewById(R.id.recentCommentTime);
			holder.commentText = (TextView) convertView.findViewById(R.id.recentCommentText);
			holder.messageThumb = (ImageView) convertView.findViewById(R.id.recentCommentMessageThumb);
			holder.messageText = (TextView) convertView.findViewById(R.id.recentCommentMessageText);
			holder.commentCount = (TextView) convertView.findViewById(R.id.recentCommentCount);
			holder.byText.setTypeface(ApplicationModel.boldFont);
			holder.timeText.setTypeface(ApplicationModel.regularFont);
			holder.commentText.setTypeface(ApplicationModel.regularFont);
			holder.messageText.setTypeface(ApplicationModel.regularFont);
			convertView.setTag(holder);
		} else {
			holder = (RecentCommentViewHolder) convertView.getTag();
		}

		AQuery query = new AQuery(convertView);

		holder.byText.setText(comment.getBy());
		holder.commentText.setText(comment.getText());
		// Ages are measured against server time, not the device clock.
		long serverTime = ApplicationModel.getInstance().getServerTime();
		// unixTime is used when present; otherwise the comment's date is used.
		holder.timeText.setText(comment.getUnixTime() != null
				? DateTimeHelper.toTimeIntervalString(comment.getUnixTime(), serverTime)
				: DateTimeHelper.toTimeIntervalString(comment.getDate(), serverTime));

		// Hidden first; AQuery's progress() shows it only while an avatar loads.
		holder.avatarProgress.setVisibility(View.INVISIBLE);
		if (!StringUtil.isNullOrEmpty(comment.getAvatar())) {
			// The two flags turn on AQuery's memory and file caches for the avatar.
			query.id(holder.avatarImage).progress(holder.avatarProgress).image(comment.getAvatar(), true, true);
		} else {
			// Clears the avatar left over from the row's previous comment.
			holder.avatarImage.setImageDrawable(null);
		}

		// The post: its thumbnail, text and comment count.
		if (!StringUtil.isNullOrEmpty(comment.getMessageThumb())) {
			holder.messageThumb.setVisibility(View.VISIBLE);
			// The thumbnail is requested at the square 60dp size worked out in the constructor.
			query.id(holder.messageThumb).image(ImageUrlHelper.getThumbUrl(comment.getMessageThumb(), thumbnailSize, thumbnailSize), true, true);
		} else {
			holder.messageThumb.setVisibility(View.GONE);
		}
		holder.messageText.setText(comment.getMessageText());
		holder.messageText.setVisibility(StringUtil.isNullOrEmpty(comment.getMessageText()) ? View.GONE : View.VISIBLE);
		holder.commentCount.setText(activity.getString(R.string.recentCommentCount, comment.getMessageCommentCount()));
		// The count is shown only when the comment has a messageType, so a comment added here with
		// no post data shows no count.
		holder.commentCount.setVisibility(StringUtil.isNullOrEmpty(comment.getMessageType()) ? View.GONE : View.VISIBLE);

		return convertView;
	}
}
