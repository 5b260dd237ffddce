/*
 * Static helpers that each take their Context from the caller. They cover small read/write
 * wrappers and keys for the default SharedPreferences, a network check, the tap-to-open
 * notification, alarm scheduling, file deletion and copying, zip extraction through Decompress,
 * multi-URL downloads with OkHttp, a package check and a home-screen shortcut.
 * scheduleNotificationAlarm reads the stored last-notification time and the frequency preference,
 * then sets a repeating alarm that fires CheckCategoriesReceiver. The only shared objects are the
 * preference keys and the two-thread executor.
 */
package com.dorsarix.plus.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.dorsarix.plus.MainActivity;
import com.dorsarix.plus.R;
import com.dorsarix.plus.SmileysPlusApp;
import com.dorsarix.plus.SplashActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class AppUtils {

	public static final int CODE_DOWNLOAD_STICKERS_FAILED = -1;
	public static final int CODE_NOT_ENOUGH_DISK_SPACE = -2;
	public static final String SHOW_NOTIFICATION_ICON = "com.emoticon.library.SHOW_NOTIFICATION_ICON";
	public static final String KEY_DECLINE_OVERLAY_PERMISSION = "com.emoticon.library.KEY_GRANT_OVERLAY_PERMISSION";
	public static final String KEY_LAST_KNOW_X = "com.emoticon.library.KEY_LAST_KNOW_X";
	public static final String KEY_LAST_KNOW_Y = "com.emoticon.library.KEY_LAST_KNOW_Y";
	public static final String KEY_LAST_DATE = "com.emoticon.library.KEY_LAST_DATE";
	public static final int APP_NOTIFICATION = 9901;
	public static final int NEW_CATEGORIES_NOTIFICATION = 9902;
	private static boolean enabled = true;
	public static final String KEY_CATEGORIES_LAST_TIME_CHECKED = "com.dorsarix.plus.CATEGORIES_LAST_CHECKED";
	public static final String USER_PREF_UPDATE_FREQUENCY = "pref_frequency_check_new_categories";
	public static final String LAST_NOTIFICATION_TIME = "com.emoticon.library.LAST_NOTIFICATION_TIME";
	public static final String PREFERENCE_KEY_SHOW_OVERLAY = "com.dorsarix.plus.SHOW_OVERLAY";
	public static final String APP_FIRST_START = "com.emoticon.library.APP_FIRST_START";
	public static final String APP_RATED = "com.emoticon.library.APP_RATED";
	public static final String RATING_TIME = "com.emoticon.library.RATING_TIME";
	public static final String PREFERENCE_KEY_REMANING_DOWNLOADS = "com.dorsarix.plus.REMAINING_DOWNLOADS";
	public static final String NUM_STICKERS_DOWNLOADED = "com.emoticon.library.NUM_STICKERS_DOWNLOADED";
	public static final String PREFERENCE_KEY_CATEGORY_LAST_TIME_DOWNLOADED = "com.dorsarix.plus.CATEGORY_LAST_TIME_DOWNLOADED";
	public static final String EXTRA_PACKAGE_NAME = "com.emoticon.library.EXTRA_PACKAGE_NAME";
	public static final String EXTRA_FROM_SERVICE = "com.emoticon.library.EXTRA_FROM_SERVICE";
	public static final String EXTRA_CATEGORY = "com.emoticon.library.EXTRA_CATEGORY";
	public static final String EXTRA_EXPECTING_RESULT = "com.emoticon.library.EXTRA_EXPECTING_RESULT";
	public static final String STICKERS_DOWNLOADED = "com.emoticon.library.STICKERS_DOWNLOADED";
	public static final String EXTRA_POSITION = "com.emoticon.library.EXTRA_POSITION";
	public static final String HOME_SCREEN_SHORTCUT_ADDED = "shortcut_added";
	/**
	 * Process-wide pool with two worker threads, created when the class loads. Because it is
	 * public, static and non-final, any caller can submit work to it or replace it.
	 */
	public static Executor mExecutor = Executors.newFixedThreadPool(2);

	/**
	 * Returns false when there is no active network; otherwise returns whether that network is
	 * connected. So the "connected" log below can still precede a false result.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		boolean isAvailable = false;

		if (networkInfo != null) {
			Timber.d("It is connected!");
			isAvailable = networkInfo.isConnected();
		} else {
			Timber.d("It is not connected!!");
		}

		return isAvailable;
	}

	public static Notification createNotification(Context context) {
		// Intent to open the app
		Intent intent = new Intent(context, MainActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for MainActivity across
		// calls instead of creating a new one each time.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
			PendingIntent.FLAG_UPDATE_CURRENT);

		// Auto-cancel is off, so tapping opens MainActivity but leaves the notification shown. The
		// timestamp is the moment the notification is built.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setContentIntent(pendingIntent)
			.setContentTitle(context.getString(R.string.app_name))
			.setAutoCancel(false)
			.setContentText(context.getString(R.string.tap_to_share_stickers))
			.setSmallIcon(R.drawable.icono_de_app_white)
			.setColor(context.getResources().getColor(R.color.colorPrimary))
			.setWhen(System.currentTimeMillis());

		return builder.build();
	}

	/**
	 * Cancels alarms whose PendingIntent is a service intent for ShowNotificationService with
	 * request code 0. FLAG_CANCEL_CURRENT first cancels any existing matching PendingIntent.
	 */
	public static void cancelSchedule(Context context) {
		Intent intent = new Intent(context, ShowNotificationService.class);
		PendingIntent alarmIntent = PendingIntent.getService(
			context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager manager =
			(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(alarmIntent);
	}

	/**
	 * Schedules a repeating alarm that triggers the categories check.
	 * @param context Context
	 */
	public static void scheduleNotificationAlarm(Context context) {
		Intent intent = new Intent(context, CheckCategoriesReceiver.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(
			context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager manager =
			(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// -1 means no time was ever stored, so on first scheduling the current time is saved and
		// becomes the base for the trigger time.
		long lastNotification = getLastNotificationTime(context);
		if (lastNotification == -1) {
			lastNotification = System.currentTimeMillis();
			setLastNotificationTime(context, lastNotification);
		}

		// Removes any earlier alarm for the same PendingIntent so that only one repeating schedule
		// exists.
		manager.cancel(alarmIntent);

		Timber.d("Scheduling alarm : %d",
			lastNotification + (AppUtils.getNotificationFrequency(context) * (long) AlarmManager.INTERVAL_DAY));

		// The first trigger is one day after the last notification, then the alarm repeats every
		// frequency days. With frequency "3" the interval is 3 × 86,400,000 = 259,200,000 ms. A
		// base time more than a day old gives a trigger in the past, which AlarmManager fires
		// right away.
		manager.setRepeating(AlarmManager.RTC_WAKEUP, lastNotification + AlarmManager.INTERVAL_DAY,
			AppUtils.getNotificationFrequency(context) * (long) AlarmManager.INTERVAL_DAY, alarmIntent);
	}

	/**
	 * The frequency is stored as a string number of days, defaulting to "1". A non-numeric value
	 * makes parseInt throw NumberFormatException.
	 */
	public static int getNotificationFrequency(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return Integer.parseInt(sharedPreferences.getString(USER_PREF_UPDATE_FREQUENCY, "1"));
	}

	/**
	 * Returns -1 when no time has been stored, which scheduleNotificationAlarm treats as never
	 * notified.
	 */
	public static long getLastNotificationTime(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getLong(AppUtils.LAST_NOTIFICATION_TIME, -1);
	}

	public static void setLastNotificationTime(Context context, long lastNotificationTime) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(AppUtils.LAST_NOTIFICATION_TIME, lastNotificationTime);
		editor.apply();
	}

	/**
	 * Deletes depth-first because a directory must be empty before delete succeeds. Failures on
	 * children are ignored, and only the result for the given path is returned.
	 */
	public static boolean deleteFolder(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File childFile : fileOrDirectory.listFiles())
				deleteFolder(childFile);
		return fileOrDirectory.delete();
	}

	/**
	 * True when the images root holds any entry, file or directory, whose name equals folderName
	 * exactly.
	 */
	public static boolean existFolder(Context context, final String folderName) {
		File externalRoot = SmileysPlusApp.getImagesRootFolder(context);
		String[] dirFiles = externalRoot.list(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return name.equals(folderName);
			}
		});

		return dirFiles.length > 0;
	}

	/**
	 * Both overloads return the number of file entries Decompress wrote. This one consumes and
	 * closes the given stream.
	 */
	public static int extractFile(FileInputStream fileInputStream, String outputLocation) {
		return new Decompress(fileInputStream, outputLocation).unzip();
	}

	/**
	 * Throws FileNotFoundException before any extraction when the zip path cannot be opened.
	 */
	public static int extractFile(String zipFileFullPath, String outputLocation) throws FileNotFoundException {
		return new Decompress(zipFileFullPath, outputLocation).unzip();
	}

	public static boolean deleteFile(File downloadedFile) {
		return downloadedFile.exists() && downloadedFile.delete();
	}

	public static void setLastTimeUpdated(Context context, long timeUpdated) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(KEY_CATEGORIES_LAST_TIME_CHECKED, timeUpdated);
		editor.apply();
	}

	/**
	 * Copies in 1 KB chunks and closes both streams, including the caller's input. An IOException
	 * is only logged, so a partly written file can remain and the caller gets no failure signal.
	 */
	public	static void copyFile(InputStream in, String fullPath) {
		OutputStream out = null;

		try {
			out = new FileOutputStream(fullPath);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1){
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			Timber.e(e.getMessage());
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which
	 * leaves the result false.
	 */
	public static boolean existPackage(Context ctx, String packageName) {
		PackageManager pm = ctx.getPackageManager();
		boolean available = false;

		try {
			pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			available = true;
		} catch (PackageManager.NameNotFoundException e) {
			//ignored
		}

		return available;
	}

	/**
	 * Tries each URL in order until one body is fully written. outputDirectory is opened as the
	 * output file itself, so each attempt overwrites it. An empty URL array still runs the loop
	 * once and fails on downloadUrls[0].
	 */
	public static boolean downloadFile(FileDownloadListener fileDownloadListener, String outputDirectory, String... downloadUrls) {
		OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(8, TimeUnit.SECONDS)
			.readTimeout(8, TimeUnit.SECONDS)
			.build();

		boolean addedFile = false;
		int counter = 0;

		do {
			Request request = new Request.Builder()
				.url(downloadUrls[counter])
				.build();

			try {
				Response response = client.newCall(request).execute();

				if (response.isSuccessful()) {
					// contentLength is -1 when the server sends no length, and it is passed to the
					// listener unchanged.
					long fileSize = response.body().contentLength();

					InputStream in = null;
					BufferedOutputStream os = null;

					try {
						in = new BufferedInputStream(response.body().byteStream());
						os = new BufferedOutputStream(new FileOutputStream(new File(outputDirectory)));

						byte[] buf = new byte[1024];
						int len;
						while ((len = in.read(buf)) != -1) {
							// Each call reports the bytes just read (at most 1024), not a running
							// total, so the listener must sum them. A 2500-byte body might, for
							// example, report 1024, 1024 and then 452.
							fileDownloadListener.publishProgress(len, fileSize);
							os.write(buf, 0, len);
						}
						// Set only after the whole body is copied. A failure mid-stream leaves it
						// false, so the next URL is tried.
						addedFile = true;
					} catch (IOException e) {
						Timber.e("Failed while downloading the file. Message : %s", e.getMessage());
					} finally {
						IOUtils.closeQuietly(in);
						IOUtils.closeQuietly(os);
					}
				}
				// Also releases the connection of a non-success response.
				response.close();
			} catch (IOException e) {
				// Network failures and timeouts from execute land here and also move on to the
				// next URL.
				Timber.e("Failed download attempt. Message : %s", e.getMessage());
			}

			counter++;
		} while (counter < downloadUrls.length && !addedFile);

		Timber.d("File download result : %s", addedFile ? "Success" : "Failed");

		return addedFile;
	}

	/**
	 * Shows if shortcut is already installed in Home screen
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isHomeScreenShortcutInstalled(final Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean(HOME_SCREEN_SHORTCUT_ADDED, false);
	}

	/**
	 * Saves to app preferences that shortcut was installed
	 * 
	 * @param context
	 */
	private static void setHomeScreenShortcutInstalled(final Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(HOME_SCREEN_SHORTCUT_ADDED, true);
		// commit writes synchronously, unlike the apply calls used elsewhere in this class.
		editor.commit();
	}

	/**
	 * Adds shortcut to Home screen
	 * 
	 * @param context
	 */
	public static void addShortcut(final Context context) {
		Intent shortcutIntent = new Intent(context, SplashActivity.class);
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher));
		// Legacy launcher broadcast. The flag below is saved as soon as the broadcast is sent,
		// whether or not a launcher acted on it.
		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		context.sendBroadcast(addIntent);
		setHomeScreenShortcutInstalled(context);
	}
}
