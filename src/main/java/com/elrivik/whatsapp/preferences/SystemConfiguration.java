/*
 * Process-wide singleton that holds the app settings and the set of overlay (locked) apps. On the
 * first getInstance call it reads the language from its own package-named preferences file. It
 * reads the icon and share settings through MainPreferencesActivity's default-preference helpers
 * and loads the locked packages from TableApkLocked. It adds WhatsApp to that set when its icon
 * flag is on. The in-memory overlay list mirrors the table, and setOverlayApp and
 * setPlaceWhatsAppIcon update both together. The installed-app lists load lazily, are sorted by
 * name, and take their locked flags from the overlay list. The class also applies the chosen
 * locale and builds share intents.
 */
package com.elrivik.whatsapp.preferences;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elrivik.whatsapp.Splash;
import com.elrivik.whatsapp.model.RunningAppInfo;
import com.elrivik.whatsapp.model.TableApkLocked;
import com.elrivik.whatsapp.services.MessengerShortcutService;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import smileys.whatsapp.stickers.msn.R;

public class SystemConfiguration {

	/**
	 * Created once and never reset, so the context passed to the first getInstance call is the one
	 * used from then on.
	 */
	private static SystemConfiguration instance;
	private Context context;
	private PackageManager pm;
	/**
	 * Both lists are null until loadApps runs, and they are always rebuilt together.
	 */
	private List<RunningAppInfo> installedDownloadedApps;
	private List<RunningAppInfo> installedSystemApps;
	private ArrayList<RunningAppInfo> overlayApps;

	private SharedPreferences prefs;
	private String language;
	private String shareUsing;
	private boolean pendingLanguageChange;

	private boolean placeAppsIcon;
	private boolean placeWhatsAppIcon;

	/**
	 * Orders apps by display name, using a Collator created once for the default locale at class
	 * load time.
	 */
	public static final Comparator<RunningAppInfo> ALPHA_COMPARATOR = new Comparator<RunningAppInfo>() {
		private final Collator sCollator = Collator.getInstance();

		@Override
		public int compare(RunningAppInfo object1, RunningAppInfo object2) {
			return sCollator.compare(object1.getName(), object2.getName());
		}
	};

	public static SystemConfiguration getInstance(Context context) {
		if (instance == null) {
			instance = new SystemConfiguration(context);
		}
		return instance;
	}

	private SystemConfiguration(Context aContext) {
		context = aContext;
		// This is a separate preferences file named after the package, not the default one that
		// the MainPreferencesActivity helpers use, so the language is stored here rather than with
		// the other settings.
		prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		language = prefs.getString(AppConstants.LANGUAGE, getDefaultLanguage());
		placeWhatsAppIcon = MainPreferencesActivity.getWhatsAppIconEnabled(aContext);
		placeAppsIcon = MainPreferencesActivity.getAppsIconEnabled(aContext);
		shareUsing = MainPreferencesActivity.getShareUsing(aContext);
		pendingLanguageChange = false;
		pm = context.getPackageManager();
		// This must run after placeWhatsAppIcon is assigned, because loadOverlayApps reads that
		// flag.
		loadOverlayApps();
	}

	public boolean isPlaceAppsIcon() {
		return placeAppsIcon;
	}

	public void setPlaceAppsIcon(boolean placeAppsIcon) {
		this.placeAppsIcon = placeAppsIcon;
	}

	private void loadOverlayApps() {
		overlayApps = TableApkLocked.getInstance(context).getApksLocked();
		// The check prevents a second WhatsApp entry when the table already holds it.
		if (placeWhatsAppIcon && !isPackageTargeted(AppConstants.WHATSAPP_PACKAGE)) {
			targetWhatsAppPackage();
		}
	}

	public ArrayList<RunningAppInfo> getOverlayApps() {
		return overlayApps;
	}

	/**
	 * Finds the package by a linear search. Setting adds it only if absent and clearing removes it
	 * only if present, so repeated calls leave a single entry at most. Each change goes to
	 * TableApkLocked and to the in-memory list.
	 */
	public void setOverlayApp(String pkg, boolean set) {
		int pos = 0;
		while (pos < overlayApps.size() && !overlayApps.get(pos).getPackageName().equals(pkg))
			pos++;
		TableApkLocked table = TableApkLocked.getInstance(context);
		if (set) {
			if (pos == overlayApps.size()) {
				RunningAppInfo app = new RunningAppInfo();
				app.setPackageName(pkg);
				table.save(app);
				overlayApps.add(app);
			}
		} else {
			if (pos < overlayApps.size()) {
				table.delete(overlayApps.get(pos));
				overlayApps.remove(pos);
			}
		}
		// For WhatsApp only the stored preference is updated; the cached placeWhatsAppIcon field
		// is left as it was.
		if (pkg.equals(AppConstants.WHATSAPP_PACKAGE)) {
			MainPreferencesActivity.setWhatsAppIconEnabled(context, set);
		}
	}

	public String getShareUsing() {
		return shareUsing;
	}

	public void setShareUsing(String shareUsing) {
		this.shareUsing = shareUsing;
	}

	public boolean isPlaceWhatsAppIcon() {
		return placeWhatsAppIcon;
	}

	/**
	 * True when the WhatsApp icon is on. Otherwise it is true only when the apps icon is on and
	 * the table has at least one locked row: for example, WhatsApp off, apps on, and zero rows
	 * gives false. The table is queried directly rather than the cached list.
	 */
	public boolean isOverlayIconEnabled() {
		boolean result = isPlaceWhatsAppIcon();
		if (!result && isPlaceAppsIcon()) {
			if (TableApkLocked.getInstance(context).getApksLocked().size() > 0)
				result = true;
			else
				result = false;
		}
		return result;
	}

	private void targetWhatsAppPackage() {
		RunningAppInfo appWhatsApp = new RunningAppInfo();
		appWhatsApp.setPackageName(AppConstants.WHATSAPP_PACKAGE);
		// Saves to the table on every call. Whether the list already holds the entry depends on
		// RunningAppInfo.equals.
		TableApkLocked.getInstance(context).save(appWhatsApp);
		if (!overlayApps.contains(appWhatsApp)) {
			overlayApps.add(appWhatsApp);
		}
	}

	public void setPlaceWhatsAppIcon(boolean placeWhatsAppIcon) {
		this.placeWhatsAppIcon = placeWhatsAppIcon;
		int pos = 0;
		if (this.placeWhatsAppIcon) {
			targetWhatsAppPackage();
			startService();
		} else {
			// The table row is deleted by package name, and then the first matching list entry is
			// removed.
			TableApkLocked.getInstance(context).delete(AppConstants.WHATSAPP_PACKAGE);

			while (pos < overlayApps.size()
					&& !overlayApps.get(pos).getPackageName().equals(AppConstants.WHATSAPP_PACKAGE))
				pos++;
			if (pos < overlayApps.size()) {
				overlayApps.remove(pos);
			}
		}
		// If the installed lists were never loaded, there is no row whose lock flag needs syncing.
		if (installedDownloadedApps == null || installedDownloadedApps.size() == 0)
			return;
		pos = 0;
		while (pos < installedDownloadedApps.size()
				&& !installedDownloadedApps.get(pos).getPackageName().equals(AppConstants.WHATSAPP_PACKAGE))
			pos++;
		if (pos < installedDownloadedApps.size()) {
			RunningAppInfo whatsApp = installedDownloadedApps.get(pos);
			// Keeps WhatsApp's row in the loaded app list consistent with the new flag.
			whatsApp.setLocked(placeWhatsAppIcon);
		}

	}

	public boolean isPendingLanguageChange() {
		return pendingLanguageChange;
	}

	public void setPendingLanguageChange(boolean pendingLanguageChange) {
		this.pendingLanguageChange = pendingLanguageChange;
	}

	private void startService() {
		context.startService(new Intent(context, MessengerShortcutService.class));
	}

	/**
	 * Returns default device language
	 * 
	 * @return
	 */
	private static String getDefaultLanguage() {

		return Locale.getDefault().getLanguage();
	}

	/**
	 * Returns language selected in preferences
	 * 
	 * @return
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * Changes application language according to application preference
	 */
	public void changeApplicationLanguage() {
		Locale locale = new Locale(language);
		// Locale.setDefault changes the default for the whole process, and updateConfiguration
		// reloads resources from the stored context in that language.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}

	/**
	 * Set application language in application preferences
	 * 
	 * @param language
	 */
	public void setLanguage(String language) {
		// Only a real change is written and marks a language change as pending; setting the same
		// code again does nothing.
		if (!this.language.equals(language)) {
			this.language = language;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(AppConstants.LANGUAGE, language);
			editor.commit();

			pendingLanguageChange = true;
		}
	}

	public void shareImage(Activity activity, Uri uri) {

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.setType("image/*");

		// A specific package is targeted unless shareUsing equals the share_default string.
		if (!shareUsing.equals(context.getString(R.string.share_default))) {
			try {
				shareIntent.setPackage(shareUsing);
				activity.startActivity(shareIntent);
			} catch (ActivityNotFoundException e) {
				// A fresh intent without a package lets the chooser list every app that accepts
				// images, not just the one that could not be found.
				shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				shareIntent.setType("image/*");
				activity.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.txt_share)));
				if (AppConstants.LOG)
					Log.e("Share image", e.toString() + ": " + shareUsing + " not installed");
			}

		} else {
			activity.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.txt_share)));
		}
	}

	/**
	 * Rebuilds both lists from the package manager and skips this app itself. A failed version
	 * lookup leaves the version as an empty string. System apps are kept only if they have a
	 * launch intent, while every non-system app is kept. Each app's locked flag comes from the
	 * overlay list at load time.
	 */
	public void loadApps() {
		installedSystemApps = new LinkedList<RunningAppInfo>();
		installedDownloadedApps = new LinkedList<RunningAppInfo>();

		List<ApplicationInfo> applications = pm.getInstalledApplications(0);
		for (ApplicationInfo app : applications) {
			if (!app.packageName.equals(context.getPackageName())) {
				String name = pm.getApplicationLabel(app).toString();
				String version = "";
				try {
					version = pm.getPackageInfo(app.packageName, 0).versionName;
				} catch (Exception e) {
				}
				RunningAppInfo rAppInfo = new RunningAppInfo(name, version, app.packageName, app.icon);

				rAppInfo.setLocked(isPackageTargeted(app.packageName));

				if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					if (context.getPackageManager().getLaunchIntentForPackage(rAppInfo.getPackageName()) != null) {
						installedSystemApps.add(rAppInfo);
					}
				} else {
					installedDownloadedApps.add(rAppInfo);
				}
			}
		}
		Collections.sort(installedDownloadedApps, ALPHA_COMPARATOR);
		Collections.sort(installedSystemApps, ALPHA_COMPARATOR);
	}

	public List<RunningAppInfo> getInstalledSystemApps() {
		// Either list being null triggers a full reload, because loadApps always fills both.
		if (installedDownloadedApps == null || installedSystemApps == null)
			loadApps();
		return installedSystemApps;
	}

	public List<RunningAppInfo> getInstalledDownloadedApps() {
		if (installedDownloadedApps == null || installedSystemApps == null)
			loadApps();
		return installedDownloadedApps;
	}

	/**
	 * Indicates if a package is in the overlay apps list and therefore should
	 * be targeted.
	 */
	public boolean isPackageTargeted(String pkg) {
		// Linear search on exact package name. An empty overlay list returns false.
		int pos = 0;
		while (pos < overlayApps.size() && !overlayApps.get(pos).getPackageName().equals(pkg))
			pos++;
		return pos < overlayApps.size();
	}
}
