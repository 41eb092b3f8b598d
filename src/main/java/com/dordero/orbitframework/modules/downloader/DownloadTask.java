/*
 * Describes one download job that a DownloadThread takes from the Downloader: its id, URL,
 * optional asset id and size, callback, priority flag and auto-rename flag. The id is a hash of
 * the URL, so the same URL always gives the same id, and the thread names its temp and target
 * files from that id. The asset constructors read URL and size from the asset's meta; the URL
 * constructor leaves asset id null and size 0.
 */
package com.dordero.orbitframework.modules.downloader;

import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.model.Meta;
import com.dordero.orbitframework.modules.downloader.callback.IDownloadCallback;
import com.dordero.orbitframework.toolkit.BaseTool;

public class DownloadTask {
    protected String mId;
    protected String mAssetId;
    protected String mUrl;
    protected long mAssetSize;
    protected boolean mHighPriority = false;
    protected IDownloadCallback mCallback;
    /**
     * When true, the finished temp file is copied to the target file and the temp is deleted; when
     * false the data stays in the temp file.
     */
    protected boolean mAutoRename = true; //默认重命名

    /**
     * 资产下载任务
     * @param imAsset 资产
     * @param callback 下载消息回调给Module
     */
    public DownloadTask(IMAsset imAsset, IDownloadCallback callback) {
        // With no meta, id and URL stay null and size 0, and the thread later fails the task as an
        // invalid URL. Long.parseLong throws NumberFormatException for a null or non-numeric size.
        Meta meta = imAsset.getMetaInfo();
        if (meta != null) {
            mId = BaseTool.getHashString(meta.url);
            mUrl = meta.url;
            mAssetSize = Long.parseLong(meta.size);
        }
        mAssetId = imAsset.getUuid();
        mCallback = callback;
    }

    /**
     * Url下载任务
     * @param url 下载的Url
     * @param callback 下载消息回调给Module
     * @param autoRename 是否自动重命名
     */
    public DownloadTask(String url, IDownloadCallback callback, boolean autoRename) {
        mUrl = url;
        // Hashing the URL means two tasks for the same URL share an id and so the same temp and
        // target files.
        mId = BaseTool.getHashString(url);
        mCallback = callback;
        mAutoRename = autoRename;
    }

    public String getID() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getAssetId() {
        return mAssetId;
    }

    public long getAssetSize() {
        return mAssetSize;
    }

    public IDownloadCallback getCallback() {
        return mCallback;
    }

    public void updateCallback(IDownloadCallback callback) {
        mCallback = callback;
    }

    public DownloadTask(IMAsset imAsset, IDownloadCallback callback, boolean highPriority) {
        this(imAsset, callback);
        mHighPriority = highPriority;
    }

    public boolean autoRename() {
        return mAutoRename;
    }

    public boolean isHighPriority() {
        return mHighPriority;
    }

    /**
     * One-way: no method clears it. DownloadThread sets it on a paused task before adding it back
     * to the Downloader.
     */
    public void setHighPriority() {
        mHighPriority = true;
    }
}
