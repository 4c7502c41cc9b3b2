/*
 * Runs as a JUnit test, but checks nothing. It starts the activity that the package's launch
 * intent names and waits for the visible thumbnails to load. It prints the title and, for each
 * visible cell, its position, thumbnail file and size, then draws the window into a PNG.
 */
package com.IxreTix.JDMCars;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README.md), not a test: starts the app's launch activity under Robolectric as a
 * launcher would, waits for its thumbnails, prints what it shows and writes target/gallery.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // Loaded by name from the launch intent, so it follows whichever activity the manifest marks
    // as launcher.
    Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(screen, intent).setup().get();

    RecyclerView recycler = activity.findViewById(R.id.recycler);
    // Waits at most 500 rounds of 10 ms; the loads run on the real thread pool here, and each idle
    // delivers finished results to the views.
    for (int wait = 0; wait < 500 && !loaded(recycler); wait++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Thumbnail file names, indexed by adapter position.
    String[] thumbnails = app.getResources().getStringArray(R.array.Gallery163662_photo_index_files);
    System.out.println("Title: " + activity.getTitle());
    for (int i = 0; i < recycler.getChildCount(); i++) {
      View cell = recycler.getChildAt(i);
      Drawable drawable = ((ImageView) cell.findViewById(R.id.thumbnail)).getDrawable();
      System.out.println("Thumbnail " + recycler.getChildAdapterPosition(cell) + ": "
          + thumbnails[recycler.getChildAdapterPosition(cell)] + (drawable == null ? " (not loaded)"
          : " " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight()));
    }

    View root = activity.getWindow().getDecorView();
    // setup() has laid the window out, so its size is known here.
    Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(screenshot));
    // The path is relative to the working directory, whose target folder must already exist.
    try (FileOutputStream out = new FileOutputStream("target/gallery.png")) {
      screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: target/gallery.png");
  }

  private static boolean loaded(RecyclerView recycler) {
    for (int i = 0; i < recycler.getChildCount(); i++) {
      if (((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
        return false;
      }
    }
    // An empty grid counts as not loaded, so the wait goes on until cells appear or time runs out.
    return recycler.getChildCount() > 0;
  }
}
