/*
 * Spins the bitmap around the canvas origin by a fixed angle each frame, with the scroll direction
 * setting the sense of rotation. While hiding, it turns to a half turn and holds there. Once
 * hiding ends, it completes the full turn, clears the angle and hands control back to the none
 * transition.
 */
package com.calteto.berlinscrollpaper.service.transition.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calteto.berlinscrollpaper.service.scroll.ScrollDirection;

public class RotateTransition extends NoneTransition {
    private int angle = 0;
    private int step = 10;

    @Override
    public void setSpeed(int speed) {
        if (speed != 0) {
            // The step grows to the next divisor of 180, so that the angle lands on 180 and 360:
            // a speed of 7 gives 25 and then 30, a speed of 8 gives 22 and then 30.
            this.step = 180 / speed;
            while (180 % this.step != 0) this.step++;
        }
    }

    @Override
    public void reset(Canvas canvas, Paint paint) {
        this.angle = 0;
    }

    @Override
    public void draw(TransitionController transitionController, Canvas canvas, Paint paint, Bitmap bitmap) {
        // Holding at a half turn works because setSpeed makes the step divide 180; a step of 30
        // reaches it after six frames.
        if (transitionController.isHiding() && Math.abs(angle) == 180) {
            // do nothing
        } else {
            if (transitionController.getDirection() == ScrollDirection.UP) {
                angle += step;
                // The canvas is rotated before the bitmap is drawn, so the whole frame turns by
                // the accumulated angle.
                canvas.rotate(-angle);
                super.draw(transitionController, canvas, paint, bitmap);
            } else {
                angle -= step;
                canvas.rotate(-angle);
                super.draw(transitionController, canvas, paint, bitmap);
            }
        }
        // Both directions finish at a magnitude of 360, and the angle is cleared for the next run.
        if (Math.abs(angle) == 360) {
            angle = 0;
            transitionController.setTransition(TransitionRegistry.getInstance().get("none"));
            transitionController.setActive(false);
        }
    }
}
