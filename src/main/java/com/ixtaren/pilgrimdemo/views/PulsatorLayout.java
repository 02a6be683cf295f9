/*
 * Draws a pulsing ring behind a FrameLayout's children. start() creates one repeating
 * ValueAnimator whose updates store the current fraction and redraw, and dispatchDraw turns that
 * fraction into the ring's radius and transparency. The running flag records the wish to animate
 * apart from the animator itself, so detaching drops the animator while attaching again restarts
 * it; stop() clears both.
 */
package com.ixtaren.pilgrimdemo.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.ixtaren.pilgrimdemo.R;

/**
 * Draws a ring that grows and fades behind its children while running, to mark a visit that is
 * still open. start() and stop() may be called any number of times.
 */
public final class PulsatorLayout extends FrameLayout {
    private static final long DURATION_MS = 1500L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float fraction;
    private boolean running;

    public PulsatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.visit_confirmed));
        // A FrameLayout skips onDraw and dispatchDraw's own drawing unless this is cleared.
        setWillNotDraw(false);
    }

    public final void start() {
        running = true;
        // A second start() while animating only sets running again, so repeated calls never stack
        // animators.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            fraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public final void stop() {
        running = false;
        cancelAnimator();
    }

    private void cancelAnimator() {
        if (animator == null) {
            return;
        }
        animator.cancel();
        animator = null;
        // Resetting fraction makes the next start begin from an empty ring.
        fraction = 0f;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached row must not keep an animator running; it starts again when reattached.
        cancelAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (animator != null) {
            // Example: in a 200 by 100 view at fraction 0.5, radius is 100 / 2 * 0.5 = 25 and
            // alpha is 96 * 0.5 = 48, so the ring widens to half the shorter side while fading
            // from 96 to 0.
            float radius = Math.min(getWidth(), getHeight()) / 2f * fraction;
            paint.setAlpha((int) (96 * (1f - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
        // Children are drawn after the ring so it stays behind them.
        super.dispatchDraw(canvas);
    }
}
