/*
 * Stand-in for the outside install-tracking library com.appsflyer, used because that library is
 * not served by the package registries. It sends nothing over the network: it records the key,
 * counts the tracking calls (see the static getters, for tests) and writes them to android.util.Log.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";

    private static String key;
    private static int trackingCount;

    private AppsFlyerLib() {
    }

    public static synchronized void setAppsFlyerKey(String appsFlyerKey) {
        key = appsFlyerKey;
    }

    /**
     * @param context the caller's context; it is not kept.
     */
    public static synchronized void sendTracking(Context context) {
        trackingCount++;
        Log.i(TAG, "tracking #" + trackingCount + " with key " + key);
    }

    /**
     * @return the key last set, or null.
     */
    public static synchronized String getAppsFlyerKey() {
        return key;
    }

    /**
     * @return how many times sendTracking was called in this process.
     */
    public static synchronized int getTrackingCount() {
        return trackingCount;
    }
}
