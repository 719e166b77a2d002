package com.ixnolio.afaq.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button, used in dialogs and forms.
 */
public class AButton extends AppCompatButton {

    public AButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
