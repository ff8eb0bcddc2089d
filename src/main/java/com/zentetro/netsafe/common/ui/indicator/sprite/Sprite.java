/*
 * Base for animated indicator drawables: one ValueAnimator sweeps from 0 to 1 each second and
 * repeats forever, and each update invalidates the drawable, so the subclass's draw runs again and
 * reads getFraction() for that frame.
 */
package com.zentetro.netsafe.common.ui.indicator.sprite;

import android.animation.ValueAnimator;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * A drawable that animates itself: a repeating 0..1 ValueAnimator redraws it, and the subclass
 * draws the frame for getFraction().
 */
public abstract class Sprite extends Drawable implements Animatable {

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private int alpha = 255;

    protected Sprite() {
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // Without this listener the value would advance but nothing would be redrawn.
        animator.addUpdateListener(a -> invalidateSelf());
    }

    /** Where the animation is, from 0 to 1. */
    protected float getFraction() {
        return (float) animator.getAnimatedValue();
    }

    @Override
    public void start() {
        // Starting an animator that is already running would restart it from 0, so repeated
        // start() calls leave the running cycle alone.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        animator.end();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
