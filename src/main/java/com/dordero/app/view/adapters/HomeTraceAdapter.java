/*
 * Provides a generic adapter for home trace rows, drawn by a home trace delegate built from the
 * context; one constructor seeds the base with data, the other passes none.
 */
package com.dordero.app.view.adapters;

import android.content.Context;

import com.dordero.app.view.viewdelegate.HomeTraceDelegate;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class HomeTraceAdapter<T> extends MultiItemTypeAdapter<T> {
    public HomeTraceAdapter(Context context, List<T> datas) {
        super(context, datas);
        addItemViewDelegate(new HomeTraceDelegate(context));
    }

    public HomeTraceAdapter(final Context context) {
        super(context);
        addItemViewDelegate(new HomeTraceDelegate(context));
    }
}
