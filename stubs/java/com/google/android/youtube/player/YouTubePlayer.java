// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): the player interface and its listeners.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void addFullscreenControlFlag(int flag);

    int getFullscreenControlFlags();

    void setFullscreenControlFlags(int flags);

    void setFullscreen(boolean fullscreen);

    void setOnFullscreenListener(OnFullscreenListener listener);

    /**
     * Loads a video without playing it; the state listener hears loading and loaded.
     */
    void cueVideo(String videoId);

    void cueVideo(String videoId, int timeMillis);

    void play();

    void pause();

    boolean isPlaying();

    int getCurrentTimeMillis();

    /**
     * After release the player reports nothing more.
     */
    void release();

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    /**
     * Only one reason; the library's enum also has NOT_PLAYABLE, NETWORK_ERROR and others.
     */
    enum ErrorReason {
        UNEXPECTED_SERVICE_DISCONNECTION
    }
}
