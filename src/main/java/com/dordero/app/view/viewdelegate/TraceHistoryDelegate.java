/*
 * Binds a ShowCaseLog entry to a trace_history_item row. The row shows the time of ts, a via line
 * when via is set, an avatar when one is given, and the visitor name, or an anonymous label,
 * followed by the log content.
 */
package com.dordero.app.view.viewdelegate;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.ShowCaseLog;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.TimeTool;
import com.dordero.orbitframework.widget.recyclerview.base.ItemViewDelegate;
import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;

public class TraceHistoryDelegate<T> implements ItemViewDelegate<T> {
    
    public TraceHistoryDelegate() {
    }

    @Override
    public void onCreated(ViewHolder holder) {

    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.trace_history_item;
    }

    @Override
    public boolean isForViewType(T item, int position) {
        return item instanceof ShowCaseLog;
    }

    @Override
    public void convert(ViewHolder holder, T t, int position) {
        if (t != null) {
            ShowCaseLog showCaseLog = (ShowCaseLog) t;
            holder.setText(R.id.trace_time, TimeTool.getTimeHHmmss(showCaseLog.ts));
            if (showCaseLog.via != null) {
                holder.setVisible(R.id.via, true);
                String viaInfo = String.format(ResourceTool.getString(R.string.TRACKING_VIA), showCaseLog.via);
                // The city is appended directly after the formatted via text, with nothing placed
                // between them.
                if (showCaseLog.city != null) {
                    viaInfo = viaInfo + "";
                    viaInfo = viaInfo + showCaseLog.city;
                }
                holder.setText(R.id.via, viaInfo);
            } else {
                holder.setVisible(R.id.via, false);
            }
            // The avatar image is set only when one is present; otherwise the image view is not
            // touched.
            if (showCaseLog.avatar != null) {
                holder.setImageResource(R.id.avator, showCaseLog.avatar);
            }
            // Falls back to the ANONYMOUS_USER string when visitor is null; a null visitor with
            // content X shows that label, a space, then X.
            String name = ResourceTool.getString(R.string.ANONYMOUS_USER);
            if (showCaseLog.visitor != null) {
                name = showCaseLog.visitor;
            }
            
            holder.setText(R.id.trace_content, name + " " + showCaseLog.content);
        }
    }
}
