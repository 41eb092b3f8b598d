/*
 * Shows a horizontal strip of PDF page thumbnails for a PDFPreviewActivity and tracks which page
 * is selected. Each item gets a quarter of the screen width, loads its image from the matching
 * entry in the data array and shows a 1-based page label. Selection lives in one shared State
 * object: a tap changes it, tells the activity, and redraws the old item. The activity can also
 * move the selection through updateState. setActivity must be called before any item is created or
 * tapped, because both paths dereference the activity.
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

import com.dordero.app.view.activities.PDFPreviewActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.ImageLoaderTool;
import com.dordero.orbitframework.toolkit.ResourceTool;

public class PDFThumbnailsListAdpater extends RecyclerView.Adapter<PDFThumbnailsListAdpater.GalleryPreviewItem> {

    protected LayoutInflater mLayoutInflater;
    protected Context mContext;
    /**
     * Image sources, one per page; the index in this array is the page position.
     */
    private String[] mData;
    /**
     * Holds the selected position shared by every bound item.
     */
    private State mState;

    private PDFPreviewActivity mActivity;

    public PDFThumbnailsListAdpater(Context context, String[] data) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.mData = data;
        mState = new State();
    }

    @Override
    public GalleryPreviewItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.gallery_thumbnail_item, parent, false);
        DisplayMetrics dm = new DisplayMetrics();
        // Needs setActivity to have run already, since mActivity is read here to get the display
        // size.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // four thumbnails fit across the screen
        int width = dm.widthPixels / 4;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(params);
        return new GalleryPreviewItem(v);
    }

    @Override
    public void onBindViewHolder(final GalleryPreviewItem holder, final int position) {
        // Only the selected position hides checkView; every other position shows it, so recycled
        // holders are always reset.
        if (mState.selected == position) {
            holder.checkView.setVisibility(View.INVISIBLE);
        } else {
            holder.checkView.setVisibility(View.VISIBLE);
        }
        ImageLoaderTool.getInstance().loadImage(mData[position], holder.thumbnail);
        // The label is 1-based, so position 0 is shown as page 1.
        holder.index.setText(String.format(ResourceTool.getString(R.string.TRACKING_PDF_READ_PAGE), position + 1));
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already selected page does nothing, so the activity is not told
                // twice.
                if (mState.selected != position) {
                    mActivity.previewItemClick(position);
                    int previous = mState.selected;
                    mState.selected = position;
                    // The tapped holder is updated directly, and the old one is rebound through
                    // notifyItemChanged so it shows checkView again.
                    holder.checkView.setVisibility(View.INVISIBLE);
                    notifyItemChanged(previous);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array counts as empty, so no items are created.
        return mData != null ? mData.length : 0;
    }

    public void setActivity(PDFPreviewActivity activity) {
        mActivity = activity;
    }

    /**
     * Sets the selection from outside the adapter. The previous and the new position are redrawn.
     */
    public void updateState(int position) {
        // Unlike a tap, this does not call previewItemClick; if position equals the current
        // selection, the same item is simply redrawn twice.
        int previous = mState.selected;
        mState.selected = position;
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    /**
     * selected starts at 0, so the first page counts as selected before any tap or update.
     */
    class State {
        int selected = 0;
    }

    public class GalleryPreviewItem extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private TextView index;
        private FrameLayout layout;
        private View checkView;

        public GalleryPreviewItem(View itemView) {
            super(itemView);
            // The casts assume the thumbnail layout uses these view types for these ids.
            layout = (FrameLayout) itemView.findViewById(R.id.gallery_thumbnail_layout);
            thumbnail = (ImageView) itemView.findViewById(R.id.gallery_thumbnail_image);
            index = (TextView) itemView.findViewById(R.id.gallery_thumbnail_text);
            checkView = itemView.findViewById(R.id.gallery_thumbnail_view);
        }

    }
}
