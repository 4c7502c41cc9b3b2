package com.IxreTix.JDMCars;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Image Loader Class
 * Loads images from the app's assets off the main thread and keeps them for reuse
 */
public class ImageLoader {

	private static ImageLoader instance;

	private final Context context;

	// Only read and written on the main thread
	private final HashMap<String, BitmapDrawable> cache = new HashMap<String, BitmapDrawable>();

	private ImageLoader(Context context)
	{
		this.context = context;
	}

	public static synchronized ImageLoader getInstance(Context context)
	{
		// Holds the application context, so the loader never keeps an activity alive.
		Context appContext = context.getApplicationContext();
		// A different application context gets a new loader, and with it an empty cache.
		if (instance == null || instance.context != appContext) {
			instance = new ImageLoader(appContext);
		}
		return instance;
	}

	/*
	 * loadDrawable
	 * Returns the image at once when it is cached; else returns null and hands it to the target
	 * once it is loaded
	 */
	public BitmapDrawable loadDrawable(final String assetPath, final ImageTarget target)
	{
		BitmapDrawable drawable = this.cache.get(assetPath);
		if (drawable == null) {
			// Runs on the thread pool, so several loads decode in parallel rather than one after
			// another. Two requests for the same uncached path each decode it.
			new AsyncTask<Void, Void, BitmapDrawable>() {

				@Override
				protected BitmapDrawable doInBackground(Void... params) {
					// Runs off the main thread, so the cache is not touched here.
					try (InputStream in = context.getAssets().open(assetPath)) {
						return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}

				@Override
				protected void onPostExecute(BitmapDrawable result) {
					// A failed load is neither cached nor handed to the target, so the view keeps
					// what it showed.
					if (result != null) {
						cache.put(assetPath, result);
						target.onLoaded(result);
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return drawable;
	}
}
