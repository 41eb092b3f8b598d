/*
 * Provides a generic adapter for home download rows, drawn by a home downloads delegate that is
 * handed this adapter; one constructor seeds the base with a data list, the other passes none.
 */
package com.dordero.app.view.adapters;

import android.content.Context;

import com.dordero.app.view.viewdelegate.HomeDownloadsDelegate;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class HomeDownloadsAdapter<T> extends MultiItemTypeAdapter<T> {
    public HomeDownloadsAdapter(Context context, List<T> datas) {
        super(context, datas);
        addItemViewDelegate(new HomeDownloadsDelegate(this));
    }

    public HomeDownloadsAdapter(final Context context) {
        super(context);
        addItemViewDelegate(new HomeDownloadsDelegate(this));
    }
}
