/*
 * Multi-type list adapter that can draw three row kinds in one list: a header, a history entry and
 * a file history entry.
 */
package com.dordero.app.view.adapters;

import android.content.Context;

import com.dordero.app.view.viewdelegate.TraceFileHistoryDelegate;
import com.dordero.app.view.viewdelegate.TraceHeaderDelegate;
import com.dordero.app.view.viewdelegate.TraceHistoryDelegate;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

public class TraceHistoryAdapter extends MultiItemTypeAdapter {

    public TraceHistoryAdapter(Context context) {
        super(context);
        addItemViewDelegate(new TraceHeaderDelegate());
        addItemViewDelegate(new TraceHistoryDelegate());
        addItemViewDelegate(new TraceFileHistoryDelegate());
    }

}
