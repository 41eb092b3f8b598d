package com.dordero.orbitframework.widget.recyclerview;

import android.content.Context;

/**
 * Divider between list rows, drawn with the theme's android:listDivider. orientation is 1 for a
 * vertical list, 0 for a horizontal one.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
