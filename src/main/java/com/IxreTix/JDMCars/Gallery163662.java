/*
 * Shows a grid of square photo thumbnails loaded from bundled assets and lets the user open a
 * photo, share it or set it as wallpaper. onCreate sizes the columns from the display and builds a
 * PhotoAdapter. Its view holders send taps to openPhotoDetail and, when sharing or wallpaper is
 * enabled, offer a context menu whose item id carries the adapter position. onContextItemSelected
 * sends that position either to a share chooser that uses a content provider URI or, after a
 * storage-permission check, to applyWallpaper. A receiver registered in onCreate and removed in
 * onDestroy reports success when a direct wallpaper set causes the wallpaper-changed broadcast.
 */
package com.IxreTix.JDMCars;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Photo Gallery Activity Class
 * Displays images as a grid of thumbnails
 */
public class Gallery163662 extends AndromoActivity implements ItemClickListener {

	/*
	 * Define fields
	 */
	protected RecyclerView recyclerView;
	
	/**
	 * Picked in onCreate from layoutType: a GridLayoutManager with spanCount columns for 1, a
	 * LinearLayoutManager otherwise.
	 */
	protected RecyclerView.LayoutManager layoutManager;
	
	/**
	 * Built once in onCreate, and only when the layout has a recycler view; it stays null
	 * otherwise.
	 */
	PhotoAdapter adapter;
	
	/**
	 * Created once in the static block and shared by all instances; shouldShowRateDialog asks it
	 * with the key "none".
	 */
	private static AndromoActivity.RateDialogHelper helper;
	
	/**
	 * Set to 2 before storage permission is requested; the rationale dialog passes this value to
	 * requestPermissions, so the answer lands in case 2 of onRequestPermissionsResult.
	 */
	int permissionRequestCode;
	
	/**
	 * -1 means the index has not been looked up yet; onCreate fills it from AppConfig only while
	 * it still holds -1.
	 */
	int activityIndex = -1;
	
	private int lastIndex = -1;
	
	/**
	 * Static, so every view holder and every instance sees the same value; view holders read it
	 * when they are created to decide whether to offer a context menu.
	 */
	private static boolean shareEnabled = true;
	
	/**
	 * Fixed once per class load by the static block; when false, the wallpaper menu entry is never
	 * added and applyWallpaper does nothing.
	 */
	private static boolean wallpaperEnabled;

	/**
	 * Binds each entry of the thumbnail index array to a square cell, loading the bitmap through
	 * ImageLoader, and passes taps on to the given listener.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {

		/**
		 * File names relative to the gallery's asset folder; the array length is the item count.
		 */
		String[] photoFiles;

		Resources resources;

		private final LayoutInflater inflater;

		/**
		 * This thumbnail array is separate from the photo_files array read by getPhotoPath, and
		 * positions from this adapter index that other array. Share and wallpaper therefore act on
		 * whatever photo_files entry sits at the same index as the tapped thumbnail.
		 */
		int photoArrayId = R.array.Gallery163662_photo_index_files;

		private ImageLoader imageLoader = null;
		
		private ItemClickListener clickListener;
		
		/**
		 * Width in pixels, used for both sides of each thumbnail so every cell is square.
		 */
		private int columnWidth;
		
		public PhotoAdapter(Context context, int columnWidth, ItemClickListener clickListener)
		{
			this.inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance(context);
			this.resources = context.getResources();
			// Read once at construction, so a changed resource array only shows up in a new
			// adapter.
			this.photoFiles = this.resources.getStringArray(this.photoArrayId);
			this.columnWidth = columnWidth;
			this.clickListener = clickListener;
			
		}
		
		
		/**
		 * One per grid cell: keeps the thumbnail view and turns a tap or a long press into an
		 * action for the current adapter position.
		 */
		public final static class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
		{

			ImageView thumbnail = null;
			
			private ItemClickListener clickListener; 
			
			public PhotoViewHolder (View view, int columnWidth, ItemClickListener clickListener)
			{
				super(view);
				this.clickListener = clickListener;
				
				view.setOnClickListener(this);		
				// The flags are read when the holder is built, and the listener is attached only
				// if at least one menu action is enabled, so a long press offers nothing when both
				// are off.
				if(wallpaperEnabled || shareEnabled)
					view.setOnCreateContextMenuListener(this);
				
				this.thumbnail = view.findViewById(R.id.thumbnail);	
				
				if (this.thumbnail != null)
					this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, columnWidth));

			}

			@Override
			public final void onClick(View v)
			{
				if(this.clickListener != null){
					// The position is read at click time rather than at bind time, so it reflects
					// the item the holder currently shows.
					int position = this.getAdapterPosition();
					this.clickListener.openPhotoDetail(position);	
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
			{
				
				// The position becomes the item id and the group id picks the action: 1 for
				// wallpaper and 3 for share, the same groups onContextItemSelected switches on. If
				// the holder has no adapter position, the id is RecyclerView.NO_POSITION (-1),
				// which the selection handler ignores.
				int position = this.getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				
				// group 1: set as wallpaper
				if(wallpaperEnabled)	
					menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
				
				// group 3: share
				if(shareEnabled)	
					menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
			}
			
		}
		
		@Override
		public final int getItemCount() {
			return this.photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
			if (holder != null)
			{
				if (holder.thumbnail != null)
				{
					// Builds the asset path from the gallery folder and the entry, so an entry
					// "a.jpg" becomes "Gallery163662/gallery_837244_584538_163662/a.jpg".
					String photoFile = "Gallery163662/gallery_837244_584538_163662" + '/' + this.photoFiles[position];
					ImageTarget target = new ImageTarget(holder.thumbnail, photoFile);
					// The view is tagged with the path it expects while a load may still be
					// pending. When loadDrawable returns a drawable straight away, the image is
					// set here and the tag is cleared; a null result leaves the image to the
					// target passed in.
					holder.thumbnail.setTag(photoFile);
					BitmapDrawable drawable = this.imageLoader.loadDrawable(photoFile, target);
					
					if (drawable != null)
					{
						holder.thumbnail.setImageDrawable(drawable);
						holder.thumbnail.setTag(null);
					}
				}
			}
			
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        // Inflated without attaching to the parent, since RecyclerView adds the view itself;
	        // each holder gets the adapter's column width and listener.
	        View view = LayoutInflater.from(parent.getContext())
	                .inflate(R.layout.index_grid_entry, parent, false);
	        return new PhotoViewHolder(view, this.columnWidth, this.clickListener);
		}
		
	}

	/**
	 * A non-static inner class, so it reads and clears the activity's wallpaperSetInProgress. It
	 * shows the toast only while that flag is set, so wallpaper changes made elsewhere are
	 * ignored.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperSetInProgress)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetInProgress = false;
			}
		}
		
	}
	
	/**
	 * Set to true just before a direct WallpaperManager.setStream call, and set back to false on
	 * IOException or once the receiver reports the change.
	 */
	private boolean wallpaperSetInProgress = false;
	
	/**
	 * One receiver per activity instance; onCreate registers it and onDestroy unregisters it.
	 */
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	
	private int columnWidth = 0;
	
	private int spanCount = 0;
	
	// 0 = list layout, 1 = grid layout
	private int layoutType = 1;
	
	/**
	 * Holds the menu position while a permission request is open, so onRequestPermissionsResult
	 * can apply the wallpaper to the same photo later.
	 */
	private int pendingPosition;
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	/*
	 * onCreateOptionsMenu
	 * Called to allow creation of options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
	
	/*
	 * onCreate
	 * Called when the activity is created
	 */
	@Override
	public void onCreate(Bundle savedInstanceBundle)
	{
		super.onCreate(savedInstanceBundle);
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered before the grid is built; onDestroy removes this registration.
		this.registerReceiver(this.wallpaperChangeReceiver, filter);
		
				
		if (this.activityIndex == -1) {
			this.activityIndex = AppConfig.getActivityIndex(this);
		}
		
		this.setupViews();
		
		// If the layout has no R.id.recycler, all of the grid setup is skipped and adapter stays
		// null.
		this.recyclerView = this.findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            
            int displayWidth = display.getWidth();
            int displayHeight = display.getHeight();
            
            // Using the desired column width and the current display size,
            // determine the appropriate span count and column width for the grid layout
            int minSide = Math.min(displayWidth / 3, displayHeight  / 3);
            
            this.columnWidth = minSide;
            
            double columnCountDouble = (double) displayWidth / this.columnWidth;
            
            int columnCountInt = displayWidth / this.columnWidth;
            
            // Rounds the column count up. On a 1000x900 display the starting width is min(333,
            // 300) = 300, and 1000 / 300 = 3.33 becomes 4 columns. Columns get narrower instead of
            // leaving a gap.
            if (columnCountInt < columnCountDouble) {
            	columnCountInt++;
            }
            
            this.spanCount = columnCountInt;
            
            // Recomputed so that spanCount columns fill the width: 1000 / 4 = 250 px each. Integer
            // division may leave a few pixels unused.
            this.columnWidth = displayWidth / this.spanCount;
            
            this.recyclerView.setHasFixedSize(true);
            // layoutType is initialised to 1 and not changed in this class, so the grid branch is
            // the one taken.
            switch (this.layoutType) {
            case 0:
                this.layoutManager = new LinearLayoutManager(this);
                break;
            case 1:
                this.layoutManager = new GridLayoutManager(this, this.spanCount);
                break;
            default:
                this.layoutManager = new LinearLayoutManager(this);
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            
            this.adapter = new PhotoAdapter(this, this.columnWidth, this);
            if (this.layoutType == 1) {
                // Spacing is added only in grid mode.
                this.recyclerView.addItemDecoration(
                        new SpacingItemDecoration(this, 4.0F));    			
            }
            this.recyclerView.setAdapter(this.adapter);        
        }
        

		
		final LinearLayout adViewLayout = this.findViewById(R.id.contentAdLayout);
		// Ads are set up in the same container again in initAds.
		AdManager.setupAds(this, adViewLayout);		
		
	}
	
	/*
	 * openPhotoDetail
	 * Open the detail view of the selected photo
	 * @param position int -- position in the gallery of the selected photo
	 */
	@Override
	public final void openPhotoDetail(final int position)
	{
        try
        {
			// The detail activity is looked up by name; if that class cannot be found, the
			// exception is swallowed and the tap does nothing.
			Class<?> contentClass = Class.forName("com.IxreTix.JDMCars.Gallery163662_Content");
			
			Intent intent = new Intent(this, contentClass);
			// CLEAR_TOP reuses a detail activity already in the task and closes the activities
			// above it; the tapped adapter position is passed as "index_position".
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			
			ActivityLauncher.start(this, intent);
			return;    		
        }
        catch(ClassNotFoundException e)
        {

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
		this.setContentView(R.layout.photo_index_main);
	}

	@Override
	public final String[] getActivityClasses()
	{
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected final String getActivityType()
	{
		return "Photo Index";
	}
		
	@Override
	protected final String getActivityTitle()
	{
		return this.getString(R.string.Gallery163662_activity_title);
	}
	
	
	private Uri saveToGallery(int position, boolean asWallpaper) {
		
		String photoFile = this.getPhotoPath(position);
		
		boolean savedReady = false;
		
		String destFileName = "";
		
		String photoName = "";
		
		String photoExt = "";
		
		File destFile = null;
		
		Uri uri = null;
		
		// An empty path comes from an empty photo_files entry; such an entry returns null before
		// storage is touched.
		if (photoFile != "") 
		{
			uri = Uri.parse(photoFile);
			if (uri != null) {
				String lastSeg = uri.getLastPathSegment();
				photoExt = lastSeg.substring(lastSeg.lastIndexOf("."));
				
				if (asWallpaper) {
					// Wallpaper copies are always named "wallpaper" plus the source extension, so
					// repeated sets give wallpaper.jpg, wallpaper1.jpg and so on through
					// uniqueFileUri.
					photoName = "wallpaper";
					
					if (lastSeg != null && !"".equals(lastSeg)) {
						photoExt = lastSeg.substring(lastSeg.lastIndexOf("."));
					} else {
						photoExt = ".jpg";
					}
					
				} else {
					photoName = lastSeg;
					if (lastSeg == null || "".equals(lastSeg)) {
						photoName = "image";
						photoExt = ".jpg";
					}				
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
		
		File targetPath = null;
		
		// On devices running platform version 8 (Froyo) or higher, we can
		// store our files in the appropriate public directory
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
			targetPath = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES), File.separator + "Cars Wallpaper Art");
		}
		else {
			// On older devices, we need to store our files in 
			// an appropriate directory on the SD card:
			// <external storage>/Pictures/Cars Wallpaper Art
			targetPath = new File((Environment.getExternalStorageDirectory() 
					+ File.separator + "Pictures" + File.separator + "Cars Wallpaper Art"));
		}
		
		if(!targetPath.exists())
		{
			// Creates the folder and any missing parent folders before a unique name is chosen
			// inside it.
			targetPath.mkdirs();
		}
		
		destFileName = targetPath.getAbsolutePath();
		if (destFileName != null) {
			destFileName = uniqueFileUri(destFileName, photoName, photoExt);
		}
		
		
		if (destFileName != null) {
			uri = Uri.parse(destFileName);
			if (uri != null) {
				destFile = new File(uri.getPath());
			}
		} else {
			uri = null;
		}
		
		
		// Copy the asset into the destination file on the external storage
		try {
			
			if (destFile != null) {
				
				AssetManager assetManager = this.getResources().getAssets();
				
				// openFd works only for assets stored uncompressed in the package; for others it
				// throws, and the catch below turns that into a null result.
				final AssetFileDescriptor descriptor = assetManager.openFd(photoFile);
				
				copyAsset(descriptor, destFile);
				
				savedReady = true;
			}
			
			if (savedReady) {

				// ask the media scanner to index the file that was just copied
				sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));				
			}	
			
		} catch (IOException e) {
			e.printStackTrace();
			// A failed copy gives no uri, so nothing missing or partial is registered or offered.
			uri = null;
		} 
		
		return uri;
	}
	
	
	/**
	 * Constructs a unique file uri for the specified parent directory, base name, and file extension.
	 * If a file with the same name already exists in the parent directory, a numeral is appended to the base name 
	 * and the process is repeated until a file name is found that does not already exist.
	 * @param parent {@link java.lang.String} the parent directory for the uri
	 * @param fileNameBase {@link java.lang.String} the base name for the uri
	 * @param fileNameExtension {@link java.lang.String} the extension for the uri
	 * @return the unique uri as a {@link java.lang.String} object, to be parsed with {@link Uri#parse(String)}
	 */
	private static String uniqueFileUri(String parent, String fileNameBase, String fileNameExtension) {
		
		String fileName = fileNameBase + fileNameExtension;	
		
		File f = new File(parent, fileName);
		
		int index = 0;
		
		// while a file with the current name exists at the original path,
		// append a new numeral to the file name
		while (f.exists()) {
			index++;
			fileName = fileNameBase + index + fileNameExtension;
			f = new File(parent, fileName);
		} 	
		
		return "file://" + parent + File.separator + fileName;
	}
	
	/**
	 * Copies the specified asset file to the end point represented by the {@link java.io.File} object
	 * @param source {@link android.content.res.AssetFileDescriptor} the asset resource to copy
	 * @param dest the destination for the source resource
	 * @throws IOException
	 */
	private static void copyAsset(AssetFileDescriptor source, File dest) throws IOException {
	    
		// Streams the asset through an 8 KiB buffer until read returns -1. Exceptions are printed
		// and rethrown, so callers still see the failure.
		InputStream in = null;
	    OutputStream out = null;
	    
	  try {
	    in = new BufferedInputStream(source.createInputStream());
	    out = new BufferedOutputStream(new FileOutputStream(dest));

	    // Transfer bytes from in to out
	    byte[] buf = new byte[8192];
	    int len;
	    while ((len = in.read(buf)) != -1) {
	    	out.write(buf, 0, len);
	    }
	  } catch(IOException ioe) {
		  ioe.printStackTrace();
		  throw ioe;
	  } finally {
		  try {
		    if (in != null) {
		    	in.close();
		    }
		    if (out != null) {
		    	// Closing the buffered output stream flushes its last bytes, so the destination
		    	// file is complete only once this close succeeds; an error while closing is
		    	// rethrown as well.
		    	out.close();
		    }
		  } catch(IOException ioe) {
			 ioe.printStackTrace();
			 throw ioe;
		  }
	  }
	}
	
	/**
	 * Returns the relative path to the Gallery's local image asset copy of the specified photo
	 * @param position the position of the photo in the photo files array
	 * @return the relative photo path {@link java.lang.String} object
	 */
	private String getPhotoPath(int position) {
		// Full-size photo names; the position comes from the thumbnail grid and indexes this array
		// directly.
		final String[] photoArray = this.getResources().getStringArray(R.array.Gallery163662_photo_files);
		String photoFile = photoArray[position];
		
		// An empty entry stays empty, and callers treat an empty path as nothing to share or
		// apply.
		if (!"".equals(photoFile)) {
			photoFile = "Gallery163662" + "/" 
				+ "gallery_837244_584538_163662" 
				+ "/" + photoFile;
		} else {
			photoFile = "";
		}
		return photoFile;		
	}
	
	/**
	 * Sets the photo at the given position as wallpaper. Below Gingerbread, unless the fallback is
	 * forced, it streams the asset into WallpaperManager. Otherwise it copies the asset to shared
	 * storage, finds or creates its MediaStore entry and offers an attach-data chooser.
	 */
	private void applyWallpaper(int position) {
		
		if (wallpaperEnabled) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.isForced())
			{
				// For API levels 8 and lower, use WallpaperManager to set the wallpaper
				String photoFile = this.getPhotoPath(position);
				
				if (photoFile != "") {
					try {
						// The flag is raised before setStream, so the wallpaper-changed broadcast
						// that follows is reported by the receiver as a success.
						this.wallpaperSetInProgress = true;
						InputStream in = this.getResources().getAssets().open(photoFile);
						WallpaperManager.getInstance(this).setStream(in);						
						in.close();
					} catch (IOException e) {
						this.wallpaperSetInProgress = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			
			}
			else
			{
				if (wallpaperEnabled) {
					
					String photoFile = this.getPhotoPath(position);
					
					if (photoFile != "") {						
						
						// Always true here, because this branch runs only when wallpaperEnabled is
						// set, so the copy is named after "wallpaper".
						boolean asWallpaper = wallpaperEnabled;
						
						Uri photoUri = this.saveToGallery(position, asWallpaper);
						
						if (photoUri == null) {
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						
						File f = new File(photoUri.getPath());
						
						String storedPath = f.getAbsolutePath();
						
						Uri storedUri = null;
						
						ContentResolver resolver = this.getContentResolver();
						
						String[] projection = {MediaStore.Images.ImageColumns._ID};
						String selectionClause = MediaStore.Images.ImageColumns.DATA+"=? ";
						String[] selectionArgs = {storedPath};
						// Looks up the MediaStore row whose DATA column equals the absolute path
						// of the copy.
						Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
								projection, selectionClause, selectionArgs, null);	
						
						if (cursor != null && cursor.moveToFirst()) {
							// Preferred path : get the content uri of the saved photo from MediaProvider
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
							// Builds the content URI from the row id; id 42 gives
							// EXTERNAL_CONTENT_URI followed by "/42".
							storedUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

						} else {
							
							// Secondary path : create the MediaProvider entry if needed -- 
							// this shouldn't be necessary if the file was saved to the device correctly
							
							if (f.exists()) {
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.ImageColumns.DATA, storedPath);
								// Used when the scanner has not indexed the copy yet but the file
								// exists; insert returns the new row's content URI, or null.
								storedUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
							
						}
						
						// Closed in both branches once the row id or the insert result has been
						// taken.
						if (cursor != null) {
							cursor.close();
						}
						
						if (storedUri != null) {
							// ATTACH_DATA with an image content URI lets the user pick an app that
							// uses the image, for example to set it as wallpaper. The grant flags
							// give that app access to the URI, and NEW_TASK goes on the chooser
							// intent that is actually started.
							Intent installWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							installWallpaperIntent.setDataAndType(storedUri, "image/*");
							installWallpaperIntent.putExtra("mimeType", "image/*");	
							installWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							installWallpaperIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent destIntent = Intent.createChooser(installWallpaperIntent, this.getString(R.string.set_as_chooser_title));
							destIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
							try
							{
							    startActivity(destIntent);		
							}
							catch (ActivityNotFoundException e)
							{
								// If no app handles the chooser, WallpaperFallback is tried first;
								// only when it is unavailable is the asset streamed straight into
								// WallpaperManager.
								if (WallpaperFallback.isAvailable())
								{
									WallpaperFallback.launch(this);
								}
								else
								{
									try
									{
										if (photoFile != "") {
											try {
												this.wallpaperSetInProgress = true;
												InputStream in = this.getResources().getAssets().open(photoFile);
												WallpaperManager.getInstance(this).setStream(in);						
												in.close();
											} catch (IOException ex) {
												this.wallpaperSetInProgress = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									}
									catch (NullPointerException ex)
									{
										
									}
								}
							}
						}
						
					}
				}	
			}
		}
	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// The item id is the adapter position set in onCreateContextMenu; -1 means no position and
		// is passed to the superclass.
		int menuItemIndex = menuItem.getItemId();
		if (menuItemIndex != -1) 
		{
			switch (menuItem.getGroupId()) {
				case 3:
				{
					Intent chooserIntent = null;
					
					// Equal to shareEnabled, so inside the branch below the type is always
					// "image/jpeg".
					boolean shareAsImage = shareEnabled;
					if (shareEnabled) 
					{
						Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						
						String shareType = "application/octet-stream";
						
						if (shareAsImage) {
							shareType = "image/jpeg";
						}
						
						shareIntent.setType(shareType);
						
						String photoFile = this.getPhotoPath(menuItemIndex);						
						
						if (photoFile != "") {
	
							// The provider authority followed by the relative asset path, so
							// receiving apps read the photo through that provider rather than from
							// a file.
							Uri photoUri = Uri.parse("content://com.IxreTix.JDMCars.provider.FileAssetProvider/" + photoFile);
							shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
							chooserIntent = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
						}					
						
					}
					if(chooserIntent != null)
					{
						startActivity(chooserIntent);
					}
					break;
				}
				case 2:
					// Group 2 is accepted and consumed without any action.
					break;

				case 1:	
				{
					if (wallpaperEnabled) {
						this.permissionRequestCode = 2;
						// Stored before any permission prompt, so the position survives until the
						// asynchronous result comes back.
						this.pendingPosition = menuItemIndex;
						if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {
			
							// When the platform says to explain, OK in the dialog sends the
							// request with permissionRequestCode and Cancel does nothing, leaving
							// pendingPosition unused.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, 
									android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String alertString = this.getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {

									@Override
									public final void onClick(DialogInterface dialog, int which) {
				                        switch (which){
				                        case DialogInterface.BUTTON_POSITIVE:
			                                ActivityCompat.requestPermissions(Gallery163662.this,
			                                        new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
			                                        permissionRequestCode);						
				                            break;

				                        case DialogInterface.BUTTON_NEGATIVE:
				                            // No button clicked
				                            break;
				                        }						
									}
									
								};
								
								AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
									.setMessage(alertString)							  				
									.setPositiveButton(android.R.string.ok, handler)
									.setNegativeButton(android.R.string.cancel, handler);
								AlertDialog alert  = dialogBuilder.create();
								alert.show();
							} else {
				                // request the permission.
								ActivityCompat.requestPermissions(this,
		                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
		                                2);
							}
							// Leaves the switch without applying the wallpaper; it is applied only
							// if onRequestPermissionsResult later reports a grant.
							break;
						}			
						
						// Reached only when the permission is already granted, so the wallpaper is
						// applied at once.
						this.applyWallpaper(menuItemIndex);
					}
					break;
				}
				
				default:
					// Groups not handled here go to the superclass and do not get the true result
					// below.
					return super.onContextItemSelected(menuItem);
			}
			
			// Returning true marks the menu selection as handled.
			return true;
		}
		
		return super.onContextItemSelected(menuItem);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
		switch (requestCode){
			case 2:
				// If request is cancelled, the result arrays are empty.

				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Uses the position saved when the request was made; a denial or an empty
					// result leaves the wallpaper unchanged.
					this.applyWallpaper(this.pendingPosition);
				}
				break;
			
			default:
				// Other request codes are passed on for the superclass to handle.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);	        
		}
	}	

	@Override
	protected void onPause() {

		
		super.onPause();
	}

	@Override
	protected void onStart() {

		
		super.onStart();
		
		
	}

	@Override
	protected void onStop() {

		
		super.onStop();		
	}

	@Override
	protected void onResume() {
		
		super.onResume();		
	}
	
	static {
		
		// Runs once when the class loads, so the rate helper and wallpaperEnabled are shared by
		// all instances for the life of the process.
		helper = new AndromoActivity.RateDialogHelper();

		wallpaperEnabled = !PlatformCheck.isRestricted();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate; without it the receiver would still be
		// registered after the activity is gone.
		this.unregisterReceiver(this.wallpaperChangeReceiver);
	}
	
	@Override
	protected final boolean shouldShowRateDialog() {
		
		// Whether to show the rate dialog is left to the shared helper.
		return helper.shouldShow(this, "none");
		
		
	}

	@Override
	public final void initAds()
	{
		super.initAds();
		// Repeats the ad setup in the same contentAdLayout container that onCreate uses.
		final LinearLayout adViewLayout = this.findViewById(R.id.contentAdLayout);		
		AdManager.setupAds(this, adViewLayout);		
	}

}
