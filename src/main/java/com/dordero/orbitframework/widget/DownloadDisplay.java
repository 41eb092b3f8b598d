/*
 * Shows one downloadable item as a row with a name, icon, status text, size text, progress bar and
 * download and delete buttons, and drives that item's download through a DownloadFileDelegate. A
 * caller sets the tag with init and the delegate with setDownloadDelegate, then passes
 * DownloadStat snapshots and speeds into update. update picks a status and hands it to
 * changeDownloadStatus, which restyles the row. Button taps toggle mIsDownloading and start
 * download or cancel; each runs the delegate on a thread pool and restyles the row afterwards in
 * onPostExecute on the main thread. A MapService entry under the tag is written on Downloaded and
 * removed on delete, which lets update tell an updatable item from an unfinished one, and
 * DownloadStatusUpdateMessage events on EventBus announce state changes.
 */
package com.dordero.orbitframework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dordero.app.application.ContextDelegate;
import com.dordero.app.message.DownloadStatusUpdateMessage;
import com.dordero.app.message.DownloadUpdateMessage;
import com.dordero.app.modules.downloadupdate.DownloadFileDelegate;
import com.dordero.app.modules.downloadupdate.DownloadStat;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.modules.dataservice.MapService;
import com.dordero.orbitframework.modules.downloader.DownloadProgress;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.services.NetworkMonitorService;
import com.dordero.orbitframework.toolkit.AppInfoTool;
import com.dordero.orbitframework.toolkit.AsyncTaskTool;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.toolkit.DeviceInfoTool;
import com.dordero.orbitframework.toolkit.IAsyncCallback;
import com.dordero.orbitframework.toolkit.NetworkTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.toolkit.ViewTool;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Extends RelativeLayout so it can be declared in XML; the two-argument constructor is the one the
 * layout inflater calls, and it inflates download_display_layout into this view itself.
 */
public class DownloadDisplay extends RelativeLayout {

    /**
     * Holds the same object as this, because inflate with a root attaches the layout's children to
     * the root and returns it.
     */
    protected View mView;
    /**
     * Drawable resource id read from the download_icon attribute, falling back to default_picture
     * when the attribute is absent.
     */
    protected int mIconView;
    protected String mNameText;
    protected TextView mName;
    protected ImageView mIcon;
    protected ProgressBar mLoading;
    protected ProgressBar mProgress;
    protected IconTextView mDownload;
    protected View mDownloadLayout;
    protected IconTextView mDelete;
    protected View mDeleteLayout;
    /**
     * Set only by init; getTag returns it, and every MapService key, DownloadStat lookup and
     * message in this class uses it, so init must run before update or any tap.
     */
    protected String mTag;
    protected DownloadFileDelegate mDownloadDelegate;
    protected TextView mDownloadStatus;
    protected TextView mDownloadedInfo;
    protected IconTextView mDownloadFailedFlag;
    protected ImageView mUpdateFlag;
    protected AttributeSet mAttr;
    private String DefaultColor = "#B6B6B6";

    private String RedColor = "#ff2a2a";
    /**
     * True while the item is meant to be downloading: the download button flips it, init sets it
     * for resumed downloads, and cancel, the dialogs and update clear it once every file has
     * finished or failed. update only shows Downloading and only records speed samples while it is
     * true.
     */
    protected boolean mIsDownloading = false;
    /**
     * Last status applied by changeDownloadStatus; it is null until the first call, so the first
     * status passed in is always applied.
     */
    protected String mCurrentStatus;

    public boolean isDownloading() {
        return mIsDownloading;
    }

    /**
     * Latest non-null snapshot passed to update; download, cancel and the free-space check read
     * it, and it stays null until update first receives one.
     */
    protected DownloadStat mCurrentDownloadStat;
    /**
     * Cleared while a download or cancel task runs and restored in that task's onPostExecute, so
     * taps on the download button in between are ignored.
     */
    protected boolean mClickable = true;
    /**
     * Mean of mDownloadSpeeds as computed by setSpeed; zero means no sample has been taken yet.
     */
    protected long mAverageSpeed = 0;
    /**
     * Time in ms of the last status-text refresh in setSpeed; because it starts at zero, the first
     * sample refreshes the text at once.
     */
    protected long mLastSpeedUpdateTime = 0;
    /**
     * Every speed sample since construction; nothing in this class clears it, so the mean covers
     * the whole lifetime of this view.
     */
    protected List<Long> mDownloadSpeeds = new ArrayList<>();

    public DownloadDisplay(Context context, AttributeSet atts) {
        super(context, atts);
        mAttr = atts;
        // Name and icon are read from the DownloadDisplayView styleable before inflating; the
        // TypedArray is recycled right after the two reads and must not be touched afterwards.
        TypedArray a = context.obtainStyledAttributes(atts,
                R.styleable.DownloadDisplayView);


        mNameText = a.getString(R.styleable.DownloadDisplayView_download_name);
        mIconView = a.getResourceId(R.styleable.DownloadDisplayView_download_icon, R.drawable.default_picture);
        a.recycle();
        mView = LayoutInflater.from(context).inflate(R.layout.download_display_layout, this);
        mName = (TextView) mView.findViewById(R.id.name);
        mIcon = (ImageView) mView.findViewById(R.id.icon);
        mLoading = (ProgressBar) mView.findViewById(R.id.loading);
        // The name is only set when both the view and the name attribute exist, so a missing
        // attribute keeps the layout's own text.
        if (mName != null && mNameText != null) {
            mName.setText(mNameText);
        }
        if (mIcon != null) {
            mIcon.setImageResource(mIconView);
        }

        mProgress = (ProgressBar) mView.findViewById(R.id.progress);
        mDownload = (IconTextView) mView.findViewById(R.id.download);
        mDownloadLayout = mView.findViewById(R.id.download_layout);
        mDelete = (IconTextView) mView.findViewById(R.id.delete);
        mDeleteLayout = mView.findViewById(R.id.delete_layout);
        // mDownload and mDelete are used here without null checks, so the layout must contain the
        // download and delete views; both start in the accent color from AppInfoTool.
        mDownload.setTextColor(AppInfoTool.getViColor());
        mDelete.setTextColor(AppInfoTool.getViColor());
        mDownloadStatus = (TextView) mView.findViewById(R.id.downloading_status);
        mDownloadedInfo = (TextView) mView.findViewById(R.id.downloaded_info);

        mDownloadFailedFlag = (IconTextView) mView.findViewById(R.id.failed);

        mUpdateFlag = (ImageView) mView.findViewById(R.id.update);

        if (mDownloadLayout != null) {
            // Taps arrive through onAvoidDoubleClick on the main thread; every dialog below is
            // built on the current activity from ContextDelegate.
            mDownloadLayout.setOnClickListener(new AvoidDoubleClickListener() {
                @Override
                public void onAvoidDoubleClick(View v) {
                    // Taps are ignored while a download or cancel task is still running.
                    if (mClickable == true) {
                        //离线处理
                        if (NetworkTool.isNetworkAvailable(ContextDelegate.getInstance().getCurrentActivity()) == false) {
                            new MaterialDialog.Builder(ContextDelegate.getInstance().getCurrentActivity())
                                    .content(ResourceTool.getString(R.string.ERROR_OFFLINE))
                                    .positiveText(R.string.OK)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            if (mIsDownloading) {
                                                cancel(true);
                                            }
                                            mIsDownloading = false;
                                        }
                                    })
                                    .show();
                        } else {
                            // The flag is flipped before the checks below, so every dialog path
                            // that does not start the download has to set it back to false.
                            mIsDownloading = !mIsDownloading;
                            if (mIsDownloading) {
                                // Needs both an earlier update snapshot and an entry for this tag;
                                // without either, the space check is skipped.
                                DownloadStat.DownloadInfo downloadInfo = mCurrentDownloadStat != null ? mCurrentDownloadStat.getDownloadInfo(getTag()) : null;
                                // Refuses to start when downloadInfo.size is at least the free
                                // internal storage, e.g. 500 MB needed against 400 MB free; the OK
                                // button only resets the flag.
                                if (downloadInfo != null && downloadInfo.size >= DeviceInfoTool.getRomAvailableSize()) {
                                    new MaterialDialog.Builder(ContextDelegate.getInstance().getCurrentActivity())
                                            .content(ResourceTool.getString(R.string.SYNC_ERROR_SPACE_NOT_ENOUGH))
                                            .positiveText(R.string.OK)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    mIsDownloading = false;
                                                }
                                            })
                                            .show();
                                } else if (NetworkMonitorService.isNetworkChange(NetworkTool.getNetworkType(ContextDelegate.getInstance().getApplication()), new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        download();
                                    }
                                }, new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        cancel(false);
                                        mIsDownloading = false;
                                    }
                                }) == false) {//流量提醒
                                    download();
                                }
                            } else {
                                // A tap while downloading cancels and records a cancel_by_user
                                // stat.
                                cancel(true);
                            }
                        }
                    }

                }
            });
        }
        if (mDeleteLayout != null) {
            mDeleteLayout.setOnClickListener(new AvoidDoubleClickListener() {
                @Override
                public void onAvoidDoubleClick(View v) {
                    // Asks for confirmation before clearing the item's stored data; the cancel
                    // button closes the dialog and does nothing.
                    new MaterialDialog.Builder(ContextDelegate.getInstance().getCurrentActivity())
                            .content(ResourceTool.getString(R.string.CLEAN_CACHE_CONFIRM))
                            .positiveText(R.string.OK)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Nothing is deleted when no delegate has been set.
                                    if (mDownloadDelegate != null) {
                                        // The deletion runs in doInBackground through
                                        // AsyncTaskTool with the main activity, and the view
                                        // changes wait for onPostExecute.
                                        AsyncTaskTool.AsyncExecuteWithBlock(ContextDelegate.getInstance().getMainActivity().getActivity(), new IAsyncCallback() {
                                            @Override
                                            public void doInBackground() {
                                                if (mDownloadDelegate != null) {
                                                    mDownloadDelegate.delete();
                                                }
                                                // Removing the tag's MapService entry means a later
                                                // update shows NotStart or NotFinish instead of
                                                // Update; close sits in finally so it runs even if
                                                // delete throws.
                                                MapService mapService = new MapService();
                                                try {
                                                    mapService.delete(getTag());
                                                } finally {
                                                    mapService.close();
                                                }

                                                //清理统计
                                                StatsParamGen.getInstance().localizeStatsParam("sync", "delete", mDownloadDelegate.getLabel(),
                                                        "");
                                            }

                                            @Override
                                            public void onPostExecute() {
                                                // Hides the failed mark and posts a
                                                // DownloadUpdateMessage carrying a fresh
                                                // DownloadProgress so listeners refresh this tag.
                                                mDownloadFailedFlag.setVisibility(GONE);
                                                //下载更新状态
                                                EventBus.getDefault().post(new DownloadUpdateMessage(getTag(), new DownloadProgress()));

                                            }
                                        });
                                    }
                                }
                            })
                            .negativeText(R.string.CANCEL)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                }
                            })
                            .show();
                }
            });
        }
    }


    /**
     * Must be set before the buttons can do real work: download, cancel and delete all skip the
     * delegate calls while it is null.
     */
    public void setDownloadDelegate(DownloadFileDelegate downloadDelegate) {
        this.mDownloadDelegate = downloadDelegate;
    }

    /**
     * Status values are plain strings compared with equals in changeDownloadStatus; a value not
     * handled there only updates mCurrentStatus.
     */
    public static class DownloadStatus {
        public static final String NotStart = "NotStart";
        public static final String Queueing = "Queueing";
        public static final String WaitForDownloading = "WaitForDownloading";
        public static final String Downloading = "Downloading";
        public static final String Downloaded = "Downloaded";
        public static final String DownloadFailed = "DownloadFailed";
        public static final String NotFinish = "NotFinish";
        public static final String Update = "Update";
    }

    //下载状态的信息数据

    private void changeDownloadStatus(String newStatus, DownloadStat downloadStat) {
        // Restyles the child views for one status. It does nothing when newStatus equals the
        // current status, except for Downloading, which is applied every time; for example, two
        // NotFinish calls in a row leave the views alone the second time. newStatus must not be
        // null.
        Log.w("debug", "changeDownloadStatus");
        if (!newStatus.equals(mCurrentStatus) || DownloadStatus.Downloading.equals(mCurrentStatus)) {
            mCurrentStatus = newStatus;

            DownloadStat.DownloadInfo downloadInfo = null;

            if (downloadStat != null) {
                // downloadInfo stays null when there is no snapshot or no entry for this tag, and
                // then each branch leaves the size text as it was.
                downloadInfo = downloadStat.getDownloadInfo(getTag());
            }


            if (DownloadStatus.NotStart.equals(newStatus)) {
                mDownloadStatus.setText(ResourceTool.getString(R.string.DOWNLOAD_NOT_STARTED));
                mDownloadStatus.setTextColor(Color.parseColor(DefaultColor));
                if (downloadInfo != null) {
                    mDownloadedInfo.setText(BaseTool.getSizeString(downloadInfo.allSize));
                    mDownloadedInfo.setTextColor(Color.parseColor(DefaultColor));
                }
                mProgress.setVisibility(VISIBLE);
                mDownloadFailedFlag.setVisibility(GONE);
                mUpdateFlag.setVisibility(GONE);
                mDownloadLayout.setEnabled(true);
                mLoading.setVisibility(GONE);
                mDownload.setVisibility(VISIBLE);
                mDownload.setText(R.string.download);
                mDownload.setTextColor(AppInfoTool.getViColor());
                // NotStart offers Download and greys out and disables delete.
                mDeleteLayout.setEnabled(false);
                mDelete.setTextColor(Color.parseColor(DefaultColor));
            } else if (DownloadStatus.Queueing.equals(newStatus)) {
                mDownloadStatus.setText(ResourceTool.getString(R.string.WAITING_FOR_DOWNLOAD));
                mDownloadStatus.setTextColor(Color.parseColor(DefaultColor));
                if (downloadInfo != null) {
                    // The shown size is allSize - size + downloadedSize: with allSize 1000, size
                    // 400 and downloadedSize 100 it is 700, shown as "700 / 1000" after
                    // formatting, while a result of 0 shows only the total.
                    long downloadedSize = downloadInfo.allSize - downloadInfo.size + downloadInfo.downloadedSize;
                    if (downloadedSize == 0) {
                        mDownloadedInfo.setText(BaseTool.getSizeString(downloadInfo.allSize));
                    } else {
                        mDownloadedInfo.setText(BaseTool.getSizeString(downloadedSize) + " / " + BaseTool.getSizeString(downloadInfo.allSize));
                    }
                    mDownloadedInfo.setTextColor(Color.parseColor(DefaultColor));
                }
                mProgress.setVisibility(VISIBLE);
                mDownloadFailedFlag.setVisibility(GONE);
                mUpdateFlag.setVisibility(GONE);
                // Queueing disables the download button and swaps it for the spinner until
                // download's task finishes.
                mDownloadLayout.setEnabled(false);
                mLoading.setVisibility(VISIBLE);
                mDownload.setVisibility(GONE);
                mDeleteLayout.setEnabled(false);
                mDelete.setTextColor(Color.parseColor(DefaultColor));
            } else if (DownloadStatus.WaitForDownloading.equals(newStatus)) {
                mDownloadStatus.setText(ResourceTool.getString(R.string.WAITING_FOR_DOWNLOAD));
                mDownloadStatus.setTextColor(Color.parseColor(DefaultColor));
                if (downloadInfo != null) {
                    long downloadedSize = downloadInfo.allSize - downloadInfo.size + downloadInfo.downloadedSize;
                    if (downloadedSize == 0) {
                        mDownloadedInfo.setText(BaseTool.getSizeString(downloadInfo.allSize));
                    } else {
                        mDownloadedInfo.setText(BaseTool.getSizeString(downloadedSize) + " / " + BaseTool.getSizeString(downloadInfo.allSize));
                    }
                    mDownloadedInfo.setTextColor(Color.parseColor(DefaultColor));
                }
                mProgress.setVisibility(VISIBLE);
                mDownloadFailedFlag.setVisibility(GONE);
                mUpdateFlag.setVisibility(GONE);
                mDownloadLayout.setEnabled(true);
                mLoading.setVisibility(GONE);
                mDownload.setVisibility(VISIBLE);
                // While waiting, the download button stays enabled and reads pause, so a tap
                // cancels.
                mDownload.setText(R.string.pause);
                mDeleteLayout.setEnabled(false);
                mDelete.setTextColor(Color.parseColor(DefaultColor));
            } else if (DownloadStatus.Downloading.equals(newStatus)) {
                // Downloading sets no text here; setSpeed writes the status text and update writes
                // the size text. Only colors, visibility and buttons are reset.
                mDownloadStatus.setTextColor(Color.parseColor(DefaultColor));
                mDownloadedInfo.setTextColor(Color.parseColor(DefaultColor));
                mProgress.setVisibility(VISIBLE);
                mDownloadFailedFlag.setVisibility(GONE);
                mUpdateFlag.setVisibility(GONE);
                mDownloadLayout.setEnabled(true);
                mLoading.setVisibility(GONE);
                mDownload.setVisibility(VISIBLE);
                mDownload.setText(R.string.pause);
                mDeleteLayout.setEnabled(false);
                mDelete.setTextColor(Color.parseColor(DefaultColor));
            } else if (DownloadStatus.NotFinish.equals(newStatus)) {
                mDownloadStatus.setText(ResourceTool.getString(R.string.DOWNLOAD_NOT_FINISHED));
                mDownloadStatus.setTextColor(Color.parseColor(DefaultColor));
                if (downloadInfo != null) {
                    long downloadedSize = downloadInfo.allSize - downloadInfo.size + downloadInfo.downloadedSize;
                    if (downloadedSize == 0) {
                        mDownloadedInfo.setText(BaseTool.getSizeString(downloadInfo.allSize));
                    } else {
                        mDownloadedInfo.setText(BaseTool.getSizeString(downloadedSize) + " / " + BaseTool.getSizeString(downloadInfo.allSize));
                    }
                    mDownloadedInfo.setTextColor(Color.parseColor(DefaultColor));
                }
                mProgress.setVisibility(VISIBLE);
                mDownloadFailedFlag.setVisibility(GONE);
                mUpdateFlag.setVisibility(GONE);
                mDownloadLayout.setEnabled(true);
                mLoading.setVisibility(GONE);
                mDownload.setVisibility(VISIBLE);
                mDownload.setText(R.string.download);
                mDownload.setTextColor(AppInfoTool.getViColor());
                // NotFinish is the only state besides Downloaded, Update and a partial failure in
                // which delete is enabled.
                mDeleteLayout.setEnabled(true);
                mDelete.setTextColor(AppInfoTool.getViColor());
            } else if (DownloadStatus.Downloaded.equals(newStatus)) {
                mDownloadStatus.setText(ResourceTool.getString(R.string.DOWNLOADED));
                mDownloadStatus.setTextColor(AppInfoTool.getViColor());
                if (downloadInfo != null) {
                    mDownloadedInfo.setText(BaseTool.getSizeString(downloadInfo.allSize));
                    mDownloadedInfo.setTextColor(Color.parseColor(DefaultColor));
                }
                // Downloaded hides the progress bar, greys out and disables the download button,
                // and enables delete.
                mProgress.setVisibility(GONE);
                mDownloadFailedFlag.setVisibility(GONE);
                mUpdateFlag.setVisibility(GONE);
                mDownloadLayout.setEnabled(false);
                mLoading.setVisibility(GONE);
                mDownload.setVisibility(VISIBLE);
                mDownload.setText(R.string.download);
                mDownload.setTextColor(Color.parseColor(DefaultColor));
                mDeleteLayout.setEnabled(true);
                mDelete.setTextColor(AppInfoTool.getViColor());

                //存入预加载表
                MapService mapService = new MapService();
                try {
                    mapService.set(getTag(), "downloaded");
                } finally {
                    mapService.close();
                }

            } else if (DownloadStatus.DownloadFailed.equals(newStatus)) {
                mDownloadStatus.setText(ResourceTool.getString(R.string.ERROR_DOWNLOAD_FAILED));
                mDownloadStatus.setTextColor(Color.parseColor(RedColor));
                if (downloadInfo != null) {
                    long downloadedSize = downloadInfo.allSize - downloadInfo.size + downloadInfo.downloadedSize;
                    // Unlike the other branches, this shows "x / total" even when x is 0.
                    mDownloadedInfo.setText(BaseTool.getSizeString(downloadedSize) + " / " + BaseTool.getSizeString(downloadInfo.allSize));
                    mDownloadedInfo.setTextColor(Color.parseColor(DefaultColor));
                }
                mProgress.setVisibility(VISIBLE);
                mDownloadFailedFlag.setVisibility(VISIBLE);
                mUpdateFlag.setVisibility(GONE);
                mDownloadLayout.setEnabled(true);
                mLoading.setVisibility(GONE);
                mDownload.setVisibility(VISIBLE);
                mDownload.setText(R.string.download);
                mDownload.setTextColor(AppInfoTool.getViColor());
                // Delete is enabled only when some data counts as present, that is, when the same
                // computed size is above zero.
                if (downloadInfo != null && (downloadInfo.allSize - downloadInfo.size + downloadInfo.downloadedSize) > 0) {

                    mDeleteLayout.setEnabled(true);
                    mDelete.setTextColor(AppInfoTool.getViColor());
                } else {
                    mDeleteLayout.setEnabled(false);
                    mDelete.setTextColor(Color.parseColor(DefaultColor));
                }

            } else if (DownloadStatus.Update.equals(newStatus)) {
                // Update leaves mProgress visibility as it was.
                mDownloadStatus.setText(ResourceTool.getString(R.string.UPDATE_AVAILABLE));
                mDownloadStatus.setTextColor(AppInfoTool.getViColor());
                if (downloadInfo != null) {
                    long downloadedSize = downloadInfo.allSize - downloadInfo.size + downloadInfo.downloadedSize;
                    mDownloadedInfo.setText(BaseTool.getSizeString(downloadedSize) + " / " + BaseTool.getSizeString(downloadInfo.allSize));
                    mDownloadedInfo.setTextColor(Color.parseColor(DefaultColor));
                }
                mDownloadFailedFlag.setVisibility(GONE);
                mUpdateFlag.setVisibility(VISIBLE);
                mDownloadLayout.setEnabled(true);
                mLoading.setVisibility(GONE);
                mDownload.setVisibility(VISIBLE);
                mDownload.setText(R.string.download);
                mDownload.setTextColor(AppInfoTool.getViColor());
                mDeleteLayout.setEnabled(true);
                mDelete.setTextColor(AppInfoTool.getViColor());
            }
        }

    }


    /**
     * Shows Queueing, blocks taps and runs the delegate's download on the shared pool. When that
     * call returns, onPostExecute re-enables taps, shows Downloading and posts
     * DownloadStatusUpdateMessage; later progress arrives through update.
     */
    private void download() {
        mClickable = false;
        Log.w("sync", "download");
        changeDownloadStatus(DownloadStatus.Queueing, mCurrentDownloadStat);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (mDownloadDelegate != null) {
                    Log.w("sync", "此时下载代理不为空");
                    mDownloadDelegate.download();
                } else {
                    Log.w("sync", "此时下载代理为空");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                mClickable = true;
                changeDownloadStatus(DownloadStatus.Downloading, mCurrentDownloadStat);
                EventBus.getDefault().post(new DownloadStatusUpdateMessage());
            }
        }.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }

    /**
     * Blocks taps, runs the delegate's cancel on the shared pool and, when sendStats is true,
     * records a cancel_by_user stat built from the delegate's start time. Afterwards the flag is
     * cleared, NotFinish is shown and DownloadStatusUpdateMessage is posted.
     */
    public void cancel(final boolean sendStats) {
        mClickable = false;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (mDownloadDelegate != null) {
                    mDownloadDelegate.cancel();

                    // The same value that the stat below records is logged, whether or not
                    // sendStats is set.
                    Log.w("stats", StatsParamGen.StatsValueFactory.createViewPageValue(mDownloadDelegate.getStartTime()));

                    if (sendStats) {
                        StatsParamGen.getInstance().localizeStatsParam("sync", "cancel_by_user", mDownloadDelegate.getLabel(),
                                StatsParamGen.StatsValueFactory.createViewPageValue(mDownloadDelegate.getStartTime()));
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                mClickable = true;
                // Clears the flag here as well, so a cancel started from a dialog or from outside
                // leaves the view consistent.
                mIsDownloading = false;
                changeDownloadStatus(DownloadStatus.NotFinish, mCurrentDownloadStat);

                EventBus.getDefault().post(new DownloadStatusUpdateMessage());
            }
        }.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }

    /**
     * Overrides View.getTag to return the String from init instead of the view's Object tag; it
     * returns null before init.
     */
    @Override
    public String getTag() {
        return mTag;
    }

    /**
     * Stores the tag. If the main activity reports a resumable download for it, this sets
     * mIsDownloading so the next update shows Downloading and records speeds; it starts no
     * download itself.
     */
    public void init(String tag) {
        mTag = tag;
        if (ContextDelegate.getInstance().getMainActivity().isResumeDownload(getTag())) {
            Log.w("resume", "开始恢复下载-------------->>");
            mIsDownloading = true;
        } else {
            Log.w("resume", "不需要恢复下载-------------->>");
        }
    }

    /**
     * Colors an IconTextView in the accent color when enabled or in grey when disabled, then
     * passes the flag on to ViewTool.setEnable.
     */
    private void setEnable(IconTextView view, boolean isEnable) {
        if (isEnable) {
            view.setTextColor(AppInfoTool.getViColor());
        } else {
            view.setTextColor(Color.parseColor(DefaultColor));
        }
        ViewTool.setEnable(view, isEnable);
    }

    /**
     * Adds the sample and recomputes the mean over all samples: the first sample becomes the mean
     * directly, and with samples 100 and 200 the mean is 150.
     */
    public void setSpeed(long speed) {
        mDownloadSpeeds.add(speed);
        if (mAverageSpeed == 0) {
            mAverageSpeed = speed;
        } else {
            // The average is the sum of all stored samples divided by their count. With samples
            // [100, 200], the average is (100 + 200) / 2 = 150. Integer division truncates.
            mAverageSpeed = 0;
            for (int i = 0; i < mDownloadSpeeds.size(); i++) {
                if (mDownloadSpeeds.get(i) != null) {
                    mAverageSpeed += mDownloadSpeeds.get(i);
                }
            }
            mAverageSpeed = mAverageSpeed / mDownloadSpeeds.size();
        }
        // The text refresh is throttled to at most once per 1000 ms, but every sample still counts
        // toward the mean in between.
        if (System.currentTimeMillis() - mLastSpeedUpdateTime >= 1000) {
            mLastSpeedUpdateTime = System.currentTimeMillis();
            mDownloadStatus.setText(ResourceTool.getString(R.string.DOWNLOADING) + " " + BaseTool.formatDownloadSpeed(mAverageSpeed));
        }
    }

    /**
     * Takes one snapshot and its speed, ignoring a null snapshot. It stores the snapshot, updates
     * the size text and progress bar, picks a status from the counts, and then overrides that
     * status when all files are done.
     */
    public void update(DownloadStat downloadStat, long speed) {
        Log.w("sync", "当前下载为:" + getTag());

        if (downloadStat != null) {
            mCurrentDownloadStat = downloadStat;
            DownloadStat.DownloadInfo downloadInfo = downloadStat.getDownloadInfo(getTag());

            if (downloadInfo != null) {
                Log.w("sync", "downloadInfo.allCount = " + downloadInfo.allCount + "  downloadInfo.count =" + downloadInfo.count + "  downloadInfo.downloaded = " + downloadInfo.downloaded);
                int allCount = downloadInfo.allCount - downloadInfo.count + downloadInfo.downloaded;
                long downloadedSize = downloadInfo.allSize - downloadInfo.size + downloadInfo.downloadedSize;
                // The size text only changes once the computed size is non-zero, using the
                // DOWNLOADED_INFO format with the present and total sizes.
                if (downloadedSize != 0) {
                    mDownloadedInfo.setText(String.format(ResourceTool.getString(R.string.DOWNLOADED_INFO), BaseTool.getSizeString(downloadedSize), BaseTool.getSizeString(downloadInfo.allSize)));
                }
                // Progress is downloaded * 100 / count in integer math, e.g. 3 of 12 gives 25; the
                // bar is hidden when count is 0 or when every counted file has downloaded.
                if (downloadInfo.count != 0 && downloadInfo.downloaded != downloadInfo.count) {
                    mProgress.setVisibility(View.VISIBLE);
                    int progress = downloadInfo.downloaded * 100 / downloadInfo.count;
                    mProgress.setProgress(progress);
                } else {
                    mProgress.setVisibility(View.INVISIBLE);
                }

                //显示下载速度
                if (speed != 0 && mIsDownloading) {
                    setSpeed(speed);
                }

                // Any downloaded or failed file counts as activity and shows Downloading only
                // while the flag is on. With no activity, the size picks NotStart when it is 0,
                // Update when the tag is marked downloaded in MapService, and NotFinish otherwise.
                if (downloadInfo.downloaded > 0 || downloadInfo.downloadFailed > 0) {
                    //下载中
                    if (mIsDownloading) {
                        changeDownloadStatus(DownloadStatus.Downloading, downloadStat);
                    }
                } else {
                    //未下载，已停止或者未下载
                    if (downloadedSize == 0) {
                        changeDownloadStatus(DownloadStatus.NotStart, downloadStat);
                    } else {
                        MapService mapService = new MapService();
                        try {
                            if (mapService.get(getTag()) != null && "downloaded".equals(mapService.get(getTag()))) {
                                changeDownloadStatus(DownloadStatus.Update, downloadStat);
                            } else {
                                changeDownloadStatus(DownloadStatus.NotFinish, downloadStat);
                            }
                        } finally {
                            mapService.close();
                        }
                    }
                }


                Log.w("sync", "downloadInfo.downloadFailed = " + downloadInfo.downloadFailed + "------------------->>");
                // This check runs after the status above and overrides it once downloaded plus
                // failed equals count: any failure gives DownloadFailed, otherwise Downloaded.
                // With count 0 and nothing downloaded or failed, the sum matches as well and the
                // view ends as Downloaded.
                if (downloadInfo.downloaded + downloadInfo.downloadFailed == downloadInfo.count) {
                    EventBus.getDefault().post(new DownloadStatusUpdateMessage());
                    if (downloadInfo.downloadFailed > 0) {
                        Log.w("sync", "下载失败------------------->>");
                        changeDownloadStatus(DownloadStatus.DownloadFailed, downloadStat);

                    } else {
                        Log.w("sync", "下载完成------------------->>");
                        changeDownloadStatus(DownloadStatus.Downloaded, downloadStat);
                    }
                    // Clearing the flag keeps later snapshots from showing Downloading or
                    // recording speeds.
                    mIsDownloading = false;
                }

            }


        }

    }


}
