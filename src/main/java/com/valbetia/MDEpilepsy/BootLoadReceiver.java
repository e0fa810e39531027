/*
 * Starts every notification service through NotificationService.startAllService whenever this
 * receiver gets a broadcast, without checking the intent's action.
 */
package com.valbetia.MDEpilepsy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootLoadReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationService.startAllService(context);
	}
}
