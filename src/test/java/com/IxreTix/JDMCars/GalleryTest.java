/*
 * Runs the gallery under Robolectric, starting it each time from the package's launch intent.
 * Before each test, queued AsyncTask work such as ImageLoader's loads is held in a list, so a test
 * decides when and in what order it runs, then idles the main looper to deliver the results.
 * Helpers find cells, read the menu a long press opens as a dialog, pick its entries by group id,
 * and compare shown bitmaps with decoded assets. The cases cover grid sizing, thumbnail loading
 * and caching, opening a photo, sharing through the content provider, and setting wallpaper with
 * and without storage permission.
 */
package com.IxreTix.JDMCars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** What the gallery does, each case started from its launcher activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h400dp-hdpi")
public class GalleryTest {

  /**
   * Same folder that Gallery163662_Content prefixes to photo names, plus the trailing slash.
   */
  private static final String FOLDER = "Gallery163662/gallery_837244_584538_163662/";
  private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Held background halves of AsyncTasks, in the order they were queued.
   */
  private final List<Runnable> loads = new ArrayList<>();

  @Before
  public void holdImageLoads() {
    // Replaces the executor, so ImageLoader's executeOnExecutor only queues its work here instead
    // of running it.
    ShadowPausedAsyncTask.overrideExecutor(loads::add);
  }

  private void finishLoads() {
    // Runs each held load in list order; a test may reorder the list first.
    while (!loads.isEmpty()) {
      loads.remove(0).run();
    }
    // Each finished load posts onPostExecute to the main looper, so idling is what caches the
    // drawable and hands it to its ImageTarget.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private Gallery163662 launch() {
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // Checks that the manifest's launcher entry is the gallery, so every case starts where a user
    // would.
    assertEquals(Gallery163662.class.getName(), launcher.getComponent().getClassName());
    return Robolectric.buildActivity(Gallery163662.class, launcher).setup().get();
  }

  private static View cell(Gallery163662 gallery, int position) {
    RecyclerView recycler = gallery.findViewById(R.id.recycler);
    // Returns the cell only for positions that are laid out; the tests use positions 0 to 2, which
    // fit on screen.
    return recycler.findViewHolderForAdapterPosition(position).itemView;
  }

  private static ImageView thumbnail(Gallery163662 gallery, int position) {
    return cell(gallery, position).findViewById(R.id.thumbnail);
  }

  private Bitmap asset(String name) throws IOException {
    byte[] bytes = assetBytes(name);
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
  }

  private byte[] assetBytes(String name) throws IOException {
    try (InputStream in = app.getAssets().open(FOLDER + name)) {
      return in.readAllBytes();
    }
  }

  private boolean shows(ImageView view, String name) throws IOException {
    // Compares decoded pixels, not drawable objects; an empty view gives false.
    return view.getDrawable() != null && ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(asset(name));
  }

  /** Long-presses the cell and returns the menu items that its context menu shows. */
  private static List<MenuItem> longPress(Gallery163662 gallery, int position) {
    assertTrue(cell(gallery, position).performLongClick());
    // Robolectric shows the cell's context menu as an alert dialog whose list adapter holds the
    // MenuItems.
    ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
    List<MenuItem> items = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      items.add((MenuItem) list.getAdapter().getItem(i));
    }
    return items;
  }

  /** Chooses the menu entry of the given group from the cell's long-press menu. */
  private static void choose(Gallery163662 gallery, int position, int group) {
    List<MenuItem> items = longPress(gallery, position);
    for (int i = 0; i < items.size(); i++) {
      // Group 1 is "Set as wallpaper" and group 3 is "Share", as the long-press test checks.
      if (items.get(i).getGroupId() == group) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(i);
      }
    }
    // Runs whatever the chosen entry posted, such as dialogs, saves or started activities.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static File saved(String name) {
    // Wallpaper copies are written to this folder in the public Pictures directory.
    return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        "Cars Wallpaper Art/" + name);
  }

  @Test
  public void galleryOpensAsAGridSizedFromTheDisplay() {
    Gallery163662 gallery = launch();
    assertEquals("JDM Cars", gallery.getTitle().toString());
    // 900 x 600 px: the column is 600 / 3 = 200, 900 / 200 = 4.5 columns, rounded up to 5 of 180 px.
    RecyclerView recycler = gallery.findViewById(R.id.recycler);
    assertEquals(5, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
    assertEquals(180, thumbnail(gallery, 0).getLayoutParams().width);
    assertEquals(180, thumbnail(gallery, 0).getLayoutParams().height);
    Rect spacing = new Rect();
    recycler.getItemDecorationAt(0).getItemOffsets(spacing, cell(gallery, 0), recycler, new RecyclerView.State());
    assertEquals(new Rect(6, 6, 6, 6), spacing); // 4dp at 1.5 px a dp
    // The gallery shows no ads, so AdManager hides the ad area.
    assertEquals(View.GONE, gallery.findViewById(R.id.contentAdLayout).getVisibility());

    // 300 x 300 px divides evenly: 3 columns of 100 px, not rounded up to 4.
    RuntimeEnvironment.setQualifiers("w300dp-h300dp-mdpi");
    // The new qualifiers only apply to activities built after the call, so the gallery is launched
    // again.
    gallery = launch();
    recycler = gallery.findViewById(R.id.recycler);
    assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
    assertEquals(100, thumbnail(gallery, 0).getLayoutParams().width);
  }

  @Test
  public void thumbnailsLoadOffTheMainThreadAndALateLoadKeepsOffARecycledCell() throws IOException {
    Gallery163662 gallery = launch();
    ImageView first = thumbnail(gallery, 0);
    // The first cell's load is still held in the list, so nothing is drawn yet.
    assertNull(first.getDrawable());

    // The first cell is given the second photo; its own load then finishes last.
    RecyclerView recycler = gallery.findViewById(R.id.recycler);
    // Binding position 1 to the first cell retags it with the second thumbnail and queues one more
    // load; reversing the list makes that new load run first and the cell's original load run
    // last.
    gallery.adapter.onBindViewHolder(recycler.findViewHolderForAdapterPosition(0), 1);
    Collections.reverse(loads);
    finishLoads();
    // The late load of the first cell's old photo finds a different tag and is dropped.
    assertTrue(shows(first, "blue_car_thumb.jpg"));
    assertTrue(shows(thumbnail(gallery, 1), "blue_car_thumb.jpg"));
    assertTrue(shows(thumbnail(gallery, 2), "green_car_thumb.jpg"));

    // Loaded once, a thumbnail is cached and set at once.
    gallery.adapter.onBindViewHolder(recycler.findViewHolderForAdapterPosition(0), 2);
    // A cache hit returns the drawable at once, so no load is queued.
    assertTrue(loads.isEmpty());
    assertTrue(shows(first, "green_car_thumb.jpg"));
  }

  @Test
  public void tappingAThumbnailOpensThatPhoto() throws IOException {
    Gallery163662 gallery = launch();
    // Empties the queue, so the load finished after the detail screen opens is its photo.
    finishLoads();
    cell(gallery, 1).performClick();

    Intent detail = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Gallery163662_Content.class.getName(), detail.getComponent().getClassName());
    // Default -1 tells a missing extra apart from position 0, which the detail screen would fall
    // back to.
    assertEquals(1, detail.getIntExtra("index_position", -1));
    Gallery163662_Content content = Robolectric.buildActivity(Gallery163662_Content.class, detail).setup().get();
    finishLoads();
    // The detail screen loads the full-size file, not the thumbnail shown in the grid.
    assertTrue(shows(content.findViewById(R.id.photo), "blue_car.jpg"));
  }

  @Test
  public void longPressShowsWallpaperAndShareForThatPhoto() {
    Gallery163662 gallery = launch();
    List<MenuItem> items = longPress(gallery, 2);
    assertEquals("Photo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    assertEquals(2, items.size());
    assertEquals("Set as wallpaper", items.get(0).getTitle().toString());
    assertEquals(1, items.get(0).getGroupId());
    assertEquals("Share", items.get(1).getTitle().toString());
    assertEquals(3, items.get(1).getGroupId());
    // Both entries carry the cell's position as their item id, here 2.
    assertEquals(2, items.get(0).getItemId());
    assertEquals(2, items.get(1).getItemId());
  }

  @Test
  public void sharingSendsAContentUriThatServesThePhoto() throws IOException {
    Gallery163662 gallery = launch();
    choose(gallery, 1, 3);

    Intent chooser = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("image/jpeg", send.getType());
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // Authority is the provider's class name and the path is the asset path, so FileAssetProvider
    // serves it.
    assertEquals("content://com.IxreTix.JDMCars.provider.FileAssetProvider/" + FOLDER + "blue_car.jpg",
        stream.toString());
    // Resolving through the registered provider shows that getType and openAssetFile work end to
    // end.
    assertEquals("image/jpeg", app.getContentResolver().getType(stream));
    try (InputStream in = app.getContentResolver().openInputStream(stream)) {
      assertArrayEquals(assetBytes("blue_car.jpg"), in.readAllBytes());
    }
  }

  @Test
  public void wallpaperWithPermissionIsSavedScannedAndOffered() throws IOException {
    // With permission already granted, choosing the wallpaper saves the file without asking.
    shadowOf(app).grantPermissions(STORAGE);
    Gallery163662 gallery = launch();
    choose(gallery, 0, 1);

    assertArrayEquals(assetBytes("red_car.jpg"), Files.readAllBytes(saved("wallpaper.jpg").toPath()));
    // The first broadcast asks the media scanner to index the saved file.
    Intent scan = shadowOf(app).getBroadcastIntents().get(0);
    assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    assertEquals(saved("wallpaper.jpg").getPath(), scan.getData().getPath());
    Intent chooser = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    assertEquals("image/*", attach.getType());
    ShadowContentResolver media = shadowOf(app.getContentResolver());
    // No query result was set, so the app inserts its own media row for the file; Robolectric's
    // insert returns the table URI plus "/1".
    assertEquals(saved("wallpaper.jpg").getPath(), media.getInsertStatements().get(0).getContentValues().getAsString("_data"));
    assertEquals(media.getInsertStatements().get(0).getUri() + "/1", attach.getData().toString());

    // A second photo takes the next free name; an entry that the media scanner already made is used.
    RoboCursor scanned = new RoboCursor();
    scanned.setColumnNames(Collections.singletonList(MediaStore.Images.ImageColumns._ID));
    scanned.setResults(new Object[][] {{7}});
    // The media query now returns id 7, so the app reuses that row instead of inserting one.
    media.setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scanned);
    choose(gallery, 2, 1);
    // wallpaper.jpg already exists, so the second save goes to wallpaper1.jpg.
    assertArrayEquals(assetBytes("green_car.jpg"), Files.readAllBytes(saved("wallpaper1.jpg").toPath()));
    attach = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7", attach.getData().toString());
    assertEquals(1, media.getInsertStatements().size());
  }

  @Test
  public void wallpaperWithoutAChooserIsSetDirectlyAndToastedOnce() throws IOException {
    shadowOf(app).grantPermissions(STORAGE);
    // Starting an activity that nothing resolves now throws, so the chooser can't open and the app
    // sets the wallpaper directly.
    shadowOf(app).checkActivities(true);
    Gallery163662 gallery = launch();
    choose(gallery, 1, 1);

    Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    assertTrue(wallpaper.sameAs(asset("blue_car.jpg")));
    app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    // A second wallpaper-changed broadcast must not show a second toast.
    app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, ShadowToast.shownToastCount());
  }

  @Test
  public void wallpaperWithoutPermissionAsksAndAppliesOnlyOnAGrant() throws IOException {
    Gallery163662 gallery = launch();
    choose(gallery, 2, 1);
    // Without permission, the app only requests it, using request code 2.
    assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    assertArrayEquals(new String[] {STORAGE}, shadowOf(gallery).getLastRequestedPermission().requestedPermissions);
    // Robolectric starts the permission dialog as an activity; it is taken here so the later null
    // check sees only what the app starts.
    shadowOf(gallery).getNextStartedActivity(); // the system's permission dialog
    assertFalse(saved("wallpaper.jpg").exists());

    gallery.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
    // An empty result, as when the request is cancelled, must also leave things alone.
    gallery.onRequestPermissionsResult(2, new String[0], new int[0]);
    assertFalse(saved("wallpaper.jpg").exists());
    assertNull(shadowOf(gallery).getNextStartedActivity());

    shadowOf(app).grantPermissions(STORAGE);
    // The grant applies the photo chosen before the request, position 2.
    gallery.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
    assertArrayEquals(assetBytes("green_car.jpg"), Files.readAllBytes(saved("wallpaper.jpg").toPath()));
    assertEquals(Intent.ACTION_CHOOSER, shadowOf(gallery).getNextStartedActivity().getAction());
  }

  @Test
  public void rationaleDialogAsksOnOkAndDoesNothingOnCancel() {
    // When a rationale is due, the app shows its message before asking.
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
    Gallery163662 gallery = launch();
    choose(gallery, 0, 1);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(app.getString(R.string.file_save_permission_request), shadowOf(dialog).getMessage().toString());
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Cancel must not request the permission.
    assertNull(shadowOf(gallery).getLastRequestedPermission());

    choose(gallery, 0, 1);
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // OK requests it with the same code 2 as the direct request.
    assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
  }
}
