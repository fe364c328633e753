// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): the player view; it renders no video.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Initializing always succeeds, later on the main thread, with a new player. The player keeps the
 * cued video, its position and the playing state, and reports its events on the main thread.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Player player;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // The developer key is not checked, so a bad key still succeeds.
        handler.post(() -> {
            player = new Player();
            listener.onInitializationSuccess(this, player, false);
        });
    }

    /**
     * For tests: the last player handed out plays its video to the end.
     */
    public void endVideo() {
        player.end();
    }

    private final class Player implements YouTubePlayer {
        private String videoId;
        private int positionMillis;
        private long playingSince;
        private boolean playing;
        private boolean started;
        private boolean released;
        private int fullscreenFlags;
        private OnFullscreenListener fullscreenListener;
        /**
         * onError and onAdStarted are never called on this listener.
         */
        private PlayerStateChangeListener stateListener;
        /**
         * Only onPlaying and onPaused reach this listener; buffering, seeking and stopping are
         * never reported.
         */
        private PlaybackEventListener playbackListener;

        // Events come after the call that caused them, and not at all once the player is released.
        private void report(Runnable event) {
            handler.post(() -> {
                if (!released) {
                    event.run();
                }
            });
        }

        @Override
        public void addFullscreenControlFlag(int flag) {
            // Flags are only stored and have no effect on this player.
            fullscreenFlags |= flag;
        }

        @Override
        public int getFullscreenControlFlags() {
            return fullscreenFlags;
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
            fullscreenFlags = flags;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            // Only the listener hears of it; the view's layout does not change.
            report(() -> {
                if (fullscreenListener != null) {
                    fullscreenListener.onFullscreen(fullscreen);
                }
            });
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void cueVideo(String videoId) {
            cueVideo(videoId, 0);
        }

        @Override
        public void cueVideo(String id, int timeMillis) {
            videoId = id;
            positionMillis = timeMillis;
            playing = false;
            started = false;
            report(() -> {
                if (stateListener != null) {
                    stateListener.onLoading();
                    stateListener.onLoaded(id);
                }
            });
        }

        @Override
        public void play() {
            if (videoId == null || playing) {
                return;
            }
            playing = true;
            playingSince = SystemClock.uptimeMillis();
            final boolean first = !started;
            started = true;
            report(() -> {
                if (first && stateListener != null) {
                    stateListener.onVideoStarted();
                }
                if (playbackListener != null) {
                    playbackListener.onPlaying();
                }
            });
        }

        @Override
        public void pause() {
            if (!playing) {
                return;
            }
            positionMillis = getCurrentTimeMillis();
            playing = false;
            report(() -> {
                if (playbackListener != null) {
                    playbackListener.onPaused();
                }
            });
        }

        void end() {
            if (videoId == null) {
                return;
            }
            positionMillis = getCurrentTimeMillis();
            playing = false;
            report(() -> {
                if (stateListener != null) {
                    stateListener.onVideoEnded();
                }
            });
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public int getCurrentTimeMillis() {
            // There is no video length, so the position keeps growing while playing and the video
            // never ends by itself.
            return playing ? positionMillis + (int) (SystemClock.uptimeMillis() - playingSince) : positionMillis;
        }

        @Override
        public void release() {
            // Later calls still change state without an error, whereas the library's released
            // player throws IllegalStateException.
            released = true;
            playing = false;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }
    }
}
