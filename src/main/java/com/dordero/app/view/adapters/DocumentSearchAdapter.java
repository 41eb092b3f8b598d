/*
 * Builds a document search list adapter whose rows are all drawn by one collection item search
 * delegate.
 */
package com.dordero.app.view.adapters;

import android.content.Context;

import com.dordero.app.view.viewdelegate.CollectionItemSearchDelegate;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

public class DocumentSearchAdapter extends MultiItemTypeAdapter {
    public DocumentSearchAdapter(Context context) {
        super(context);
        addItemViewDelegate(new CollectionItemSearchDelegate());
    }
}
