/*
 * Holds an installed app's package name, display name and icon. Equality depends only on the
 * package name, while both comparison methods order apps by display name.
 */
package com.dorsarix.plus.utils;

import android.graphics.drawable.Drawable;

import java.util.Comparator;

public class App implements Comparable<App>, Comparator<App> {

	private Drawable appIcon;
	private String packageName;
	private String appName;

	public App (String packageName, String appName, Drawable appIcon) {
		this.packageName = packageName;
		this.appName = appName;
		this.appIcon = appIcon;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	@Override
	public boolean equals(Object object) {
		boolean equals = false;

		if (object instanceof App) {
			App anotherApp = (App) object;
			// Throws NullPointerException when the other app's package name is null. A null
			// argument simply yields false, because instanceof rejects it.
			if (anotherApp.getPackageName().equals(this.packageName)) {
				equals = true;
			}
		}

		return equals;
	}

	@Override
	public int compare(App lhs, App rhs) {
		// String.compareTo is case-sensitive, so "Zoo" sorts before "apple": 'Z' is 90 and 'a' is
		// 97.
		return lhs.getAppName().compareTo(rhs.getAppName());
	}

  @Override
  public int compareTo(App another) {
    return this.appName.compareTo(another.appName);
  }
}
