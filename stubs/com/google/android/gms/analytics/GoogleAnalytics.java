/*
 * Stand-in for the outside analytics library com.google.android.gms.analytics, used because that
 * library is not served by the package registries. It sends nothing over the network: the trackers
 * it hands out keep their hits in memory and write them to android.util.Log.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /**
     * @param context any context; it is not kept.
     * @return the one instance.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * @param configResId the tracker's XML configuration resource; only remembered by the tracker.
     * @return a new tracker.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
