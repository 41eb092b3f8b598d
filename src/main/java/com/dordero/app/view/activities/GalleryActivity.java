/*
 * A full-screen, swipeable image viewer driven by parallel arrays from the launching Intent's
 * extras: URLs, thumbnails, titles, asset JSON, original-image flags and shareable flags, all
 * indexed by page position. ImagePagerAdapter builds each page from those arrays. A page with an
 * asset shows its original when flagged, or else its thumbnail plus a button that runs network and
 * space checks before calling download. download shows a progress dialog, queues a Downloader
 * task, and on success rewrites that page's URL and flag and loads the image into the page's
 * second view. Page changes update the title and the share/add menu, and log view statistics for
 * the page being left; onDestroy logs the last page.
 */
package com.dordero.app.view.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dordero.app.callback.IAssetDownloadCallBack;
import com.dordero.app.widget.MagicTextView;
import com.dordero.app.widget.ScaleImageView;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.model.Meta;
import com.dordero.orbitframework.modules.downloader.DownloadProgress;
import com.dordero.orbitframework.modules.downloader.DownloadTask;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.modules.downloader.callback.AssetDownloadCallback;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.toolkit.DeviceInfoTool;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.ImageLoaderTool;
import com.dordero.orbitframework.toolkit.NetworkTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.view.BaseActivity;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryActivity extends BaseActivity {
    /**
     * Bundle key for the current pager index across recreation.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    protected Toolbar mToolBar;
    protected TextView mTitle;
    ViewPager pager;
    /**
     * Colour text from the "backgroundColor" extra, parsed by getColor; initView replaces null
     * with "" so the adapter can check its length.
     */
    String backgroundColor = null;
    private Menu mMenu;
    /**
     * Index of the page first shown; a restored state overwrites it.
     */
    private int mStartPosition;
    /**
     * Read from the "urls" extra; its length is the page count, so the other per-page arrays must
     * be at least this long. download replaces an entry with a local file URL.
     */
    private String[] mImageUrls;
    private String[] mThumbnails;
    private String[] mTitles;
    /**
     * Asset JSON per page; an empty entry means a plain image with no menu, no download button and
     * no statistics.
     */
    private String[] mAssets;
    /**
     * True where the original image is available; download sets it, and the adapter then shows
     * mImageUrls instead of the thumbnail.
     */
    private boolean[] mFlags;
    /**
     * Static, so it is shared by every instance and stays set after this activity ends until
     * replaced.
     */
    private static IAssetDownloadCallBack mDownloadCallBack;
    /**
     * Time the current page became visible, passed into the view-duration statistic.
     */
    private long mStartTime;
    /**
     * May be null, in which case the share item is never hidden for asset pages.
     */
    private boolean[] mShareables;
    /**
     * Page whose view statistics are logged at the next page selection.
     */
    private int mOldPosition = 0;
    /**
     * Parses "r,g,b,a" with alpha last: "255,0,0,128" gives Color.argb(128, 255, 0, 0), a
     * half-transparent red. Any other number of comma-separated parts returns -1, and a part that
     * is not a plain integer, including one with spaces, makes Integer.parseInt throw
     * NumberFormatException.
     */
    int getColor(String color){
        String [] nums = color.split(",");
        if(nums.length == 4)
            return Color.argb(Integer.parseInt(nums[3]), Integer.parseInt(nums[0]),Integer.parseInt(nums[1]), Integer.parseInt(nums[2]));

        return -1;
    }

    /**
     * Only the success branch of download calls this callback, passing true and the asset's UUID.
     */
    public static void setDownloadCallBack(IAssetDownloadCallBack callBack)
    {
        mDownloadCallBack = callBack;
    }

    /**
     * initView and bindListener dereference these fields, so the lookups must happen first.
     */
    protected void bindView() {
        mToolBar=(Toolbar)findViewById(R.id.toolbar);
        pager = (ViewPager) findViewById(R.id.pager);
        mTitle=(TextView)findViewById(R.id.gallery_title);
    }

    /**
     * Reads every per-page array from the Intent extras, then shows the start page.
     */
    protected void initView() {
        setSupportActionBar(mToolBar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        Bundle bundle = getIntent().getExtras();
        assert bundle != null;
        mImageUrls = bundle.getStringArray("urls");
        mThumbnails = bundle.getStringArray("thumbnails");
        mTitles = bundle.getStringArray("titles");
        mAssets = bundle.getStringArray("data");
        mFlags = bundle.getBooleanArray("flags");
        mShareables=bundle.getBooleanArray("shareables");
        // Defaults to "" rather than null so the adapter's length check is safe.
        backgroundColor=bundle.getString("backgroundColor","");
        mStartPosition = bundle.getInt("startpos");
        // Starting equal to the start page means the first swipe logs statistics for the page the
        // user opened.
        mOldPosition = mStartPosition;
        if(mToolBar!=null)
        {
            // The toolbar sits transparently over the image, and its own title is blanked because
            // mTitle shows the per-page title.
            mToolBar.setBackgroundColor(Color.TRANSPARENT);
            ab.setTitle("");
        }
        mTitle.setText(mTitles[mStartPosition]);
        // The adapter takes only the titles; every other array is read through the outer instance.
        pager.setAdapter(new ImagePagerAdapter(mTitles));
        pager.setCurrentItem(mStartPosition);
        // Starts timing the first page's view.
        mStartTime=System.currentTimeMillis();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current page index is saved under STATE_POSITION, alongside the view state.
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Falls back to the current value when the key is absent.
        mStartPosition = savedInstanceState.getInt(STATE_POSITION, mStartPosition);
        pager.setCurrentItem(mStartPosition);
    }

    protected int getLayoutId() {
        return R.layout.gallery_activity;
    }

    protected void bindListener() {
        // Runs on each page change; it keeps the menu and title in step with the page and handles
        // view statistics.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // mTitles is indexed directly, so it must cover every position the pager can
                // reach.
                if(GalleryActivity.this.mTitle!=null)
                {
                    GalleryActivity.this.mTitle.setText(GalleryActivity.this.mTitles[position]);
                }
                // 隐藏分享、添加到收藏文件夹按钮
                if (TextUtils.isEmpty(mAssets[position])) {
                    // mMenu stays null until onCreateOptionsMenu runs, so a selection before that
                    // changes no items.
                    if (mMenu != null) {
                        for (int i = 0; i < mMenu.size(); i++) {
                            mMenu.getItem(i).setVisible(false);
                            mMenu.getItem(i).setEnabled(false);
                        }
                    }
                } else {
                    // When mShareables is null, the menu keeps whatever state the previous page
                    // left it in.
                    if (mShareables != null) {
                        if (mShareables[position]) {
                            if (mMenu != null) {
                                for (int i = 0; i < mMenu.size(); i++) {
                                    mMenu.getItem(i).setVisible(true);
                                    mMenu.getItem(i).setEnabled(true);
                                }
                            }
                        } else {
                            // Only the share item is hidden here; any other item keeps its current
                            // state.
                            if (mMenu != null) {
                                for (int i = 0; i < mMenu.size(); i++) {
                                    if (mMenu.getItem(i).getItemId() == R.id.share) {
                                        mMenu.getItem(i).setVisible(false);
                                        mMenu.getItem(i).setEnabled(false);
                                    }
                                }
                            }
                        }
                    }
                }

                // 埋点
                if (!TextUtils.isEmpty(mAssets[mOldPosition])) {
                    // Stats are logged for the page being left (mOldPosition), not the new one.
                    // Swiping from page 2 to 3 logs page 2's view using the time since mStartTime.
                    // Then mOldPosition becomes 3 and the timer restarts. A JSON error only skips
                    // logging.
                    try {
                        IMAsset asset = new IMAsset(new JSONObject(mAssets[mOldPosition]));
                        Meta meta = asset.getMetaInfo();
                        StatsParamGen.getInstance().localizeStatsParam("asset",
                                "view",
                                asset.getUuid(),
                                StatsParamGen.StatsValueFactory.createFilesViewValue(meta.name, mStartTime));
                        // The extra "view_original" event is logged only when that page's original
                        // was present.
                        if (mFlags[mOldPosition]) {
                            StatsParamGen.getInstance().localizeStatsParam(
                                    "asset",
                                    "view_original",
                                    asset.getUuid(),
                                    StatsParamGen.StatsValueFactory.createOneKeyValue("name", meta.name));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mOldPosition = position;
                mStartTime = System.currentTimeMillis();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Jumps the pager; a different index triggers onPageSelected and its statistics like a swipe.
     */
    public void previewItemClick(int position) {
        pager.setCurrentItem(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gallery_menu, menu);
        // Kept so the page-change listener can toggle items later.
        mMenu = menu;
        // Applies the same visibility rules as onPageSelected, but to the start page.
        if (TextUtils.isEmpty(mAssets[mStartPosition])) {
            if (mMenu != null) {
                for (int i = 0; i < mMenu.size(); i++) {
                    mMenu.getItem(i).setVisible(false);
                    mMenu.getItem(i).setEnabled(false);
                }
            }
        } else {
            if (mShareables != null) {
                if (!mShareables[mStartPosition]) {
                    if (mMenu != null) {
                        if (mMenu.size() > 0) {
                            for (int i = 0; i < mMenu.size(); i++) {
                                if (mMenu.getItem(i).getItemId() == R.id.share) {
                                    mMenu.getItem(i).setVisible(false);
                                    mMenu.getItem(i).setEnabled(false);
                                }

                            }
                        }
                    }
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both actions rebuild an IMAsset from the current page's JSON. A parse failure is printed
        // and reported through SentryTool, and no share or add happens.
        if (item.getItemId() == R.id.share) {
            try {
                ShareActivity.share(this,
                        IMCollectionItem.createFromAsset(
                                new IMAsset(new JSONObject(mAssets[pager.getCurrentItem()]))));
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }

        } else if (item.getItemId() == R.id.add) {
            try {
                AddToCollectionActivity.add(this, IMCollectionItem.createFromAsset(
                        new IMAsset(new JSONObject(mAssets[pager.getCurrentItem()]))));
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }

        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads the original for one page. startView is the page's thumbnail view, finalView the
     * view for the original, download the button, and position the array index to update.
     */
    public void download(final IMAsset asset, final ImageView startView, final ImageView finalView, final View download, final int position) {
        final Meta meta = new Meta(asset.getMeta());
        final long startTime = System.currentTimeMillis();
        // Determinate dialog on a 0–100 scale, fed by onProgress.
        ProgressDialog progressDialog = new ProgressDialog(GalleryActivity.this);
        progressDialog.setMessage(ResourceTool.getString(R.string.DOWNLOADING));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, ResourceTool.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cancel button cancels the queued task and also closes the dialog.
                Downloader.getInstance().cancelTask(asset, null);
                progressDialog.dismiss();
            }
        });
        progressDialog.setCancelable(true);
        // Taps outside the dialog do not close it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
        // The callback reacts only to the "downloaded" and "failed" statuses; any other status
        // just updates the progress bar.
        Downloader.getInstance().addTask(new DownloadTask(asset, new AssetDownloadCallback() {
            @Override
            public void onProgress(DownloadProgress downloadProgress) {
                super.onProgress(downloadProgress);
                String status = downloadProgress.getStatus();
                double progress = downloadProgress.getProgress();
                // The progress is treated as a fraction and truncated by the int cast, so 0.375
                // shows as 37.
                progressDialog.setProgress((int) (progress * 100));
                if (status.equals("downloaded")) {
                    progressDialog.dismiss();
                    // Local file URL of the downloaded copy, located by the hash of meta.url.
                    final String url = "file:///" + Downloader.getInstance().getTargetFile(
                            BaseTool.getHashString(meta.url)).getAbsolutePath();
                    Log.w("debug_gallery", "下载成功");
                    if(mDownloadCallBack!=null)
                        mDownloadCallBack.onResult(true,asset.getUuid());
                    // Updating the shared arrays means a page rebuilt later by the adapter shows
                    // the original and hides the button.
                    GalleryActivity.this.mImageUrls[position] = url;
                    GalleryActivity.this.mFlags[position] = true;
                    // View changes are posted to the main thread because Android views may only be
                    // touched there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Loads meta.url into finalView; the local file URL is only stored in
                            // mImageUrls for later rebuilds.
                            ImageLoaderTool.getInstance().loadImage(meta.url, finalView, new SimpleImageLoadingListener() {

                                @Override public void onLoadingStarted(String imageUri, View view) {
                                    // The thumbnail stays visible while loading and after a
                                    // failure, and is swapped out only on completion.
                                    startView.setVisibility(View.VISIBLE);
                                    finalView.setVisibility(View.GONE);
                                }
                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    // Maps the image loader's failure type to a short message for
                                    // the hint.
                                    String message = null;
                                    switch (failReason.getType()) {
                                        case IO_ERROR:
                                            message = "Input/Output error";
                                            break;
                                        case DECODING_ERROR:
                                            message = "Image can't be decoded";
                                            break;
                                        case NETWORK_DENIED:
                                            message = "Downloads are denied";
                                            break;
                                        case OUT_OF_MEMORY:
                                            message = "Out Of Memory error";
                                            break;
                                        case UNKNOWN:
                                            message = "Unknown error";
                                            break;
                                    }
                                    HintTool.hint(GalleryActivity.this, message);
                                    startView.setVisibility(View.VISIBLE);
                                    finalView.setVisibility(View.GONE);
                                }
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    startView.setVisibility(View.GONE);
                                    finalView.setVisibility(View.VISIBLE);
                                }
                            });
                            // Hides the button once the download has succeeded, whatever the image
                            // load result.
                            download.setVisibility(View.GONE);
                        }
                    });
                    // Logs a successful download with its start time.
                    StatsParamGen.getInstance().localizeStatsParam("asset",
                            "download",
                            mAssetId,
                            StatsParamGen.StatsValueFactory.createDownloadValue(true,
                                    startTime, meta.name));
                } else if (status.equals("failed")) {
                    // On failure only the dialog and a hint change; arrays and views are left as
                    // they were.
                    progressDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HintTool.hint(GalleryActivity.this, ResourceTool.getString(R.string.ERROR_DOWNLOAD_FAILED));
                        }
                    });
                    StatsParamGen.getInstance().localizeStatsParam("asset",
                            "download",
                            mAssetId,
                            StatsParamGen.StatsValueFactory.createDownloadValue(false,
                                    startTime, meta.name));
                }
            }
        }, true));
    }

    /**
     * These two overrides report full-screen display and landscape support.
     */
    @Override protected boolean fullScreen() {
        return true;
    }

    @Override protected boolean isSupportLandScape() {
        return true;
    }

    /**
     * No further page selection will log the last page, so its view statistics are written here.
     * This uses the pager's current item and the last reset of mStartTime.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!TextUtils.isEmpty(mAssets[pager.getCurrentItem()])) {
            try {
                IMAsset asset = new IMAsset(new JSONObject(mAssets[pager.getCurrentItem()]));
                Meta meta = asset.getMetaInfo();
                StatsParamGen.getInstance().localizeStatsParam("asset",
                        "view",
                        asset.getUuid(),
                        StatsParamGen.StatsValueFactory.createFilesViewValue(meta.name, mStartTime));
                if (mFlags[pager.getCurrentItem()]) {
                    StatsParamGen.getInstance().localizeStatsParam("asset",
                            "view_original",
                            asset.getUuid(),
                            StatsParamGen.StatsValueFactory.createOneKeyValue("name", meta.name));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one page per URL on demand. Each page has two image views: the first shows the URL or
     * thumbnail, and the second is filled only after a download.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private String[] titles;
        private LayoutInflater inflater;

        ImagePagerAdapter(String[] titles) {
            this.titles = titles;
            // Uses the activity's inflater, so pages share its theme.
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropped pages are rebuilt from the shared arrays, so flag and URL changes take
            // effect when a page comes back.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Page count comes from mImageUrls alone, whatever the titles array holds.
            return mImageUrls.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without attaching, because the page is added explicitly at the end of this
            // method.
            View imageLayout = inflater.inflate(R.layout.gallery_item, view, false);
            assert imageLayout != null;
            final ScaleImageView imageView = (ScaleImageView) imageLayout.findViewById(R.id.image);
            // Tapping either image closes the gallery.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            final ScaleImageView finalView = (ScaleImageView) imageLayout.findViewById(R.id.final_image);
            finalView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            final TextView download = (TextView) imageLayout.findViewById(R.id.download_image);
            String imageUrl = null;
            final IMAsset asset;
            // With an asset, the flag decides between the original with no button, and the
            // thumbnail with a "view original" button.
            if (!TextUtils.isEmpty(GalleryActivity.this.mAssets[position])) {
                if (GalleryActivity.this.mFlags[position]) {
                    imageUrl = GalleryActivity.this.mImageUrls[position];
                    download.setVisibility(View.GONE);
                } else {
                    imageUrl = GalleryActivity.this.mThumbnails[position];
                    download.setVisibility(View.VISIBLE);
                }
                try {
                    asset = new IMAsset(new JSONObject(GalleryActivity.this.mAssets[position]));
                    final Meta meta = new Meta(asset.getMeta());
                    // Button label includes the asset's size as formatted by BaseTool.
                    download.setText(ResourceTool.getString(R.string.VIEW_ORIGINAL_IMAGE) + " (" + BaseTool.getSizeString(meta.getSize()) + ")");
                    // Checks run in order: offline gives an info dialog, then too little space
                    // gives an info dialog, then mobile data asks to confirm, and otherwise the
                    // download starts at once. For example, on mobile data with enough space, the
                    // download starts only after OK is pressed.
                    download.setOnClickListener(new AvoidDoubleClickListener() {
                        @Override
                        public void onAvoidDoubleClick(View v) {
                            if (!NetworkTool.isNetworkAvailable(GalleryActivity.this)) {
                                new MaterialDialog.Builder(GalleryActivity.this)
                                        .content(ResourceTool.getString(R.string.ERROR_OFFLINE))
                                        .positiveText(R.string.OK)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                            }
                                        }).show();
                            } else if ((meta.getSize()) >= DeviceInfoTool.getRomAvailableSize()) {

                                new MaterialDialog.Builder(GalleryActivity.this)
                                        .content("磁盘空间不足")
                                        .positiveText(R.string.OK)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                            }
                                        }).show();
                            } else if (NetworkTool.NetworkType.MOBILE.equals(NetworkTool.getNetworkType(GalleryActivity.this))) {
                                new MaterialDialog.Builder(GalleryActivity.this)
                                        .content(ResourceTool.getString(R.string.ERROR_NON_WIFI_SYNC))
                                        .cancelable(false)
                                        .positiveText(R.string.OK)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                GalleryActivity.this.download(asset, imageView, finalView, download, position);
                                            }
                                        }).negativeText(R.string.CANCEL)
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                            }
                                        }).show();
                            } else {
                                GalleryActivity.this.download(asset, imageView, finalView, download, position);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                }
            } else {
                // Without an asset, the plain URL is shown and there is no download option.
                imageUrl = GalleryActivity.this.mImageUrls[position];
                download.setVisibility(View.GONE);
            }
            // Applied only when a colour string was supplied and parsed to something other than
            // -1.
            if(GalleryActivity.this.backgroundColor.length()!=0 && GalleryActivity.this.getColor(GalleryActivity.this.backgroundColor)!=-1)
                imageView.setBackgroundColor(GalleryActivity.this.getColor(GalleryActivity.this.backgroundColor));
            final LinearLayout defaultImage = (LinearLayout) imageLayout.findViewById(R.id.loading_default);
            // Everything starts hidden, and the loading listener reveals the right view.
            defaultImage.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            finalView.setVisibility(View.GONE);
            MagicTextView indexText = (MagicTextView)imageLayout.findViewById(R.id.page_index);
            // One-based index over the page count, e.g. position 2 of 10 shows "3 / 10".
            indexText.setText(Integer.toString(position+1)+" / "+Integer.toString(getCount()));
            TextView titleText = (TextView)imageLayout.findViewById(R.id.page_title);
            titleText.setText(titles[position]);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            // While loading, only the spinner shows. On failure, a hint and the default
            // placeholder show. On success, the image shows.
            ImageLoaderTool.getInstance().loadImage(imageUrl, imageView, new SimpleImageLoadingListener() {

                @Override public void onLoadingStarted(String imageUri, View view) {
                    imageView.setVisibility(View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String message = null;
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                    }
                    HintTool.hint(GalleryActivity.this, message);
                    imageView.setVisibility(View.GONE);
                    defaultImage.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.GONE);
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    imageView.setVisibility(View.VISIBLE);
                    defaultImage.setVisibility(View.GONE);
                    spinner.setVisibility(View.GONE);
                }
            });
            // The page view itself is returned as the key object, which isViewFromObject compares
            // by equality.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * The adapter keeps no state of its own; pages are rebuilt from the activity's arrays.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
