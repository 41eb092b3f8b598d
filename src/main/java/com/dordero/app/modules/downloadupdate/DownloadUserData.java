/*
 * Fetches the single user profile endpoint under the API base. onProgress counts downloads and
 * stores content type and ETag by download id. When every file is accounted for, it calls retry()
 * if retries are pending. Final failures mark the run completed unless a necessary file failed. On
 * completion it moves temporary files to their targets and writes a cache row for the reported
 * URL. onDownloadSuccess and onDownloadFailed are overridden to do nothing, so no report or
 * SyncFileMessage is sent from here.
 */
package com.dordero.app.modules.downloadupdate;

import android.util.Log;

import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.modules.dataservice.CacheService;
import com.dordero.orbitframework.modules.downloader.DownloadProgress;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.toolkit.FileTool;

import java.io.File;

/**
 * 下载user/profile，目前只需要下载这个
 *
 */
public class DownloadUserData extends DownloadApiAndManifest {

    protected void initDownloadFile(){
        // Appends the profile URL each time this runs, that is, on each setUpdateListener call
        // with a non-null listener.
        mDownloadList.add(OrbitCache.apiBase+"/user/profile/");
    }

    @Override
    protected String getName() {
        return "UserDataDownload";
    }

    @Override
    protected void onDownloadSuccess(){
    }

    @Override
    protected void onDownloadFailed() {

    }

    public void onProgress(DownloadProgress progress) {
        String id = progress.getDownloadId();
        String status = progress.getStatus();
        String eTag = progress.getETag();
        String url = progress.getUrl();
        // Any other status is ignored entirely.
        if(status.equals("downloaded") || status.equals("failed")){
            if(status.equals("downloaded")){
                // Only the counter update holds the lock; the maps and lists below are changed
                // outside it.
                synchronized (this) {
                    mDownloaded += 1;
                    if(mDownloadStat != null) {
                        mDownloadStat.increase();
                    }
                }
                onUpdate(progress);
                String contentType = progress.getContentType();
                mContentTypeMap.put(id, contentType);
                mETagMap.put(id, eTag);
                mDownloadedList.add(url);
                Log.w("debug","已下载文件个数 :" +mDownloaded+"        总文件个数 :"+mDownloadCount);
            }else if(status.equals("failed")) {
                onFailed(progress);
            }


                // Example: 1 file, none downloaded and 1 in the retry list calls retry().
                if (mDownloaded + mRetryList.size() == mDownloadCount && mRetryList.size() > 0) {
                    retry();
                }
                // Failures become final only when no retries remain; if all the failed files are
                // non-necessary, the run still counts as completed.
                if (mDownloaded + mFailedList.size() == mDownloadCount && mFailedList.size() > 0 && mRetryList.size() == 0) {
                    boolean necessary_file = false;
                    for (int i=0; i<mFailedList.size(); i++){
                        if (isNecessaryFile(mFailedList.get(i).url)){
                            Log.d("debug_error","必要文件 "+mFailedList.get(i).url+"下载失败");
                            necessary_file = true;
                            break;
                        }
                        Log.d("debug_error","非必要文件 "+mFailedList.get(i).url+"下载失败");
                    }
                    if (!necessary_file) {
                        mDownloadCompleted = true;
                    }else{
                        mDownloadFailed = true;
                    }
                }
            // mDownloadCompleted lets a run whose only failures are non-necessary files carry on
            // to the move step.
            if (mDownloaded == mDownloadCount || mDownloadCompleted) {
                for (int i = 0; i < mDownloadedList.size(); i++) {
                    File tmp = Downloader.getInstance().getTmpFile(BaseTool.getHashString(mDownloadedList.get(i)));
                    File target = Downloader.getInstance().getTargetFile(BaseTool.getHashString(mDownloadedList.get(i)));
                    // A failed move fails the run only for a necessary file; failed moves of other
                    // files are passed over.
                    if(!FileTool.copyFileAndDeleteSource(tmp,target)){
                        if (isNecessaryFile(mDownloadedList.get(i))){
                            mDownloadFailed = true;
                            break;
                        }
                    }
                }
                if (!mDownloadFailed) {

                    CacheService service = new CacheService();
                    try {
                        // The content type and ETag are looked up by the hash of the URL in the
                        // current progress report.
                        service.createOrUpdateCache(url, "", mContentTypeMap.get(BaseTool.getHashString(url)), mETagMap.get(BaseTool.getHashString(url)));
                    } finally {
                        service.close();
                    }
                    onDownloadSuccess();
                }
            }

            // Reached when a necessary file failed either while downloading or while being moved.
            if (mDownloadFailed){
                onDownloadFailed();
            }

        }
    }
}
