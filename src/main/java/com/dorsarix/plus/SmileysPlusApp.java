/*
 * Application subclass that sets up crash reporting and logging before the base application
 * initialises, gives Glide view targets their own tag id, and schedules the notification alarm at
 * start. It overrides the FCM setup hook to report shown notifications and received messages as
 * analytics events tagged with collapse key, system language and SDK level. A nested Timber tree
 * forwards log lines and throwables to Crashlytics.
 */
package com.dorsarix.plus;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.bumptech.glide.request.target.ViewTarget;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.iid.FirebaseInstanceId;
import com.plusedroid.fcm.PlusedroidFCMManager;
import com.plusedroid.fcm.model.OnFcmMessage;
import com.dorsarix.plus.utils.AppUtils;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import timber.log.Timber;

public class SmileysPlusApp extends PlusedroidApplication {

    @Override
    public void onCreate() {
        // Fabric is started before the tree is planted because the CrashlyticsTree constructor
        // already calls Crashlytics, and both run before super.onCreate so its logging is
        // captured.
        Fabric.with(this, new Crashlytics());
        Timber.plant(new CrashlyticsTree());

        super.onCreate();
        // Glide's ViewTarget stores its request in the view tag by default; a separate tag id
        // leaves setTag free for the adapters' view holders.
        ViewTarget.setTagId(R.id.glide_tag);
        AppUtils.scheduleNotificationAlarm(this);
    }

    @Override
    protected void initializePlusedroidFCM() {
        Timber.i("Override initialization : FCM");
        PlusedroidFCMManager.getInstance(this).init(new OnFcmMessage() {
            @Override
            public void onNotificationShown(String collapseKey) {
                logFcmEvent("FCM Notification Shown", collapseKey);
            }

            @Override
            public void onMessageReceive(String collapseKey) {
                logFcmEvent("FCM Message Received", collapseKey);
            }

            private void logFcmEvent(String eventName, String collapseKey) {
                String language;
                // From API 24 the configuration holds a locale list whose first entry is the
                // primary language; older levels only have the single locale field.
                // Resources.getSystem gives the device configuration, not app overrides.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    language = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
                }else {
                    language = Resources.getSystem().getConfiguration().locale.getLanguage();
                }

                Answers.getInstance()
                        .logCustom(new CustomEvent(eventName)
                                .putCustomAttribute("Collapse-Key", collapseKey)
                                .putCustomAttribute("Locale", language)
                                .putCustomAttribute("SDK Version", String.valueOf(Build.VERSION.SDK_INT)));
            }
        });
    }

    private static class CrashlyticsTree extends Timber.Tree {

        CrashlyticsTree() {
            Crashlytics.setUserIdentifier(FirebaseInstanceId.getInstance().getId());
        }

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // Log levels run VERBOSE 2, DEBUG 3 up to ASSERT 7, so only verbose messages are
            // dropped; a throwable is also sent as a non-fatal exception.
            if (priority >= Log.DEBUG) {
                Crashlytics.log("[" + tag + "] : " + message);

                if (t != null) {
                    Crashlytics.logException(t);
                }
            }
        }
    }

    /**
     * Images live in an images subfolder of internal storage, e.g. <filesDir>/images; the folder
     * is not created here.
     */
    public static File getImagesRootFolder(Context context) {
        return new File(context.getFilesDir() + File.separator + "images");
    }
}
