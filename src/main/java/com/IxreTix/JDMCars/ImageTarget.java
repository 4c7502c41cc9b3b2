package com.IxreTix.JDMCars;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Image Target Class
 * Receives an image that ImageLoader loaded for a view
 */
public class ImageTarget {

	private final ImageView view;

	private final String path;

	public ImageTarget(ImageView view, String path)
	{
		this.view = view;
		this.path = path;
	}

	/*
	 * onLoaded
	 * Recycled views are tagged with the path they show now, so the image is only set while the
	 * tag still names the path it was loaded for
	 */
	public void onLoaded(BitmapDrawable drawable)
	{
		// A view with no tag or another path is left alone. For example, a cell rebound from photo
		// 0 to photo 1 ignores photo 0's late load.
		if (this.path.equals(this.view.getTag())) {
			this.view.setImageDrawable(drawable);
		}
	}
}
