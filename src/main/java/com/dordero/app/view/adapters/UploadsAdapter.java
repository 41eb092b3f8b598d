/*
 * Multi-type list adapter with one upload row delegate, which is given both this adapter and a
 * type string.
 */
package com.dordero.app.view.adapters;

import android.content.Context;

import com.dordero.app.view.viewdelegate.UploadsItemDelegate;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

public class UploadsAdapter extends MultiItemTypeAdapter {
    /**
     * The no-argument form uses the type string "Uploads".
     */
    public UploadsAdapter(Context context) {
        super(context);
        addItemViewDelegate(new UploadsItemDelegate(this, "Uploads"));
    }

    public UploadsAdapter(Context context, String type) {
        super(context);
        addItemViewDelegate(new UploadsItemDelegate(this, type));
    }
}
