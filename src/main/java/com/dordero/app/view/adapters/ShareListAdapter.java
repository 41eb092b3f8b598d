/*
 * Multi-type list adapter whose only row type is drawn by ShareItemDelegate.
 */
package com.dordero.app.view.adapters;

import android.content.Context;

import com.dordero.app.view.viewdelegate.ShareItemDelegate;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

public class ShareListAdapter extends MultiItemTypeAdapter {
    public ShareListAdapter(Context context) {
        super(context);
        addItemViewDelegate(new ShareItemDelegate());
    }
}
