/*
 * Stand-in for PhotoView of the PhotoView library (com.github.chrisbanes.photoview), which has no
 * build that can be had here. The app only shows an image in it, so it is a plain image view.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
