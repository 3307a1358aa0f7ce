/*
 * Single-method hook through which a loader hands back its result.
 */
package com.calteto.berlinscrollpaper.service.callback;

public interface Callback {

    public void onResult(Object result);
}
