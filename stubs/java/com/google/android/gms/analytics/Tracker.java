// Stand-in for Google Play services analytics (com.google.android.gms.analytics): a tracker that keeps the hits sent instead of uploading them.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private String screenName;

    /**
     * The screen name goes with every later hit.
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(hit);
        if (screenName != null) {
            sent.put(HitBuilders.SCREEN_NAME, screenName);
        }
        sentHits.add(sent);
    }

    /**
     * The hits sent so far, oldest first, keyed by the HitBuilders field names.
     */
    public List<Map<String, String>> getSentHits() {
        // The real Tracker has no such method; this list is live and grows with every send.
        return sentHits;
    }
}
