// Test-only: Robolectric 4.18.1's WallpaperManager shadow names this class of Android 16, which the
// SDK 35 jar lacks; without it WallpaperManager can't load under Robolectric at all.
package android.app.wallpaper;

public final class WallpaperDescription {
}
