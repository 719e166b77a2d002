package com.ixnolio.afaq.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixnolio.afaq.R;

/**
 * A ring whose arc shows progress out of a maximum, clockwise from the top, with a play or pause
 * button in its middle. Dragging along the ring sets the progress; tapping the middle reports the
 * current play state, and the owner sets the new state with setState.
 */
public class CircularSeekBar extends View {

    /**
     * Receives the bar's events.
     */
    public interface OnCircularSeekBarChangeListener {
        /** A drag along the ring begins. */
        void onStartTrackingTouch(CircularSeekBar circularSeekBar);

        /** The progress changed, from a drag (fromUser true) or from setProgress (false). */
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        /** The drag along the ring ends. */
        void onStopTrackingTouch(CircularSeekBar circularSeekBar);

        /** The middle button was tapped while the state was currentState (true means playing). */
        void onStateChanged(boolean currentState);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private final Path icon = new Path();
    private final float stroke;

    private OnCircularSeekBarChangeListener listener;
    private int max = 100;
    private int progress;
    private boolean playing;
    private boolean tracking;
    private boolean middlePressed;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        stroke = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        fillPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        iconPaint.setColor(Color.WHITE);
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the maximum (at least 1); a progress above it is lowered to it.
     */
    public void setMax(int max) {
        this.max = Math.max(1, max);
        if (progress > this.max)
            updateProgress(this.max, false);
        invalidate();
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    /**
     * Shows the pause button when playing is true, the play button otherwise.
     */
    public void setState(boolean playing) {
        this.playing = playing;
        invalidate();
    }

    private void updateProgress(int value, boolean fromUser) {
        value = Math.max(0, Math.min(max, value));
        if (value == progress)
            return;
        progress = value;
        invalidate();
        if (listener != null)
            listener.onProgressChanged(this, progress, fromUser);
    }

    private float radius() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - stroke;
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = centerX(), cy = centerY(), r = radius();
        if (r <= 0)
            return;
        ring.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawOval(ring, trackPaint);
        canvas.drawArc(ring, -90, 360f * progress / max, false, progressPaint);

        float b = r / 2;
        canvas.drawCircle(cx, cy, b, fillPaint);
        float s = b / 2;
        icon.reset();
        if (playing) {
            icon.addRect(cx - s * 0.8f, cy - s, cx - s * 0.25f, cy + s, Path.Direction.CW);
            icon.addRect(cx + s * 0.25f, cy - s, cx + s * 0.8f, cy + s, Path.Direction.CW);
        } else {
            icon.moveTo(cx - s * 0.6f, cy - s);
            icon.lineTo(cx + s, cy);
            icon.lineTo(cx - s * 0.6f, cy + s);
            icon.close();
        }
        canvas.drawPath(icon, iconPaint);
    }

    /**
     * Converts a touch point to progress by its angle, clockwise from the top. For example, with
     * max 15 the point straight below the middle gives 8 (half of 15, rounded).
     */
    private int progressAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(x - centerX(), centerY() - y));
        if (angle < 0)
            angle += 360;
        return (int) Math.round(angle / 360 * max);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - centerX(), dy = event.getY() - centerY();
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        float r = radius();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (distance <= r / 2) {
                    middlePressed = true;
                    return true;
                }
                if (Math.abs(distance - r) <= stroke * 3) {
                    tracking = true;
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);
                    if (listener != null)
                        listener.onStartTrackingTouch(this);
                    updateProgress(progressAt(event.getX(), event.getY()), true);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    int value = progressAt(event.getX(), event.getY());
                    // Crossing the top would jump between 0 and max; the bar stops at the end instead.
                    if (Math.abs(value - progress) > max / 2)
                        value = progress > max / 2 ? max : 0;
                    updateProgress(value, true);
                }
                return tracking || middlePressed;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = tracking || middlePressed;
                if (tracking) {
                    tracking = false;
                    if (listener != null)
                        listener.onStopTrackingTouch(this);
                } else if (middlePressed && event.getActionMasked() == MotionEvent.ACTION_UP
                        && distance <= r / 2) {
                    performClick();
                    if (listener != null)
                        listener.onStateChanged(playing);
                }
                middlePressed = false;
                return handled;
        }
        return super.onTouchEvent(event);
    }
}
