/*
 * Backs the list of comments under one post, turning each Comment into a row. getView reuses
 * recycled rows through a CommentViewHolder kept in the row's tag, so views are looked up and
 * fonts set only once per row. Each bind sets the left padding from the comment's indent level,
 * the author and text, an age measured against the server clock from ApplicationModel, and an
 * avatar loaded through AQuery. Every value is set on every bind, because a recycled row still
 * shows the last comment it held.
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
import com.renbeno.android.api.model.Comment;
import com.renbeno.android.helpers.DateTimeHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.util.StringUtil;

import java.util.List;

/**
 * Comments of one post in FeedCommentsFragment. The reply may hold no comments, so a null list
 * shows no rows.
 */
public class TimelineDetailCommentsAdapter extends BaseAdapter {

	private Activity activity;
	private List<Comment> comments;
	/** Replies are indented by this many pixels per level (20 dp). */
	private int indentSize;

	public TimelineDetailCommentsAdapter(Activity activity, List<Comment> comments) {
		this.activity = activity;
		this.comments = comments;
		// Density is read once here, so ApplicationModel.init must have run first; at density 1.5
		// this gives 30 px per level.
		this.indentSize = Math.round(20 * ApplicationModel.getInstance().getDensity());
	}

	@Override
	public int getCount() {
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	final class CommentViewHolder {
		ImageView avatarImage;
		ProgressBar avatarProgress;
		TextView byText;
		TextView timeText;
		TextView messageText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comment comment = comments.get(position);
		CommentViewHolder holder;

		// A view is inflated only when the list has no row to recycle; the holder rides in the tag
		// so later binds skip findViewById.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.timeline_detail_comment_item, null);
			holder = new CommentViewHolder();
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.commentAvatar);
			holder.avatarProgress = (ProgressBar) convertView.findViewById(R.id.commentAvatarProgress);
			holder.byText = (TextView) convertView.findViewById(R.id.commentBy);
			holder.timeText = (TextView) convertView.findViewById(R.id.commentTime);
			holder.messageText = (TextView) convertView.findViewById(R.id.commentText);
			holder.byText.setTypeface(ApplicationModel.boldFont);
			holder.timeText.setTypeface(ApplicationModel.regularFont);
			holder.messageText.setTypeface(ApplicationModel.regularFont);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}

		// Only the left padding changes, to indent times indentSize, e.g. indent 2 at 30 px gives
		// 60 px; it is set on every bind so a recycled row loses the depth of its last comment.
		convertView.setPadding(comment.getIndent() * indentSize, convertView.getPaddingTop(),
				convertView.getPaddingRight(), convertView.getPaddingBottom());

		holder.byText.setText(comment.getBy());
		holder.messageText.setText(comment.getMessageText());
		// Unix time when the server sent it, else the created date, both against the server clock.
		long serverTime = ApplicationModel.getInstance().getServerTime();
		holder.timeText.setText(comment.getUnixTime() > 0
				? DateTimeHelper.toTimeIntervalString(comment.getUnixTime(), serverTime)
				: DateTimeHelper.toTimeIntervalString(comment.getCreatedDate(), serverTime));

		// Hidden first so a row without an avatar shows no spinner; AQuery gets the bar to show
		// while the image loads.
		holder.avatarProgress.setVisibility(View.INVISIBLE);
		if (!StringUtil.isNullOrEmpty(comment.getAvatar())) {
			// The two true flags let AQuery keep the image in its memory and file caches.
			new AQuery(convertView).id(holder.avatarImage).progress(holder.avatarProgress).image(comment.getAvatar(), true, true);
		} else {
			// Clears the image a recycled row may still show from an earlier comment.
			holder.avatarImage.setImageDrawable(null);
		}

		return convertView;
	}
}
