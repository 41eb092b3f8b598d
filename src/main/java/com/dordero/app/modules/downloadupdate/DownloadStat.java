/*
 * Adds up file counts and sizes across all downloads and for each named download. register creates
 * a named entry once, with its DownloadInfo and an empty checklist of URLs. increase and
 * increaseFailed update both the global totals and that entry, and the checklist makes each URL
 * count only once. delete puts an entry back to its full totals for a fresh run, and getPercent
 * reports overall progress.
 */
package com.dordero.app.modules.downloadupdate;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 统计下载的数据
 *
 */
public class DownloadStat {
    private int mDownloadCount = 0;
    private int mDownloaded = 0;
    private int mDownloadFailedCount = 0;
    private long mDownloadSize = 0;
    /**
     * count and size are what the current run must fetch, allCount and allSize the full set, and
     * downloaded, downloadedSize and downloadFailed the progress so far.
     */
    public class DownloadInfo{
        public int count;
        public long size;

        public int allCount;
        public long allSize;
        //总共下载
        public int downloaded;
        public long downloadedSize;

        public int downloadFailed;

        public DownloadInfo(int count, long size ,int allCount,long allSize){
            this.count = count;
            this.size = size;
            this.allCount = allCount;
            this.allSize = allSize;
            downloaded = 0;
            downloadFailed = 0;
        }

    }

    protected HashMap<String,DownloadInfo> mInformationMap = new HashMap<String, DownloadInfo>();
    protected HashMap<String,ArrayList<String>> mCheckMap = new HashMap<String, ArrayList<String>>();//key为name和list

    public void register(int downloadCount){
        mDownloadCount += downloadCount;
    }

    public void register(int downloadCount,long downloadSize){
        mDownloadCount += downloadCount;
        mDownloadSize += downloadSize;
    }

    public void register(String name,int downloadCount,long downloadSize,int allCount,long allSize){
        // A second register under the same name is ignored, so the global totals are never added
        // twice.
        if(!mInformationMap.containsKey(name)){
            mDownloadCount += downloadCount;
            mDownloadSize += downloadSize;
            mInformationMap.put(name,new DownloadInfo(downloadCount,downloadSize,allCount,allSize));
            mCheckMap.put(name,new ArrayList<String>());
        }
    }

    /**
     * Resets only the named entry so every file is pending again; mDownloadCount, mDownloaded and
     * the other global totals are left unchanged.
     */
    public void delete(String name){
        DownloadInfo info = mInformationMap.get(name);
        if(info != null){
            if(mCheckMap.get(name) != null){
                mCheckMap.get(name).clear();
            }

            info.downloaded = 0;
            info.count = info.allCount;
            info.downloadFailed = 0;
            info.downloadedSize = 0;
            info.size = info.allSize;
        }
    }

    public DownloadInfo getDownloadInfo(String name){
        return mInformationMap.get(name);
    }

    public int getDownloadCount(){
        return mDownloadCount;
    }

    public int getDownloaded(){
        return mDownloaded;
    }

    public int getDownloadFailed(){
        return mDownloadFailedCount;
    }


    /**
     * Raises only the global count, with no checklist and no per-name entry.
     */
    public synchronized void increase(){
        mDownloaded += 1;
    }

    //增加下载日志，以url为唯一标识
    public synchronized void  increase(String name,String url,long size){
        // The name must have been registered, since the checklist comes from register. The same
        // URL reported twice raises mDownloaded and adds its size only once.
        ArrayList<String> checkList = mCheckMap.get(name);
        if (!checkList.contains(url)) {
            checkList.add(url);
            mDownloaded += 1;
            DownloadInfo info = mInformationMap.get(name);
            if(info != null){
                info.downloaded++;
                info.downloadedSize += size;
            }
        }
    }

    public synchronized void clearFailed(String name){
        DownloadInfo info = mInformationMap.get(name);
        if(info != null){
            info.downloadFailed = 0;
        }
    }

    public synchronized void increaseFailed(String name,String url){
        ArrayList<String> checkList = mCheckMap.get(name);
        // A failure counts only for a URL not already downloaded. The URL is not added to the
        // checklist, so each repeated failure of one URL counts again.
        if (!checkList.contains(url)) {
            mDownloadFailedCount += 1;
            DownloadInfo info = mInformationMap.get(name);
            if(info != null){
                info.downloadFailed++;
            }
        }
    }

    public int getPercent(){
        // Integer division: 3 of 7 gives 42, and with no registered files it reports 100.
        return (mDownloadCount == 0 ? 100 : mDownloaded * 100 / mDownloadCount);
    }

    public ArrayList<String> getDownloadedList(String name){
        return mCheckMap.get(name);
    }
}
