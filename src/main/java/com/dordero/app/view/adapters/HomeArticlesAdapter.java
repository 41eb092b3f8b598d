/*
 * Provides a generic adapter for home article rows, all drawn by one home articles delegate; one
 * constructor seeds the base with a data list, the other passes none.
 */
package com.dordero.app.view.adapters;

import android.content.Context;

import com.dordero.app.view.viewdelegate.HomeArticlesDelegate;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class HomeArticlesAdapter<T> extends MultiItemTypeAdapter<T> {
    public HomeArticlesAdapter(Context context, List<T> datas) {
        super(context, datas);
        addItemViewDelegate(new HomeArticlesDelegate());
    }

    public HomeArticlesAdapter(final Context context) {
        super(context);
        addItemViewDelegate(new HomeArticlesDelegate());
    }
}
