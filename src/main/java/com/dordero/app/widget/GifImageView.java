/*
 * setMovieResource decodes the raw resource into a Movie and asks for a new layout and draw;
 * onMeasure then sizes the view to the movie within the parent's limits. Each onDraw picks the
 * frame for the time elapsed since the first draw, scales the movie to fit, centres it, and
 * invalidates again so the next frame follows.
 */
package com.dordero.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF from a raw resource in a loop.
 */
public class GifImageView extends View {
    private Movie mMovie;
    private long mStart;

    public GifImageView(Context context) {
        this(context, null);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws only on a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int rawResId) {
        InputStream is = getResources().openRawResource(rawResId);
        try {
            mMovie = Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        // A zero start makes the next draw take its own time as the start, so a new movie begins
        // at its first frame.
        mStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie != null) {
            setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
                    resolveSize(mMovie.height(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMovie == null || mMovie.width() == 0 || mMovie.height() == 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mStart == 0) {
            mStart = now;
        }
        // A GIF with no recorded duration gets 1000 ms, so the modulo never divides by zero;
        // elapsed time modulo duration loops playback, e.g. 2500 ms into a 1000 ms movie shows the
        // frame at 500 ms.
        int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
        mMovie.setTime((int) ((now - mStart) % duration));
        // Fits the whole movie: a 100x50 movie in a 300x300 view gets min(3, 6) = 3.
        float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
        canvas.save();
        canvas.scale(scale, scale);
        // Offsets are in scaled units: with scale 3 the view is 100 movie units tall, so y = (100
        // - 50) / 2 = 25 centres the 50-unit height.
        mMovie.draw(canvas, (getWidth() / scale - mMovie.width()) / 2, (getHeight() / scale - mMovie.height()) / 2);
        canvas.restore();
        // Asking for another draw at once keeps the animation running for as long as the view is
        // drawn.
        invalidate();
    }
}
