/*
 * Callbacks for four item actions (share, add to, download and delete), each given the clicked
 * menu item, the row's holder, the bound item and its position.
 */
package com.dordero.app.view.viewdelegate;

import android.view.MenuItem;

import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;

public interface IMenuClickListener<T> {

    public void onShare(MenuItem item, ViewHolder holder, T collectionItem, int position);

    public void onAddTo(MenuItem item, ViewHolder holder, T collectionItem, int position);

    public void onDownload(MenuItem item, ViewHolder holder, T collectionItem, int position);

    public void onDelete(MenuItem item, ViewHolder holder, T collectionItem, int position);
}
