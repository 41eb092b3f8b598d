/*
 * Holds the live state of one download (download id, asset id, status string, progress fraction,
 * speed and response details) that a worker thread updates and pushes to an IDownloadCallback
 * through updateProgress. The cancel and pause flags are set from outside and polled by the
 * download loop, so their accessors are synchronized while the other fields are plain.
 * toJsonObject turns the state into the JSON shape the callback side reads, using the ResultName
 * keys. Status moves through download_start, downloading, then downloaded, failed or cancel.
 */
package com.dordero.orbitframework.modules.downloader;

import com.dordero.orbitframework.modules.downloader.callback.IDownloadCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadProgress {

    /**
     * "status" to represent download status:
     * "download_start": 下载开始
     * "downloading": show download progress
     * "downloaded": 下载完成
     * "failed": 下载失败
     * "cancel": 下载取消
     */

    //发送词条ID->唯一，若为父asset则该ID等同于assetID
    protected String mDownloadId = "";
    //发送词条关联的assetID->唯一，用以发放任务完毕的消息
    protected String mAssetId = "";
    //发送词条状态-> just check out the final value
    protected String mStatus = "";
    /**
     * progress: a double value 0 ---> 1   * 100 == real progress
     * type： double
     */
    protected double mProgress = 0;
    /**
     * 是否被取消或暂停
     */
    protected boolean mCancel = false;
    /**
     * Both flags are only written and read through synchronized methods, so a pause or cancel set
     * from another thread is seen by the download loop, which polls them after every read.
     */
    protected boolean mPause = false;
    /**
     * 下载文件的类型
     */
    protected String mContentType = "";
    /**
     * 下载速度单位： b/s
     */
    protected long mSpeed = 0;

    /**
     * 响应头中的ETag
     */
    protected String mETag = "";

    /**
     * 下载地址
     */
    protected String mUrl = "";
    /**
     * Copied from the task: an asset task parses it from its meta size, while a URL-only task
     * leaves it 0.
     */
    protected long mAssetSize = 0;

    /**
     * 发生下载错误时，对方返回的例如404错误的string
     */
    protected String mRespond = "";


    /**
     * 发生下载错误时，对方返回的例如404错误的code
     */
    protected int mStatusCode = -1;

    /**
     * 下载进度回调接口，用以更新下载进度
     */
    protected IDownloadCallback mDownloadCallback;

    /**
     * JSON keys written by toJsonObject; changing a value changes the shape callers receive.
     */
    public static class ResultName {
        public static final String UUID = "id";
        public static final String PROP_STATUS = "status";
        public static final String PROGRESS = "progress";
        public static final String MESSAGE = "message";
        public static final String CONTENT_TYPE = "content_type";
        public static final String SPEED = "speed";
        public static final String ETAG = "etag";
        public static final String URL = "url";
        public static final String Respond = "respond";
        public static final String StatusCode = "statusCode";
    }

    public DownloadProgress() {

    }

    /**
     * Copies only the id and the callback; asset id, status, URL and size keep their defaults.
     */
    public DownloadProgress(DownloadTask downloadTask) {
        mDownloadId = downloadTask.getID();
        mDownloadCallback = downloadTask.getCallback();
    }

    /**
     * Construct of download progress
     *
     * @param task   download task
     * @param status initial status
     */
    public DownloadProgress(DownloadTask task, String status) {
        // DownloadThread uses this constructor with "download_start" for every task it picks up.
        mDownloadId = task.getID();
        mAssetId = task.getAssetId();
        // URL-only tasks have no asset id, so the download id (the URL hash) stands in, and the
        // JSON "id" then carries that hash.
        if (mAssetId == null) {
            mAssetId = mDownloadId;
        }
        mDownloadCallback = task.getCallback();
        mStatus = status;
        mAssetSize = task.getAssetSize();
        mUrl = task.getUrl();
    }

    public DownloadProgress(String downloadId, IDownloadCallback downloadCallback) {
        mDownloadId = downloadId;
        mDownloadCallback = downloadCallback;
    }


    public synchronized void cancel() {
        mCancel = true;
    }

    public synchronized void pause() {
        mPause = true;
    }

    public synchronized boolean isPause() {
        return mPause;
    }

    public synchronized boolean isCancel() {
        return mCancel;
    }

    /**
     * Returns false if either id is null. Compares references, so when the asset id was filled
     * from the download id above, both fields hold the same object and the result is false.
     */
    public boolean isAsset() {
        if (mAssetId == null || mDownloadId == null) {
            return false;
        }
        return mAssetId != mDownloadId;
    }

    public long getAssetSize() {
        return mAssetSize;
    }

    public String getDownloadId() {
        return mDownloadId;
    }

    public void setStatusCode(int c) {
        mStatusCode = c;
    }

    public void setRespond(String s) {
        mRespond = s;
    }

    public void setETag(String s) {
        mETag = s;
    }

    public void setSpeed(long s) {
        mSpeed = s;
    }

    public void setContentType(String s) {
        mContentType = s;
    }

    public void setStatus(String s) {
        mStatus = s;
    }

    /**
     * Fraction from 0 to 1; DownloadThread sets 1.0 on success and 0.0 on failure.
     */
    public void setProgress(double p) {
        mProgress = p;
    }

    public void updateCallback(IDownloadCallback downloadCallback) {
        mDownloadCallback = downloadCallback;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getRespond() {
        return mRespond;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getETag() {
        return mETag;
    }

    public long getSpeed() {
        return mSpeed;
    }

    public String getContentType() {
        return mContentType;
    }

    public double getProgress() {
        return mProgress;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getAssetId() {
        return mAssetId;
    }

    /**
     * Passes this object itself, so the receiver reads the current fields; with no callback set
     * the update is dropped.
     */
    public void updateProgress() {
        if (mDownloadCallback == null)
            return;
        mDownloadCallback.onProgress(this);
    }

    /**
     * The "id" key carries the asset id, not the download id, and "message" is always empty. put
     * throws JSONException for a NaN or infinite progress, and then null is returned, so callers
     * must check for null.
     */
    public JSONObject toJsonObject() {
        JSONObject ji = new JSONObject();
        try {
            ji.put(ResultName.UUID, this.mAssetId);
            ji.put(ResultName.PROP_STATUS, this.mStatus);
            ji.put(ResultName.PROGRESS, this.mProgress);
            ji.put(ResultName.MESSAGE, "");
            ji.put(ResultName.CONTENT_TYPE, this.mContentType);
            ji.put(ResultName.SPEED, this.mSpeed);
            ji.put(ResultName.ETAG, this.mETag);
            ji.put(ResultName.URL, this.mUrl);
            ji.put(ResultName.Respond, this.mRespond);
            ji.put(ResultName.StatusCode, this.mStatusCode);
        } catch (JSONException e) {
            ji = null;
        }
        return ji;
    }
}
