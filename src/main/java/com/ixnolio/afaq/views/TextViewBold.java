package com.ixnolio.afaq.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view drawn in the app's bold asset font, the same font the tab code measures labels with.
 */
public class TextViewBold extends AppCompatTextView {

    private static Typeface boldFace;

    public TextViewBold(Context context) {
        super(context);
        setTypeface(getBoldFace(context));
    }

    public TextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getBoldFace(context));
    }

    /**
     * Loads the asset font once. If the asset cannot be read, the system bold face is used.
     */
    private static Typeface getBoldFace(Context context) {
        if (boldFace == null) {
            try {
                boldFace = Typeface.createFromAsset(context.getAssets(), "DINNextLTArabic-Bold.ttf");
            } catch (RuntimeException e) {
                boldFace = Typeface.DEFAULT_BOLD;
            }
        }
        return boldFace;
    }
}
