/*
 * Binds a FileTraceData entry to a document_item_layout row in one of two modes fixed at
 * construction. Download mode shows only a download count. Read mode shows a read count, or count
 * and duration, and sets a tap action chosen by the entry. With no asset JSON the tap opens
 * data.href in WebBrowseActivity. A PDF asset with page data opens TracePDFActivity and shows the
 * more indicator, and any other parsed asset opens through Utils.openFile. Activities are launched
 * from ContextDelegate's current activity.
 */
package com.dordero.app.view.viewdelegate;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dordero.app.application.ContextDelegate;
import com.dordero.app.model.FileTraceData;
import com.dordero.app.utility.Utils;
import com.dordero.app.view.activities.TracePDFActivity;
import com.dordero.app.view.activities.WebBrowseActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.model.Meta;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.TimeTool;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;
import com.dordero.orbitframework.widget.recyclerview.base.ItemViewDelegate;
import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class TraceFileHistoryDelegate<T> implements ItemViewDelegate<T> {
    
    /**
     * True selects download mode; the no-argument constructor defaults to it.
     */
    protected boolean mDownloadTrace;
    
    public TraceFileHistoryDelegate(boolean download) {
        this.mDownloadTrace = download;
    }
    
    public TraceFileHistoryDelegate() {
        this.mDownloadTrace = true;
    }
    
    @Override
    public void onCreated(ViewHolder holder) {
        
    }
    
    @Override
    public int getItemViewLayoutId() {
        return R.layout.document_item_layout;
    }
    
    @Override
    public boolean isForViewType(T item, int position) {
        // convert casts to FileTraceData without checking and depends on this test.
        return item instanceof FileTraceData;
    }
    
    @Override
    public void convert(ViewHolder holder, T t, int position) {
        if (t != null) {
            FileTraceData data = (FileTraceData)t;
            holder.setVisible(R.id.collection_header_view, false);
            holder.setVisible(R.id.asset_header_view, true);
            holder.setVisible(R.id.foot, false);
            holder.setRedTipText(R.id.name, data.name);
            holder.setRedTipTextShow(R.id.name, false);
            holder.setImageResource(R.id.asset_header_view, data.thumbnail);
            // Download mode sets only the count text and hides the time; it sets no tap action and
            // leaves the more indicator alone.
            if (mDownloadTrace) {
                holder.setText(R.id.detail, String.format(ResourceTool.getString(R.string.TRACKING_DOWNLOAD_COUNTS), data.count));
                holder.setVisible(R.id.time, false);
            } else {
                holder.setText(R.id.detail, String.format(ResourceTool.getString(R.string.TRACKING_FILE_READ_COUNTS), data.count));
                IMAsset asset = null;
                
                // A non-null asset string takes the asset branches; a null one goes to the href
                // branch at the end.
                if (data.asset != null) {
                    try {
                        asset = new IMAsset(new JSONObject(data.asset));
                    } catch (JSONException e) {
                        // Bad JSON is logged. asset stays null, so this row hides R.id.more and
                        // gets a click listener that does nothing.
                        e.printStackTrace();
                        holder.setVisible(R.id.more, false);
                        holder.setOnClickListener(R.id.body, new AvoidDoubleClickListener() {
                            @Override
                            public void onAvoidDoubleClick(View v) {
                            }
                        });
                    }
                    // Also reached after a parse failure, where asset is still null and the catch
                    // block has already set up the row.
                    if (asset != null) {
                        Meta meta = new Meta(asset.getMeta());
                        // The PDF test is a substring match on the mime type, so for example
                        // "application/pdf" qualifies; a null mimeType would throw here.
                        if (meta.mimeType.contains("pdf")) {
                            if (data.pages != null) {
                                holder.setVisible(R.id.more, true);
                                holder.setOnClickListener(R.id.body, new AvoidDoubleClickListener() {
                                    @Override
                                    public void onAvoidDoubleClick(View v) {
                                        Intent intent = new Intent(ContextDelegate.getInstance().getCurrentActivity(), TracePDFActivity.class);
                                        intent.putExtra("title" ,data.name);
                                        // Page data is passed in its toString() form and the asset
                                        // JSON unchanged, under the extra keys title, data and
                                        // asset.
                                        intent.putExtra("data" ,data.pages.toString());
                                        intent.putExtra("asset" ,data.asset);
                                        ContextDelegate.getInstance().getCurrentActivity().startActivity(intent);
                                    }
                                });
                            } else {
                                holder.setVisible(R.id.more, false);
                                // Copied into a separate local because asset is reassigned above,
                                // and an anonymous class can only capture effectively final
                                // locals.
                                IMAsset finalAsset = asset;
                                holder.setOnClickListener(R.id.body, new AvoidDoubleClickListener() {
                                    @Override
                                    public void onAvoidDoubleClick(View v) {
                                        Utils.openFile(finalAsset , finalAsset.getUuid());
                                    }
                                });
                            }
                        } else {
                            holder.setVisible(R.id.more, false);
                            IMAsset finalAsset = asset;
                            holder.setOnClickListener(R.id.body, new AvoidDoubleClickListener() {
                                @Override
                                public void onAvoidDoubleClick(View v) {
                                    Utils.openFile(finalAsset , finalAsset.getUuid());
                                }
                            });
                        }
                    }
                } else {
                    holder.setVisible(R.id.more, false);
                    holder.setOnClickListener(R.id.body, new AvoidDoubleClickListener() {
                        @Override
                        public void onAvoidDoubleClick(View v) {
                            // A null or empty href makes the tap do nothing.
                            if (!TextUtils.isEmpty(data.href)) {
                                WebBrowseActivity.open(ContextDelegate.getInstance().getCurrentActivity(), data.href);
                            }
                        }
                    });
                }
                // Replaces the count-only detail with count plus formatted duration when the
                // duration truncates to at least 1. Both branches hide R.id.time, so in read mode
                // it stays hidden either way.
                if ((int)data.duration > 0) {
                    holder.setText(R.id.detail, String.format(ResourceTool.getString(R.string.TRACKING_FILE_READ_DURATION), data.count, TimeTool.formatTime(ContextDelegate.getInstance().getApplication(), data.duration)));
                    holder.setVisible(R.id.time, false);
                } else {
                    holder.setVisible(R.id.time, false);
                }
            }
        }
    }
}
