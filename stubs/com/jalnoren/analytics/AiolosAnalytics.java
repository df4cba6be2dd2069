/*
 * Stand-in for the maker's analytics client, whose server can't be had here: it sends nothing and
 * only writes each recorded event, with its value, to the Android log.
 */
package com.jalnoren.analytics;

import android.util.Log;

public class AiolosAnalytics {
    private static final String TAG = "AiolosAnalytics";
    private static final AiolosAnalytics INSTANCE = new AiolosAnalytics();

    public static AiolosAnalytics get() {
        return INSTANCE;
    }

    public void recordEvent(String eventId) {
        Log.i(TAG, eventId);
    }

    public void recordEvent(String eventId, String value) {
        Log.i(TAG, eventId + " " + value);
    }
}
