package com.dordero.orbitframework.widget.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The app's list view. Pull-to-refresh comes from a SwipeRefreshLayout around it, and loading,
 * load-more and empty rows from BaseWrapper.
 */
public class SmartRecycleView extends RecyclerView {

    public SmartRecycleView(Context context) {
        super(context);
    }

    public SmartRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
