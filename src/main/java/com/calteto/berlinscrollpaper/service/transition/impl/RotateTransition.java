package com.calteto.berlinscrollpaper.service.transition.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calteto.berlinscrollpaper.service.scroll.ScrollDirection;

public class RotateTransition extends NoneTransition {
    /**
     * A full cycle turns through 360 degrees, with the hiding phase stopping at 180.
     */
    private int angle = 0;
    private int step = 10;

    @Override
    public void setSpeed(int speed) {
        if (speed != 0) {
            // Integer division comes first, so Math.round has no effect. A speed of 7 gives 25,
            // and adding 180 % 25 gives 30, which divides 180 evenly so that the angle lands on
            // 180 and 360.
            this.step = Math.round(180 / speed);
            this.step += 180 % this.step;
        }
    }

    @Override
    public void reset(Canvas canvas, Paint paint) {
        this.angle = 0;
    }

    @Override
    public void draw(TransitionController transitionController, Canvas canvas, Paint paint, Bitmap bitmap) {
        // The rotation holds at 180 degrees until hiding ends.
        if (transitionController.isHiding() && Math.abs(angle) == 180) {
            // do nothing
        } else {
            if (transitionController.getDirection() == ScrollDirection.UP) {
                angle += step;
                canvas.rotate(-angle);
                super.draw(transitionController, canvas, paint, bitmap);
            } else {
                angle -= step;
                canvas.rotate(-angle);
                super.draw(transitionController, canvas, paint, bitmap);
            }
        }
        if (Math.abs(angle) == 360) {
            angle = 0;
            transitionController.setTransition(TransitionRegistry.getInstance().get("none"));
            transitionController.setActive(false);
        }
    }
}
