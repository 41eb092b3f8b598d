package com.dordero.app.view.viewdelegate;

import android.view.View;

import com.dordero.app.message.SelectEmailMessage;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;
import com.dordero.orbitframework.widget.recyclerview.base.ItemViewDelegate;
import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * Row for an email address. Strings that fail BaseTool.checkEmail are left for another delegate.
 */
public class HistoryContactItemDelegate implements ItemViewDelegate<String> {

    @Override
    public void onCreated(ViewHolder holder) {
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_contact;
    }

    @Override
    public boolean isForViewType(String item, int position) {
        return BaseTool.checkEmail(item);
    }

    @Override
    public void convert(ViewHolder holder, final String _email, int position) {
        holder.setText(R.id.contact_name, _email);
        holder.setOnClickListener(R.id.contact_bg, new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View view) {
                // The selection goes out on the default EventBus, so every registered
                // SelectEmailMessage subscriber receives it.
                EventBus.getDefault().post(new SelectEmailMessage(_email));
            }
        });
    }
}
