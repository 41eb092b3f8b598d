/*
 * Lists downloads with two row delegates: an asset delegate given this adapter, the label
 * "Downloads" and the parent id passed in, and a folder delegate built from the context.
 */
package com.dordero.app.view.adapters;

import android.content.Context;

import com.dordero.app.view.viewdelegate.DownloadsAssetItemDelegate;
import com.dordero.app.view.viewdelegate.FolderItemDelegate;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

public class DownloadsAdapter extends MultiItemTypeAdapter {
    public DownloadsAdapter(Context context, String parentId) {
        super(context);
        addItemViewDelegate(new DownloadsAssetItemDelegate(this, "Downloads", parentId));
        addItemViewDelegate(new FolderItemDelegate(context));
    }


}
