package android.app.wallpaper;

/**
 * Robolectric's ShadowWallpaperManager names this class, which the SDK 35 jar lacks; without it
 * every WallpaperManager call fails with NoClassDefFoundError.
 */
public class WallpaperDescription {
}
