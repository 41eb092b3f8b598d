/*
 * Downloads thumbnail files whose URLs come from the listener's FileArrangeData under
 * "ThumbnailDownload". initDownloadFile builds a deduplicated URL list and registers it with
 * DownloadStat at 50000 bytes per file. onStart drops URLs already recorded as downloaded and
 * queues the rest on the shared Downloader with this object as the callback. onCancel cancels
 * those tasks by hashed URL, and onDelete removes cache rows and files for the full list so
 * everything is pending again. Results arrive through DownloadFileDelegate.onProgress.
 */
package com.dordero.app.modules.downloadupdate;

import android.util.Log;

import com.dordero.orbitframework.modules.dataservice.CacheService;
import com.dordero.orbitframework.modules.downloader.DownloadTask;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.toolkit.BaseTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * 下载thumbnail的业务逻辑主体
 *
 */
public class DownloadThumbnail extends DownloadFileDelegate{

    @Override
    protected String getName() {
        return "ThumbnailDownload";
    }

    @Override
    public String getLabel(){
        return "thumbnails";
    }

    /*
     *初始化下载列表
     */
    protected void initDownloadFile(){
        if(mUpdateListener != null && mUpdateListener.getFileArrangeData(getName()) != null) {
            ArrayList<String> downloadList = mUpdateListener.getFileArrangeData(getName()).downloadList;
            ArrayList<String> allList = mUpdateListener.getFileArrangeData(getName()).allList;
            mDownloadList.clear();
            mDownloadList.addAll(downloadList);
            // Passing the list through a HashSet removes duplicate URLs, but their order is not
            // kept.
            HashSet<String> hSet = new HashSet<String>(mDownloadList);
            mDownloadList.clear();
            mDownloadList.addAll(hSet);

            //重新设置总大小
            mDownloadCount = mDownloadList.size();
            if(mDownloadStat != null) {
                // Example: 4 pending out of 10 registers 4 files and 200000 bytes against 10 files
                // and 500000 bytes.
                mDownloadStat.register(getName(), mDownloadCount, 50000L * mDownloadCount,allList.size(),allList.size()*50000L);  //50K
            }
        }
    }

    public void onDelete(){
        Log.w("sync",getName()+"  onDelete");
        FileArrangeData data = mUpdateListener.getFileArrangeData(getName());
        ArrayList<String> downloadList = data.allList;
        CacheService service = new CacheService();
        try{
            service.deleteList(downloadList);
        }finally {
            service.close();
        }
        // Files are found by the hash of their URL, the same key onCancel uses to cancel tasks.
        for (int i = 0; i < downloadList.size(); i++) {
            File target = Downloader.getInstance().getTargetFile(BaseTool.getHashString(downloadList.get(i)));
            if (target.exists()) {
                target.delete();
            }
        }
        // Changes the shared FileArrangeData in place, so the initDownloadFile call that follows
        // sees the whole list as pending.
        data.downloadList.clear();
        data.downloadList.addAll(data.allList);
        data.downloadSize = data.allSize;
        initDownloadFile();
        if(mDownloadStat != null){
            mDownloadStat.delete(getName());
        }
    }

    protected void onStart(){
        if(mDownloadStat != null) {
            // Clears the failure count from a previous run, so this start's stats show only its
            // own failures.
            mDownloadStat.clearFailed(getName());
        }
        mFailedList.clear();
        if(mDownloadStat != null) {
            ArrayList<String> list = mUpdateListener.getFileArrangeData(getName()).downloadList;
            ArrayList<String> checkList = mDownloadStat.getDownloadedList(getName());
            // The checklist is null when the name was never registered; in that case the list
            // built by initDownloadFile is used as it is.
            if (checkList != null) {
                mDownloadList.clear();
                for (int i = 0; i < list.size(); i++) {
                    // Skips URLs this stat has already recorded as downloaded, and duplicates
                    // within the list.
                    if (!checkList.contains(list.get(i)) && !mDownloadList.contains(list.get(i))) {
                        mDownloadList.add(list.get(i));
                    }
                }
            }
        }
        ArrayList<DownloadTask> tasks = new ArrayList<>();
        Log.w("sync","mDownloadList.size() = "+mDownloadList.size());
        for(int i = 0;i < mDownloadList.size(); i++){
            tasks.add(new DownloadTask(mDownloadList.get(i),this,true));
        }
        Downloader.getInstance().addTasks(tasks);

    }
    protected void onCancel(){
        for(int i = 0;i < mDownloadList.size(); i++){
            Downloader.getInstance().cancelTask(BaseTool.getHashString(mDownloadList.get(i)), null);
        }
    }

}
