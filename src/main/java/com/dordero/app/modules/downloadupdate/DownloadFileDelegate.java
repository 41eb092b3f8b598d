/*
 * Base for downloads whose files are kept in the local folder for good. onProgress counts each
 * finished or failed file, records it in the shared DownloadStat and in the local downloads and
 * cache tables, and posts an update event. Once every file is accounted for, it hands over to
 * onDownloadSuccess or onDownloadFailed in DownloadUpdate. afterDownload then writes a stats entry
 * tagged with the subclass's getLabel. onProgress is synchronized so the counters stay consistent
 * when callbacks arrive from several download threads.
 */
package com.dordero.app.modules.downloadupdate;

import android.util.Log;

import com.dordero.app.message.DownloadUpdateMessage;
import com.dordero.orbitframework.modules.dataservice.CacheService;
import com.dordero.orbitframework.modules.dataservice.DownloadsService;
import com.dordero.orbitframework.modules.downloader.DownloadProgress;
import com.dordero.orbitframework.modules.stat.StatsParamGen;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用于需要永久直接存储到本地文件夹中的
 *
 */
public abstract class DownloadFileDelegate extends DownloadUpdate {
    protected ArrayList<String> mDownloadCheckList =new ArrayList<String>();  //checklist

    @Override
    protected void onUpdate(DownloadProgress progress) {
        Log.w("sync","post DownloadUpdateMessage");
        // Posts to the default EventBus under this download's name, so listeners can follow
        // progress file by file.
        EventBus.getDefault().post(new DownloadUpdateMessage(getName(), progress));
    }

    @Override
    protected void afterDownload(boolean isSuccess){
        // mStartTime is set in DownloadUpdate.download(), so the stats value measures from that
        // call.
        if(isSuccess){
            StatsParamGen.getInstance().localizeStatsParam(
                    "sync",
                    "download",
                    getLabel(),
                    StatsParamGen.StatsValueFactory.createDownloadOfflineValue(mStartTime,"")
            );
        }else{
            StatsParamGen.getInstance().localizeStatsParam(
                    "sync",
                    "error",
                    getLabel(),
                    StatsParamGen.StatsValueFactory.createDownloadOfflineValue(mStartTime,"下载出错，错误信息上传到Sentry")
            );
        }
    }

    public abstract String getLabel();


    @Override
    protected void onFailed(DownloadProgress progress) {
    }

    @Override
    public synchronized void onProgress(DownloadProgress progress){
        String status = progress.getStatus();
        String url = progress.getUrl();
        // Statuses are compared exactly, and any other status only reaches the completion check at
        // the end.
        if(status.equals("downloaded")){
            mDownloaded += 1;
            if(mDownloadStat != null){
                // Assets report their real size, while other files count with a flat 50000 bytes,
                // the same per-file size that DownloadThumbnail registers.
                if(progress.isAsset()){
                    mDownloadStat.increase(getName(), progress.getUrl(), progress.getAssetSize());
                }else{
                    mDownloadStat.increase(getName(), progress.getUrl(), 50000L);
                }
            }
            // mDownloaded rises on every "downloaded" callback, even when DownloadStat ignores a
            // URL it has already seen.
            onUpdate(progress);
            // Only assets carry an id for the downloads table, but every downloaded file gets a
            // cache row below; each service is closed in finally so an exception still releases
            // it.
            if(progress.isAsset()){
                DownloadsService service = new DownloadsService();
                try{
                    service.createOrUpdate(progress.getAssetId(),"downloaded");
                }finally {
                    service.close();
                }
            }
            CacheService cacheService = new CacheService();
            try{
                cacheService.createOrUpdateCache(progress.getUrl(),"",progress.getContentType());
            }finally {
                cacheService.close();
            }
        }else if(status.equals("failed")){
            Log.w("sync","下载文件失败---------------->>");
            if(mDownloadStat != null) {
                mDownloadStat.increaseFailed(getName(), progress.getUrl());
            }
            onUpdate(progress);
            String errorMsg = progress.getRespond();
            int statusCode = progress.getStatusCode();
            mFailedList.add(new DownloadFailedData(url, statusCode, errorMsg));
        }
        // Checked after every callback. With 10 files, 10 downloaded gives success, while 8
        // downloaded plus 2 failed gives failure; the failure branch needs at least one failed
        // entry.
        if(mDownloaded == mDownloadCount){
            onDownloadSuccess();
        }else if(mFailedList.size() != 0 && mDownloaded + mFailedList.size() == mDownloadCount){
            onDownloadFailed();
        }
    }
}
