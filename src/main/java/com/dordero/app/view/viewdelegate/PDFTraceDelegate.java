/*
 * Renders one PDFTraceData entry as a document_item_layout row with its page number, read count
 * and, when positive, read duration, plus its thumbnail or a PDF icon. The row uses the layout's
 * asset header and hides the collection header, footer and time views. Tapping rebuilds an IMAsset
 * from the JSON string in data.asset and opens it through Utils.openFile at that entry's page.
 */
package com.dordero.app.view.viewdelegate;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dordero.app.application.ContextDelegate;
import com.dordero.app.beans.PDFTraceData;
import com.dordero.app.utility.Utils;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.TimeTool;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;
import com.dordero.orbitframework.widget.recyclerview.base.ItemViewDelegate;
import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class PDFTraceDelegate implements ItemViewDelegate{

    protected Context mContext;

    public PDFTraceDelegate(Context context) {
        this.mContext = context;
    }

    @Override
    public void onCreated(ViewHolder holder) {

    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.document_item_layout;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        // convert casts to PDFTraceData without checking, so it relies on this test.
        return item instanceof PDFTraceData;
    }

    @Override
    public void convert(ViewHolder holder, Object item, int position) {
        if (item != null) {
            final PDFTraceData data = (PDFTraceData) item;
            int fileTypeRes = R.drawable.bitmap_pdf;
            holder.setVisible(R.id.collection_header_view, false);
            holder.setVisible(R.id.asset_header_view, true);
            holder.setVisible(R.id.foot, false);
            // The page number is formatted into TRACKING_PDF_READ_PAGE and used as the name text,
            // with its red tip hidden on the next line.
            holder.setRedTipText(R.id.name, String.format(ResourceTool.getString(R.string.TRACKING_PDF_READ_PAGE),data.page));
            holder.setRedTipTextShow(R.id.name, false);
            holder.setText(R.id.detail, String.format(ResourceTool.getString(R.string.TRACKING_FILE_READ_COUNTS),data.count));
            // The count-only detail set above is overwritten when the duration, truncated to int,
            // is at least 1; a duration below 1 truncates to 0 and keeps the count-only text.
            if ((int)data.duration > 0){
                holder.setText(R.id.detail, String.format(ResourceTool.getString(R.string.TRACKING_FILE_READ_DURATION), data.count,TimeTool.formatTime(ContextDelegate.getInstance().getApplication(), data.duration)));
            }
            holder.setVisible(R.id.time, false);
            // A null or empty thumbnail falls back to the bitmap_pdf drawable.
            if (!TextUtils.isEmpty(data.thumbnail)) {
                holder.setImageResource(R.id.asset_header_view, data.thumbnail);
            } else {
                holder.setImageResource(R.id.asset_header_view, fileTypeRes);
            }
            holder.setOnClickListener(R.id.body, new AvoidDoubleClickListener() {
                @Override
                public void onAvoidDoubleClick(View v) {
                    try {
                        IMAsset traceAsset = new IMAsset(new JSONObject(data.asset));
                        // The page passed is data.page - 1, so page 1 is passed as 0.
                        Utils.openFile(traceAsset ,traceAsset.getUuid(), null ,data.page -1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }
}
