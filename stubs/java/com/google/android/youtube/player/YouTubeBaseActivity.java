// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): the base activity of player screens.
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * A plain Activity; the stand-in player needs nothing from its host.
 */
public class YouTubeBaseActivity extends Activity {
}
