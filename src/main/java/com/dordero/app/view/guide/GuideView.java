package com.dordero.app.view.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dordero.orbitframework.modules.stat.StatsParamGen;

import java.util.List;

/**
 * Lies over the guide's ViewPager and draws the pictures of the current page, moving, resizing and
 * fading each from its start to its end state as the page scrolls away, and the row of page dots.
 * The elements' positions are screen coordinates (the pages report getLocationOnScreen).
 */
public class GuideView extends View implements ViewPager.OnPageChangeListener {
    private List<SinglePage> mContent;
    private boolean mDrawDot;
    private Bitmap mDotDefault;
    private Bitmap mDotSelected;
    /**
     * The page on the left of the screen while scrolling, and how far it has gone (0 to 1).
     */
    private int mPosition;
    private float mOffset;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private RectF mRect = new RectF();
    private int[] mLocation = new int[2];

    public GuideView(Context context, List<SinglePage> content, boolean drawDot, Bitmap dotDefault, Bitmap dotSelected) {
        super(context);
        mContent = content;
        mDrawDot = drawDot;
        mDotDefault = dotDefault;
        mDotSelected = dotSelected;
    }

    /**
     * 更新动画数据并重绘
     */
    public void updateData(List<SinglePage> content) {
        mContent = content;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mContent == null || mContent.isEmpty()) {
            return;
        }
        canvas.save();
        // 屏幕坐标转为本View的坐标
        getLocationOnScreen(mLocation);
        canvas.translate(-mLocation[0], -mLocation[1]);
        for (SingleElement element : mContent.get(mPosition).mElementsList) {
            if (element.contentBitmap == null) {
                continue;
            }
            float startWidth = element.startWidth > 0 ? element.startWidth : element.contentBitmap.getWidth();
            float startHeight = element.startHeight > 0 ? element.startHeight : element.contentBitmap.getHeight();
            float endWidth = element.endWidth > 0 ? element.endWidth : startWidth;
            float endHeight = element.endHeight > 0 ? element.endHeight : startHeight;
            float x = between(element.xStart, element.xEnd);
            float y = between(element.yStart, element.yEnd);
            mRect.set(x, y, x + between(startWidth, endWidth), y + between(startHeight, endHeight));
            mPaint.setAlpha((int) (255 * between(element.alphaStart, element.alphaEnd)));
            canvas.drawBitmap(element.contentBitmap, null, mRect, mPaint);
        }
        canvas.restore();

        if (mDrawDot && mContent.size() > 1 && mDotDefault != null && mDotSelected != null) {
            mPaint.setAlpha(255);
            int selected = Math.round(mPosition + mOffset);
            int dot = mDotDefault.getWidth();
            float left = (getWidth() - dot * (2 * mContent.size() - 1)) / 2f;
            float top = getHeight() - 3 * mDotDefault.getHeight();
            for (int i = 0; i < mContent.size(); i++) {
                canvas.drawBitmap(i == selected ? mDotSelected : mDotDefault, left + 2 * dot * i, top, mPaint);
            }
        }
    }

    private float between(float start, float end) {
        return start + (end - start) * mOffset;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // page_0 is recorded by the activity when the guide opens
        StatsParamGen.getInstance().localizeStatsParam("app", "intro_view", "page_" + position, "", true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
