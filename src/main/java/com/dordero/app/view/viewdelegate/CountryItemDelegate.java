/*
 * Binds Country items into the country_item layout, showing a localized name and a dialing code. A
 * tap reports the choice over EventBus and leaves the screen. The display language is decided once
 * in the constructor and kept in isChinese, which convert reads for every row.
 */
package com.dordero.app.view.viewdelegate;

import android.content.Context;
import android.view.View;

import com.dordero.app.beans.Country;
import com.dordero.app.message.CountrySelectMessage;
import com.dordero.app.utility.Utils;
import com.dordero.app.view.activities.ContainerActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;
import com.dordero.orbitframework.widget.recyclerview.base.ItemViewDelegate;
import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;

import org.greenrobot.eventbus.EventBus;

public class CountryItemDelegate<T> implements ItemViewDelegate<T> {

    /**
     * Must be a ContainerActivity, because the click handler casts it to call back().
     */
    protected Context mContext;
    protected boolean isChinese = true;

    public CountryItemDelegate(Context mContext) {
        this.mContext = mContext;
        // Only the exact value "Chinese" selects Chinese names. Null or any other value gives
        // English. A later language change does not affect a delegate already built.
        String currentLanguage = OrbitConfig.getString("currentLanguage");
        if("Chinese".equals(currentLanguage)){
            isChinese = true;
        }else{
            isChinese = false;
        }
    }

    @Override
    public void onCreated(ViewHolder holder) {

    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.country_item;
    }

    @Override
    public boolean isForViewType(T item, int position) {
        return item instanceof Country;
    }

    @Override
    public void convert(ViewHolder holder, T item, final int position) {
        if(item != null) {
            final Country country = (Country) item;
            if(isChinese){
                holder.setText(R.id.country_name,country.getName_cn());
            }else{
                holder.setText(R.id.country_name,country.getName_en());
            }
            // The code gets a "+" prefix, so a code of 44 shows as "+44".
            holder.setText(R.id.country_code,"+"+country.getCode());
            bindListener(holder,country);
        }
    }

    private void bindListener(ViewHolder holder, final Country country){
        holder.setOnClickListener(R.id.body, new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                // The keyboard is hidden and the selection posted before back() is called, so the
                // message goes out while this screen is still active.
                Utils.hideKeyboard(v);
                EventBus.getDefault().post(new CountrySelectMessage(country));
                ((ContainerActivity) mContext).back();
            }
        });
    }
}
