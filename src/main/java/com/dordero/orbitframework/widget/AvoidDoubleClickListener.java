package com.dordero.orbitframework.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a second click arriving within MIN_CLICK_DELAY_TIME of the last one it
 * let through, so a quick double tap opens a screen or posts a message only once.
 */
public abstract class AvoidDoubleClickListener implements View.OnClickListener {

    public static final long MIN_CLICK_DELAY_TIME = 1000;

    /**
     * Starts one interval back, so the first click always passes.
     */
    private long mLastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime >= MIN_CLICK_DELAY_TIME) {
            mLastClickTime = now;
            onAvoidDoubleClick(v);
        }
    }

    public abstract void onAvoidDoubleClick(View v);
}
