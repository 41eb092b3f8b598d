/*
 * Keeps a GuideBuilder's settings and, on show, adds a full-size MaskView as the last child of the
 * given container. Because it is added last, it draws over the container's earlier children.
 * MaskView fills an offscreen layer with the dim colour and erases a padded shape around each
 * visible target. It consumes or passes touches according to the builder's setting. Its detachment
 * from the window reports the dismissal.
 */
package com.dordero.orbitframework.widget.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A guide overlay: a view filling the given container that dims it and leaves a hole (rounded
 * rectangle or circle) around each target. Views the layout puts above the container (skip,
 * close) stay on top of it and clickable.
 */
public class Guide {
    private GuideBuilder mConfig;
    private boolean mShouldCheckLocInWindow;

    Guide(GuideBuilder config) {
        mConfig = config;
    }

    /**
     * true: the holes follow the targets' positions in the window (targets anywhere in the
     * layout); false: their positions in their parents, which must then be the container.
     */
    public void setShouldCheckLocInWindow(boolean check) {
        // onDraw reads this on every pass, so a change shows at the next redraw.
        mShouldCheckLocInWindow = check;
    }

    public void show(Activity activity, int containerId) {
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        // Adding the view last puts it above the container's existing children. Removing it later
        // triggers onDetachedFromWindow and with it onDismiss.
        container.addView(new MaskView(activity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mConfig.mListener != null) {
            // onShown runs right after the view is added, before it has been laid out or drawn.
            mConfig.mListener.onShown();
        }
    }

    private class MaskView extends View {
        private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private RectF mRect = new RectF();
        private int[] mLocation = new int[2];
        private int[] mTargetLocation = new int[2];

        MaskView(Context context) {
            super(context);
            int color = ContextCompat.getColor(context, mConfig.mFullingColorId);
            // Puts the builder's alpha in the top byte and keeps only the RGB of the colour
            // resource. An alpha of 128 gives 0x80 as the top byte whatever alpha the resource
            // had.
            mPaint.setColor((mConfig.mAlpha << 24) | (color & 0xFFFFFF));
            // CLEAR makes the hole shapes erase pixels instead of painting them.
            mHolePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Drawing into a separate layer lets CLEAR erase only the dim, not what lies under the
            // mask. restoreToCount then composites the result.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
            if (!mConfig.mOverlayTarget) {
                // Target window coordinates minus the mask's own give positions relative to the
                // mask.
                getLocationInWindow(mLocation);
                float padding = dp(mConfig.mPadding);
                for (View target : mConfig.mTargets) {
                    // INVISIBLE or GONE targets, and null entries, get no hole.
                    if (target == null || target.getVisibility() != VISIBLE) {
                        continue;
                    }
                    if (mShouldCheckLocInWindow) {
                        target.getLocationInWindow(mTargetLocation);
                        mRect.set(mTargetLocation[0] - mLocation[0], mTargetLocation[1] - mLocation[1], 0, 0);
                    } else {
                        // getLeft and getTop are relative to the target's parent, so they line up
                        // only when that parent is where the mask sits.
                        mRect.set(target.getLeft(), target.getTop(), 0, 0);
                    }
                    mRect.right = mRect.left + target.getWidth();
                    mRect.bottom = mRect.top + target.getHeight();
                    // A negative inset grows the rectangle by the padding on every side. With 8 dp
                    // padding at density 2, a 100x40 px target becomes 132x72 px.
                    mRect.inset(-padding, -padding);
                    if (mConfig.mGraphStyle == 1) {
                        // The radius is half the longer side, so the circle covers the whole
                        // padded rectangle; for 132x72 it is 66 px.
                        canvas.drawCircle(mRect.centerX(), mRect.centerY(), Math.max(mRect.width(), mRect.height()) / 2, mHolePaint);
                    } else {
                        float corner = dp(mConfig.mCorner);
                        canvas.drawRoundRect(mRect, corner, corner, mHolePaint);
                    }
                }
            }
            canvas.restoreToCount(layer);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning true keeps touches on the dim from going further; with mOutsideTouchable
            // set, false lets them pass on.
            return !mConfig.mOutsideTouchable;
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (mConfig.mListener != null) {
                mConfig.mListener.onDismiss();
            }
        }

        private float dp(int value) {
            // Converts the builder's dp values to pixels for the current display density.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
        }
    }
}
