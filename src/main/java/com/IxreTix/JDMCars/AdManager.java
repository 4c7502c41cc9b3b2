package com.IxreTix.JDMCars;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Ad Manager Class: a stand-in. Ad services are not rebuilt in this project (see README.md);
 * this only hides the ad area of a screen that shows no ads.
 */
public final class AdManager {

	public static void setupAds(AndromoActivity activity, LinearLayout adViewLayout)
	{
		// A null layout means the screen has no ad area. Screens that show ads keep theirs
		// visible.
		if (adViewLayout != null && !activity.shouldShowAds()) {
			adViewLayout.setVisibility(View.GONE);
		}
	}
}
