/*
 * Restores the app's background parts when the device finishes booting, using saved preferences.
 * It starts OverlayService unless the shortcut-icon setting is off, and it always schedules the
 * notification alarm through AppUtils. It posts the app notification only when that setting is on.
 */
package com.dorsarix.plus.overlay;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorsarix.plus.utils.AppUtils;

import timber.log.Timber;

public class BootReceiver extends BroadcastReceiver
{

    /**
     * This does its own preference lookup, apart from the one in onReceive, and a missing key
     * counts as disabled.
     */
    private boolean isNotificationIconEnabled(Context context)
    {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("pref_show_notification_on_action_bar", false);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {

        Timber.d("BOOT_COMPLETED", "Boot completed!");

        // The log line above runs for any delivered intent, and only the boot action gets past
        // this check.
        if (!intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
            return;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // A missing key counts as enabled, so a fresh install starts the overlay after boot.
        if (sharedPreferences.getBoolean("pref_key_show_shortcut_icon", true))
            context.startService(new Intent(context, OverlayService.class));

        AppUtils.scheduleNotificationAlarm(context);

        // The notification icon defaults to off. The fixed id APP_NOTIFICATION means a repeat call replaces
        // the existing notification instead of adding another.
        if (isNotificationIconEnabled(context))
        {
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(AppUtils.APP_NOTIFICATION, AppUtils.createNotification(context));
        }

    }
}
