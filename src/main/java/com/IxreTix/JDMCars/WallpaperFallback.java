package com.IxreTix.JDMCars;

import android.app.Activity;
import android.content.Intent;

/**
 * Wallpaper Fallback Class
 * The app's settings for setting a wallpaper without the "set as" chooser
 */
public final class WallpaperFallback {

	/*
	 * isForced
	 * Whether old platforms also save the photo and use the chooser; not set in this app
	 */
	public static boolean isForced()
	{
		return false;
	}

	/*
	 * isAvailable
	 * Whether the system's wallpaper picker is used when no app takes the chooser; not set in this app
	 */
	public static boolean isAvailable()
	{
		return false;
	}

	public static void launch(Activity activity)
	{
		// Opens the system's wallpaper picker. startActivity throws ActivityNotFoundException when
		// no app handles it.
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
