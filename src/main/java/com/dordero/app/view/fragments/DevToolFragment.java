/*
 * Developer options screen with two checkboxes that mirror the OrbitConfig booleans "disableProxy"
 * and "disableUA". initContentView loads the stored values into the boxes, and each later toggle
 * writes its new state straight back under the same key. It has no menu action.
 */
package com.dordero.app.view.fragments;

import android.support.v7.widget.AppCompatCheckBox;
import android.widget.CompoundButton;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitConfig;

public class DevToolFragment extends NormalFragment {

    protected AppCompatCheckBox mProxyCheckBox;
    protected AppCompatCheckBox mUACheckBox;

    /**
     * Title is a fixed literal rather than a string resource.
     */
    @Override
    protected String getTitleName() {
        return "开发者选项";
    }

    @Override
    protected String getMenuText() {
        return null;
    }

    /**
     * No menu item is shown, which is why getMenuText returns null and menuAction is empty.
     */
    @Override
    protected boolean showMenu() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.dev_tool_fragment;
    }

    @Override
    protected void menuAction() {

    }

    @Override
    protected void bindContentView() {
        mProxyCheckBox = (AppCompatCheckBox) mRoot.findViewById(R.id.proxy_cache);
        mUACheckBox = (AppCompatCheckBox) mRoot.findViewById(R.id.ua_switch);

    }

    @Override
    protected void initContentView() {
        // A checked box means the feature is disabled, matching the key names.
        boolean disable = OrbitConfig.getBoolen("disableProxy");
        mProxyCheckBox.setChecked(disable);

        boolean UADisable = OrbitConfig.getBoolen("disableUA");
        mUACheckBox.setChecked(UADisable);

    }

    @Override
    protected void bindContentListener() {

        // Listeners are attached after initContentView sets the stored states. The initial
        // setChecked calls therefore do not write back to config, provided the base class calls
        // the two methods in that order.
        mProxyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                OrbitConfig.setBoolen("disableProxy", b);
            }
        });

        mUACheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                OrbitConfig.setBoolen("disableUA", b);
            }
        });
    }
}
