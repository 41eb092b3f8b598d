/*
 * Holds a current group name and applies permissions through a callback.
 */
package com.dordero.orbitframework.modules.permission;

public interface IGroupControl {

    void setCurrentGroup(String group);
    String getCurrentGroup();
    void applyPermission(IPermissionControl parms);
}
