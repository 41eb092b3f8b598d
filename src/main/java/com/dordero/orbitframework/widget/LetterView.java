/*
 * Builds a vertical column of equal-height text children (an arrow, the 26 letters, then "#") and
 * turns finger positions on it into index reports. onTouchEvent maps the touch's Y coordinate to a
 * child index and keeps the last reported index in mCurrentIndex, so a slide fires only when it
 * crosses into another child. select then tells the listener either clickArrow for the first child
 * or clickCharacter with that child's text.
 */
package com.dordero.orbitframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The index bar beside a contact list: an arrow (back to the top), A to Z, then "#". Touching or
 * sliding over it reports the entry under the finger, each entry once while it stays there.
 */
public class LetterView extends LinearLayout {

    public interface CharacterClickListener {
        void clickCharacter(String character);

        void clickArrow();
    }

    /**
     * Child 0 always holds this glyph, which is why select treats index 0 as the arrow rather than
     * reading its text.
     */
    private static final String ARROW = "\u2191";

    private CharacterClickListener mListener;
    /**
     * Last index reported during the current touch; -1 means none, so the first DOWN always
     * reports.
     */
    private int mCurrentIndex = -1;

    public LetterView(Context context) {
        this(context, null);
    }

    public LetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        addLetter(context, ARROW);
        for (char c = 'A'; c <= 'Z'; c++) {
            addLetter(context, String.valueOf(c));
        }
        addLetter(context, "#");
    }

    private void addLetter(Context context, String letter) {
        TextView view = new TextView(context);
        view.setText(letter);
        view.setTextSize(11);
        view.setGravity(Gravity.CENTER);
        // Height 0 with weight 1 gives every child the same share of the height, which the index
        // arithmetic in onTouchEvent relies on.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setCharacterListener(CharacterClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // With 28 children and a height of 560 px, each child is 20 px, so y = 45 gives 45
                // * 28 / 560 = 2 (truncated), the letter "B". Dividing by at least 1 avoids a zero
                // division before the first layout.
                int index = (int) (event.getY() * getChildCount() / Math.max(getHeight(), 1));
                // A finger dragged above or below the bar still selects the first or last child
                // instead of an index outside the children.
                index = Math.max(0, Math.min(getChildCount() - 1, index));
                if (index != mCurrentIndex) {
                    mCurrentIndex = index;
                    select(index);
                }
                // Returning true on DOWN is what makes the MOVE events of the same gesture arrive
                // here.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting lets the next touch on the same letter report it again.
                mCurrentIndex = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void select(int index) {
        if (mListener == null) {
            return;
        }
        if (index == 0) {
            mListener.clickArrow();
        } else {
            mListener.clickCharacter(((TextView) getChildAt(index)).getText().toString());
        }
    }
}
