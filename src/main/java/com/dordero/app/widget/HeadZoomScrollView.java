/*
 * While zooming, onTouchEvent consumes each move and sets the zoom view's layout height to its
 * height when the pull began plus half the finger's downward travel; on release or cancel
 * springBack animates that height back. The drag and springBack share mZoomView, mStartY,
 * mZoomHeight and mZooming, and nothing zooms until setZoomView has been called.
 */
package com.dordero.app.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A ScrollView whose header picture (the zoom view) grows while the content is pulled down at its
 * top, and springs back when let go. Scroll changes are passed on to the listener.
 */
public class HeadZoomScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }

    /**
     * The picture grows by this share of the finger's travel.
     */
    private static final float ZOOM_RATIO = 0.5f;

    protected View mZoomView;
    protected OnScrollListener mOnScrollListener;
    /**
     * Height of the zoom view when the current pull began; both a push back up and the spring back
     * return to it.
     */
    protected int mZoomHeight;
    protected float mStartY;
    protected boolean mZooming = false;

    public HeadZoomScrollView(Context context) {
        super(context);
    }

    public HeadZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadZoomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setZoomView(View zoomView) {
        mZoomView = zoomView;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mZoomView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // mStartY and mZoomHeight are captured only on the first move made at the top,
                    // so every later move of the same pull measures from that point.
                    if (!mZooming) {
                        // Zooming starts only once the content is at its top.
                        if (getScrollY() != 0) {
                            break;
                        }
                        mZooming = true;
                        mStartY = ev.getY();
                        mZoomHeight = mZoomView.getHeight();
                    }
                    // Example: the finger 80 px below mStartY gives distance 40, so a 300 px
                    // header is set to 340.
                    int distance = (int) ((ev.getY() - mStartY) * ZOOM_RATIO);
                    if (distance < 0) {
                        // Pushed up past the start: back to its height, and the content scrolls.
                        setZoomHeight(mZoomHeight);
                        mZooming = false;
                        break;
                    }
                    setZoomHeight(mZoomHeight + distance);
                    // Consuming the move keeps the ScrollView from scrolling its content while the
                    // header grows.
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mZooming) {
                        mZooming = false;
                        springBack();
                    }
                    break;
                default:
                    break;
            }
        }
        // Moves outside a zoom, and every up or cancel event, still reach the ScrollView, so its
        // normal scrolling and flinging keep working.
        return super.onTouchEvent(ev);
    }

    protected void setZoomHeight(int height) {
        ViewGroup.LayoutParams params = mZoomView.getLayoutParams();
        params.height = height;
        mZoomView.setLayoutParams(params);
    }

    protected void springBack() {
        // Starts from the height last set by the drag rather than the laid-out height, so the 200
        // ms animation continues from where the finger let go.
        ValueAnimator animator = ValueAnimator.ofInt(mZoomView.getLayoutParams().height, mZoomHeight);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setZoomHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
