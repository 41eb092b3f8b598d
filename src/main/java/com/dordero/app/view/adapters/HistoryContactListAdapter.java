/*
 * Builds a history contact list adapter whose rows are all drawn by one history contact item
 * delegate.
 */
package com.dordero.app.view.adapters;

import android.content.Context;

import com.dordero.app.view.viewdelegate.HistoryContactItemDelegate;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

public class HistoryContactListAdapter extends MultiItemTypeAdapter {
    public HistoryContactListAdapter(Context context) {
        super(context);
        addItemViewDelegate(new HistoryContactItemDelegate());
    }
}
