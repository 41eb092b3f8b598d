/*
 * Holds the process-wide current user group and sends permission callbacks according to it.
 * Callers reach one lazily created instance, set or read the group, and pass a callback to
 * applyPermission. That method calls exactly one of the three callback methods, or none for a
 * group string that matches no constant.
 */
package com.dordero.app.modules.permission;

import com.dordero.orbitframework.modules.permission.IGroupControl;
import com.dordero.orbitframework.modules.permission.IPermissionControl;

/**
 * 组控制器
 */

public class GroupControl implements IGroupControl {
    static GroupControl mInstance;
    /**
     * Starts as Paying until setCurrentGroup replaces it.
     */
    protected String mCurrentGroup = Group.Paying;

    public static GroupControl getInstance() {
        if (mInstance == null) {
            synchronized (GroupControl.class) {
                if (mInstance == null) {
                    mInstance = new GroupControl();
                }
            }
        }

        return mInstance;
    }

    private GroupControl() {

    }

    @Override
    public String getCurrentGroup() {
        return mCurrentGroup;
    }

    @Override
    public void setCurrentGroup(String group) {
        mCurrentGroup = group;
    }

    @Override
    public void applyPermission(IPermissionControl permissionControl) {
        // A null callback is ignored.
        if (permissionControl != null) {
            // A string matching none of the Group constants falls through, so no callback runs.
            switch (getCurrentGroup()) {
                case Group.Anonymous:
                    permissionControl.onAnonymousPermission();
                    break;
                case Group.Free:
                    permissionControl.onFreePermission();
                    break;
                case Group.Paying:
                    permissionControl.onPayingPermission();
                    break;
            }
        }
    }
}
