/*
 * Keeps an ordered list of resource ids and an index into it. The selected page is decoded either
 * on a background LoadTask or directly on the calling thread. loadNext and loadPrevious move the
 * index with wrap-around and then call load, which cancels the previous task before starting a new
 * one. Every decode goes through one static lock, which also folds its duration into a running
 * average. Size and crop settings are forwarded to the decoder.
 */
package com.calteto.berlinscrollpaper.service.loader.page.async;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.calteto.berlinscrollpaper.service.loader.page.PageLoader;
import com.calteto.berlinscrollpaper.service.loader.decoder.BitmapDecoder;
import com.calteto.berlinscrollpaper.service.callback.Callback;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class AsyncPageLoader implements PageLoader {

    protected Integer pageIndex = 0;
    /**
     * Static, so decodes are serialized across every loader instance, not just this one.
     */
    private static Object lock = new Object();
    @SuppressWarnings({"FieldCanBeLocal", "unused"}) private long loadStartTime = 0;
    @SuppressWarnings({"FieldCanBeLocal", "unused"}) private long loadEndTime = 0;
    /**
     * Each new duration is averaged with the previous value, so recent loads weigh most. Starting
     * from 0, loads of 400 and then 100 ms give 200 and then 150.
     */
    private long averageLoadTime = 0;
    private BitmapDecoder decoder = null;
    private List<Integer> pages = new LinkedList<>();
    /**
     * A weak reference, so the loader does not keep a finished task alive; once the task is
     * collected, there is nothing to cancel.
     */
    private WeakReference<LoadTask> currentTask = null;

    public AsyncPageLoader(BitmapDecoder decoder, Integer... pages) {
        this.decoder = decoder;
        for (Integer page : pages) {
            this.pages.add(page);
        }
    }

    Bitmap decodeTimed(Resources resources, int id) {
        synchronized (lock) {
            // Asks the runtime for a collection before the decoder allocates new bitmaps.
            System.gc();
            loadStartTime = System.currentTimeMillis();
            Bitmap ret = decoder.decode(resources, id);
            loadEndTime = System.currentTimeMillis();
            averageLoadTime = (loadEndTime - loadStartTime + averageLoadTime) / 2;
            return ret;
        }
    }

    private void cancelTask() {
        if (currentTask != null) {
            LoadTask task = currentTask.get();
            if (task != null) {
                task.cancel(true);
            }
        }
    }

    @Override
    public void setWidth(int width) {
        decoder.setWidth(width);
    }

    @Override
    public synchronized void load(Callback callback, Resources resources) {
        int pageID = pages.get(pageIndex);
        cancelTask();
        LoadTask task = new LoadTask(this, callback, resources);
        currentTask = new WeakReference<>(task);
        task.execute(pageID);
    }

    @Override
    public void setCrop(boolean crop) {
        decoder.setCrop(crop);
    }

    @Override
    public boolean isCrop() {
        return decoder.isCrop();
    }

    @Override
    public long getLoadTime() {
        return averageLoadTime;
    }

    @Override
    public void setHeight(int height) {
        decoder.setHeight(height);
    }

    @Override
    public void loadNext(Callback callback, Resources resources) {
        // Past the end, the index is set to -1 and the recursive call increments it to 0, loading
        // the first page. With three pages, index 2 wraps to 0.
        pageIndex++;
        if (pageIndex < pages.size()) {
            load(callback, resources);
        } else {
            pageIndex = -1;
            loadNext(callback, resources);
        }
    }

    @Override
    public void cancel() {
        cancelTask();
    }

    @Override
    public void loadPrevious(Callback callback, Resources resources) {
        // Mirror of loadNext: before the start, the index becomes the list size and the recursive
        // call lands on the last page.
        pageIndex--;
        if (pageIndex > -1) {
            load(callback, resources);
        } else {
            pageIndex = pages.size();
            loadPrevious(callback, resources);
        }
    }

    @Override
    public synchronized void loadCurrent(Callback callback, Resources resources) {
        cancelTask();
        int pageID = pages.get(pageIndex);
        callback.onResult(decodeTimed(resources, pageID));
    }
}
