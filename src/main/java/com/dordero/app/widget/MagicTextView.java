/*
 * Both constructors end in the two-argument one, which sets a black shadow of radius 4 with no
 * offset, so the shadow surrounds every glyph evenly.
 */
package com.dordero.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text with a dark halo, readable over any picture.
 */
public class MagicTextView extends AppCompatTextView {

    public MagicTextView(Context context) {
        this(context, null);
    }

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShadowLayer(4, 0, 0, Color.BLACK);
    }
}
