/*
 * Lists video tracks with a play icon, title and formatted duration, and highlights tracks flagged
 * as playing. The playing state lives on the VideoTrack objects themselves. playTrackAt and
 * stopPlaying rewrite those flags and refresh the list, getCurrentTrackId reads them back, and
 * getView styles each row from them. The constructor needs a non-null context, since getView's
 * colours and inflater are set only from it.
 */
package com.renbeno.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbeno.android.McdApp;
import com.renbeno.android.R;
import com.renbeno.android.api.model.VideoTrack;
import com.renbeno.android.helpers.DateTimeHelper;
import com.renbeno.android.util.StringUtil;

import java.util.List;

public class VideoTrackAdapter extends BaseAdapter {

	private List<VideoTrack> tracks;
	private Context context;
	private LayoutInflater inflater;
	private int playingColor;
	private int defaultColor;

	public VideoTrackAdapter(List<VideoTrack> tracks, Context context) {
		this.tracks = tracks;
		this.context = context;

		// With a null context the colours and inflater are left unset and only an error is logged.
		if (context != null) {
			this.playingColor = context.getResources().getColor(R.color.mcd);
			this.defaultColor = context.getResources().getColor(R.color.white);
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} else {
			Log.e(McdApp.LOG, "CONTEXT CAN NOT BE NULL");
		}
	}

	public List<VideoTrack> getItems() {
		return tracks;
	}

	/**
	 * Matches by id, not by reference. Returns -1 for a null track, a null or empty id, or no
	 * match. Each stored track is expected to have a non-null id.
	 */
	public int getIndex(VideoTrack track) {
		if (track != null && !StringUtil.isNullOrEmpty(track.getId())) {
			for (int i = 0; i < this.getCount(); i++) {
				if (tracks.get(i).getId().equals(track.getId())) {
					return i;
				}
			}
		}
		return -1;
	}

	public void stopPlaying() {
		playTrackAt(-1);
	}

	/**
	 * All flags are cleared before one is set, so at most one track is playing. A negative
	 * position, as passed by stopPlaying, leaves none playing.
	 */
	public void playTrackAt(int position) {
		for (VideoTrack track : this.tracks) {
			track.setPlaying(false);
		}

		if (position >= 0) {
			this.tracks.get(position).setPlaying(true);
		}

		notifyDataSetChanged();
	}

	/**
	 * Scans the whole list and keeps the id of the last playing track, or null if none is playing.
	 */
	public String getCurrentTrackId() {
		String id = null;
		for (VideoTrack track : this.tracks) {
			if (track.isPlaying()) {
				id = track.getId();
			}
		}

		return id;
	}

	@Override
	public int getCount() {
		return tracks.size();
	}

	@Override
	public Object getItem(int position) {
		return tracks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoTrackHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_video_track, null);
			holder = new VideoTrackHolder();
			holder.playImage = (ImageView) convertView
					.findViewById(R.id.playVideoImage);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.titleText);
			holder.durationText = (TextView) convertView
					.findViewById(R.id.durationText);
			convertView.setTag(holder);
		} else {
			holder = (VideoTrackHolder) convertView.getTag();
		}

		final VideoTrack track = tracks.get(position);

		// Playing rows get the selected play icon and the mcd colour on both texts; other rows get
		// the normal icon and white.
		holder.playImage.setImageDrawable(track.isPlaying() ? context
				.getResources().getDrawable(R.drawable.btn_video_play_selected)
				: context.getResources().getDrawable(
						R.drawable.video_play_normal));

		holder.titleText.setText(track.getTitle());
		holder.durationText.setText(DateTimeHelper.getVideoDuration(track
				.getDuration()));

		holder.titleText.setTextColor(track.isPlaying() ? playingColor
				: defaultColor);
		holder.durationText.setTextColor(track.isPlaying() ? playingColor
				: defaultColor);

		return convertView;
	}

	final class VideoTrackHolder {
		public ImageView playImage;
		public TextView titleText;
		public TextView durationText;
	}
}
