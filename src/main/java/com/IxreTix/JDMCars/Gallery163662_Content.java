/*
 * Shows one full-size gallery photo: it reads the tapped position from the intent, looks that
 * position up in the photo-file array to build an asset path, tags the ImageView with the path and
 * asks ImageLoader for it. A cached drawable is set at once; otherwise ImageTarget sets it when
 * the load ends, as long as the view's tag still names that path.
 */
package com.IxreTix.JDMCars;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Photo Detail Activity Class
 * Displays the gallery photo at the position given as "index_position"
 */
public class Gallery163662_Content extends AndromoActivity {

	@Override
	public void onCreate(Bundle savedInstanceBundle)
	{
		super.onCreate(savedInstanceBundle);
		// Must run before findViewById, since initLayout inside it sets the content view.
		this.setupViews();

		// A missing extra gives 0, the first photo; any value must be a valid index into the array
		// below.
		int position = this.getIntent().getIntExtra("index_position", 0);
		String[] photoFiles = this.getResources().getStringArray(R.array.Gallery163662_photo_files);
		String photoFile = "Gallery163662/gallery_837244_584538_163662" + '/' + photoFiles[position];

		ImageView photo = this.findViewById(R.id.photo);
		// The tag is set before loading because ImageTarget compares it with the loaded path.
		photo.setTag(photoFile);
		BitmapDrawable drawable = ImageLoader.getInstance(this).loadDrawable(photoFile, new ImageTarget(photo, photoFile));
		// Null only means the photo was not cached; the background load still runs.
		if (drawable != null) {
			photo.setImageDrawable(drawable);
		}
	}

	@Override
	protected final boolean shouldShowAds()
	{
		return false;
	}

	@Override
	protected final void initLayout()
	{
		this.setContentView(R.layout.photo_detail);
	}

	@Override
	public final String[] getActivityClasses()
	{
		// AppConfig.getActivityIndex looks this activity's class name up in this list.
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType()
	{
		return "Photo Detail";
	}

	@Override
	protected final String getActivityTitle()
	{
		return this.getString(R.string.Gallery163662_activity_title);
	}

	@Override
	protected final boolean shouldShowRateDialog()
	{
		return false;
	}
}
