/*
 * Provides a generic adapter for home product rows, drawn by one home product delegate; one
 * constructor seeds the base with a data list, the other passes none.
 */
package com.dordero.app.view.adapters;

import android.content.Context;

import com.dordero.app.view.viewdelegate.HomeProductDelegate;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class HomeProductAdapter<T> extends MultiItemTypeAdapter<T> {
    public HomeProductAdapter(Context context, List<T> datas) {
        super(context, datas);
        addItemViewDelegate(new HomeProductDelegate());
    }

    public HomeProductAdapter(final Context context) {
        super(context);
        addItemViewDelegate(new HomeProductDelegate());
    }
}
