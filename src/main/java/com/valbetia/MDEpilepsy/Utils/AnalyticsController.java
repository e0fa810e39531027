/*
 * Sends usage data to Google Analytics as screen views and starts AppsFlyer tracking, but only
 * while the stored send-statistics preference is on, which Preferences defaults to true.
 */
package com.valbetia.MDEpilepsy.Utils;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.EpilepsyApplication;

public class AnalyticsController
{
    public static final String APPS_FLYER_KEY = "YOUR_APPSFLYER_DEV_KEY";

    public static void showFragment(ApplicationCore applicationCore, String fragmentName)
    {
        // The preference is read on every call, so turning statistics off stops later screen hits
        // at once.
        if (applicationCore.getPreferences().isSendStatistics())
        {
            Tracker tracker = EpilepsyApplication.getGATracker();

            tracker.setScreenName(fragmentName);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    public static void startAppsFlyer(ApplicationCore applicationCore)
    {
        if (applicationCore.getPreferences().isSendStatistics())
        {
            sendAppsFlyerData(applicationCore.getActivity());
        }
    }
    /**
     * Does no preference check of its own; startAppsFlyer supplies that check. The key is set
     * before sendTracking so the library already has it when tracking starts.
     */
    public static void sendAppsFlyerData(Context context)
    {
        AppsFlyerLib.setAppsFlyerKey(APPS_FLYER_KEY);
        AppsFlyerLib.sendTracking(context);
    }
}
