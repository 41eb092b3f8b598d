/*
 * Lists the results of a PDF text search, one row per SearchTaskResult, each showing that result's
 * page bitmap, its hit count and its one-based page number. Bitmaps come from an
 * IBitmapGetterDelegate and clicks go to a PDFReaderActivity, both set after construction. setData
 * replaces the list without notifying, so callers must trigger a refresh themselves.
 */
package com.dordero.app.view.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.SearchTaskResult;
import com.dordero.app.view.activities.PDFReaderActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.toolkit.ResourceTool;

import java.util.ArrayList;
import java.util.List;

public class PDFSearchListAdapter extends RecyclerView.Adapter<PDFSearchListAdapter.MyViewHolder> {
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    /**
     * Starts as an empty list, but the constructor and setData replace it, possibly with null,
     * which getItemCount treats as zero rows.
     */
    protected List<SearchTaskResult> mData = new ArrayList<>();
    MuPDFCore mCore;
    private PDFReaderActivity mActivity;
    private IBitmapGetterDelegate mBitmapDelegate;

    public void setBitmapDelegate(IBitmapGetterDelegate bitmapDelegate) {
        this.mBitmapDelegate = bitmapDelegate;
    }

    public PDFSearchListAdapter(Context context, MuPDFCore mCore, List<SearchTaskResult> data) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.mCore = mCore;
        this.mData = data;
    }

    @Override
    public PDFSearchListAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new PDFSearchListAdapter.MyViewHolder(mLayoutInflater.inflate(R.layout.pdf_search_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The bitmap is looked up by the result's page number, not by the row position.
        holder.image.setImageBitmap(mBitmapDelegate.getBitmap(mData.get(position).pageNumber));
        holder.text.setText(String.format(ResourceTool.getString(R.string.SEARCH_RESULTS_WITH_COUNT), mData.get(position).searchBoxes.length));

        // For a single hit while the currentLanguage setting is "English", the count text is
        // formatted again and its last character dropped, e.g. a 9-character string keeps its
        // first 8.
        if (mData.get(position).searchBoxes.length == 1 && "English".equals(OrbitConfig.getString("currentLanguage"))) {
            String data = String.format(ResourceTool.getString(R.string.SEARCH_RESULTS_WITH_COUNT), mData.get(position).searchBoxes.length);
            holder.text.setText(data.substring(0, data.length() - 1));
        }
        // pageNumber is zero-based, so a result on page 0 is labeled 1.
        holder.page.setText(String.format(ResourceTool.getString(R.string.TRACKING_PDF_READ_PAGE), mData.get(position).pageNumber + 1));
        holder.layout.setOnClickListener(new View.OnClickListener() { //给layout设置点击事件
            @Override
            public void onClick(View view) {
                // Passes the row position, not the page number, to the activity.
                mActivity.searchItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * The given list object itself is kept, so later changes to it show here once the adapter is
     * notified.
     */
    public void setData(List<SearchTaskResult> data) {
        mData = data;
    }

    public void setActivity(PDFReaderActivity activity) {
        this.mActivity = activity;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView text;
        ImageView image;
        TextView page;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.layout = (LinearLayout) itemView.findViewById(R.id.pdf_search_layout);
            this.text = (TextView) itemView.findViewById(R.id.pdf_search_item_text);
            this.image = (ImageView) itemView.findViewById(R.id.pdf_search_item_image);
            this.page = (TextView) itemView.findViewById(R.id.pdf_search_page);
        }
    }

    /**
     * 回调接口
     */
    public interface IBitmapGetterDelegate {
        public Bitmap getBitmap(int position);
    }
}
