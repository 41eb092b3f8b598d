package com.dordero.app.view.activities;

/**
 * The page-swipe PDF preview, whose thumbnail strip (PDFThumbnailsListAdpater) jumps to a page.
 */
public class PDFPreviewActivity extends PDFPreActivity {

    public void previewItemClick(int position) {
        mViewPager.setCurrentItem(position);
    }
}
