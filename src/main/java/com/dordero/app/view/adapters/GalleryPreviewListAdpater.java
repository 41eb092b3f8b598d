/*
 * Shows image thumbnails from an array of URLs, each view a quarter of the screen wide and labeled
 * with its one-based index. A State object holds the selected position: the selected row hides its
 * check view and every other bound row shows it. Clicking an unselected row reports the position
 * to the GalleryActivity and records it, and updateState lets outside code move the selection.
 */
package com.dordero.app.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordero.app.view.activities.GalleryActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.ImageLoaderTool;

public class GalleryPreviewListAdpater extends RecyclerView.Adapter<GalleryPreviewListAdpater.GalleryPreviewItem> {
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    private String[] mData;
    /**
     * Set through setActivity; it must be set before the first view is created, since
     * onCreateViewHolder reads the display metrics through it.
     */
    private GalleryActivity mActivity;
    private State mState; //State，记录RecycleView选中的条目

    class State {
        int selected = 0; //初始显示第一条记录
    }

    public GalleryPreviewListAdpater(Context context, String[] imageUrlList) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mData = imageUrlList;
        mState = new State();
    }

    /**
     * Sizes each item by the current display width, e.g. a 1080-pixel-wide display gives
     * 270-pixel-wide thumbnails that fill the parent's height.
     */
    @Override
    public GalleryPreviewItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.gallery_thumbnail_item, parent, false);
        //图片显示为列表屏幕宽度的1/4
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels / 4;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        return new GalleryPreviewItem(view);
    }

    @Override
    public void onBindViewHolder(final GalleryPreviewItem holder, final int position) {
        if (mState.selected == position) { //state记录了当前列表项的选中情况
            holder.checkView.setVisibility(View.INVISIBLE);
        } else {
            holder.checkView.setVisibility(View.VISIBLE);
        }
        ImageLoaderTool.getInstance().loadImage(mData[position], holder.thumbnail);
        holder.index.setText(String.valueOf(position + 1));
        // The listener keeps the position from this bind; a click on the already selected row does
        // nothing, otherwise the activity is told first, then the state and this row's check view
        // are updated.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mState.selected != position) {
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
        // A null array gives an empty list.
        return mData != null ? mData.length : 0;
    }

    public void setActivity(GalleryActivity activity) {
        this.mActivity = activity;
    }

    /**
     * 外部调用更新state.selected
     *
     * @param position 当前选中的位置
     */
    public void updateState(int position) {
        // Only the row at position is rebound, which hides its check view under the new state.
        mState.selected = position;
        notifyItemChanged(position);
    }

    public class GalleryPreviewItem extends RecyclerView.ViewHolder {
        private FrameLayout layout;
        private ImageView thumbnail;
        private TextView index;
        private View checkView;

        public GalleryPreviewItem(View view) {
            super(view);
            layout = (FrameLayout) view.findViewById(R.id.gallery_thumbnail_layout);
            thumbnail = (ImageView) view.findViewById(R.id.gallery_thumbnail_image);
            index = (TextView) view.findViewById(R.id.gallery_thumbnail_text);
            checkView = view.findViewById(R.id.gallery_thumbnail_view);
        }
    }
}
