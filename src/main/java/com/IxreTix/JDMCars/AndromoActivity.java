package com.IxreTix.JDMCars;

import android.app.Activity;
import android.content.Context;

/**
 * Base Activity Class
 * The app's screens give their layout, title and settings through these hooks
 */
public abstract class AndromoActivity extends Activity {

	protected abstract void initLayout();

	public abstract String[] getActivityClasses();

	protected abstract String getActivityType();

	protected abstract String getActivityTitle();

	protected abstract boolean shouldShowAds();

	protected abstract boolean shouldShowRateDialog();

	/*
	 * setupViews
	 * Sets the screen's layout and title, and its ads where it shows them
	 */
	protected void setupViews()
	{
		// The layout is set first, so the content view exists before the title and ads are set up.
		this.initLayout();
		this.setTitle(this.getActivityTitle());
		// Screens without ads never reach initAds; AdManager hides their ad area instead.
		if (this.shouldShowAds()) {
			this.initAds();
		}
	}

	/**
	 * Empty here, so a screen that shows ads gets nothing unless it overrides this.
	 */
	public void initAds()
	{
	}

	public static class RateDialogHelper {

		/*
		 * shouldShow
		 * Whether the rating dialog is due; the app has no rating dialog, so it never is
		 */
		public boolean shouldShow(Context context, String trigger)
		{
			return false;
		}
	}
}
