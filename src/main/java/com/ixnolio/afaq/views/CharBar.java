package com.ixnolio.afaq.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixnolio.afaq.R;

/**
 * A horizontal bar whose filled length is a fraction of the view's width, as a poll choice's
 * share of the votes. It fills from the start side, so from the right in a right-to-left layout.
 */
public class CharBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float length;

    public CharBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    /**
     * Sets the filled fraction, kept within 0 and 1. For example, 0.25 fills a quarter.
     */
    public void setLength(float length) {
        this.length = Math.max(0f, Math.min(1f, length));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float filled = (right - left) * length;
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL)
            left = right - filled;
        else
            right = left + filled;
        canvas.drawRect(left, getPaddingTop(), right, getHeight() - getPaddingBottom(), paint);
    }
}
