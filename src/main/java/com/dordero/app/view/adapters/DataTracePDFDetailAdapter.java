/*
 * Provides a raw-typed adapter whose rows are drawn by a PDF trace delegate built from the
 * context; one constructor passes an initial data list to the base, the other does not.
 */
package com.dordero.app.view.adapters;

import android.content.Context;

import com.dordero.app.view.viewdelegate.PDFTraceDelegate;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class DataTracePDFDetailAdapter extends MultiItemTypeAdapter {
    public DataTracePDFDetailAdapter(final Context context, List datas) {
        super(context, datas);
        addItemViewDelegate(new PDFTraceDelegate(context));
    }

    public DataTracePDFDetailAdapter(final Context context) {
        super(context);
        addItemViewDelegate(new PDFTraceDelegate(context));
    }

}
