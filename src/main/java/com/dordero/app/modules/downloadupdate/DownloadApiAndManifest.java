/*
 * Fetches the API and manifest files that the update listener lists, retries failures, and once
 * all files are in or only non-necessary files failed, moves them into place and records caches,
 * links and versions. initDownloadFile fills, dedupes and registers mDownloadList; onStart queues
 * one task per URL with this object as callback; each result comes back through onProgress, which
 * keeps the counters, calls retry() and then verify() and the success or failure hooks. The
 * content-type and ETag maps filled per download are read by verify() when cache rows are written.
 */
package com.dordero.app.modules.downloadupdate;

import android.util.Log;

import com.dordero.app.message.DownloadUpdateMessage;
import com.dordero.app.message.SyncDataMessage;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.model.PersonalInfo;
import com.dordero.orbitframework.modules.checkupdates.ApiUpdateCheck;
import com.dordero.orbitframework.modules.checkupdates.ManifestUpdateCheck;
import com.dordero.orbitframework.modules.checkupdates.ResourceUpdateCheck;
import com.dordero.orbitframework.modules.dataservice.CacheService;
import com.dordero.orbitframework.modules.dataservice.LinkService;
import com.dordero.orbitframework.modules.dataservice.MapService;
import com.dordero.orbitframework.modules.downloader.DownloadProgress;
import com.dordero.orbitframework.modules.downloader.DownloadTask;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.toolkit.FileTool;
import com.dordero.orbitframework.toolkit.SentryTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadApiAndManifest extends DownloadUpdate {

    /**
     * Content type per download id, filled in onProgress and passed to both createOrUpdateCache
     * calls in verify().
     */
    protected HashMap<String, String> mContentTypeMap = new HashMap<>();
    /**
     * ETag reported per download id, filled in onProgress and passed on by verify() next to the
     * expected hashes.
     */
    protected HashMap<String, String> mETagMap = new HashMap<>();

    @Override
    protected String getName() {
        return "InitDownload";
    }

    @Override
    protected void initDownloadFile() {
        // Without a listener the list and count stay as they were.
        if (mUpdateListener != null) {
            mDownloadList = mUpdateListener.getInitFileList();
            // Duplicates are removed through a HashSet, so a URL listed twice is fetched and
            // counted once; the list order is not kept.
            HashSet<String> hSet = new HashSet<>(mDownloadList);
            mDownloadList.clear();
            mDownloadList.addAll(hSet);
            mDownloadCount = mDownloadList.size();
            if (mDownloadStat != null) {
                // The same count is registered as both needed and total, with 50000 per file as
                // size; 4 files register 4, 200000, 4, 200000, and onProgress adds 50000 per
                // finished file.
                mDownloadStat.register(getName(), mDownloadCount, mDownloadCount * 50000L, mDownloadCount, mDownloadCount * 50000L);
            }
        }
    }

    @Override
    protected void onStart() {
        Log.w("init-debug", "需要下载的文件数量为" + mDownloadList.size());
        for (int i = 0; i < mDownloadList.size(); i++) {
            // The task gets this object as its callback, so its results arrive in onProgress.
            Downloader.getInstance().addTask(new DownloadTask(mDownloadList.get(i), this, false));
        }
    }

    @Override
    protected void onCancel() {
        for (int i = 0; i < mDownloadList.size(); i++) {
            // Tasks are cancelled by the hash string of their URL, the same key used to find temp
            // and target files.
            Downloader.getInstance().cancelTask(BaseTool.getHashString(mDownloadList.get(i)), null);
        }
    }

    @Override
    protected void onDelete() {

    }

    @Override
    protected void onFailed(DownloadProgress downloadProgress) {
        // While mRetryTime is below mRetryCount the URL is parked in mRetryList for another round;
        // after that it becomes a final failure with its status code and response.
        String respond = downloadProgress.getRespond();
        int statusCode = downloadProgress.getStatusCode();
        String url = downloadProgress.getUrl();
        if (mRetryTime < mRetryCount) {
            mRetryList.add(url);
        } else {
            mFailedList.add(new DownloadFailedData(url, statusCode, respond));
        }
    }

    @Override
    protected void afterDownload(boolean success) {
        // Posts the outcome on the default EventBus for SyncDataMessage subscribers.
        EventBus.getDefault().post(new SyncDataMessage(success));
    }

    @Override
    protected void onUpdate(DownloadProgress downloadProgress) {
        // Posts a progress event tagged with this downloader's name.
        EventBus.getDefault().post(new DownloadUpdateMessage(getName(), downloadProgress));
    }

    /**
     * Counts one more retry round, re-queues every parked URL and then empties mRetryList;
     * failures in the new round refill it.
     */
    protected void retry() {
        mRetryTime++;
        Log.w("debug", "开始第 " + mRetryTime + "次重试");
        for (int i = 0; i < mRetryList.size(); i++) {
            Log.w("debug", "重新下载文件: " + mRetryList.get(i));
            Downloader.getInstance().addTask(new DownloadTask(mRetryList.get(i), this, false));
        }
        mRetryList.clear();
    }

    /**
     * Writes cache rows for the API and manifest entries that were downloaded in this run. A URL
     * not starting with "http" is prefixed with OrbitCache.apiBase before it is looked up in
     * mDownloadedList, and the entry's hash is used as its ETag. Entries not downloaded are
     * skipped, so 10 listed updates with 7 downloads give 7 rows. The service is closed in finally
     * even when a step throws.
     */
    protected void verify() {
        CacheService cacheService = new CacheService();
        try {
            ArrayList<String> urlList = new ArrayList<>();
            ArrayList<String> eTagList = new ArrayList<>();
            // The delegate is looked up by name and cast; a null or differently typed delegate
            // throws, and the finally block still closes the service.
            ApiUpdateCheck apiUpdateCheck = (ApiUpdateCheck) mUpdateListener.getUpdateCheckDelegate("ApiDelegate");
            for (int i = 0; i < apiUpdateCheck.getUpdateList().size(); i ++) {
                ResourceUpdateCheck.UrlHash urlHash = (ResourceUpdateCheck.UrlHash) apiUpdateCheck.getUpdateList().get(i);
                String tmp = urlHash.url;
                String eTag = urlHash.hash;
                if (!tmp.startsWith("http")) {
                    tmp = OrbitCache.apiBase + tmp;
                }
                if (mDownloadedList.contains(tmp)) {
                    urlList.add(tmp);
                    eTagList.add(eTag);
                }
            }
            // URLs and ETags go in as parallel lists, index i of one pairing with index i of the
            // other.
            cacheService.createOrUpdateCache(urlList, eTagList, mContentTypeMap, mETagMap);

            // Fresh lists so the manifest rows are not mixed with the API rows already written.
            urlList = new ArrayList<>();
            eTagList = new ArrayList<>();
            ManifestUpdateCheck manifestUpdateCheck = (ManifestUpdateCheck) mUpdateListener.getUpdateCheckDelegate("ManifestDelegate");
            for (int i = 0; i < manifestUpdateCheck.getUpdateList().size(); i ++) {
                ResourceUpdateCheck.UrlHash urlHash = (ResourceUpdateCheck.UrlHash) manifestUpdateCheck.getUpdateList().get(i);
                String tmp = urlHash.url;
                String eTag = urlHash.hash;
                if (!tmp.startsWith("http")) {
                    tmp = OrbitCache.apiBase + tmp;
                }
                if (mDownloadedList.contains(tmp)) {
                    urlList.add(tmp);
                    eTagList.add(eTag);
                }
            }
            cacheService.createOrUpdateCache(urlList, eTagList, mContentTypeMap, mETagMap);
        } finally {
            cacheService.close();
        }
    }

    /**
     * Handles each downloader callback; synchronized so one callback's counter and list updates
     * finish before another call on this instance reads them. Only the terminal statuses
     * "downloaded" and "failed" are acted on, others fall through.
     */
    @Override
    public synchronized void onProgress(DownloadProgress downloadProgress) {
        String id = downloadProgress.getDownloadId();
        String status = downloadProgress.getStatus();
        String eTag = downloadProgress.getETag();
        String url = downloadProgress.getUrl();
        if (status.equals("downloaded") || status.equals("failed")) {
            if (status.equals("downloaded")) {
                mDownloaded++;
                if (mDownloadStat != null) {
                    // Adds the same 50000 per file that initDownloadFile registered.
                    mDownloadStat.increase(getName(), url, 50000L);
                    Log.w("debug", "mDownloadStat已下载文件个数 :" + mDownloadStat.getDownloaded() + "        总文件个数 :" + mDownloadStat.getDownloadCount());
                }
                Log.w("debug", "已下载文件个数 :" + mDownloaded + "        总文件个数 :" + mDownloadCount);
                onUpdate(downloadProgress);

                String contentType = downloadProgress.getContentType();

                // Stored per download id for verify(); a repeated id overwrites the earlier value.
                mContentTypeMap.put(id, contentType);
                mETagMap.put(id, eTag);

                // Only URLs in this list are later copied into place and cached.
                mDownloadedList.add(url);
            } else if (status.equals("failed")) {
                onFailed(downloadProgress);
            }
            // A retry round starts once every file has either arrived or is parked; with 5 files,
            // 3 downloaded and 2 parked, 3 + 2 == 5 so both are re-queued.
            if (mDownloaded + mRetryList.size() == mDownloadCount && mRetryList.size() > 0) {
                retry();
            }
            Log.w("debug", "检查是否失败");
            // Final check, only when no retry is pending and every file is downloaded or finally
            // failed. Any necessary file among the failures fails the run; otherwise the run
            // counts as complete. With 5 files, 4 downloaded and 1 non-necessary failure,
            // mDownloadCompleted is set.
            if (mDownloaded + mFailedList.size() == mDownloadCount && mFailedList.size() > 0 && mRetryList.size() == 0) {
                boolean isContainNecessary = false;
                for (int i = 0; i < mFailedList.size(); i++) {
                    if (isNecessaryFile(mFailedList.get(i).url)) {
                        Log.d("debug_error", "必要文件 " + mFailedList.get(i).url + "下载失败");
                        isContainNecessary = true;
                        // One necessary failure decides the outcome, so the rest are not checked.
                        break;
                    } else {
                        Log.d("debug_error", "非必要文件 " + mFailedList.get(i).url + "下载失败");
                    }
                }
                if (!isContainNecessary) {
                    mDownloadCompleted = true;
                } else {
                    mDownloadFailed = true;
                }
            }
            Log.w("debug", "检查是否下载完成");
            // Runs when all files arrived or when only non-necessary files failed.
            if (mDownloaded == mDownloadCount || mDownloadCompleted) {
                Log.w("debug", "开始覆盖原文件---------------------->>");
                for (int i = 0; i < mDownloadedList.size(); i++) {
                    if (mDownloadedList.get(i) != null) {
                        // Each downloaded file is moved from the downloader's temp file to its
                        // target file, both keyed by the URL hash, only now that the run's outcome
                        // is known.
                        File fromFile = Downloader.getInstance().getTmpFile(BaseTool.getHashString(mDownloadedList.get(i)));
                        File toFile = Downloader.getInstance().getTargetFile(BaseTool.getHashString(mDownloadedList.get(i)));
                        boolean isOK = FileTool.copyFileAndDeleteSource(fromFile, toFile);
                        // A failed copy of a non-necessary file is only logged; a failed copy of a
                        // necessary file fails the run and stops the loop, so later files stay in
                        // their temp location.
                        if (!isOK) {
                            Log.w("debug", "文件拷贝失败,App无法启动");
                            if (isNecessaryFile(mDownloadedList.get(i))) {
                                mDownloadFailed = true;
                                break;
                            }
                        }
                    }
                }
                Log.w("debug", "原文件覆盖完成, 开始校验---------------------->>");
                // Bookkeeping runs only if no necessary copy failed: links are updated, verify()
                // writes the per-file cache rows, then the sync-data ETag and manifest version are
                // saved. Any exception here goes to SentryTool and ends in onDownloadFailed
                // instead of onDownloadSuccess.
                if (!mDownloadFailed) {
                    try {
                        LinkService linkService = new LinkService();
                        try {
                            linkService.updateLink();
                        } finally {
                            linkService.close();
                        }
                        verify();

                        CacheService cacheService = new CacheService();
                        MapService mapService = new MapService();
                        try {
                            ApiUpdateCheck apiUpdateCheck = (ApiUpdateCheck) mUpdateListener.getUpdateCheckDelegate("ApiDelegate");
                            ManifestUpdateCheck manifestUpdateCheck = (ManifestUpdateCheck) mUpdateListener.getUpdateCheckDelegate("ManifestDelegate");
                            // Stores the API check's ETag on the cache row for the /sync/data URL.
                            cacheService.createOrUpdateCache(OrbitCache.apiBase + "/sync/data", "", "", apiUpdateCheck.getETag());
                            mapService.set("manifest_version", manifestUpdateCheck.getManifestVersion());

                            // Groups are saved only when OrbitCache flags a change and member info
                            // exists; the flag is cleared only after a successful save, so a JSON
                            // error leaves it set.
                            if (OrbitCache.groupsChange && OrbitConfig.getString("MemberInfo") != null) {
                                try {
                                    PersonalInfo person = new PersonalInfo(new JSONObject(OrbitConfig.getString("MemberInfo")));
                                    mapService.set("Groups", person.groups);
                                    OrbitCache.groupsChange = false;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } finally {
                            cacheService.close();
                            mapService.close();
                        }
                        Log.w("tree2", "onDownloadSuccess on manifest callback");
                        onDownloadSuccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                        SentryTool.uploadErrorMessage(e);
                        onDownloadFailed();
                    }
                }
            }
            // Set by the failure check or a necessary copy failure; the exception path above
            // leaves it unset, so that path calls onDownloadFailed once.
            if (mDownloadFailed) {
                onDownloadFailed();
            }
        }
    }
}
