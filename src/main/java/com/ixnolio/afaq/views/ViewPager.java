/*
 * Lets layouts place the AndroidX pager under the app's own view package, with no behaviour added.
 */
package com.ixnolio.afaq.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pager of a post's attachments.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
