package com.ixnolio.afaq.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view of the article list rows.
 */
public class ImageView2 extends AppCompatImageView {

    public ImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
