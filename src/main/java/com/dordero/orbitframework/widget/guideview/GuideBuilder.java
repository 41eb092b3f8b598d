package com.dordero.orbitframework.widget.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects how a guide overlay looks: the views it highlights, the colour and opacity of the dim,
 * the shape of the holes, and whether touches reach what lies below; createGuide hands the result
 * to a Guide.
 */
public class GuideBuilder {

    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }

    List<View> mTargets = new ArrayList<>();
    /**
     * 0-255
     */
    int mAlpha = 255;
    int mFullingColorId;
    /**
     * 0: rounded rectangle, 1: circle
     */
    int mGraphStyle;
    /**
     * dp
     */
    int mCorner;
    int mPadding;
    boolean mOverlayTarget;
    boolean mOutsideTouchable;
    OnVisibilityChangedListener mListener;

    public GuideBuilder addTargetView(View view) {
        mTargets.add(view);
        return this;
    }

    public GuideBuilder setAlpha(int alpha) {
        mAlpha = alpha;
        return this;
    }

    public GuideBuilder setFullingColorId(int colorId) {
        mFullingColorId = colorId;
        return this;
    }

    public GuideBuilder setHighTargetGraphStyle(int style) {
        mGraphStyle = style;
        return this;
    }

    public GuideBuilder setHighTargetCorner(int corner) {
        mCorner = corner;
        return this;
    }

    public GuideBuilder setHighTargetPadding(int padding) {
        mPadding = padding;
        return this;
    }

    /**
     * true: the dim covers the targets too; false: they show through holes.
     */
    public GuideBuilder setOverlayTarget(boolean overlayTarget) {
        mOverlayTarget = overlayTarget;
        return this;
    }

    /**
     * true: touches on the dim go on to the views below it; false: the dim takes them.
     */
    public GuideBuilder setOutsideTouchable(boolean touchable) {
        mOutsideTouchable = touchable;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        mListener = listener;
        return this;
    }

    public Guide createGuide() {
        return new Guide(this);
    }
}
