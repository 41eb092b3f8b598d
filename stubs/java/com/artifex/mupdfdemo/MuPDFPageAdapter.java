/*
 * Gives one view per page, which draws its page fitted and centred with the current search hits on
 * top. Unlike MuPDF's own viewer, which renders pages in background tasks, this renders the page
 * bitmap synchronously inside onDraw.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Stand-in for the MuPDF viewer's page adapter: one view per page of the core's document, the page
 * drawn to fit the view, with the hits of the current search result over it.
 */
public class MuPDFPageAdapter extends BaseAdapter {
    private final Context mContext;
    private final MuPDFCore mCore;

    public MuPDFPageAdapter(Context context, MuPDFCore core) {
        mContext = context;
        mCore = core;
    }

    @Override
    public int getCount() {
        return Math.max(0, mCore.countPages());
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PageView pageView = convertView instanceof PageView ? (PageView) convertView : new PageView(mContext, mCore);
        pageView.setPage(position);
        return pageView;
    }

    static class PageView extends View {
        private final MuPDFCore mCore;
        private final Paint mHitPaint = new Paint();
        private int mPage = -1;
        private Bitmap mBitmap;

        PageView(Context context, MuPDFCore core) {
            super(context);
            mCore = core;
            mHitPaint.setColor(Color.argb(0x60, 0x1E, 0x88, 0xE5));
        }

        void setPage(int page) {
            if (page != mPage) {
                mPage = page;
                mBitmap = null;
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mPage < 0 || mPage >= mCore.countPages() || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            PointF size = mCore.getPageSize(mPage);
            float scale = Math.min(getWidth() / size.x, getHeight() / size.y);
            int w = Math.max(1, (int) (size.x * scale));
            int h = Math.max(1, (int) (size.y * scale));
            if (mBitmap == null || mBitmap.getWidth() != w || mBitmap.getHeight() != h) {
                mBitmap = mCore.drawPage(mPage, w, h, 0, 0, w, h);
            }
            float left = (getWidth() - w) / 2f;
            float top = (getHeight() - h) / 2f;
            canvas.drawBitmap(mBitmap, left, top, null);
            SearchTaskResult result = SearchTaskResult.get();
            if (result != null && result.pageNumber == mPage) {
                for (RectF box : result.searchBoxes) {
                    canvas.drawRect(left + box.left * scale, top + box.top * scale,
                            left + box.right * scale, top + box.bottom * scale, mHitPaint);
                }
            }
        }
    }
}
