/*
 * Reuses AssetItemDelegate's row binding but supplies share_item_menu as the item menu. On delete
 * it removes nothing itself; it posts a DeleteShareItemMessage carrying the row position on the
 * default EventBus.
 */
package com.dordero.app.view.viewdelegate;

import android.view.MenuItem;

import com.dordero.app.message.DeleteShareItemMessage;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;

import org.greenrobot.eventbus.EventBus;

public class ShareItemDelegate<T> extends AssetItemDelegate<T>{

    @Override
    public int getMenuResId(T item) {
        return R.menu.share_item_menu;
    }

    @Override
    public void onDelete(MenuItem menuItem, ViewHolder holder, T cartItem, int position) {
        EventBus.getDefault().post(new DeleteShareItemMessage(position));
    }
    
}
