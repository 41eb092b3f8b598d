/*
 * Provides a generic adapter whose rows are drawn by a country item delegate built from the
 * context; one constructor seeds the base with a data list, the other passes none.
 */
package com.dordero.app.view.adapters;

import android.content.Context;

import com.dordero.app.view.viewdelegate.CountryItemDelegate;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class CountryCodeAdapter<T> extends MultiItemTypeAdapter<T> {
    public CountryCodeAdapter(final Context context, List<T> datas) {
        super(context, datas);
        addItemViewDelegate(new CountryItemDelegate(context));
    }

    public CountryCodeAdapter(final Context context) {
        super(context);
        addItemViewDelegate(new CountryItemDelegate(context));
    }
}
