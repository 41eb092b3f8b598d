/*
 * Inflates a row layout into itself and fills the title and the switch's visibility from the
 * settingTitle and showSwitch XML attributes, leaving the switch hidden unless showSwitch is true.
 * setOnSwitchListener both stores the listener and attaches it. setChecked uses that stored copy
 * to detach the listener around a programmatic change and reattach it afterwards, so only user
 * toggles reach the listener.
 */
package com.dordero.orbitframework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordero.orbitframework.R;

/**
 * A row of the settings screen: its title and, when the layout asks for one (showSwitch), a
 * switch on the right.
 */
public class SettingItem extends RelativeLayout {

    protected TextView mTitle;
    protected SwitchCompat mSwitch;
    /**
     * The copy setChecked reattaches; it stays null until setOnSwitchListener is called.
     */
    protected CompoundButton.OnCheckedChangeListener mSwitchListener;

    public SettingItem(Context context) {
        this(context, null);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated children become children of this row and the
        // findViewById calls below can see them.
        LayoutInflater.from(context).inflate(R.layout.setting_item_layout, this, true);
        mTitle = (TextView) findViewById(R.id.setting_title);
        mSwitch = (SwitchCompat) findViewById(R.id.setting_switch);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        mTitle.setText(array.getString(R.styleable.SettingItem_settingTitle));
        mSwitch.setVisibility(array.getBoolean(R.styleable.SettingItem_showSwitch, false) ? View.VISIBLE : View.GONE);
        // Releases the attribute array once both values have been read.
        array.recycle();
    }

    public void setText(String text) {
        mTitle.setText(text);
    }

    /**
     * Shows the state without calling the switch listener: only the user's toggles reach it.
     */
    public void setChecked(boolean checked) {
        // Without this detach, setChecked would call the listener just as a user tap does.
        mSwitch.setOnCheckedChangeListener(null);
        mSwitch.setChecked(checked);
        mSwitch.setOnCheckedChangeListener(mSwitchListener);
    }

    public void setOnSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
        mSwitchListener = listener;
        mSwitch.setOnCheckedChangeListener(listener);
    }
}
