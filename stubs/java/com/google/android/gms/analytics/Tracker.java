// Stand-in for Google Analytics' Tracker (an analytics service, not served): each hit is logged
// under the tag "Tracker" with the screen it was sent from.
package com.google.android.gms.analytics;

import java.util.Map;

import android.util.Log;

public class Tracker {
    private static final String TAG = "Tracker";
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Logs here; the real one just stores it.
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
        Log.i(TAG, trackingId + " screen " + screenName);
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, trackingId + " " + screenName + " " + params);
    }
}
