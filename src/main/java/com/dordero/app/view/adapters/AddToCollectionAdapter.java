/*
 * Builds a list adapter whose rows are all drawn by a single add-to-collection item delegate,
 * which is created with the adapter's context.
 */
package com.dordero.app.view.adapters;

import android.content.Context;

import com.dordero.app.view.viewdelegate.AddToCollectionItemDelegate;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

public class AddToCollectionAdapter extends MultiItemTypeAdapter {
    public AddToCollectionAdapter(Context context) {
        super(context);
        addItemViewDelegate(new AddToCollectionItemDelegate(context));
    }
}
