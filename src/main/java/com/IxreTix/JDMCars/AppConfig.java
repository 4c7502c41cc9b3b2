package com.IxreTix.JDMCars;

import java.util.Arrays;

/**
 * App Configuration Class
 */
public final class AppConfig {

	/*
	 * getActivityIndex
	 * The activity's position in its list of activity classes, -1 when it is not listed
	 */
	public static int getActivityIndex(AndromoActivity activity)
	{
		// Matches by fully qualified class name, so the list must hold names in getName() form.
		return Arrays.asList(activity.getActivityClasses()).indexOf(activity.getClass().getName());
	}
}
