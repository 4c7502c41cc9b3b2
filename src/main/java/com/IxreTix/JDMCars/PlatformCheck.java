package com.IxreTix.JDMCars;

import android.os.Build;

/**
 * Platform Check Class
 */
public final class PlatformCheck {

	/*
	 * isRestricted
	 * True on a platform without WallpaperManager (below API 5), where no wallpaper can be set
	 */
	public static boolean isRestricted()
	{
		// ECLAIR is API 5, so only APIs 1 to 4 count as restricted.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
	}
}
