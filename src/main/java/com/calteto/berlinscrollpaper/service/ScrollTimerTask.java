/*
 * Timer callback that advances the wallpaper one page up when no transition runs, outside preview
 * and while visible, then reposts itself after the current interval.
 */
package com.calteto.berlinscrollpaper.service;

class ScrollTimerTask implements Runnable {
    final ScrollWallpaperEngine engine;

    ScrollTimerTask(ScrollWallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        if (!engine.wallpaperService.scroller.isActive()
                && !engine.isPreview() && engine.visible)
            engine.scrollUp();
        engine.timerHandler.postDelayed(engine.timerTask, engine.timerIntervalMs);
    }
}
