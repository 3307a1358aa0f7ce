/*
 * Receives a loaded page: a non-null result replaces the engine's bitmap, recycling the old one,
 * and any result, even null, clears the scroller's hiding flag set before each load.
 */
package com.calteto.berlinscrollpaper.service;

import android.graphics.Bitmap;

import com.calteto.berlinscrollpaper.service.callback.Callback;

class WallpaperBitmapCallback implements Callback {
    final ScrollWallpaperEngine engine;

    WallpaperBitmapCallback(ScrollWallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onResult(Object result) {
        if (result != null) {
            if (engine.bitmap != null) {
                engine.bitmap.recycle();
            }
            engine.bitmap = (Bitmap) result;
        }
        engine.wallpaperService.scroller.setHiding(false);
    }
}
