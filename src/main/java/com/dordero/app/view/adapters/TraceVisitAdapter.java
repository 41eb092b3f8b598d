/*
 * Registers the same header and history delegates as TraceHistoryAdapter. The file history
 * delegate here is built with false instead of its no-argument constructor.
 */
package com.dordero.app.view.adapters;

import android.content.Context;

import com.dordero.app.view.viewdelegate.TraceFileHistoryDelegate;
import com.dordero.app.view.viewdelegate.TraceHeaderDelegate;
import com.dordero.app.view.viewdelegate.TraceHistoryDelegate;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

public class TraceVisitAdapter extends MultiItemTypeAdapter {

    public TraceVisitAdapter(Context context) {
        super(context);
        addItemViewDelegate(new TraceHeaderDelegate());
        addItemViewDelegate(new TraceHistoryDelegate());
        addItemViewDelegate(new TraceFileHistoryDelegate(false));
    }

}
