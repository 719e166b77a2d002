package com.ixnolio.afaq.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view of the reading screens, both in their layouts and in the attachments pager.
 */
public class ImageView3 extends AppCompatImageView {

    public ImageView3(Context context) {
        super(context);
    }

    public ImageView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
