/*
 * Fades the bitmap out by lowering the paint alpha each frame while hiding, then raises it again
 * once hiding ends. When alpha is back at full, control returns to the none transition.
 */
package com.calteto.berlinscrollpaper.service.transition.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class FadeTransition extends NoneTransition {

    private int step = 20;
    private int alpha = 255;

    @Override
    public void setSpeed(int speed) {
        if (speed != 0) {
            // The step is the alpha change per frame: a speed of 10 gives 255/10 = 25.
            this.step = alpha / speed;
        }
    }

    @Override
    public void reset(Canvas canvas, Paint paint) {
        this.alpha = 255;
        paint.setAlpha(alpha);
    }

    @Override
    public void draw(TransitionController transitionController, Canvas canvas, Paint paint, Bitmap bitmap) {
        // Fading out stops once another step would not leave alpha above step + 5. With a step of
        // 25, alpha goes 255, 230, ... 30 and holds there, then climbs back by 25 to exactly 255.
        if (transitionController.isHiding() && alpha > (step + 5)) {
            alpha -= step;
            paint.setAlpha(alpha);
            super.draw(transitionController, canvas, paint, bitmap);
        }
        if (!transitionController.isHiding() && alpha != 255) {
            alpha += step;
            paint.setAlpha(alpha);
            super.draw(transitionController, canvas, paint, bitmap);
        }
        // Full alpha ends the animation: the controller switches to none and goes inactive.
        if (alpha == 255) {
            transitionController.setTransition(TransitionRegistry.getInstance().get("none"));
            transitionController.setActive(false);
        }
    }
}
