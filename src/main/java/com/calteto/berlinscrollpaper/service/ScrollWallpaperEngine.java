/*
 * Runs the live wallpaper for one surface. It loads pages from five drawables through an
 * asynchronous loader, shows them with the transition controller held by the service, and redraws
 * every 10 ms while visible. Swipes, a repeating timer and preference changes request the next or
 * previous page; each request configures the scroller, resizes the target image and asks the
 * loader, whose result reaches the bitmap field through WallpaperBitmapCallback. drawFrame and the
 * redraw runnable form a self-reposting loop on one Handler, and the timer runnable reposts itself
 * on a second Handler. Home-screen offsets shift the drawn image for parallax.
 */
package com.calteto.berlinscrollpaper.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.calteto.berlinscrollpaper.R;
import com.calteto.berlinscrollpaper.service.callback.Callback;
import com.calteto.berlinscrollpaper.service.loader.decoder.scaled.ScaledBitmapDecoder;
import com.calteto.berlinscrollpaper.service.loader.page.PageLoader;
import com.calteto.berlinscrollpaper.service.loader.page.async.AsyncPageLoader;
import com.calteto.berlinscrollpaper.service.scroll.ScrollDirection;
import com.calteto.berlinscrollpaper.service.transition.impl.TransitionRegistry;

class ScrollWallpaperEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
    final ScrollWallpaperService wallpaperService;

    /**
     * Pointer positions at ACTION_DOWN and ACTION_UP, which onTouchEvent compares to classify a
     * vertical swipe.
     */
    private float touchStartX = 0.0F;
    private float touchStartY = 0.0F;
    private float touchEndX = 0.0F;
    private float touchEndY = 0.0F;
    /**
     * Delay between timer page advances; the constructor and every preference change replace this
     * one-minute default from preferences.
     */
    long timerIntervalMs = 60000L;
    /**
     * Set by onVisibilityChanged and cleared when the surface is destroyed; it gates the redraw
     * loop, touch handling and the timer's advance.
     */
    boolean visible = false;

    private PageLoader imageLoader = null;

    /**
     * Scroll offset for paralax.
     */
    private float scrollOffset = 0.0F;
    /**
     * Last home-screen page step from onOffsetsChanged; in landscape the image width grows by this
     * fraction.
     */
    private float xStep = 0.0F;

    /**
     * Page currently drawn; WallpaperBitmapCallback replaces it, recycling the old one, when a
     * load finishes.
     */
    Bitmap bitmap = null;

    /**
     * Bitmap filtering smooths the image when the transition draws it scaled.
     */
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private Callback bitmapCallback = null;

    /**
     * Both Handlers bind to the looper of the thread that constructs the engine: one runs the
     * redraw loop and the other the page timer, so each can be cancelled on its own.
     */
    private final Handler handler = new Handler();
    final Handler timerHandler = new Handler();

    /**
     * Set when the scroll preference changes; the next drawFrame reloads the current page at the
     * new size.
     */
    private boolean needsReset = false;

    private boolean timerEnabled = false;
    /**
     * Keeps a second timer chain from starting when the timer is enabled again while one is
     * already pending.
     */
    private boolean timerScheduled = false;

    /**
     * Posted to handler rather than started as a thread, so drawFrame runs on the handler's looper
     * thread.
     */
    private final Thread redrawThread = new RedrawThread(this);
    final Runnable timerTask = new ScrollTimerTask(this);

    public ScrollWallpaperEngine(ScrollWallpaperService wallpaperService) {
        wallpaperService.super();
        this.wallpaperService = wallpaperService;
        // Registers the service and this engine as listeners, then seeds the service's shared
        // settings; scrolling falls back to true here rather than to a resource default.
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this.wallpaperService);
        preferences.registerOnSharedPreferenceChangeListener(this.wallpaperService);
        preferences.registerOnSharedPreferenceChangeListener(this);
        Resources resources = this.wallpaperService.getResources();
        this.wallpaperService.touchEnabled = preferences.getBoolean(
                resources.getString(R.string.enableTouchPreferenceKey),
                resources.getBoolean(R.bool.defaultEnableTouchPreferenceValue));
        this.wallpaperService.effectName = preferences.getString(resources.getString(R.string.effectPreferenceKey),
                resources.getString(R.string.defaultEffectName));
        this.wallpaperService.swipeSensitivity = preferences.getInt(
                resources.getString(R.string.swipeSensitivityPreferenceKey),
                resources.getInteger(R.integer.defaultSwipeSensitivityScale));
        this.wallpaperService.wallpaperScrollable = preferences
                .getBoolean(
                        resources
                                .getString(R.string.wallpaperScrollablePreferenceKey),
                        true);
        // The preference stores minutes as a string, e.g. "5" gives 5 * 60000 = 300000 ms; a
        // non-numeric value makes Integer.valueOf throw NumberFormatException.
        timerIntervalMs = Integer.valueOf(preferences
                .getString(resources.getString(R.string.timerPreferenceKey),
                        resources.getString(R.string.defaultTimerValue))) * 60000L;
        timerEnabled = preferences.getBoolean(
                resources.getString(R.string.enableTimerPreferenceKey),
                resources.getBoolean(R.bool.defaultTimerEnabledValue));
        if (timerEnabled) {
            if (!timerScheduled) {
                timerScheduled = true;
                timerHandler.postDelayed(timerTask, timerIntervalMs);
            }
        } else {
            timerScheduled = false;
            timerHandler.removeCallbacks(timerTask);
        }
    }

    private void updateImageSize() {
        int width = getScreenWidth(), height = getScreenHeight();
        // Scrollable home screens get a wider image: double the screen width in portrait, or width
        // * (1 + |xStep|) in landscape, where xStep is the last step between home-screen pages.
        // Previews always use the plain screen size.
        if (wallpaperService.wallpaperScrollable && !isPreview()) {
            if (!isLandscape()) {
                width *= 2;
            } else {
                // The int += float narrows implicitly: width 1920 with xStep 0.25 becomes 1920 +
                // 480 = 2400.
                width += width * Math.abs(xStep);
            }
        }
        imageLoader.setWidth(width);
        imageLoader.setHeight(height);
        // Crop records the orientation used for this size, which onSurfaceChanged compares to
        // detect rotation.
        imageLoader.setCrop(isLandscape());
    }

    private int getScreenWidth() {
        return getWindowDisplay().getWidth();
    }

    private int getScreenHeight() {
        return getWindowDisplay().getHeight();
    }

    private Display getWindowDisplay() {
        WindowManager wm = (WindowManager) wallpaperService
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    /**
     * Moves to the previous page: the scroller is configured and hidden, the image size
     * recomputed, and the result arrives later through bitmapCallback, which clears hiding.
     */
    private synchronized void scrollDown() {
        wallpaperService.scroller.setDirection(ScrollDirection.DOWN);
        updateScroller();
        updateImageSize();
        imageLoader.loadPrevious(bitmapCallback, wallpaperService.getResources());
    }

    /**
     * Same sequence as scrollDown but loads the next page; the timer task calls this too.
     */
    final synchronized void scrollUp() {
        wallpaperService.scroller.setDirection(ScrollDirection.UP);
        updateScroller();
        updateImageSize();
        imageLoader.loadNext(bitmapCallback, wallpaperService.getResources());
    }

    /**
     * Takes the transition from the current effect name; "none" leaves the scroller inactive,
     * which also lets timer and touch requests proceed.
     */
    private void updateScroller() {
        wallpaperService.scroller.setTransition(TransitionRegistry.getInstance()
                .get(wallpaperService.effectName));
        wallpaperService.scroller.setHiding(true);
        wallpaperService.scroller.setActive(!wallpaperService.effectName.equals("none"));
        // Speed scales with the loader's last load time by integer division, e.g. 700 gives 20; a
        // load time of zero gives 0.
        wallpaperService.scroller.setSpeed(imageLoader.getLoadTime() != 0 ? (int) (imageLoader
                .getLoadTime() / 35)
                : 0);
    }

    /**
     * Draw a single frame for the bitmap with the transition specified in the
     * preferences.
     */
    final synchronized void drawFrame() {
        final SurfaceHolder holder = getSurfaceHolder();
        Canvas c = null;
        try {
            c = holder.lockCanvas();
            // The reload runs even when no canvas could be locked, so a pending reset is not
            // skipped; hiding stays on until the callback delivers the resized page.
            if (needsReset) {
                wallpaperService.scroller.setHiding(true);
                updateImageSize();
                imageLoader.loadCurrent(bitmapCallback, wallpaperService.getResources());
                needsReset = false;
            }
            // A recycled bitmap can no longer be drawn, so frames are skipped until a live one is
            // set.
            if (c != null && bitmap != null && !bitmap.isRecycled()) {
                c.save();
                // Shifts by the home-screen pixel offset for parallax; save and restore undo the
                // translation before the canvas is posted.
                c.translate(scrollOffset, 0);
                // Clears every pixel so nothing from the previous frame remains under the
                // transition's output.
                c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                wallpaperService.scroller.apply(c, paint, bitmap);
                c.restore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only a successfully locked canvas is posted back.
            if (c != null)
                try {
                    holder.unlockCanvasAndPost(c);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        // Removing all pending posts before reposting collapses duplicate chains, e.g. from
        // onVisibilityChanged posting while one is queued, into a single 10 ms loop that stops
        // once visible is false.
        handler.removeCallbacks(redrawThread);
        if (visible) {
            handler.postDelayed(redrawThread, 10);
        }
    }

    /**
     * Returns a dynamic swipe threshold for detecting swipes.
     */
    private int getSwipeThreshold() {
        // Zero becomes 1 to avoid integer division by zero. Example: desired minimum height 1920
        // and sensitivity 4 give 960 / 4 = 240 px, so higher sensitivity means shorter swipes.
        if (wallpaperService.swipeSensitivity == 0)
            wallpaperService.swipeSensitivity = 1;
        return (wallpaperService.getWallpaperDesiredMinimumHeight() / 2)
                / wallpaperService.swipeSensitivity;
    }

    public boolean isLandscape() {
        int rotation = getWindowDisplay().getRotation();
        // Quarter-turn rotations count as landscape.
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    /**
     * Detects a horizontal swipe gesture.
     */
    public boolean isHorizontalSwipe() {
        float horizontalThreshold = 100;
        // Horizontal once the X distance reaches 100 px, e.g. 50 to 200 is 150 and counts; such
        // gestures are not treated as page swipes.
        return !(Math.abs(touchStartX - touchEndX) < horizontalThreshold);
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        setTouchEventsEnabled(true);
        // The decoder receives the orientation only here; the loader must exist before
        // updateImageSize writes to it, and bitmapCallback before load.
        imageLoader = new AsyncPageLoader(new ScaledBitmapDecoder(isLandscape()), R.drawable.one, R.drawable.two,
                R.drawable.three, R.drawable.four, R.drawable.five);
        updateImageSize();
        bitmapCallback = new WallpaperBitmapCallback(this);
        imageLoader.load(bitmapCallback, wallpaperService.getResources());
        // visible is still false here, so this draws a single frame; onVisibilityChanged restarts
        // the loop.
        handler.post(redrawThread);
    }

    @Override
    public void onDestroy() {
        // Stops both loops and pending loads, unregisters this engine's preference listener and
        // drops references.
        visible = false;
        handler.removeCallbacks(redrawThread);
        timerHandler.removeCallbacks(timerTask);
        timerScheduled = false;
        imageLoader.cancel();
        PreferenceManager.getDefaultSharedPreferences(wallpaperService)
                .unregisterOnSharedPreferenceChangeListener(this);
        bitmap = null;
        imageLoader = null;
        bitmapCallback = null;
        super.onDestroy();
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep,
                                 int xPixels, int yPixels) {
        super.onOffsetsChanged(xOffset, yOffset, xStep, yStep, xPixels, yPixels);
        // Stored for landscape sizing on the next load; xPixels shifts the image with the home
        // screen, and 0 pins it when scrolling is off.
        this.xStep = xStep;
        if (wallpaperService.wallpaperScrollable)
            scrollOffset = xPixels;
        else
            scrollOffset = 0;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Resources resources = wallpaperService.getResources();
        // Matches a literal key rather than a resource string; needsReset defers the reload to
        // drawFrame.
        if ("isWallpaperScrollable".equals(key)) {
            needsReset = true;
        }
        // Reread on every change whichever key changed; the enabled flag falls back to false here,
        // unlike the resource default used in the constructor.
        timerEnabled = sharedPreferences.getBoolean(
                resources.getString(R.string.enableTimerPreferenceKey), false);
        timerIntervalMs = Integer.valueOf(sharedPreferences.getString(resources
                .getString(R.string.timerPreferenceKey), resources
                .getString(R.string.defaultTimerValue))) * 60000L;
        // A new interval restarts the pending timer so it takes effect now rather than after the
        // old delay.
        if (resources.getString(R.string.timerPreferenceKey).equals(key)) {
            timerHandler.removeCallbacks(timerTask);
            timerHandler.postDelayed(timerTask, timerIntervalMs);
        }
        // Starts the timer when it becomes enabled and removes it when disabled.
        if (timerEnabled) {
            if (!timerScheduled) {
                timerScheduled = true;
                timerHandler.postDelayed(timerTask, timerIntervalMs);
            }
        } else {
            timerScheduled = false;
            timerHandler.removeCallbacks(timerTask);
        }
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.onSurfaceChanged(holder, format, width, height);
        // isCrop holds the orientation from the last sizing; a mismatch means the screen rotated,
        // so the transition is reset and the current page reloaded at the new size.
        if (imageLoader.isCrop() != isLandscape()) {
            wallpaperService.scroller.setHiding(true);
            wallpaperService.scroller.reset();
            updateImageSize();
            imageLoader.loadCurrent(bitmapCallback, wallpaperService.getResources());
        }
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        super.onSurfaceCreated(holder);
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        super.onSurfaceDestroyed(holder);
        // Clearing visible stops drawFrame from reposting without a surface and blocks touches and
        // timer advances.
        visible = false;
        handler.removeCallbacks(redrawThread);
    }

    @Override
    public synchronized void onTouchEvent(MotionEvent event) {
        if (wallpaperService.touchEnabled && !isPreview()) {
            // Ignores touches during a transition or while hiding is set, which lasts until the
            // requested page arrives, so one swipe cannot queue several loads.
            if (wallpaperService.scroller.isActive() || wallpaperService.scroller.isHiding() || !visible)
                return;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchStartX = event.getX();
                touchStartY = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                touchEndX = event.getX();
                touchEndY = event.getY();
                // Upward finger motion beyond the threshold advances. With threshold 240: Y 1000
                // to 700 gives 300 and scrolls up; 700 to 1000 fails the first test (-300), but
                // its absolute value passes the second, so it scrolls down.
                if (touchStartY - touchEndY > getSwipeThreshold() && !isHorizontalSwipe()) {
                    scrollUp();
                } else if (Math.abs(touchEndY - touchStartY) > getSwipeThreshold()
                        && !isHorizontalSwipe()) {
                    scrollDown();
                }
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        this.visible = visible;
        if (!visible) {
            // Hiding resets any running transition and stops the loop; showing restarts it.
            wallpaperService.scroller.reset();
            handler.removeCallbacks(redrawThread);
        } else {
            handler.post(redrawThread);
        }
    }
}
