/*
 * Helpers that recolour a view's background and toggle the enabled state of image and icon-text
 * views, dimming disabled images to half opacity.
 */
package com.dordero.orbitframework.toolkit;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.dordero.orbitframework.widget.IconTextView;

public class ViewTool {

    public static void setColor(View view, String color) {
        // Works only when the background is a GradientDrawable, otherwise the cast throws.
        // Color.parseColor throws IllegalArgumentException on a string it cannot read.
        GradientDrawable drawable = (GradientDrawable) view.getBackground();
        drawable.setColor(Color.parseColor(color));
    }

    public static void setColor(View view, int color) {
        GradientDrawable drawable = (GradientDrawable) view.getBackground();
        drawable.setColor(color);
    }

    public static void setEnable(ImageView imageView, boolean enable){
        imageView.setEnabled(enable);
        if(enable){
            imageView.setAlpha(1.0f);
        }else{
            imageView.setAlpha(0.5f);
        }
    }

    public static void setEnable(IconTextView textView, boolean enable){
        textView.setEnabled(enable);
    }
}
