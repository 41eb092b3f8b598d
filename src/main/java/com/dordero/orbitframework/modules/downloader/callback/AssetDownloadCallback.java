/*
 * Stores the latest state from each progress report. Once a report says DOWNLOADED, it marks the
 * asset as downloaded in DownloadsService and records a cache entry for the URL with its content
 * type. The getters return the last reported values, so they are null or 0 before the first
 * report.
 */
package com.dordero.orbitframework.modules.downloader.callback;

import com.dordero.orbitframework.modules.dataservice.CacheService;
import com.dordero.orbitframework.modules.dataservice.DownloadsService;
import com.dordero.orbitframework.modules.downloader.DownloadProgress;
import com.dordero.orbitframework.modules.downloader.Downloader;

public class AssetDownloadCallback implements IDownloadCallback {

    protected String mAssetId;
    protected String mStatus;
    protected double mProgress = 0;
    protected String mContentType;

    public void onProgress(DownloadProgress progress) {
        mAssetId = progress.getAssetId();
        mStatus = progress.getStatus();
        mProgress = progress.getProgress();
        mContentType = progress.getContentType();

        // Both services are created for each DOWNLOADED report and closed in finally, even when a
        // write throws.
        if (mStatus.equals(Downloader.DownloadStatus.DOWNLOADED)) {
            DownloadsService downloadsService = new DownloadsService();
            CacheService cacheService = new CacheService();
            try {
                downloadsService.createOrUpdate(mAssetId, Downloader.DownloadStatus.DOWNLOADED);
                cacheService.createOrUpdateCache(progress.getUrl(), "", mContentType);
            } finally {
                cacheService.close();
                downloadsService.close();
            }
        }
    }

    public String getId() {
        return mAssetId;
    }

    public String getStatus() {
        return mStatus;
    }

    public double getProgress() {
        return mProgress;
    }

}
