/*
 * Renders String list items as time headers in trace_time_wrap_item. The string goes into
 * R.id.time, and on each bind the R.id.bg gradient is tinted with AppInfoTool's color. Every
 * String item matches, and convert casts to String on that basis.
 */
package com.dordero.app.view.viewdelegate;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.AppInfoTool;
import com.dordero.orbitframework.widget.recyclerview.base.ItemViewDelegate;
import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;

public class TraceHeaderDelegate<T> implements ItemViewDelegate<T> {
    
    public TraceHeaderDelegate() {
    }
    
    @Override
    public void onCreated(ViewHolder holder) {
        
    }
    
    @Override
    public int getItemViewLayoutId() {
        return R.layout.trace_time_wrap_item;
    }
    
    @Override
    public boolean isForViewType(T item, int position) {
        return item instanceof String;
    }
    
    @Override
    public void convert(ViewHolder holder, T header, int position) {
        if (header != null) {
            holder.setText(R.id.time, (String)header);
            holder.setGradientDrawableColor(R.id.bg, AppInfoTool.getViColor());
        }
    }
}
