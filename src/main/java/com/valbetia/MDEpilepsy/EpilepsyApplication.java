/*
 * Builds one Google Analytics tracker from the tracker XML resource when the application starts.
 * It keeps the tracker in a static field that getGATracker returns, and that method yields null
 * until onCreate has run.
 */
package com.valbetia.MDEpilepsy;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class EpilepsyApplication extends Application {

    private static Tracker analyticsTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        createTracker();
    }

    private void createTracker(){
        analyticsTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.tracker);
    }

    public static synchronized Tracker getGATracker() {
        return analyticsTracker;
    }
}
