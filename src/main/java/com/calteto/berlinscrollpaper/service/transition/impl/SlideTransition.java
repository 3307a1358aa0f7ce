package com.calteto.berlinscrollpaper.service.transition.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calteto.berlinscrollpaper.service.scroll.ScrollDirection;

public class SlideTransition extends NoneTransition {

    /**
     * Recalculated on every frame from the canvas height.
     */
    private int step = 0;
    private int segments = 10;

    @Override
    public void setSpeed(int speed) {
        if (speed != 0) {
            this.segments = speed;
        }
    }

    @Override
    public void reset(Canvas canvas, Paint paint) {
        this.offsetY = 0;
    }

    @Override
    public void draw(TransitionController transitionController, Canvas canvas, Paint paint, Bitmap bitmap) {
        int h = canvas.getHeight();
        // A speed greater than the canvas height makes the step 0, and then the slide never moves.
        this.step = h / segments;
        boolean isHiding = transitionController.isHiding();
        if (transitionController.getDirection() == ScrollDirection.UP) {
            // direction UP means : current slide leaves to the TOP, new slide comes in from the BOTTOM
            if (isHiding && offsetY > -h) {
                // we decrease offset => current slide is moved UP
                offsetY -= step;
            }
            if (!isHiding && offsetY <= -h) {
                // Once hiding is over, the page jumps to the opposite edge and slides back in from
                // there.
                offsetY = -offsetY;
            }
            if (!isHiding && Math.abs(offsetY) != 0) {
                offsetY -= step;
            }
        } else {
            // direction DOWN means : current slide leaves to the BOTTOM, new slide comes in from the TOP
            if (isHiding && offsetY < h) {
                // we increase offset => current slide is moved DOWN
                offsetY += step;
            }
            if (!isHiding && offsetY >= h) {
                offsetY = -offsetY;
            }
            if (!isHiding && Math.abs(offsetY) != 0) {
                offsetY += step;
            }
        }
        super.draw(transitionController, canvas, paint, bitmap);
        // Ends only on an exact 0, so the height must be a multiple of the segments or the offset
        // overshoots and the slide never finishes.
        if (Math.abs(offsetY) == 0) {
            transitionController.setTransition(TransitionRegistry.getInstance().get("none"));
            transitionController.setActive(false);
        }
    }
}
