/*
 * Binds Message rows for the feed list and carries out the row actions. getView fills in the
 * title, time and source, badges, text, link thumbnails, and the like, favourite, comment and
 * share controls, rebuilding the thumbnail strip on each bind. A like or favourite is applied to
 * the message at once, and its id goes into an in-flight set that disables the button.
 * ActionResponseTask then copies the server's state, or revert undoes the change; both paths clear
 * the id. Changes reach the host either as onMessageUpdated in single mode or as the whole list
 * through feedsUpdated.
 */
package com.renbeno.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renbeno.android.AbstractFragmentActivity;
import com.renbeno.android.McdApp;
import com.renbeno.android.PictureViewActivity;
import com.renbeno.android.PlayerYoutube;
import com.renbeno.android.R;
import com.renbeno.android.WebWrapperActivity;
import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.Link;
import com.renbeno.android.api.model.Message;
import com.renbeno.android.api.model.MessageResponse;
import com.renbeno.android.fragments.FeedsFragment.FeedsFragmentAction;
import com.renbeno.android.fragments.McdFragmentAction;
import com.renbeno.android.fragments.SingleFeedFragment.SingleFeedFragmentAction;
import com.renbeno.android.helpers.DateTimeHelper;
import com.renbeno.android.helpers.ImageUrlHelper;
import com.renbeno.android.helpers.LinksHelper;
import com.renbeno.android.helpers.MessageUrlHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.tasks.MessageResponseDeserializerTask;
import com.renbeno.android.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Timeline rows of FeedsFragment (account feed, favourites and the single post view). Each row
 * holds the post actions: like, favourite, comment, share, the picture gallery, videos, links and
 * links to a promoted account or message. The activity must implement FeedsFragmentAction.
 */
public class TimelineAdapter extends BaseAdapter {

	private Activity activity;
	/** The list object handed in is kept, FeedsFragment may fill it after construction. */
	private List<Message> entries;
	private boolean commentEnabled = true;
	private boolean singleMode = false;
	private LayoutInflater inflater;
	private int thumbnailSize;
	/** Ids of messages with a like or favourite request in flight; their buttons stay disabled. */
	private Set<String> likesInFlight = new HashSet<String>();
	private Set<String> favouritesInFlight = new HashSet<String>();

	public TimelineAdapter(Activity activity, List<Message> entries) {
		// Feed defaults: commenting on, single mode off.
		this(activity, entries, true, false);
	}

	public TimelineAdapter(Activity activity, List<Message> entries, boolean commentEnabled, boolean singleMode) {
		this.activity = activity;
		this.entries = entries;
		this.commentEnabled = commentEnabled;
		this.singleMode = singleMode;
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// 80dp in pixels, used for both sides of each link thumbnail.
		thumbnailSize = Math.round(80 * ApplicationModel.getInstance().getDensity());
	}

	public void setCommentEnabled(boolean commentEnabled) {
		this.commentEnabled = commentEnabled;
		notifyDataSetChanged();
	}

	/**
	 * The single post view shows the whole text, and like or favourite changes are reported with
	 * onMessageUpdated instead of the whole list.
	 */
	public void setSingleMode(boolean singleMode) {
		this.singleMode = singleMode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes whenever rows are inserted ahead of it.
		return position;
	}

	/**
	 * A copy, so the host can keep it without sharing the adapter's list.
	 */
	public List<Message> getAll() {
		return new ArrayList<Message>(entries);
	}

	/**
	 * The id of the last (oldest) row; older pages are requested relative to it.
	 */
	public String getLatestMessageId() {
		return entries.isEmpty() ? null : entries.get(entries.size() - 1).getMessageId();
	}

	public Message getByItemId(String messageId) {
		for (Message message : entries) {
			// Rows without an id never match; the first match is returned, and null when there is
			// none.
			if (message.getMessageId() != null && message.getMessageId().equals(messageId)) {
				return message;
			}
		}
		return null;
	}

	public void addAll(List<Message> messages) {
		// Unlike insertFeedsAtStart, this does not redraw; the caller must notify.
		entries.addAll(messages);
	}

	public void insertFeed(Message message) {
		// This also does not redraw by itself.
		entries.add(0, message);
	}

	public void insertFeedsAtStart(List<Message> messages) {
		entries.addAll(0, messages);
		notifyDataSetChanged();
	}

	/**
	 * Puts the message before the first older row. A message already in the list is skipped.
	 */
	public void insertFeedByTimeChecking(Message message) {
		if (getByItemId(message.getMessageId()) != null) {
			return;
		}
		long time = timeOf(message);
		int index = 0;
		// Skips rows that are at least as new, so the message goes after rows with the same time.
		// With row times [300, 200, 100] and a message at 200, index stops at 2, giving [300, 200,
		// new, 100].
		while (index < entries.size() && timeOf(entries.get(index)) >= time) {
			index++;
		}
		// No redraw here either.
		entries.add(index, message);
	}

	/**
	 * Replaces the row with the same id, e.g. a post changed in PictureViewActivity.
	 */
	public void updateFeed(Message message) {
		for (int i = 0; i < entries.size(); i++) {
			// Only the first row with the id is replaced and reported; the list is redrawn even
			// when nothing matched.
			if (entries.get(i).getMessageId().equals(message.getMessageId())) {
				entries.set(i, message);
				reportChange(message);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Refreshes the rows and hands the list to the host, which keeps it for the next attach.
	 */
	public void updateModel() {
		// The host gets a copy from getAll, not the live list.
		notifyDataSetChanged();
		((FeedsFragmentAction) activity).feedsUpdated(getAll());
	}

	private void reportChange(Message message) {
		// Single mode reports through onMessageUpdated only when the activity implements
		// SingleFeedFragmentAction; otherwise the whole list is sent.
		if (singleMode && activity instanceof SingleFeedFragmentAction) {
			((SingleFeedFragmentAction) activity).onMessageUpdated(message);
		} else {
			updateModel();
		}
	}

	private static long timeOf(Message message) {
		// Order of preference: a positive unixTime, then published, then timestamp, else 0. A
		// message with time 0 walks past every row in insertFeedByTimeChecking and lands last.
		if (message.getUnixTime() > 0) {
			return message.getUnixTime();
		}
		Date date = message.getPublished() != null ? message.getPublished() : message.getTimestamp();
		return date != null ? date.getTime() : 0;
	}

	final class TimelineViewHolder {
		TextView titleText;
		TextView timeText;
		TextView newText;
		TextView exclusiveText;
		TextView messageText;
		LinearLayout imageContainer;
		Button linkButton;
		Button likeButton;
		TextView likeCount;
		Button favouriteButton;
		Button commentButton;
		TextView commentCount;
		Button shareButton;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Message message = entries.get(position);
		TimelineViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.timeline_item, null);
			holder = new TimelineViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.timelineTitle);
			holder.timeText = (TextView) convertView.findViewById(R.id.timelineTime);
			holder.newText = (TextView) convertView.findViewById(R.id.timelineNew);
			holder.exclusiveText = (TextView) convertView.findViewById(R.id.timelineExclusive);
			holder.messageText = (TextView) convertView.findViewById(R.id.timelineMessageText);
			holder.imageContainer = (LinearLayout) convertView.findViewById(R.id.timelineImageContainer);
			holder.linkButton = (Button) convertView.findViewById(R.id.timelineLinkButton);
			holder.likeButton = (Button) convertView.findViewById(R.id.timelineLikeButton);
			holder.likeCount = (TextView) convertView.findViewById(R.id.timelineLikeCount);
			holder.favouriteButton = (Button) convertView.findViewById(R.id.timelineFavouriteButton);
			holder.commentButton = (Button) convertView.findViewById(R.id.timelineCommentButton);
			holder.commentCount = (TextView) convertView.findViewById(R.id.timelineCommentCount);
			holder.shareButton = (Button) convertView.findViewById(R.id.timelineShareButton);
			holder.titleText.setTypeface(ApplicationModel.boldFont);
			holder.timeText.setTypeface(ApplicationModel.regularFont);
			holder.messageText.setTypeface(ApplicationModel.regularFont);
			convertView.setTag(holder);
		} else {
			holder = (TimelineViewHolder) convertView.getTag();
		}

		// Falls back to the account name when the title is empty.
		holder.titleText.setText(!StringUtil.isNullOrEmpty(message.getTitle()) ? message.getTitle() : message.getAccountName());

		// Time against the server clock, plus " via Twitter" and its colour for the message type.
		String time = message.getUnixTime() > 0
				? DateTimeHelper.toTimeIntervalString(message.getUnixTime(), ApplicationModel.getInstance().getServerTime())
				: DateTimeHelper.toTimeIntervalString(message.getTimestamp(), ApplicationModel.getInstance().getServerTime());
		String type = message.getMessageType();
		// Reset on every bind because a reused row may still carry the previous source's colour.
		holder.timeText.setTextColor(ApplicationModel.mcdColor);
		if (!StringUtil.isNullOrEmpty(type)) {
			// Type "twitter" gives " via Twitter". Types other than twitter, facebook and youtube
			// get the suffix but keep mcdColor.
			time += " via " + Character.toUpperCase(type.charAt(0)) + type.substring(1);
			if ("twitter".equals(type)) {
				holder.timeText.setTextColor(ApplicationModel.twitterColor);
			} else if ("facebook".equals(type)) {
				holder.timeText.setTextColor(ApplicationModel.facebookColor);
			} else if ("youtube".equals(type)) {
				holder.timeText.setTextColor(ApplicationModel.youtubeColor);
			}
		}
		holder.timeText.setText(time);

		holder.newText.setVisibility(message.getNew() ? View.VISIBLE : View.GONE);
		holder.exclusiveText.setVisibility(message.isExclusive() ? View.VISIBLE : View.GONE);

		holder.messageText.setText(message.getMessageText());
		// Integer.MAX_VALUE removes the limit in single mode; the feed shows six lines.
		holder.messageText.setMaxLines(singleMode ? Integer.MAX_VALUE : 6);

		bindLinks(holder, message);

		// Like and favourite
		holder.likeButton.setSelected(message.getLiked());
		// Disabled while a request for this id is pending, so a second tap cannot send another
		// request before the reply.
		holder.likeButton.setEnabled(!likesInFlight.contains(message.getMessageId()));
		holder.likeCount.setText(formatCount(message.getTotalLikes()));
		// Listeners are rebound on every bind because a reused row now shows a different message.
		holder.likeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				like(message);
			}
		});
		holder.favouriteButton.setSelected(message.getFavourite());
		holder.favouriteButton.setEnabled(!favouritesInFlight.contains(message.getMessageId()));
		holder.favouriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				favourite(message);
			}
		});

		// Comments: open only while commenting is allowed for the user and for the message. Guests
		// get the login alert.
		holder.commentCount.setText(Integer.toString(message.getComments()));
		// Both the adapter-wide flag and the message's own setting must allow comments.
		holder.commentButton.setEnabled(commentEnabled && message.getNoComments() == ApplicationModel.COMMENTS_ALLOWED);
		holder.commentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ApplicationModel.getInstance().isGuestLogin()) {
					((McdFragmentAction) activity).onLoginAlert();
				} else {
					((FeedsFragmentAction) activity).onCreateComment(message);
				}
			}
		});

		// Share follows PictureViewActivity: never for exclusive posts, else for public posts, a
		// share action or the admin auth type; a post without status can always be shared.
		boolean share;
		if (!StringUtil.isNullOrEmpty(message.getStatus())) {
			share = !message.isExclusive() && (message.getStatus().equals(Message.STATUS_PUBLIC)
					|| (message.getActions() != null && message.getActions().contains(Message.ACTION_SHARE))
					|| Message.AUTH_TYPE_ADMIN.equals(message.getAuthType()));
		} else {
			share = true;
		}
		holder.shareButton.setVisibility(share ? View.VISIBLE : View.GONE);
		holder.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				// The shared text has the form MCD_URL/<id>, the same form openLink treats as an
				// in-app link.
				intent.putExtra(Intent.EXTRA_TEXT, ApplicationModel.MCD_URL + "/" + message.getMessageId());
				intent.setType("text/plain");
				activity.startActivity(Intent.createChooser(intent, activity.getResources().getText(R.string.shareTo)));
			}
		});

		return convertView;
	}

	/**
	 * One square thumbnail per image or video link (videos in another frame colour), and a button
	 * for the first plain link.
	 */
	private void bindLinks(TimelineViewHolder holder, final Message message) {
		// A reused row still holds the previous message's thumbnails and link button, so both are
		// cleared first.
		holder.imageContainer.removeAllViews();
		holder.linkButton.setVisibility(View.GONE);
		if (message.getLinks() == null || message.getLinks().isEmpty()) {
			holder.imageContainer.setVisibility(View.GONE);
			return;
		}

		// The gallery receives this same list together with the index of the tapped entry.
		final List<Link> links = LinksHelper.getImageAndVideoLinks(message.getLinks());
		AQuery query = new AQuery(activity);
		for (int i = 0; i < links.size(); i++) {
			final Link link = links.get(i);
			final int position = i;
			if (link.getType().equals("link")) {
				// Only the first plain link with a URL gets the button; later ones find it already
				// visible.
				if (holder.linkButton.getVisibility() == View.GONE && !StringUtil.isNullOrEmpty(link.getUrl())) {
					holder.linkButton.setVisibility(View.VISIBLE);
					holder.linkButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openLink(link.getUrl());
						}
					});
				}
				continue;
			}

			ImageView image = new ImageView(activity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
			// Ten pixels of right margin, not scaled by density.
			lp.setMargins(0, 0, 10, 0);
			image.setLayoutParams(lp);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setBackgroundResource(link.getType().equals("video") ? R.drawable.timeline_video_frame : R.drawable.timeline_image_frame);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (link.getType().equals("video")) {
						openVideo(link, message);
					} else {
						// The gallery returns the post when a like or favourite changed in it;
						// the host hands it to FeedsFragment.updateFeed.
						Intent intent = new Intent(activity, PictureViewActivity.class);
						intent.putExtra("message", message);
						intent.putExtra("Links", (Serializable) links);
						intent.putExtra("Position", position);
						activity.startActivityForResult(intent, AbstractFragmentActivity.GALLERY_WITH_FEED_FUNC);
					}
				}
			});
			holder.imageContainer.addView(image);
			// Links without a CDN id go through the thumb service.
			String imageUrl = ImageUrlHelper.getServerSquareCachedImage(link);
			// An empty square cached URL falls back to a thumbnail at thumbnailSize.
			query.id(image).image(!StringUtil.isNullOrEmpty(imageUrl) ? imageUrl : ImageUrlHelper.getServerCachedImage(link, thumbnailSize), true, true);
		}
		// The strip is hidden when the links held only plain links.
		holder.imageContainer.setVisibility(holder.imageContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Routes a video as GalleryAdapter does: YouTube in the app's player, Facebook through the
	 * post's Facebook link, Instagram by href else url, anything else by url.
	 */
	private void openVideo(Link link, Message message) {
		String url = link.getUrl();
		if (!url.contains("http://") && !url.contains("https://")) {
			url = "http://" + url;
		}
		// Substring checks are applied in this order, and the first match wins.
		if (url.contains("youtube.com")) {
			Intent playYoutubeVideo = new Intent(activity, PlayerYoutube.class);
			playYoutubeVideo.putExtra("youtubeUrl", url);
			activity.startActivity(playYoutubeVideo);
		} else if (url.contains("facebook.com")) {
			String facebookLink = MessageUrlHelper.getFacebookLink(message);
			// A Facebook video without a Facebook link for the post opens nothing.
			if (!StringUtil.isNullOrEmpty(facebookLink)) {
				openInWebWrapper(facebookLink);
			}
		} else if (url.contains("instagram.com")) {
			openInWebWrapper(!StringUtil.isNullOrEmpty(link.getHref()) ? link.getHref() : url);
		} else {
			openInWebWrapper(url);
		}
	}

	/**
	 * A link into the app's own site (MCD_URL/<account or message id>, the form a share sends) is
	 * a promotion and opens that timeline in the app; other links open in the web wrapper.
	 */
	private void openLink(String url) {
		// For MCD_URL + "/abc" the id "abc" is passed; only the part after the last slash is
		// taken.
		if (url.startsWith(ApplicationModel.MCD_URL + "/")) {
			((FeedsFragmentAction) activity).getPromotionalFeeds(url.substring(url.lastIndexOf('/') + 1));
		} else {
			openInWebWrapper(url);
		}
	}

	private void openInWebWrapper(String url) {
		Intent intent = new Intent(activity, WebWrapperActivity.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
		// The web wrapper slides in with the app's own transition.
		activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	/**
	 * The like is shown at once; the server's reply then sets the counts, or a failure takes the
	 * change back.
	 */
	private void like(final Message message) {
		final boolean liked = !message.getLiked();
		// A post with 10 likes becomes 11 when liked and 9 when unliked, before the server
		// answers.
		message.setLikes(liked ? message.getLikes() + 1 : message.getLikes() - 1);
		message.setLiked(liked);
		// Added before the redraw so the redrawn button is already disabled.
		likesInFlight.add(message.getMessageId());
		notifyDataSetChanged();
		ApiGateway.getInstance().like(liked, message.getMessageId(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				new ActionResponseTask(message, true, liked).execute(response);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// A connect timeout gets its own toast text; any other failure gets the generic
				// one.
				revert(message, true, liked, e instanceof ConnectTimeoutException ? "Timeout for like call" : "Like call error");
			}
		});
	}

	private void favourite(final Message message) {
		final boolean favourite = !message.getFavourite();
		// Only the favourite flag changes here; the favourites count is left for the server reply
		// to set.
		message.setFavourite(favourite);
		favouritesInFlight.add(message.getMessageId());
		notifyDataSetChanged();
		ApiGateway.getInstance().favourite(favourite, message.getMessageId(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				new ActionResponseTask(message, false, favourite).execute(response);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				revert(message, false, favourite, "Error on server call");
			}
		});
	}

	/**
	 * Takes back the requested like or favourite state.
	 */
	private void revert(Message message, boolean isLike, boolean requested, String errorText) {
		if (isLike) {
			likesInFlight.remove(message.getMessageId());
			// Inverse of like(): a requested like that moved the count to 11 takes it back to 10
			// and unsets liked.
			message.setLikes(requested ? message.getLikes() - 1 : message.getLikes() + 1);
			message.setLiked(!requested);
		} else {
			favouritesInFlight.remove(message.getMessageId());
			message.setFavourite(!requested);
		}
		notifyDataSetChanged();
		// Uses the static application context, so the toast does not depend on the activity.
		Toast.makeText(McdApp.context, errorText, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Parses a like or favourite reply. The server's like and favourite state and counts are
	 * copied into the row's message and the change is reported to the host.
	 */
	final class ActionResponseTask extends MessageResponseDeserializerTask {
		private Message message;
		private boolean isLike;
		private boolean requested;

		ActionResponseTask(Message message, boolean isLike, boolean requested) {
			this.message = message;
			this.isLike = isLike;
			this.requested = requested;
		}

		@Override
		protected void onPostExecute(MessageResponse response) {
			// A missing reply or a reply carrying an error undoes the change; the server's error
			// text is shown when there is one.
			if (response == null || response.getError() != null) {
				revert(message, isLike, requested, response != null ? response.getError()
						: isLike ? "Like call error" : "Error happend. Please try again.");
				return;
			}
			(isLike ? likesInFlight : favouritesInFlight).remove(message.getMessageId());
			Message server = response.getMessage();
			// A reply without a message leaves the values that were set before the request.
			if (server != null) {
				message.setLiked(server.getLiked());
				message.setLikes(server.getLikes());
				message.setFavourite(server.getFavourite());
				message.setFavourites(server.getFavourites());
			}
			notifyDataSetChanged();
			// In the list path, reportChange redraws again through updateModel and sends the host
			// a copy of the list.
			reportChange(message);
		}
	}

	/**
	 * 1500000 gives "1.5m", 12345 gives "12k", 999 stays "999".
	 */
	private static String formatCount(int i) {
		// Division truncates, so 1999 gives "1k". String.format uses the default locale, so the
		// decimal separator may be a comma, as in "1,5m".
		return i > 999999 ? String.format("%.1f", i / 1000000f) + "m" : i > 999 ? Integer.toString(i / 1000) + "k" : Integer.toString(i);
	}
}
