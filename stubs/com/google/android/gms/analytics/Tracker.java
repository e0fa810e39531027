/*
 * Stand-in for the outside analytics library com.google.android.gms.analytics, used because that
 * library is not served by the package registries. It sends nothing over the network: each hit is
 * kept in memory (see getHits, so a test can see which screens were reported) and written to
 * android.util.Log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    /**
     * Key under which send() adds the current screen name to a hit.
     */
    public static final String SCREEN_NAME = "screenName";

    private static final String TAG = "Tracker";

    private final int configResId;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private String screenName;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    /**
     * @param screenName the screen added to the hits sent after this call.
     */
    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Keeps a copy of the hit, with the current screen name added under SCREEN_NAME, and logs it.
     */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>();
        if (params != null) {
            hit.putAll(params);
        }
        if (screenName != null && !hit.containsKey(SCREEN_NAME)) {
            hit.put(SCREEN_NAME, screenName);
        }
        hits.add(Collections.unmodifiableMap(hit));
        Log.i(TAG, "hit (config " + configResId + "): " + hit);
    }

    /**
     * @return a copy of the hits sent so far, oldest first.
     */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
