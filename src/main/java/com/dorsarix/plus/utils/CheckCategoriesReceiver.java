/*
 * Receives the repeating alarm set by AppUtils.scheduleNotificationAlarm and starts
 * ShowNotificationService through startWakefulService. That call holds a wake lock until the
 * service releases it.
 */
package com.dorsarix.plus.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import timber.log.Timber;

public class CheckCategoriesReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Timber.d("CheckCategoriesReceiver - Wakelock acquired");
		Intent service = new Intent(context, ShowNotificationService.class);
		startWakefulService(context, service);
	}
}
