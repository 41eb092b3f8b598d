package com.dordero.orbitframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * A tab bar that works like a RadioGroup, except that its buttons may sit at any depth inside it
 * (a tab can be wrapped in a layout of its own). At most one button is checked; the listener hears
 * every change of the checked id, from a tap, check(id) or clearCheck() (then with -1).
 */
public class NavigateGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(NavigateGroup group, int checkedId);
    }

    private int mCheckedId = -1;
    private boolean mProtectFromCheckedChange = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!mProtectFromCheckedChange && isChecked) {
                check(buttonView.getId());
            }
        }
    };

    public NavigateGroup(Context context) {
        super(context);
    }

    public NavigateGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindButtons(this);
    }

    private void bindButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CompoundButton) {
                ((CompoundButton) child).setOnCheckedChangeListener(mChildListener);
            } else if (child instanceof ViewGroup) {
                bindButtons((ViewGroup) child);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    /**
     * Checks the button with this id and unchecks the one checked before; -1 unchecks all.
     */
    public void check(int id) {
        if (id == mCheckedId) {
            return;
        }
        setButtonChecked(mCheckedId, false);
        setButtonChecked(id, true);
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    public void clearCheck() {
        check(-1);
    }

    private void setButtonChecked(int id, boolean checked) {
        View button = id != -1 ? findViewById(id) : null;
        if (button instanceof CompoundButton) {
            mProtectFromCheckedChange = true;
            ((CompoundButton) button).setChecked(checked);
            mProtectFromCheckedChange = false;
        }
    }
}
