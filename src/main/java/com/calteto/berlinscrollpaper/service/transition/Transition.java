/*
 * A per-frame animation driven by a controller: setSpeed tunes its step size, reset restores its
 * starting state, and draw paints one frame.
 */
package com.calteto.berlinscrollpaper.service.transition;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calteto.berlinscrollpaper.service.transition.impl.TransitionController;

public interface Transition {

    void setSpeed(int speed);

    void reset(Canvas canvas, Paint paint);

    void draw(TransitionController transitionController, Canvas canvas, Paint paint, Bitmap bitmap);
}
