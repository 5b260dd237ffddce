/*
 * Settings screen backed by the preference XML. onCreate applies the stored language and seeds the
 * language and share-target lists when they are unset. The change listener is registered in
 * onResume and removed in onPause, and it forwards each change into the SystemConfiguration
 * singleton. A language change restarts the screen. The static helpers read and write the default
 * shared preferences with fixed defaults, which lets SystemConfiguration read the same values
 * without this activity running.
 */
package com.elrivik.whatsapp.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.elrivik.whatsapp.AppsActivity;
import com.elrivik.whatsapp.MoreAppsActivity;
import com.elrivik.whatsapp.services.MessengerShortcutService;

import smileys.whatsapp.stickers.msn.R;

public class MainPreferencesActivity extends SherlockPreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	private String KEY_LANGUAGE;
	private String KEY_APPS_ICON;
	private String KEY_WHATSAPP_ICON;
	private String KEY_SHARE_USING;
	private SharedPreferences sp;
	private SystemConfiguration conf;
	/**
	 * Fallbacks returned by the static getters when a key has never been stored.
	 */
	private static boolean DEF_APPS_ICON = true;
	private static boolean DEF_WHATSAPP_ICON = true;

	private static String DEF_SHARE_USING = AppConstants.WHATSAPP_PACKAGE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		sp = getPreferenceScreen().getSharedPreferences();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		KEY_LANGUAGE = getString(R.string.pref_key_change_language);
		KEY_APPS_ICON = getString(R.string.pref_key_place_apps_icon);
		KEY_WHATSAPP_ICON = getString(R.string.pref_key_place_whatsapp_icon);
		KEY_SHARE_USING = getString(R.string.pref_key_share_using);

		conf = SystemConfiguration.getInstance(this);
		// set custom app language
		conf.changeApplicationLanguage();
		ListPreference prefLanguage = (ListPreference) findPreference(KEY_LANGUAGE);
		// A null value means the user never chose a language. The list then starts at the entry
		// matching the configured language, or at index 0 when there is no match: for example, a
		// code missing from languages_codes leaves index equal to values.length, which resets it
		// to 0.
		if (prefLanguage.getValue() == null) {
			String defaultLanguage = SystemConfiguration.getInstance(this).getLanguage();
			String[] values = getResources().getStringArray(R.array.languages_codes);
			int index = 0;
			while (index < values.length && !values[index].equals(defaultLanguage))
				index++;
			if (index == values.length) // language not found
				index = 0;
			prefLanguage.setValueIndex(index);

		}
		ListPreference prefShareUsing = (ListPreference) findPreference(KEY_SHARE_USING);
		if (prefShareUsing.getValue() == null) {
			String[] values = getResources().getStringArray(R.array.share_packages);
			int index = 0;
			while (index < values.length && !values[index].equals(DEF_SHARE_USING))
				index++;
			// Same search as for language: if the WhatsApp package is absent from share_packages,
			// the first entry is selected.
			index = index == values.length ? 0 : index;

			prefShareUsing.setValueIndex(index);
			// The summary uses the default package even when index fell back to 0, so it shows
			// share_default if that package is not listed.
			updateShareUsingPreferenceSummary(prefShareUsing, DEF_SHARE_USING);
		} else {
			updateShareUsingPreferenceSummary(prefShareUsing, getShareUsing(this));
		}

		Preference prefApps = (Preference) findPreference(getString(R.string.pref_key_select_apps));
		prefApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(MainPreferencesActivity.this, AppsActivity.class));
				return true;
			}
		});
		Preference prefMoreApps = (Preference) findPreference(getString(R.string.pref_key_more_apps));
		prefMoreApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(MainPreferencesActivity.this, MoreAppsActivity.class));
				return true;
			}
		});
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals(KEY_LANGUAGE)) {
			String value = sharedPreferences.getString(KEY_LANGUAGE, SystemConfiguration
					.getInstance(getApplicationContext()).getLanguage());
			conf.setLanguage(value);
			conf.changeApplicationLanguage();

			// The activity finishes and restarts itself with no animation, so its views are
			// rebuilt with the locale that changeApplicationLanguage has just applied.
			setResult(RESULT_OK);
			finish();
			startActivity(new Intent(getApplicationContext(), MainPreferencesActivity.class));
			overridePendingTransition(0, 0);
		} else if (key.equals(KEY_APPS_ICON)) {
			// Only the cached flag in SystemConfiguration changes here.
			conf.setPlaceAppsIcon(getAppsIconEnabled(this));
		} else if (key.equals(KEY_WHATSAPP_ICON)) {
			// This also adds WhatsApp to or removes it from the overlay table, and starts the
			// shortcut service when the flag is enabled.
			conf.setPlaceWhatsAppIcon(getWhatsAppIconEnabled(this));
		} else if (key.equals(KEY_SHARE_USING)) {
			String value = getShareUsing(this);
			conf.setShareUsing(value);

			Preference pref = getPreferenceManager().findPreference(key);
			updateShareUsingPreferenceSummary(pref, value);
		}
	}

	/**
	 * Updates summary according to the selected option. Falls back to the
	 * default share text if the package is not in the list.
	 * 
	 * @param pref
	 * @param value
	 */

	private void updateShareUsingPreferenceSummary(Preference pref, String value) {

		String[] names = getResources().getStringArray(R.array.share_names);
		String[] packages = getResources().getStringArray(R.array.share_packages);

		int pos = 0;
		// Linear search for the package. Its position in share_packages selects the name at the
		// same position in share_names, so both arrays must stay aligned.
		while (pos < packages.length && !packages[pos].equals(value))
			pos++;

		if (pos < packages.length) {
			String name = names[pos];
			pref.setSummary(name);
		} else {
			pref.setSummary(getString(R.string.share_default));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onPause() {
		// While this screen is in the background, the shortcut service runs if the WhatsApp icon
		// is enabled; onResume stops it again.
		MessengerShortcutService.appOnForeground = false;
		// if configured to place icon over messenger, start
		// MessengerShortcutService
		if (SystemConfiguration.getInstance(this).isPlaceWhatsAppIcon()) {
			startService(new Intent(this, MessengerShortcutService.class));
		}
		// The listener is removed while paused so that changes made by other code are not
		// processed here.
		sp.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	};

	@Override
	protected void onResume() {
		CheckBoxPreference pref = (CheckBoxPreference) findPreference(KEY_WHATSAPP_ICON);
		// The checkbox is re-read because SystemConfiguration.setOverlayApp can change this
		// preference while the screen is not visible.
		pref.setChecked(getWhatsAppIconEnabled(this));

		MessengerShortcutService.appOnForeground = true;
		if (SystemConfiguration.getInstance(this).isPlaceWhatsAppIcon()) {
			stopService(new Intent(this, MessengerShortcutService.class));
		}

		sp.registerOnSharedPreferenceChangeListener(this);
		super.onResume();
	}

	/**
	 * Reads the default shared preferences directly, so it works from any Context and returns true
	 * when the key is unset.
	 */
	public static boolean getAppsIconEnabled(final Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(context.getString(R.string.pref_key_place_apps_icon), DEF_APPS_ICON);
	}

	public static boolean getWhatsAppIconEnabled(final Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(context.getString(R.string.pref_key_place_whatsapp_icon), DEF_WHATSAPP_ICON);
	}

	public static void setWhatsAppIconEnabled(final Context context, boolean enabled) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putBoolean(context.getString(R.string.pref_key_place_whatsapp_icon), enabled);
		// commit writes synchronously, so a read that follows sees the new value.
		edit.commit();
	}

	public static String getShareUsing(final Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the WhatsApp package when nothing has been chosen.
		return prefs.getString(context.getString(R.string.pref_key_share_using), DEF_SHARE_USING);
	}
}
