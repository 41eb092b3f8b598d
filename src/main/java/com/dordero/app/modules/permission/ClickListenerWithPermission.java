/*
 * A debounced click listener whose click is sent through the group controller, so subclasses only
 * supply the per-group permission callbacks.
 */
package com.dordero.app.modules.permission;

import android.view.View;

import com.dordero.orbitframework.modules.permission.IPermissionControl;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;

/**
 * 带有权限控制的点击监听
 */

public abstract class ClickListenerWithPermission extends AvoidDoubleClickListener implements IPermissionControl {
    @Override
    public void onAvoidDoubleClick(View v) {
        // The listener itself is the callback target, and which of its methods runs depends on the
        // current group.
        GroupControl.getInstance().applyPermission(ClickListenerWithPermission.this);
    }
}
