/*
 * Runs as an IntentService that checks the cloud category list and posts a notification when
 * categories not yet known locally become available. Each handled intent is queued, then a
 * LoadCategoriesTask starts with this service as listener and the remote check forced. The task
 * first delivers the local database list, which becomes knownCategories, then the enabled remote
 * list, which is pruned against it. onLoadCategoriesCompleted then releases the wake lock for one
 * queued intent. After each non-null remote result, the next notification alarm is scheduled.
 */
package com.dorsarix.plus.utils;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dorsarix.plus.MainActivity;
import com.dorsarix.plus.R;
import com.dorsarix.plus.model.LoadCategoriesListener;
import com.dorsarix.plus.model.SmileysCategory;
import com.dorsarix.plus.model.SmileysDB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import timber.log.Timber;

public class ShowNotificationService extends IntentService implements LoadCategoriesListener {

    /**
     * Set by onLocalCategoriesLoaded, which LoadCategoriesTask calls before
     * onAvailableCategoriesLoaded, so it is filled before pruning reads it.
     */
    private ArrayList<SmileysCategory> knownCategories;
    private SmileysDB db;
    /**
     * A concurrent queue, because intents are added on the service's worker thread and polled from
     * the task's completion callback on the UI thread.
     */
    private final Queue<Intent> wakefulIntents = new ConcurrentLinkedQueue<>();

    public ShowNotificationService() {
        super("ShowNotificationService");
    }

    /**
     * Matches by exact name, not by id, with a linear scan of knownCategories.
     */
    private boolean isKnownCategory(String categoryName) {
        boolean known = false;
        for (SmileysCategory ctg : knownCategories) {
            if (ctg.getName().equals(categoryName)) {
                known = true;
                break;
            }
        }
        return known;
    }

    @Override
    public void onLoadCategoriesCompleted() {
        // Releases one wake lock taken by WakefulBroadcastReceiver for each finished load; intent is
        // null when no wakeful intent was delivered.
        Intent wakefulIntent = wakefulIntents.poll();
        if (wakefulIntent != null) {
            WakefulBroadcastReceiver.completeWakefulIntent(wakefulIntent);
        }
        Timber.d("Wakelock released");
    }

    @Override
    public void onLocalCategoriesLoaded(ArrayList<SmileysCategory> categories) {
        knownCategories = categories;
    }

    @Override
    public void onAvailableCategoriesLoaded(ArrayList<SmileysCategory> categories) {
        // Null input skips pruning, the notification and rescheduling.
        if (categories == null) {
            return;
        }

        Iterator<SmileysCategory> availIt = categories.iterator();
        Iterator<SmileysCategory> knownIt = knownCategories.iterator();
        ArrayList<Integer> availableIds = new ArrayList<>();

        //Eliminate categories from the Database that have been removed from categories json IF not downloaded
        for (SmileysCategory category : categories) {
            availableIds.add(category.getId());
        }

        while (knownIt.hasNext()) {
            SmileysCategory smileysCategory = knownIt.next();
            // A category is dropped from both the database and knownCategories only if it is
            // neither default nor stored and its id is absent from the remote list.
            if (!smileysCategory.isDefault() && !smileysCategory.isStored() && !availableIds.contains(smileysCategory.getId())) {
                db.removeCategory(smileysCategory);
                knownIt.remove();
            }
        }

        //Eliminate categories already known
        while (availIt.hasNext()) {
            SmileysCategory availableCategory = availIt.next();
            if (isKnownCategory(availableCategory.getName())) {
                // Removal mutates the list passed in, so what remains are the categories whose
                // names are not known locally. Take known A (stored) and B (neither stored nor
                // default) against remote A and C. B is deleted, A is removed from the remote
                // list, and C alone remains, giving a count of 1.
                availIt.remove();
            }
        }

        if (categories.size() > 0) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Prepare intent which is triggered if the
            // notification is selected
            Intent intent = new Intent(this, MainActivity.class);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

            // Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addParentStack(MainActivity.class);

            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(intent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it on
            // each notification.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            // Lollipop and later get the white icon; earlier versions use the launcher icon.
            int smallIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.icono_de_app_white : R.mipmap.ic_launcher;

            // Build notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setAutoCancel(true)
                    .setContentTitle(this.getResources()
                            .getQuantityString(R.plurals.new_stickers_available,
                                    categories.size(),
                                    categories.size()))
                    .setContentText(getString(R.string.tap_to_download_stickers))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setSmallIcon(smallIcon)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent);

            // A fixed id means a newer notice replaces an earlier one that is still showing.
            notificationManager.notify(AppUtils.NEW_CATEGORIES_NOTIFICATION, builder.build());
        }

        // Runs whether or not a notification was shown, so a non-null remote result always leads
        // to the next alarm being scheduled.
        AppUtils.setLastNotificationTime(this, System.currentTimeMillis());
        AppUtils.scheduleNotificationAlarm(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The database is fetched here, before onHandleIntent can run and trigger pruning.
        db = SmileysDB.getInstance(this);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Timber.w("Searching new categories...");
        // Kept so onLoadCategoriesCompleted can release the wake lock after the task ends. A second
        // intent can arrive while the first load still runs, so each is queued.
        if (intent != null) {
            wakefulIntents.add(intent);
        }
        // Both flags are true: fetch from the cloud, and force the fetch past the check interval.
        LoadCategoriesTask loadCategoriesTask = new LoadCategoriesTask(this, this, true, true) {
            @Override
            protected ArrayList<SmileysCategory> getCategories() {
                // Supplies the database list as the local categories that become knownCategories.
                return (ArrayList<SmileysCategory>) mSmileysDB.getCategories(false);
            }
        };
        TaskHelper.execute(loadCategoriesTask);
    }
}
