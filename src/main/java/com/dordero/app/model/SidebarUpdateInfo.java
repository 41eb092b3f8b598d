/*
 * Pairs a name with its number of updates.
 */
package com.dordero.app.model;

public class SidebarUpdateInfo {

    public SidebarUpdateInfo(String name, int updateCount) {
        this.name = name;
        this.updateCount = updateCount;
    }

    public String name;
    public int updateCount;
}
