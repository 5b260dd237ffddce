/*
 * Shared string constants: a content-provider authority, an app package name, the images folder
 * and zip file names, a preference key, and a 24-hour update value.
 */
package com.dorsarix.plus.utils;

public class AppConstants {
	public static final String STICKERS_AUTHORITY = "com.plusedroid.smileys.whatsapp.stickers.msn.provider";
	public static final String WHATSAPP_PACKAGE_NAME = "com.whatsapp";
	public static final String SMILEYS_IMAGES_FOLDER = "images";
	public static final String ZIP_FILE_NAME = "images.zip";
	public static final long UPDATE_FRECUENCY_HOURS_VALUE = 24;
	public static final String PREF_DEFAULT_SHARING_APP = "pref_default_sharing_app";
}
