/*
 * Stand-in for the analytics SDK's Tracker (the SDK is not served here): each hit is written to
 * the log under the tag "Tracker" instead of being sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.i("Tracker", trackingId + " " + params.get("category") + "/" + params.get("action") + "/" + params.get("label"));
    }
}
