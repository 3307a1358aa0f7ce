/*
 * Holds the active transition plus the state it reads each frame: scroll direction, whether the
 * old page is hiding, and whether an animation is running. The caller sets these and then calls
 * apply once per frame. When the transition finishes, it switches the controller back to none and
 * marks it inactive itself. The canvas and paint from the last apply are kept so that reset can
 * pass them on.
 */
package com.calteto.berlinscrollpaper.service.transition.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calteto.berlinscrollpaper.service.transition.Transition;
import com.calteto.berlinscrollpaper.service.scroll.ScrollDirection;

public class TransitionController {

    private Transition transition = null;
    private ScrollDirection direction = null;
    private boolean hiding = false;
    private boolean active = false;

    private Canvas canvas = null;
    private Paint paint = null;


    public TransitionController() {
        // Starts on the none transition, so apply can draw before any other transition is chosen.
        transition = TransitionRegistry.getInstance().get("none");
    }

    public ScrollDirection getDirection() {
        return direction;
    }

    public void setSpeed(int speed) {
        // Registry transitions are shared instances, so the speed stays on that transition even
        // after another one is selected.
        transition.setSpeed(speed);
    }

    public void apply(Canvas canvas, Paint paint, Bitmap bitmap) {
        this.canvas = canvas;
        this.paint = paint;
        transition.draw(this, canvas, paint, bitmap);
    }

    public void setTransition(Transition transition) {
        this.transition = transition;
    }

    public void setDirection(ScrollDirection direction) {
        this.direction = direction;
    }

    public void setHiding(boolean hiding) {
        this.hiding = hiding;
    }

    public boolean isHiding() {
        return hiding;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void reset() {
        // The old transition's reset receives the canvas and paint from the latest apply before
        // the controller switches to none.
        transition.reset(canvas, paint);
        this.active = false;
        this.transition = TransitionRegistry.getInstance().get("none");
    }
}
