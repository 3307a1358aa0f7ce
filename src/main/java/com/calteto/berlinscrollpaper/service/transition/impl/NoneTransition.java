/*
 * Draws the bitmap unchanged at the current offset; speed and reset have no effect. Subclasses
 * change offsets, canvas or paint before delegating here.
 */
package com.calteto.berlinscrollpaper.service.transition.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calteto.berlinscrollpaper.service.transition.Transition;

public class NoneTransition implements Transition {
    /**
     * Shared with subclasses; SlideTransition moves offsetY.
     */
    protected int offsetX = 0;
    protected int offsetY = 0;

    @Override
    public void setSpeed(int speed) {
    }

    @Override
    public void reset(Canvas canvas, Paint paint) {
    }

    @Override
    public void draw(TransitionController transitionController, Canvas canvas, Paint paint, Bitmap bitmap) {
        canvas.drawBitmap(bitmap, offsetX, offsetY, paint);
    }
}
