/*
 * mMatrix is the one image transform shared by every gesture: fitImage resets it to the fit scale,
 * the pinch, double-tap and drag callbacks post changes onto it, and each change ends in
 * applyMatrix, which pulls the image back into view before installing it. onTouchEvent feeds each
 * event to both detectors and claims the whole stream, while isZoomed and a running pinch decide
 * whether the parent may intercept.
 */
package com.dordero.app.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An image shown whole, that pinching or a double tap zooms and dragging then moves; a single tap
 * is its click. While zoomed it keeps the touches from its parent (the gallery's pager).
 */
public class ScaleImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;

    private Matrix mMatrix;
    /**
     * Scale at which the whole image fits; pinching keeps the scale between this and MAX_ZOOM
     * times this.
     */
    private float mFitScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the resulting scale, then divides by the current one to get the step:
                // with fit 0.5, current 1.8 and a 1.2 pinch, 2.16 is clamped to 2.0 and the step
                // is 2.0 / 1.8 ≈ 1.11.
                float factor = Math.max(mFitScale, Math.min(mFitScale * MAX_ZOOM, scale * detector.getScaleFactor())) / scale;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (isZoomed()) {
                    fitImage();
                } else {
                    // Reached only when not zoomed, so the scale is at most 1.01 times the fit and
                    // doubling stays under MAX_ZOOM.
                    mMatrix.postScale(2f, 2f, e.getX(), e.getY());
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (isZoomed()) {
                    // Scroll distances are the finger's travel reversed, so negating them moves
                    // the image with the finger; applyMatrix then stops it at the edges.
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before layout the view has no size and fitImage returns early, so the fit is computed
        // again once the real size is known.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // While zoomed or pinching the parent may not intercept, so dragging moves the image;
            // at fit scale the parent may take the swipe.
            getParent().requestDisallowInterceptTouchEvent(isZoomed() || mScaleDetector.isInProgress());
        }
        // Always consuming keeps the rest of each gesture coming here, which double tap and pinch
        // need.
        return true;
    }

    /**
     * Shows the whole image, centred.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // The super constructor may set an image before this class has its matrix.
        if (mMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // Example: a 1000x500 image in a 400x400 view gets min(0.4, 0.8) = 0.4, leaving bands
        // above and below that applyMatrix centres.
        mFitScale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
        mMatrix.setScale(mFitScale, mFitScale);
        applyMatrix();
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private boolean isZoomed() {
        // The 1% margin absorbs float error after pinching back down to the fit scale.
        return getScale() > mFitScale * 1.01f;
    }

    /**
     * Keeps the image over the view (centred where it is smaller), then shows it.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mMatrix.mapRect(bounds);
            mMatrix.postTranslate(offset(bounds.left, bounds.right, getWidth()), offset(bounds.top, bounds.bottom, getHeight()));
        }
        setImageMatrix(mMatrix);
    }

    /**
     * Shift for one axis: content no larger than the view is centred, else a gap at the start or
     * the end is closed. Example in a 400 view: 100 to 300 gives (400 - 200) / 2 - 100 = 0; 50 to
     * 850 gives -50.
     */
    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }
}
