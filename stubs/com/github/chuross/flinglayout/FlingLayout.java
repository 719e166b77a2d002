/*
 * Stand-in for FlingLayout of the FlingLayout library (com.github.chuross.flinglayout), which has
 * no build that can be had here. Written from the app's image viewer: only what it calls.
 */
package com.github.chuross.flinglayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

/**
 * A layout whose one child follows a vertical drag. Each move is reported to the position-change
 * listener as (top, left, fraction), the fraction being the distance moved over half the layout's
 * height, at most 1. Letting go after a fling, or after moving at least half the height, calls the
 * dismiss listener; otherwise the child slides back.
 */
public class FlingLayout extends FrameLayout {

    /** Speed of a fling, in dp per second. */
    private static final int FLING_DP_PER_SECOND = 1000;

    private Function3<Integer, Integer, Float, Unit> positionChangeListener;
    private Function0<Unit> dismissListener;
    private final int touchSlop;
    private final float flingVelocity;
    private VelocityTracker velocityTracker;
    private float downY;
    private boolean dragging;

    public FlingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        flingVelocity = FLING_DP_PER_SECOND * context.getResources().getDisplayMetrics().density;
    }

    public void setPositionChangeListener(Function3<Integer, Integer, Float, Unit> listener) {
        positionChangeListener = listener;
    }

    public void setDismissListener(Function0<Unit> listener) {
        dismissListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return getChildCount() > 0 && handle(event) && dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return getChildCount() > 0 && handle(event);
    }

    /**
     * Follows one touch gesture; returns false once it is over.
     */
    private boolean handle(MotionEvent event) {
        View child = getChildAt(0);
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    child.setTranslationY(dy);
                    report(child);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                boolean fling = Math.abs(velocityTracker.getYVelocity()) >= flingVelocity;
                velocityTracker.recycle();
                velocityTracker = null;
                if (dragging) {
                    dragging = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && (fling || fraction(child) >= 1f)) {
                        if (dismissListener != null)
                            dismissListener.invoke();
                    } else {
                        settle(child);
                    }
                }
                return false;
        }
        return true;
    }

    private float fraction(View child) {
        float half = getHeight() / 2f;
        return half <= 0 ? 0f : Math.min(1f, Math.abs(child.getTranslationY()) / half);
    }

    private void report(View child) {
        if (positionChangeListener != null)
            positionChangeListener.invoke(child.getTop() + (int) child.getTranslationY(),
                    child.getLeft(), fraction(child));
    }

    /** Slides the child back to where it was laid out, reporting each step. */
    private void settle(final View child) {
        ValueAnimator animator = ValueAnimator.ofFloat(child.getTranslationY(), 0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                child.setTranslationY((Float) animation.getAnimatedValue());
                report(child);
            }
        });
        animator.start();
    }
}
