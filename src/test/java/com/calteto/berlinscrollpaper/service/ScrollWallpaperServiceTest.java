/*
 * The tests drive a ScrollWallpaperService engine through the same binder calls the system makes,
 * and judge each result by which drawable its bitmap was decoded from. Page loads go through the
 * async executor into the loads list, and they finish only when a test calls finishLoads. Time
 * passes only through idle, which runs the main looper's due messages. That lets the tests check
 * transitions, the timer and frames between the two steps. Each test starts from an engine that
 * attach has loaded and made visible, and detach destroys that engine afterwards.
 */
package com.calteto.berlinscrollpaper.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManagerGlobal;
import android.os.Binder;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.calteto.berlinscrollpaper.R;
import com.calteto.berlinscrollpaper.service.transition.impl.TransitionRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the wallpaper as Android does: the service's binder attaches an engine to a 320 x 470
 * display, and the test swipes, scrolls and turns it through the host's own calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollWallpaperServiceTest {
    /**
     * Page loads wait here until the test finishes them, as the background thread would.
     */
    private final List<Runnable> loads = new ArrayList<>();
    private ScrollWallpaperService service;
    private SharedPreferences preferences;
    /**
     * The binder side of the attached engine; touches and visibility reach the engine through it,
     * as they do from the system.
     */
    private IWallpaperEngine host;
    /**
     * The app's engine behind host, read from its mEngine field so that tests can check its
     * bitmap, timer and scroll fields.
     */
    private ScrollWallpaperEngine engine;

    @Before
    public void attach() throws RemoteException {
        // The executor is replaced before any engine exists, so every page load, including the
        // first, waits in the list.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        // The host shows a wallpaper only while the display's committed state is on.
        DisplayInfo display = DisplayManagerGlobal.getInstance().getDisplayInfo(Display.DEFAULT_DISPLAY);
        display.state = display.committedState = Display.STATE_ON;
        // The edited info is pushed through the display manager's shadow so that the display
        // reports the on state.
        ReflectionHelpers.callInstanceMethod(Shadow.extract(DisplayManagerGlobal.getInstance()), "changeDisplay",
                ClassParameter.from(int.class, Display.DEFAULT_DISPLAY), ClassParameter.from(DisplayInfo.class, display));
        service = Robolectric.setupService(ScrollWallpaperService.class);
        // The tests write settings here and expect the running service to pick them up without
        // being restarted.
        preferences = PreferenceManager.getDefaultSharedPreferences(service);
        host = attach(false);
        engine = ReflectionHelpers.getField(host, "mEngine");
    }

    /**
     * The transitions are shared, so each test detaches its engine as the host does, which resets
     * the one that runs.
     */
    @After
    public void detach() throws RemoteException {
        host.destroy();
        // Runs what the destroy posted to the main looper before the next test starts.
        idle(Duration.ZERO);
    }

    @Test
    public void showsTheFirstPageAtTheScreenSize() {
        assertPage("one", engine);
        // scrollable in portrait: twice the screen's width
        assertEquals(640, engine.bitmap.getWidth());
        assertEquals(470, engine.bitmap.getHeight());
        // Locking and posting a frame makes the engine draw; the canvas records which drawable
        // went onto it.
        Canvas canvas = engine.getSurfaceHolder().lockCanvas();
        engine.getSurfaceHolder().unlockCanvasAndPost(canvas);
        assertTrue(shadowOf(canvas).getDescription().contains("drawable/one"));
    }

    @Test
    public void verticalSwipesTurnPagesAndWrapAround() throws RemoteException {
        // With no effect, a turn replaces the page at once, with no animation to wait out.
        setEffect("none");
        Bitmap first = engine.bitmap;
        // Swiping up 300 px at the same x moves to the next page; swiping down moves back.
        swipe(host, 100, 400, 100, 100);
        assertPage("two", engine);
        // The replaced page's bitmap is recycled, not left for the collector.
        assertTrue(first.isRecycled());
        swipe(host, 100, 100, 100, 400);
        assertPage("one", engine);
        // Going back from the first page wraps to "five", the last page.
        swipe(host, 100, 100, 100, 400);
        assertPage("five", engine);
        swipe(host, 100, 400, 100, 100);
        assertPage("one", engine);
        // a sensitivity of 0 is read as 1 rather than dividing by it
        preferences.edit().putInt(service.getString(R.string.swipeSensitivityPreferenceKey), 0).apply();
        swipe(host, 100, 400, 100, 100);
        assertPage("two", engine);
        assertEquals(1, service.swipeSensitivity);
    }

    @Test
    public void swipesThatTurnNoPage() throws RemoteException {
        setEffect("none");
        // Neither a swipe that also moves 150 px sideways nor a touch that ends where it began
        // turns a page.
        swipe(host, 100, 400, 250, 100);
        swipe(host, 100, 400, 100, 400);
        assertPage("one", engine);
        // touch can be turned off only while the timer turns the pages
        preferences.edit().putBoolean(service.getString(R.string.enableTimerPreferenceKey), true)
                .putBoolean(service.getString(R.string.enableTouchPreferenceKey), false).apply();
        swipe(host, 100, 400, 100, 100);
        assertPage("one", engine);
        preferences.edit().putBoolean(service.getString(R.string.enableTouchPreferenceKey), true).apply();
        // A preview engine uses the screen's own 320 px width, not the scrollable 640.
        IWallpaperEngine previewHost = attach(true);
        ScrollWallpaperEngine preview = ReflectionHelpers.getField(previewHost, "mEngine");
        assertEquals(320, preview.bitmap.getWidth());
        swipe(previewHost, 100, 400, 100, 100);
        assertPage("one", preview);
    }

    @Test
    public void eachEffectRunsToItsEndAndHandsBackToNone() throws RemoteException {
        // "none" comes last, so the loop ends on it. Each pass turns one page, so after four
        // passes the engine moves from one to five.
        for (String effect : new String[] {"fade", "rotate", "slide", "none"}) {
            setEffect(effect);
            // 280 ms loads give speed 8: a rotation step that does not divide 180 as it comes
            ReflectionHelpers.setField(ReflectionHelpers.getField(engine, "imageLoader"), "averageLoadTime", 280L);
            // No loads are finished here, so the effect can be seen running while the new page is
            // still loading.
            host.dispatchPointer(touch(MotionEvent.ACTION_DOWN, 100, 400));
            host.dispatchPointer(touch(MotionEvent.ACTION_UP, 100, 100));
            idle(Duration.ZERO);
            assertSame(TransitionRegistry.getInstance().get(effect), transition());
            // Only a real effect keeps the scroller active; "none" finishes at once.
            assertEquals(!effect.equals("none"), service.scroller.isActive());
            // the old page hides while the new one loads, then the new one shows
            idle(Duration.ofMillis(300));
            finishLoads();
            // A second is enough for any effect to finish once its page has loaded.
            idle(Duration.ofSeconds(1));
            assertFalse(effect, service.scroller.isActive());
            assertSame(TransitionRegistry.getInstance().get("none"), transition());
        }
        assertPage("five", engine);
    }

    @Test
    public void timerTurnsPagesUntilItIsTurnedOff() {
        preferences.edit().putString(service.getString(R.string.timerPreferenceKey), "1").apply();
        preferences.edit().putBoolean(service.getString(R.string.enableTimerPreferenceKey), true).apply();
        // Thirty seconds pass, half of the one-minute interval.
        idle(Duration.ofSeconds(30));
        // a new interval restarts the countdown: nothing at the old minute, a page two minutes on
        preferences.edit().putString(service.getString(R.string.timerPreferenceKey), "2").apply();
        // Seventy seconds after enabling, past the old one-minute mark, but only 40 s into the new
        // countdown, so no page turns.
        idle(Duration.ofSeconds(40));
        finishLoads();
        assertPage("one", engine);
        // 40 + 80 = 120 s after the change, the two-minute interval is up and the timer turns to
        // page two.
        idle(Duration.ofSeconds(80));
        finishLoads();
        assertPage("two", engine);
        preferences.edit().putBoolean(service.getString(R.string.enableTimerPreferenceKey), false).apply();
        // Turning the timer off removes its pending task from the handler.
        assertFalse(engine.timerHandler.hasCallbacks(engine.timerTask));
        // the longest interval that the settings take, 86400000 minutes, stays positive
        preferences.edit().putString(service.getString(R.string.timerPreferenceKey), "86400000").apply();
        // 86400000 × 60000 = 5184000000000 ms, which fits only because the product is taken in
        // long.
        assertEquals(86400000L * 60000L, engine.timerIntervalMs);
    }

    @Test
    public void followsHomeScreenScrollingOnlyWhenScrollable() {
        // Offset 0.5 with a step of 0.25, the middle of five home-screen positions.
        scrollHomeScreen(0.5F);
        // half of what the requested 640 px width exceeds the 320 px screen by
        assertEquals(-160F, (float) ReflectionHelpers.getField(engine, "scrollOffset"), 0F);
        preferences.edit().putBoolean(service.getString(R.string.wallpaperScrollablePreferenceKey), false).apply();
        // Once scrolling is off, even a full offset of 1 leaves the picture unshifted.
        scrollHomeScreen(1F);
        assertEquals(0F, (float) ReflectionHelpers.getField(engine, "scrollOffset"), 0F);
        // the next frame reloads the page at the screen's own width
        idle(Duration.ofMillis(10));
        assertPage("one", engine);
        assertEquals(320, engine.bitmap.getWidth());
    }

    @Test
    public void rotationReloadsTheCurrentPageCropped() {
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setRotation(Surface.ROTATION_90);
        display.setWidth(470);
        display.setHeight(320);
        Bitmap portrait = engine.bitmap;
        // The host reports the new surface size, and the engine reloads the page it is on.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 470, 320);
        assertPage("one", engine);
        assertTrue(portrait.isRecycled());
        assertEquals(470, engine.bitmap.getWidth());
        assertEquals(320, engine.bitmap.getHeight());
        // cropped: the middle of the 90 x 160 picture, not the whole of it
        assertTrue(shadowOf(engine.bitmap).getDescription().contains("taken from Rect(0, 49 - 90, 110)"));
    }

    @Test
    public void settingsReachTheRunningWallpaper() {
        // A single apply writes all four values, and the service's fields follow each of them.
        preferences.edit().putString(service.getString(R.string.effectPreferenceKey), "rotate")
                .putInt(service.getString(R.string.swipeSensitivityPreferenceKey), 7)
                .putBoolean(service.getString(R.string.enableTimerPreferenceKey), true)
                .putBoolean(service.getString(R.string.enableTouchPreferenceKey), false).apply();
        assertEquals("rotate", service.effectName);
        assertEquals(7, service.swipeSensitivity);
        assertFalse(service.touchEnabled);
        // with the timer off, touch is the only way to turn a page, so it is turned back on
        preferences.edit().putBoolean(service.getString(R.string.enableTimerPreferenceKey), false).apply();
        assertTrue(service.touchEnabled);
        // The re-enabled touch setting is written back to the preferences too, not only to the
        // service.
        assertTrue(preferences.getBoolean(service.getString(R.string.enableTouchPreferenceKey), false));
    }

    /**
     * Attaches an engine through the service's binder, as the system's wallpaper manager does, and
     * shows it once its first page is loaded.
     */
    private IWallpaperEngine attach(boolean preview) throws RemoteException {
        // A one-slot array lets the anonymous callback hand the engine out.
        IWallpaperEngine[] attached = new IWallpaperEngine[1];
        // Only attachEngine matters here; the other callbacks do nothing.
        IWallpaperConnection connection = new IWallpaperConnection.Stub() {
            @Override
            public void attachEngine(IWallpaperEngine engine, int displayId) {
                attached[0] = engine;
            }

            @Override
            public void engineShown(IWallpaperEngine engine) {
            }

            @Override
            public android.os.ParcelFileDescriptor setWallpaper(String name) {
                return null;
            }

            @Override
            public void onWallpaperColorsChanged(android.app.WallpaperColors colors, int displayId) {
            }

            @Override
            public void onLocalWallpaperColorsChanged(android.graphics.RectF area,
                                                      android.app.WallpaperColors colors, int displayId) {
            }
        };
        // The 640 x 470 size asked for is twice the screen's width, which gives the scrollable
        // bitmap size.
        IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)))
                .attach(connection, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 640, 470,
                        new Rect(), Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
        // Runs the engine's creation, which the attach posted to the main looper; the first page
        // load is queued during it.
        idle(Duration.ZERO);
        finishLoads();
        // The engine is shown only after its first page has loaded.
        attached[0].setVisibility(true);
        idle(Duration.ZERO);
        return attached[0];
    }

    private void setEffect(String effect) {
        preferences.edit().putString(service.getString(R.string.effectPreferenceKey), effect).apply();
    }

    private void swipe(IWallpaperEngine target, float fromX, float fromY, float toX, float toY)
            throws RemoteException {
        // Only a down and an up are sent, with no moves, so the engine sees just the swipe's two
        // ends.
        target.dispatchPointer(touch(MotionEvent.ACTION_DOWN, fromX, fromY));
        target.dispatchPointer(touch(MotionEvent.ACTION_UP, toX, toY));
        // Lets the turn start, then finishes the new page's load, so the page has changed when
        // this returns.
        idle(Duration.ZERO);
        finishLoads();
    }

    private static MotionEvent touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        // Marks the event as coming from the touchscreen.
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        return event;
    }

    /**
     * The launcher's scrolling reaches the engine through its window.
     */
    private void scrollHomeScreen(float xOffset) {
        // Arguments: x offset, y offset 0, x step 0.25, y step 0, zoom 1, and no sync.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(engine, "mWindow"),
                "dispatchWallpaperOffsets", ClassParameter.from(float.class, xOffset),
                ClassParameter.from(float.class, 0F), ClassParameter.from(float.class, 0.25F),
                ClassParameter.from(float.class, 0F), ClassParameter.from(float.class, 1F),
                ClassParameter.from(boolean.class, false));
        idle(Duration.ZERO);
    }

    private void finishLoads() {
        // The loop goes on until the list is empty, in case running one load queues another.
        while (!loads.isEmpty()) {
            loads.remove(0).run();
            // Runs what the load posted back to the main thread, such as showing its bitmap.
            idle(Duration.ZERO);
        }
    }

    private static void idle(Duration duration) {
        // Advances the main looper's clock by the duration and runs each message that falls due;
        // ZERO runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private Object transition() {
        return ReflectionHelpers.getField(service.scroller, "transition");
    }

    private static void assertPage(String page, ScrollWallpaperEngine engine) {
        String description = shadowOf(engine.bitmap).getDescription();
        // The trailing space keeps one page name from matching a longer name that starts with it.
        assertTrue(description, description.contains("drawable/" + page + " "));
    }
}
