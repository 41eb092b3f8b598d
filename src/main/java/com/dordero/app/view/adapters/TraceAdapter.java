/*
 * Multi-type list adapter with a single trace row delegate, chosen by sort order. It keeps that
 * delegate so showcase flags can be passed on to it later.
 */
package com.dordero.app.view.adapters;

import android.content.Context;

import com.dordero.app.view.viewdelegate.CreatedDelegate;
import com.dordero.app.view.viewdelegate.TraceItemDelegate;
import com.dordero.app.view.viewdelegate.UpdatedDelegate;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import java.util.HashMap;

public class TraceAdapter<T> extends MultiItemTypeAdapter<T> {

    /**
     * Either a CreatedDelegate or an UpdatedDelegate; it is set in the constructor and never
     * replaced.
     */
    protected TraceItemDelegate mDelegate;

    public TraceAdapter(Context context, boolean sortByCreate) {
        super(context);
        if (sortByCreate) {
            mDelegate = new CreatedDelegate();
            addItemViewDelegate(mDelegate);
        } else {
            mDelegate = new UpdatedDelegate();
            addItemViewDelegate(mDelegate);
        }
    }

    /**
     * Passes the map on to the current delegate; the null check is kept even though the
     * constructor always sets it.
     */
    public void updateShowcaseMap(HashMap<String, Boolean> showcaseMap) {
        if (mDelegate != null) {
            mDelegate.updateShowCaseMap(showcaseMap);
        }
    }
}
