/*
 * Stand-in, for the tests only, of Android 16's android.app.wallpaper.WallpaperDescription, which
 * the SDK 35 android-all lacks: Robolectric 4.18.1's ShadowWallpaperManager names it in its
 * methods, so without it WallpaperManager can't be loaded under Robolectric. Nothing calls it.
 */
package android.app.wallpaper;

/**
 * Needs no members: only the class has to exist so the shadow's method signatures resolve when
 * WallpaperManager loads.
 */
public final class WallpaperDescription {
}
