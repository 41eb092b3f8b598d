/*
 * Builds a notification list adapter whose rows are all drawn by one notification item delegate.
 */
package com.dordero.app.view.adapters;

import android.content.Context;

import com.dordero.app.view.viewdelegate.NotificationItemDelegate;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

public class NotificationAdapter extends MultiItemTypeAdapter {
    public NotificationAdapter(Context context) {
        super(context);
        addItemViewDelegate(new NotificationItemDelegate());
    }
}
