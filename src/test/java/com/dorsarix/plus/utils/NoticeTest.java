/*
 * Checks the alarm-driven check for new categories. The alarm targets CheckCategoriesReceiver, and
 * its onReceive starts ShowNotificationService. runCheck runs that service's onHandleIntent itself
 * and waits for the stored last-notification time to move past 1, then the tests read notification
 * 9902.
 */
package com.dorsarix.plus.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorsarix.plus.AppFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the alarm's check for new categories and its notice. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends AppFixture {

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void runCheck() throws Exception {
        // Setting the time to 1 gives the wait a marker: the wait ends once the service stores a
        // later time.
        AppUtils.setLastNotificationTime(app, 1);
        new CheckCategoriesReceiver().onReceive(app, new Intent());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ShowNotificationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ShowNotificationService.class, service).create().get().onHandleIntent(service);
        waitUntil(() -> AppUtils.getLastNotificationTime(app) > 1);
    }

    @Test
    public void theAlarmNotifiesNewCategoriesAndPrunesVanishedOnes() throws Exception {
        // The alarm is expected to be scheduled already at app start, with a saved intent naming
        // the receiver.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(CheckCategoriesReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Stored: alpha and delta. Served: alpha, beta and gamma. Beta and gamma are new, giving
        // "2 new", and delta is no longer served, so it is removed. One alarm stays scheduled.
        addCategory(1, "alpha", false, false);
        addCategory(4, "delta", false, false);
        serveCategories(json(1, true, "alpha"), json(2, true, "beta"), json(3, true, "gamma"));

        runCheck();

        Notification notice = notifications().getNotification(9902);
        assertEquals("2 new stickers available", notice.extras.getString(Notification.EXTRA_TITLE));
        assertNull(db.getCategory(4));
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void nothingNewGivesNoNotice() throws Exception {
        // The served list matches what is stored, so no notice is posted.
        addCategory(1, "alpha", false, false);
        serveCategories(json(1, true, "alpha"));

        runCheck();

        assertNull(notifications().getNotification(9902));
    }
}
