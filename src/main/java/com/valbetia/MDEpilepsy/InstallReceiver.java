/*
 * Sends analytics data with AnalyticsController.sendAppsFlyerData on each received broadcast. It
 * passes the application context rather than the receiver's short-lived one.
 */
package com.valbetia.MDEpilepsy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valbetia.MDEpilepsy.Utils.AnalyticsController;

public class InstallReceiver extends BroadcastReceiver
{
    public void onReceive(Context context, Intent intent)
    {
        AnalyticsController.sendAppsFlyerData(context.getApplicationContext());
    }
}
