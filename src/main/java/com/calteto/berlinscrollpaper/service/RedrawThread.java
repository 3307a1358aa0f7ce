/*
 * Posted to the engine's handler; each run draws one frame, which reposts it while visible.
 */
package com.calteto.berlinscrollpaper.service;

class RedrawThread extends Thread {
    final ScrollWallpaperEngine engine;

    RedrawThread(ScrollWallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        engine.drawFrame();
    }
}
