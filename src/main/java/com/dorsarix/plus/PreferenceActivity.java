/*
 * Hosts the settings screen: the activity puts a single PrefsFragment in its content area and
 * tints the action bar, and the fragment builds its preference tree from XML. While the fragment
 * is resumed, a listener on the default SharedPreferences reacts to specific keys. It starts or
 * stops the overlay service, reschedules the notification alarm, posts or cancels the app
 * notification, or resets the default sharing app when its package is missing. The listener is
 * added in onResume and removed in onPause, so these reactions run only while the screen is in
 * front.
 */
package com.dorsarix.plus;

import android.app.FragmentManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dorsarix.plus.overlay.OverlayService;
import com.dorsarix.plus.utils.AppUtils;

import timber.log.Timber;

public class PreferenceActivity extends AppCompatActivity {

    public static final String KEY_PREF_SHOW_SHORTCUT_ICON = "pref_key_show_shortcut_icon";
    public static final String KEY_PREF_APPS_SELECTED = "pref_key_selected_apps";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Display the fragment as the main content.
        FragmentManager manager = getFragmentManager();
        // After a configuration change the FragmentManager restores the earlier fragment itself,
        // so a new one is added only when the content container is empty; adding it again would
        // stack a second preference list.
        if (manager.findFragmentById(android.R.id.content) == null) {
            manager.beginTransaction().add(android.R.id.content, new PrefsFragment()).commit();
        }

        // getSupportActionBar returns null when the theme has no action bar, so the background is
        // set only when one exists.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Drawable drawableActionbar = ContextCompat.getDrawable(this, R.drawable.actionbar_bg_purple);
            actionBar.setBackgroundDrawable(drawableActionbar);
        }
    }

    public static class PrefsFragment extends PreferenceFragment {

        /**
         * Kept in a field because SharedPreferences holds its registered listeners weakly; an
         * anonymous listener with no strong reference could be collected and stop receiving
         * changes.
         */
        private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.preferences);

            preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    switch (key) {
                        case KEY_PREF_SHOW_SHORTCUT_ICON:
                            // Each toggle starts or stops OverlayService to match the new value; a
                            // missing value reads as false, which stops it.
                            boolean show = sharedPreferences.getBoolean(key, false);
                            if (show) {
                                getActivity().startService(new Intent(getActivity(), OverlayService.class));
                            } else {
                                getActivity().stopService(new Intent(getActivity(), OverlayService.class));
                            }
                            break;
                        case "pref_frequency_check_new_categories":
                            // Only the activity context is passed; the new frequency value itself
                            // is not read here.
                            AppUtils.scheduleNotificationAlarm(getActivity());
                            break;
                        case "pref_show_notification_on_action_bar":
                            NotificationManager notificationManager = (NotificationManager) getActivity()
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                            boolean showNotification = sharedPreferences.getBoolean(key, false);
                            if (showNotification) {
                                // The same APP_NOTIFICATION id is used for notify and cancel, so
                                // turning the option off removes the notification posted when it
                                // was turned on.
                                notificationManager.notify(AppUtils.APP_NOTIFICATION, AppUtils.createNotification(getActivity()));
                            } else {
                                notificationManager.cancel(AppUtils.APP_NOTIFICATION);
                            }
                            break;
                        case "pref_default_sharing_app":
                            String app = sharedPreferences.getString("pref_default_sharing_app", "");
                            Timber.d("Default Sharing app : %s", app);
                            // If the chosen package is not installed, both the stored value and
                            // the visible ListPreference are reset to a fixed package name and a
                            // long toast is shown; an installed choice is left as it is.
                            if (!AppUtils.existPackage(getActivity(), app)) {
                                ListPreference listPreference = (ListPreference) findPreference(key);
                                String whatsappPackage = "com.whatsapp";
                                sharedPreferences.edit().putString("pref_default_sharing_app", whatsappPackage).apply();
                                listPreference.setValue(whatsappPackage);
                                Toast.makeText(getActivity(), getString(R.string.app_not_installed), Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                }
            };
        }

        @Override
        public void onResume() {
            super.onResume();
            // Paired with the removal in onPause, so the listener is not left registered, calling
            // getActivity, once the fragment is paused.
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        }

        @Override
        public void onPause() {
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
            super.onPause();
        }
    }
}
