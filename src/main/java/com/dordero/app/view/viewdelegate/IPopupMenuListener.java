/*
 * A single callback for a popup menu click, given the row's holder, the bound data and the
 * position, that returns a boolean result.
 */
package com.dordero.app.view.viewdelegate;

import android.view.MenuItem;

import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;

public interface IPopupMenuListener<T> {

    boolean onPopupMenuItemClick(MenuItem item, ViewHolder holder, T data, int position);
}
