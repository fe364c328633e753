/*
 * Plays one video, whose watch URL is passed in the launching intent, inside a player view that
 * fills its layout. onCreate cuts the video id out of the URL and starts player initialization.
 * onInitializationSuccess keeps the player, registers for fullscreen changes and cues the video. A
 * click toggles fullscreen based on the state the player last reported, a checked change sets the
 * screen orientation and a control flag, and back releases the player.
 */
package com.renbeno.android;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.renbeno.android.model.ApplicationModel;

public class PlayerYoutube extends YouTubeFailureRecoveryActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, YouTubePlayer.OnFullscreenListener {

    /**
     * Below Gingerbread the plain portrait constant is used, because the sensor-portrait value
     * only exists from that API level on.
     */
    private static final int fullscreenOrientation = 
        Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

    private YouTubePlayerView playerView;

    private YouTubePlayer player;

    private String videoId;

    /**
     * Updated only by onFullscreen, so onClick flips whatever the player last reported.
     */
    private boolean fullscreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        // Analytics tracking starts here and is stopped in onStop.
        EasyTracker.getInstance(this).activityStart(this);
        setContentView(R.layout.player_youtube);
        
        playerView = (YouTubePlayerView) findViewById(R.id.player);
        
        Intent intent = getIntent();
        String url = intent.getStringExtra("youtubeUrl");
        
        // Everything after the last "/watch?v=" becomes the id, so ".../watch?v=abc123" gives
        // abc123, and any trailing query text is kept. With no such marker, lastIndexOf returns -1
        // and the substring starts at index 8.
        videoId = url.substring(url.lastIndexOf("/watch?v=") + "/watch?v=".length());
        
        String developerKey = ApplicationModel.DEVELOPER_KEY;
        
        playerView.initialize(developerKey, this); 
        // The params object the view already holds is changed in place, so the player is set to
        // fill its parent.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playerView.getLayoutParams();
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
    }
    
    @Override
	protected void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}
    


    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        this.player = player;
        // custom layout flag
        player.addFullscreenControlFlag(8);
        player.setOnFullscreenListener(this);
        // A restored player keeps its own video state, so the video is cued only on a fresh
        // initialization; cueing loads it without starting playback.
        if (!wasRestored) {
            player.cueVideo(videoId);
        }
    }
    

    

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return playerView;
    }

    @Override
    public void onClick(View v) {
       player.setFullscreen(!fullscreen);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The bit with value 4 is set while checked and cleared otherwise, and the other flags are
        // left unchanged.
        int controlFlags = player.getFullscreenControlFlags();
        if (isChecked) {
            setRequestedOrientation(fullscreenOrientation);
            controlFlags |= 4;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            controlFlags &= ~4;
        }
        player.setFullscreenControlFlags(controlFlags);

    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
        fullscreen = isFullscreen;
    }
    
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
       
    }
    
    @Override
    public void onBackPressed() {
    	
    	// The player is released only if initialization succeeded; both references are then
    	// dropped before the activity finishes.
    	if(player !=null) {
    		player.release();
    	}
    	player = null;
    	playerView = null;
		super.onBackPressed();
	}     
}
