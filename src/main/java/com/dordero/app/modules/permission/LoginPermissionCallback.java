package com.dordero.app.modules.permission;

import com.dordero.app.application.SceneManager;
import com.dordero.orbitframework.modules.permission.IPermissionControl;

/**
 * Permission callback for actions of a signed-in user: free users get the same action as paying
 * ones, and a guest is sent to the login screen.
 */
public abstract class LoginPermissionCallback implements IPermissionControl {

    @Override
    public void onAnonymousPermission() {
        SceneManager.getInstance().login();
    }

    @Override
    public void onFreePermission() {
        onPayingPermission();
    }
}
