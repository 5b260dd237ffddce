/*
 * Checks each preference's effect: starting or stopping OverlayService, scheduling an alarm,
 * showing or cancelling the notification with id 9901, and rejecting a sharing app that is not
 * installed. It also checks that BootReceiver restores the icon service, the alarm and the
 * notification after boot, or leaves them off when their preferences say so.
 */
package com.dorsarix.plus;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorsarix.plus.overlay.BootReceiver;
import com.dorsarix.plus.overlay.OverlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 and 11: each setting's effect, and what happens after a boot. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppFixture {

    private SharedPreferences preferences;
    private ShadowNotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void setUpShadows() {
        // Shadows of the notification and alarm managers let the tests read what the app posted
        // and scheduled.
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void eachSettingTakesEffect() {
        // The preference screen is set up first. Each later put is checked right after apply, with
        // no looper idling in between.
        Robolectric.buildActivity(PreferenceActivity.class).setup();

        preferences.edit().putBoolean("pref_key_show_shortcut_icon", false).apply();
        // Switching the icon off stops the overlay service, and switching it on starts it again.
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        preferences.edit().putBoolean("pref_key_show_shortcut_icon", true).apply();
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        preferences.edit().putString("pref_frequency_check_new_categories", "3").apply();
        assertEquals(1, alarms.getScheduledAlarms().size());
        // A value of "3" gives an interval of 3 days, and the count shows the change leaves one
        // alarm, not two.
        assertEquals(3 * AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().interval);

        preferences.edit().putBoolean("pref_show_notification_on_action_bar", true).apply();
        assertNotNull(notifications.getNotification(9901));
        preferences.edit().putBoolean("pref_show_notification_on_action_bar", false).apply();
        assertNull(notifications.getNotification(9901));

        preferences.edit().putString("pref_default_sharing_app", "org.telegram.messenger").apply();
        // Choosing a package that is not installed is reverted: the stored value reads
        // com.whatsapp, and a toast says the app is not installed.
        assertEquals("com.whatsapp", preferences.getString("pref_default_sharing_app", null));
        assertEquals(app.getString(R.string.app_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterBootTheIconTheAlarmAndTheNotificationComeBack() {
        preferences.edit().putBoolean("pref_show_notification_on_action_bar", true).apply();
        // Taking the alarm left from set-up empties the list, so the later check sees only what
        // the boot receiver scheduled.
        alarms.getNextScheduledAlarm();

        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(alarms.getNextScheduledAlarm());
        Notification notification = notifications.getNotification(9901);
        // Tapping the restored notification opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void afterBootTheSwitchedOffIconAndNotificationStayOff() {
        // Only the icon is switched off. The notification preference was never set, and neither
        // the service nor the notification comes back.
        preferences.edit().putBoolean("pref_key_show_shortcut_icon", false).apply();

        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertNull(shadowOf(app).getNextStartedService());
        assertNull(notifications.getNotification(9901));
    }
}
