/*
 * Callback with one hook per access level: anonymous, free, paying.
 */
package com.dordero.orbitframework.modules.permission;

public interface IPermissionControl {
    void onAnonymousPermission();
    void onFreePermission();
    void onPayingPermission();
}
