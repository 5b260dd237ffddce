// Small replacement for the maker's rating prompt: it counts launches and, from the fifth on until
// answered, offers to rate the app on its store page.
package com.plusedroid.generics.apprater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater {

    private static final String PREFERENCES = "apprater";
    private static final String KEY_LAUNCHES = "launch_count";
    private static final String KEY_DONE = "dont_show_again";
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    public static void app_launched(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (preferences.getBoolean(KEY_DONE, false)) {
            return;
        }
        int launches = preferences.getInt(KEY_LAUNCHES, 0) + 1;
        preferences.edit().putInt(KEY_LAUNCHES, launches).apply();
        if (launches >= LAUNCHES_UNTIL_PROMPT) {
            new AlertDialog.Builder(context)
                    .setMessage("Enjoying the app? Please take a moment to rate it.")
                    .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            preferences.edit().putBoolean(KEY_DONE, true).apply();
                            rateNow(context);
                        }
                    })
                    .setNeutralButton("Later", null)
                    .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            preferences.edit().putBoolean(KEY_DONE, true).apply();
                        }
                    })
                    .show();
        }
    }

    public static void rateNow(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
    }
}
