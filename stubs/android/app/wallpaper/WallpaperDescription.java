/*
 * Stand-in, on the test classpath only: Robolectric 4.18.1's shadow of WallpaperManager names this
 * API 36 class, which the SDK 35 android-all jar lacks, so WallpaperManager can't load without it.
 * Nothing calls it on SDK 35.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
