/*
 * Handles YouTube player initialisation failures: a user-recoverable error opens the library's
 * error dialog with request code 1, any other shows a toast. When a result for code 1 returns,
 * initialisation is retried on the provider each subclass supplies.
 */
package com.renbeno.android;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.renbeno.android.model.ApplicationModel;

public abstract class YouTubeFailureRecoveryActivity
        extends
            YouTubeBaseActivity
        implements
            YouTubePlayer.OnInitializedListener {

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {

        
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, 1).show();
        } else {
            String errorMessage = String.format(
                    getString(R.string.error_player), errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so the retry runs however the dialog ended.
        if (requestCode == 1) {

            getYouTubePlayerProvider().initialize(ApplicationModel.DEVELOPER_KEY, this);
        }
    }

    protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
