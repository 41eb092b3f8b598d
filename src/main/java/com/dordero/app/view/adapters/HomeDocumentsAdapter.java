/*
 * Provides a generic adapter for home document rows, all drawn by one home documents delegate; one
 * constructor seeds the base with a data list, the other passes none.
 */
package com.dordero.app.view.adapters;

import android.content.Context;

import com.dordero.app.view.viewdelegate.HomeDocumentsDelegate;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class HomeDocumentsAdapter<T> extends MultiItemTypeAdapter<T> {
    public HomeDocumentsAdapter(Context context, List<T> datas) {
        super(context, datas);
        addItemViewDelegate(new HomeDocumentsDelegate());
    }

    public HomeDocumentsAdapter(final Context context) {
        super(context);
        addItemViewDelegate(new HomeDocumentsDelegate());
    }
}
