/*
 * Decodes one page id in the background through the owner's timed, locked decode. On completion it
 * hands the bitmap to the callback on the main thread, or recycles it if the task was cancelled.
 */
package com.calteto.berlinscrollpaper.service.loader.page.async;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.calteto.berlinscrollpaper.service.callback.Callback;

class LoadTask extends AsyncTask<Integer, Void, Bitmap> {

    final AsyncPageLoader owner;
    private Callback callback = null;
    private int pageID = 0;
    private Resources resources = null;

    public LoadTask(AsyncPageLoader owner, Callback callback, Resources resources) {
        super();
        this.owner = owner;
        this.callback = callback;
        this.resources = resources;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        pageID = params[0];
        Bitmap bitmap = owner.decodeTimed(resources, pageID);
        resources = null;
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap data) {
        // A cancelled result is recycled rather than delivered, so its pixels are freed
        // immediately.
        if (isCancelled()) {
            if (data != null) {
                data.recycle();
            }
        } else {
            callback.onResult(data);
        }
    }

    @Override
    protected void onCancelled(Bitmap data) {
        if (data != null) {
            data.recycle();
        }
    }
}
