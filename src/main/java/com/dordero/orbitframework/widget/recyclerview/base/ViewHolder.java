/*
 * Wraps a row view and caches the views found by id in a SparseArray on their first lookup. Every
 * setter goes through getView, then casts to the type it needs, so each id must name a view of
 * that type inside the row. The setters cover text, visibility, images (resource or URL through
 * ImageLoaderTool), click handling, enabled and clickable state, colours and an unread dot.
 */
package com.dordero.orbitframework.widget.recyclerview.base;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordero.orbitframework.toolkit.ImageLoaderTool;

/**
 * Row holder that finds its views by id once and keeps them, with setters for what the delegates
 * bind.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> mViews = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The first call per id searches the row and stores the result. An id that is not found stores
     * null, and each later call searches again.
     */
    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public void setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
    }

    /**
     * Sets the text exactly like setText; any spans in the CharSequence go to the TextView as they
     * are.
     */
    public void setStyle(int viewId, CharSequence styledText) {
        ((TextView) getView(viewId)).setText(styledText);
    }

    /**
     * false hides the view with GONE.
     */
    public void setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE directly, unlike the boolean overload.
     */
    public void setVisible(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
    }

    public void setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
    }

    /**
     * The image is loaded through ImageLoaderTool into the cached ImageView.
     */
    public void setImageResource(int viewId, String url) {
        ImageLoaderTool.getInstance().loadImage(url, (ImageView) getView(viewId));
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }

    public void setEnable(int viewId, boolean enable) {
        getView(viewId).setEnabled(enable);
    }

    public void setClickable(int viewId, boolean clickable) {
        getView(viewId).setClickable(clickable);
    }

    /**
     * Text views take the colour as text colour, image views as a tint.
     */
    public void setViewColor(int viewId, int color) {
        View view = getView(viewId);
        // Views that are neither text nor image views are left unchanged.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color);
        }
    }

    /**
     * The view's background must be a shape (GradientDrawable).
     */
    public void setGradientDrawableColor(int viewId, int color) {
        ((GradientDrawable) getView(viewId).getBackground()).setColor(color);
    }

    /**
     * Sets the text as setText does; showing the dot is left to setRedTipTextShow.
     */
    public void setRedTipText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
    }

    /**
     * Shows or hides a small red dot after the text, marking an unread item.
     */
    public void setRedTipTextShow(int viewId, boolean show) {
        TextView textView = (TextView) getView(viewId);
        GradientDrawable dot = null;
        if (show) {
            // 8 dp in pixels: at density 3 the dot is 24 px wide and sits 12 px after the text.
            int size = (int) (8 * textView.getResources().getDisplayMetrics().density);
            dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.parseColor("#ff2a2a"));
            dot.setSize(size, size);
            textView.setCompoundDrawablePadding(size / 2);
        }
        // Passing null for the other three sides also removes any left, top or bottom drawable,
        // and hiding does not reset the padding.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, dot, null);
    }
}
