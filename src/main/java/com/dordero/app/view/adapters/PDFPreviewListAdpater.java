/*
 * Shows one thumbnail per page of a MuPDF document, with the page count taken from the MuPDFCore
 * and each bitmap fetched from an IBitmapGetterDelegate by page index. Selection works through a
 * State object: the selected row hides its check view, the others show it. Clicking an unselected
 * row tells the PDFReaderActivity and records the position, and updateState lets outside code move
 * the selection. Both the bitmap delegate and the activity are set after construction and must be
 * in place before rows are bound or clicked.
 */
package com.dordero.app.view.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFCore;
import com.dordero.app.view.activities.PDFReaderActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.ResourceTool;

public class PDFPreviewListAdpater extends RecyclerView.Adapter<PDFPreviewListAdpater.PDFPreviewItem> {
    protected Context mContext;
    private PDFReaderActivity mActivity;
    protected LayoutInflater mLayoutInflater;
    private MuPDFCore mCore;
    private State mState; //State，记录RecycleView选中的条目
    /**
     * Supplies page bitmaps; onBindViewHolder calls it without a null check, so setBitmapDelegate
     * must come before the first bind.
     */
    private IBitmapGetterDelegate mBitmapDelegate;

    public void setBitmapDelegate(IBitmapGetterDelegate bitmapDelegate) {
        this.mBitmapDelegate = bitmapDelegate;
    }

    class State {
        int selected = 0; //初始显示第一条记录
    }

    public PDFPreviewListAdpater(Context context, MuPDFCore core) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mCore = core;
        mState = new State();
    }

    @Override
    public PDFPreviewItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.pdf_thumbnail_item, parent, false);
        return new PDFPreviewItem(view);
    }

    @Override
    public void onBindViewHolder(final PDFPreviewItem holder, final int position) {
        if (mState.selected == position) { //state记录了当前列表项的选中情况
            holder.checkView.setVisibility(View.INVISIBLE);
        } else {
            holder.checkView.setVisibility(View.VISIBLE);
        }
        // The row position doubles as the zero-based page index, while the label below shows it
        // one-based, so position 0 reads as page 1 in the TRACKING_PDF_READ_PAGE format.
        holder.thumbnail.setImageBitmap(mBitmapDelegate.getBitmap(position));
        //每个条目显示其页数
        holder.index.setText(String.format(ResourceTool.getString(R.string.TRACKING_PDF_READ_PAGE), position + 1));

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-clicking the selected row is ignored, so the activity is only called when the
                // selection changes.
                if (mState.selected != position) {
                    //将该条目位置传给PDFReaderActivity对应的方法
                    mActivity.previewItemClick(position);
                    //将该选中条目的位置保存在state.selected中，下次直接引用
                    mState.selected = position;

                    holder.checkView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null core gives zero rows.
        return mCore != null ? mCore.countPages() : 0;
    }

    public void setActivity(PDFReaderActivity activity) {
        this.mActivity = activity;
    }

    /**
     * 外部调用更新state.selected
     *
     * @param position 当前选中的位置
     */
    public void updateState(int position) {
        // Only the newly selected row is rebound here.
        mState.selected = position;
        notifyItemChanged(position);
    }

    public class PDFPreviewItem extends RecyclerView.ViewHolder {
        private RelativeLayout layout;
        private ImageView thumbnail;
        private TextView index;
        private View checkView;

        public PDFPreviewItem(View view) {
            super(view);
            layout = (RelativeLayout) view.findViewById(R.id.pdf_thumbnail_layout);
            thumbnail = (ImageView) view.findViewById(R.id.pdf_thumbnail_image);
            index = (TextView) view.findViewById(R.id.pdf_thumbnail_text);
            checkView = view.findViewById(R.id.pdf_thumbnail_view);
        }
    }

    /**
     * 回调接口
     */
    public interface IBitmapGetterDelegate {
        /**
         * Returns the bitmap for the given zero-based page index.
         */
        public Bitmap getBitmap(int position);
    }
}
