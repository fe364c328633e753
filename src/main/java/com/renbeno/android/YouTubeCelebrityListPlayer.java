/*
 * Plays a store's video playlist in an embedded YouTube player, one track after another, with
 * play, pause, skip and shuffle controls and a tappable list. The account and store come from the
 * launching intent or from saved state, and onStart fills the list adapter, which keeps the
 * current-track highlight and supplies video ids. Playback goes through playAt: it marks the track
 * in the adapter and cues its video, or initialises a player when none exists, and
 * onInitializationSuccess then calls playAt again. The two listener classes copy player events
 * onto the button selection states and advance on video end and on errors, and playAt releases the
 * player after the last track.
 */
package com.renbeno.android;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.renbeno.android.adapter.VideoTrackAdapter;
import com.renbeno.android.api.model.Account;
import com.renbeno.android.api.model.Store;
import com.renbeno.android.api.model.VideoTrack;
import com.renbeno.android.helpers.ImageUrlHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.util.StringUtil;

import java.util.LinkedList;
import java.util.List;

public class YouTubeCelebrityListPlayer
        extends
            YouTubeFailureRecoveryActivity
        implements
            View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Each key is used both for the intent extras and for the saved instance state.
     */
    public static final String ACCOUNT = "account";
    public static final String STORE = "store";

    private Account account;
    private Store store;

    private PlaybackEventListener playbackEventListener;
    private PlayerStateListener playerStateListener;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton skipButton;
    private ImageButton shuffleButton;

    private LinearLayout controlsHolder;

    private ListView videoListView;
    private YouTubePlayerView playerView;
    private YouTubePlayer youTubePlayer;

    /**
     * Random order of the playlist, built by the shuffle button; while shuffle is selected,
     * currentTrackIndex indexes into this list and not into the adapter.
     */
    private List<VideoTrack> shuffledTracks;

    /**
     * Index of the current track, -1 when none is chosen; it is in shuffled order while shuffle is
     * on.
     */
    private int currentTrackIndex;
    /**
     * Millisecond offset at which to start the next cued video, -1 for none; playAt uses it once
     * and resets it.
     */
    private int seekPosition;

    private RelativeLayout infoHolder;
    private ImageView infoImage;
    private AQuery aQuery;
    private TextView accountTitleText;
    private int thumbnailSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_tube_celebrity_list_player);

        // On a first launch no track is chosen yet and no seek is pending.
        if (savedInstanceState == null) {

            account = (Account) getIntent().getSerializableExtra(ACCOUNT);

            store = (Store) getIntent().getSerializableExtra(STORE);

            currentTrackIndex = -1;
            seekPosition = -1;
        } else {

            account = (Account) savedInstanceState.getSerializable(ACCOUNT);

            store = (Store) savedInstanceState.getSerializable(STORE);

            currentTrackIndex = savedInstanceState.getInt("track_playing");
            // Bundle.getInt returns 0 for a missing key, and "position" is saved only while
            // playing, so a restore after a pause cues the track from 0 ms.
            seekPosition = savedInstanceState.getInt("position");

        }

        playerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        controlsHolder = (LinearLayout) findViewById(R.id.videoControlsHolder);
        infoHolder = (RelativeLayout) findViewById(R.id.infoHolder);
        videoListView = (ListView) findViewById(R.id.videoListView);
        infoImage = (ImageView) findViewById(R.id.infoImage);
        accountTitleText = (TextView) findViewById(R.id.accountTitleText);

        playButton = (ImageButton) findViewById(R.id.videoPlay);
        pauseButton = (ImageButton) findViewById(R.id.videoPause);
        skipButton = (ImageButton) findViewById(R.id.videoSkip);
        shuffleButton = (ImageButton) findViewById(R.id.videoShuffle);

        aQuery = new AQuery(this);

        playbackEventListener = new PlaybackEventListener();
        playerStateListener = new PlayerStateListener();

        // The outcome arrives through onInitializationSuccess here or onInitializationFailure in
        // the base class.
        initPlayer();

        setTitle(account.getTitle());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                getActionBar().setDisplayHomeAsUpEnabled(true);
            } catch (Exception ex) {
                Log.e(McdApp.LOG, "Action bar does not exist", ex);
            }
        }


    }

    @Override
    protected void onStart() {
        super.onStart();

        // The list and buttons are wired only for a non-empty playlist; otherwise the buttons have
        // no listeners and playAt finds no adapter and does nothing.
        if (store != null && store.getVideoPlayList() != null && store.getVideoPlayList().size() > 0) {
            VideoTrackAdapter videoTrackAdapter = new VideoTrackAdapter(store.getVideoPlayList(), McdApp.context);
            videoListView.setAdapter(videoTrackAdapter);
            videoListView.setOnItemClickListener(this);

            playButton.setOnClickListener(this);
            pauseButton.setOnClickListener(this);
            shuffleButton.setOnClickListener(this);
            skipButton.setOnClickListener(this);

            // 40 dp converted to pixels, e.g. a density of 1.5 gives 60.
            thumbnailSize = (Math.round(40 * ApplicationModel.getInstance().getDensity()));

            accountTitleText.setText(account != null && !StringUtil.isNullOrEmpty(account.getTitle()) ? account.getTitle() : "");
            String profileImage = ImageUrlHelper.getServerCachedProfileImage(account.getAccountName(), thumbnailSize);
            ImageOptions imageOptions = new ImageOptions();
            // Rounded corners, with the image cached in memory and on disk.
            imageOptions.round = 10;
            imageOptions.memCache = true;
            imageOptions.fileCache = true;
            aQuery.id(infoImage).image(profileImage, imageOptions);
        }


    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Before a player exists, onInitializationSuccess applies the layout instead.
        if (youTubePlayer != null) {
            updateLayoutForOrientation();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean consumed;
        switch (item.getItemId()) {
            // The action bar's up arrow behaves like the back key.
            case android.R.id.home:
                this.onBackPressed();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ACCOUNT, account);
        outState.putSerializable(STORE, store);
        outState.putInt("track_playing", currentTrackIndex);
        // The position is stored only while a video plays.
        if (youTubePlayer != null && youTubePlayer.isPlaying()) {
            outState.putInt("position", youTubePlayer.getCurrentTimeMillis());
        }

    }

    @Override
    public void onClick(View v) {
        if (v == playButton) {

            // A selected pause button means PlaybackEventListener saw a pause, so play resumes the
            // same video.
            if (pauseButton.isSelected()) {
                youTubePlayer.play();
            } else if (youTubePlayer == null) {
                initPlayer();
            } else if (youTubePlayer.isPlaying()) {
                youTubePlayer.release();
                youTubePlayer = null;
                playButton.setSelected(false);

                playAt(-1);
            } else {
                // Neither playing nor paused: start from the first track.
                playAt(0);
            }
        } else if (v == pauseButton) {
            // After the last track the player is released, and there is nothing to pause.
            if (youTubePlayer != null) youTubePlayer.pause();
        } else if (v == shuffleButton) {

            // Each press, turning shuffle on or off, builds a new random order and restarts the
            // player.
            v.setSelected(!v.isSelected());
            List<VideoTrack> tracks = ((VideoTrackAdapter) videoListView.getAdapter()).getItems();

            // Build a random permutation of the playlist
            int seedNumberCounter = 0;
            List<VideoTrack> randomTracks = new LinkedList<VideoTrack>();
            int uniqueRandomTracks = tracks.size();

            Object[] temp = tracks.toArray();

            // Draws random indices and keeps a track the first time it is hit, until every track
            // is in; e.g. with tracks A, B, C, the draws 1, 1, 0, 2 give [B, A, C], the second 1
            // being ignored. An empty list ends the loop at once.
            while (seedNumberCounter != uniqueRandomTracks) {
                int seedNumber = (int) (Math.random() * tracks.size());

                if (!randomTracks.contains(temp[seedNumber])) {
                    randomTracks.add((VideoTrack) temp[seedNumber]);
                    seedNumberCounter++;
                }
            }

            shuffledTracks = randomTracks;

            // Reinitialising the player sends playback back through onInitializationSuccess, which
            // plays from currentTrackIndex. A player released at the end, dropped or not yet
            // initialised is only initialised.
            if (youTubePlayer != null) youTubePlayer.release();
            youTubePlayer = null;
            initPlayer();

        } else if (v == skipButton) {
            playNext();
        }
    }

    private void initPlayer() {
        playerView.initialize(ApplicationModel.DEVELOPER_KEY, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The track index is in shuffled order while shuffle is on.
        int index = shuffleButton.isSelected() ? shuffledTracks.indexOf(parent.getItemAtPosition(position)) : position;
        // With a player the track is cued at once; without one the index is stored for
        // onInitializationSuccess to play.
        if (youTubePlayer != null) {
            playAt(index);
        } else {
            currentTrackIndex = index;
            initPlayer();
        }
    }

    /**
     * Copies playback state onto the buttons: play is selected while playing, pause while paused,
     * neither when stopped; onClick reads the pause selection to decide whether to resume.
     */
    final class PlaybackEventListener implements YouTubePlayer.PlaybackEventListener {
        private YouTubeCelebrityListPlayer activity = YouTubeCelebrityListPlayer.this;

        @Override
        public void onPlaying() {
            Log.i(McdApp.LOG, "PLABACK STATE - on Playing");
            activity.playButton.setSelected(true);
            activity.pauseButton.setSelected(false);
        }

        @Override
        public void onBuffering(boolean isBuffering) {
            Log.i(McdApp.LOG, "PLABACK STATE - on Buffering");
        }

        @Override
        public void onStopped() {
            Log.i(McdApp.LOG, "PLABACK STATE - on Stopped");
            activity.playButton.setSelected(false);
            activity.pauseButton.setSelected(false);
        }

        @Override
        public void onPaused() {
            Log.i(McdApp.LOG, "PLABACK STATE - on Paused");
            activity.pauseButton.setSelected(true);
            activity.playButton.setSelected(false);
        }

        @Override
        public void onSeekTo(int newPositionMillis) {
            Log.i(McdApp.LOG, "PLABACK STATE - on SeekTo");
        }
    }

    /**
     * Starts each video once loaded and advances the playlist when a video ends or fails.
     */
    final class PlayerStateListener implements YouTubePlayer.PlayerStateChangeListener {
        private YouTubeCelebrityListPlayer activity = YouTubeCelebrityListPlayer.this;

        @Override
        public void onLoading() {
            Log.i(McdApp.LOG, "PLAYER STATE - loading");
            activity.playButton.setSelected(true);
        }

        @Override
        public void onLoaded(String videoId) {
            Log.i(McdApp.LOG, "PLAYER STATE - loaded");
            // playAt only cues a video, which loads it without starting it, so playback is started
            // here.
            activity.youTubePlayer.play();
        }

        @Override
        public void onAdStarted() {
        }

        @Override
        public void onVideoStarted() {
            Log.i(McdApp.LOG, "PLAYER STATE - video started");
        }

        @Override
        public void onVideoEnded() {
            Log.i(McdApp.LOG, "PLAYER STATE - video ended");
            // After the last track playAt releases the player instead of cueing another.
            activity.playNext();
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            Log.e(McdApp.LOG, String.format("ERROR (%s)", errorReason));
            // After a service disconnection the player can no longer be used; dropping it makes
            // the next play or item click reinitialise. A track that cannot play is skipped.
            if (errorReason == (YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION)) {
                activity.youTubePlayer = null;
                activity.playButton.setSelected(false);
                activity.pauseButton.setSelected(false);
                activity.shuffleButton.setSelected(false);
            } else {
                activity.playNext();
            }
        }
    }

    /**
     * Lets the base class retry initialisation on this activity's player view after its recovery
     * dialog.
     */
    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

        // The listeners are set on each player handed over, since a release and reinitialise
        // yields a new player object.
        this.youTubePlayer = player;
        youTubePlayer.setPlayerStateChangeListener(playerStateListener);
        youTubePlayer.setPlaybackEventListener(playbackEventListener);

        updateLayoutForOrientation();

        // A new player with a playlist plays the stored index (set by an item click, a restore or
        // an earlier track) or else track 0; a restored player just continues.
        if (!wasRestored && store != null && store.getVideoPlayList() != null && store.getVideoPlayList().size() > 0) {
            if (currentTrackIndex >= 0) {
                playAt(currentTrackIndex);
            } else {

                playAt(0);
            }
        } else {
            youTubePlayer.play();

        }
    }

    /**
     * Highlights a track in the adapter, mapping a shuffled index to its list position: with
     * shuffled order [C, A, B] and index 0, track C is looked up, e.g. at adapter position 2.
     * currentTrackIndex keeps 0, so playNext walks the shuffled order. A negative index clears the
     * highlight.
     */
    private void setCurrentTrack(int index) {
        int originalIndex = index;
        // In shuffle mode the index refers to the shuffled order; map it to the adapter position
        if (shuffleButton.isSelected() && index >= 0) {

            index = ((VideoTrackAdapter) videoListView.getAdapter()).getIndex(shuffledTracks.get(index));

        }

        if (originalIndex >= 0) {
            ((VideoTrackAdapter) videoListView.getAdapter()).playTrackAt(index);
        } else {
            ((VideoTrackAdapter) videoListView.getAdapter()).stopPlaying();
        }
        currentTrackIndex = originalIndex;
    }

    private void playNext() {
        playAt(currentTrackIndex + 1);
    }

    /**
     * Plays the track at index, or ends playback past the last one: with 5 tracks and
     * currentTrackIndex 4, playNext asks for 5, which is not below the count, so the track is
     * cleared and the player released.
     */
    private void playAt(int index) {

        if (videoListView == null || videoListView.getAdapter() == null || videoListView.getAdapter().getCount() < 0) {

        } else if (index < videoListView.getAdapter().getCount()) {
            setCurrentTrack(index);
            // The id comes from the adapter's current track, just set by setCurrentTrack.
            String videoCode = null;
            if (videoListView != null && videoListView.getAdapter() != null) {
                videoCode = ((VideoTrackAdapter) videoListView.getAdapter()).getCurrentTrackId();
            }

            if (youTubePlayer != null) {
                if (videoCode != null) {
                    // The saved offset applies only to the first video cued after a restore.
                    if (seekPosition >= 0) {
                        youTubePlayer.cueVideo(videoCode, seekPosition);
                        seekPosition = -1;
                    } else {
                        youTubePlayer.cueVideo(videoCode);
                    }
                }

            } else {
                // No player: initialise one, and onInitializationSuccess plays currentTrackIndex
                // as just set.
                initPlayer();
            }


        } else {
            // After this, pause does nothing and play initialises a new player.
            setCurrentTrack(-1);
            playButton.setSelected(false);
            if (youTubePlayer != null) youTubePlayer.release();
            youTubePlayer = null;
        }

    }

    /**
     * Landscape hides the list, controls, info panel and action bar so the player has the screen;
     * portrait shows them again.
     */
    private void updateLayoutForOrientation() {

        int orientation = this.getResources().getConfiguration().orientation;

        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

        videoListView.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        controlsHolder.setVisibility(isLandscape ? View.GONE : View.VISIBLE);

        infoHolder.setVisibility(!isLandscape ? View.VISIBLE : View.GONE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getActionBar() != null) {

            if (isLandscape) {
                getActionBar().hide();

            } else {
                getActionBar().show();
            }

        }


    }

}
