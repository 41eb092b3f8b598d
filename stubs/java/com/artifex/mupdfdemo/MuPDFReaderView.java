package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the MuPDF viewer's reader view: shows one page of its adapter at a time; a
 * sideways fling turns the page, a tap and a drag are told to the subclass.
 */
public class MuPDFReaderView extends FrameLayout {
    public enum Mode {
        Viewing
    }

    private final GestureDetector mGestureDetector;
    private MuPDFPageAdapter mAdapter;
    private View mPageView;
    private int mCurrent;

    public MuPDFReaderView(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTapMainDocArea();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                onDocMotion();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    setDisplayedViewIndex(velocityX < 0 ? mCurrent + 1 : mCurrent - 1);
                }
                return true;
            }
        });
    }

    public void setAdapter(MuPDFPageAdapter adapter) {
        mAdapter = adapter;
        mCurrent = 0;
        showCurrent();
    }

    /**
     * Shows the page; a page other than the one shown is told to onMoveToChild.
     */
    public void setDisplayedViewIndex(int index) {
        if (mAdapter == null || index < 0 || index >= mAdapter.getCount() || index == mCurrent) {
            return;
        }
        mCurrent = index;
        showCurrent();
        onMoveToChild(index);
    }

    /**
     * Draws the page again, with the current search result.
     */
    public void resetupChildren() {
        if (mPageView != null) {
            mPageView.invalidate();
        }
    }

    /**
     * Viewing, the only mode here, is how the view starts.
     */
    public void setMode(Mode mode) {
    }

    protected void onMoveToChild(int index) {
    }

    protected void onTapMainDocArea() {
    }

    protected void onDocMotion() {
    }

    private void showCurrent() {
        if (mAdapter.getCount() == 0) {
            return;
        }
        View view = mAdapter.getView(mCurrent, mPageView, this);
        if (view != mPageView) {
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mPageView = view;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }
}
