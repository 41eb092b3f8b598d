/*
 * Builds a centred column of two text views in code: a count set to "0" above a title read from
 * the tab_title attribute. setActive colours both views together from a number, while setReadCount
 * only changes the count's text. Callers therefore set the text and the colour separately, and the
 * constructor starts the tab inactive.
 */
package com.dordero.orbitframework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.AppInfoTool;

/**
 * One tab of the trace detail: a count over its title (attribute tab_title). A count above zero
 * shows in the team colour, none in grey.
 */
public class TraceTabView extends LinearLayout {

    protected TextView mReadCount;
    protected TextView mTitle;

    public TraceTabView(Context context) {
        this(context, null);
    }

    public TraceTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        mReadCount = new TextView(context);
        mReadCount.setTextSize(18);
        mReadCount.setGravity(Gravity.CENTER);
        // Text and colour start in the zero state, matching the setActive(0) call at the end of
        // the constructor.
        mReadCount.setText("0");
        addView(mReadCount);

        mTitle = new TextView(context);
        mTitle.setTextSize(12);
        mTitle.setGravity(Gravity.CENTER);
        addView(mTitle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TraceTabView);
        mTitle.setText(a.getString(R.styleable.TraceTabView_tab_title));
        a.recycle();
        setActive(0);
    }

    /**
     * Changes only the text; the colour stays as the last setActive left it.
     */
    public void setReadCount(String count) {
        mReadCount.setText(count);
    }

    public void setActive(int count) {
        // setActive(3) paints both lines in the team colour from AppInfoTool; 0 or a negative
        // count paints them grey.
        int color = count > 0 ? AppInfoTool.getViColor() : Color.parseColor("#bdbdbd");
        mReadCount.setTextColor(color);
        mTitle.setTextColor(color);
    }
}
