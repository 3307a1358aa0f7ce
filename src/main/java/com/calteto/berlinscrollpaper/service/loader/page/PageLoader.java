/*
 * Contract for loading the current, next or previous page into a callback, with size and crop
 * settings, cancellation of pending work and a reported load time.
 */
package com.calteto.berlinscrollpaper.service.loader.page;

import android.content.res.Resources;

import com.calteto.berlinscrollpaper.service.callback.Callback;

public interface PageLoader {

    void setWidth(int width);

    void load(Callback callback, Resources resources);

    void setCrop(boolean crop);

    boolean isCrop();

    long getLoadTime();

    void setHeight(int height);

    void loadNext(Callback callback, Resources resources);

    void cancel();

    void loadPrevious(Callback callback, Resources resources);

    void loadCurrent(Callback callback, Resources resources);
}
