package com.IxreTix.JDMCars;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity Launcher Class
 * Starts the app's screens
 */
public final class ActivityLauncher {

	/**
	 * Started from the activity itself, so the intent needs no new-task flag.
	 */
	public static void start(Activity activity, Intent intent)
	{
		activity.startActivity(intent);
	}
}
