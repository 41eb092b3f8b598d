package com.dordero.orbitframework.widget;

/**
 * Told which sidebar item was tapped, by the item's tag (a module name).
 */
public interface ISidebarClickListener {
    void onItemClick(String tag);
}
