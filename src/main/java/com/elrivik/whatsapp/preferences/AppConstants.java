/*
 * Shared constants: a logging switch, preference keys, and the WhatsApp package name used as a
 * default share target and overlay package.
 */
package com.elrivik.whatsapp.preferences;

public class AppConstants {

	/**
	 * Logging
	 */
	public static final boolean LOG = true;

	/**
	 * Language selected
	 */
	public static final String LANGUAGE = "language";
	/**
	 * Installed shortcut.
	 */
	public static final String HOME_SCREEN_SHORTCUT_ADDED = "shortcut_added";

	public static final String WHATSAPP_PACKAGE = "com.whatsapp";
}
