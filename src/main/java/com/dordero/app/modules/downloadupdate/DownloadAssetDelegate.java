/*
 * Shared download logic for an asset group read from the update listener's file-arrange data under
 * this delegate's name. initDownloadFile copies the subclass's assets and wrapData turns them into
 * a deduplicated URL list with size totals for the stats; onStart skips URLs the stats already
 * mark as downloaded and queues the rest in one batch; onDelete removes cache rows, download
 * records and files, then marks the whole group due again. The subclasses shown supply only the
 * name, label and getDownloadAsset.
 */
package com.dordero.app.modules.downloadupdate;

import android.util.Log;

import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.model.Meta;
import com.dordero.orbitframework.modules.dataservice.CacheService;
import com.dordero.orbitframework.modules.dataservice.DownloadsService;
import com.dordero.orbitframework.modules.downloader.DownloadTask;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.toolkit.BaseTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public abstract class DownloadAssetDelegate extends DownloadFileDelegate{

    /**
     * Assets to fetch; onStart may narrow it to those not yet downloaded.
     */
    protected ArrayList<IMAsset> mAssetList = new ArrayList<>();
    /**
     * Sum of meta.size over the URLs that wrapData adds to mDownloadList.
     */
    protected long mDownloadSize = 0;

    @Override
    protected void initDownloadFile() {
        // Does nothing without a listener or arrange data for this name.
        if (mUpdateListener != null && mUpdateListener.getFileArrangeData(getName()) != null) {
            mAssetList.clear();
            mAssetList.addAll(getDownloadAsset());
            wrapData();
        }
    }

    private void wrapData() {
        for (int i = 0; i < mAssetList.size(); i++) {
            Meta meta = mAssetList.get(i).getMetaInfo();
            // Only non-empty URLs not already listed are added and sized, so two assets sharing a
            // URL count once; a non-numeric meta.size makes Long.parseLong throw
            // NumberFormatException.
            if (meta != null && meta.url != null && meta.url.length() > 0 && !mDownloadList.contains(meta.url)) {
                mDownloadList.add(meta.url);
                if (meta.size != null) {
                    long size = Long.parseLong(meta.size);
                    mDownloadSize += size;
                }
            }
        }
        // The group total counts every asset with a URL and a size, duplicates included.
        ArrayList<IMAsset> oList = mUpdateListener.getFileArrangeData(getName()).allList;
        long allDownloadSize = 0;
        for (int i = 0; i < oList.size(); i++) {
            Meta meta = oList.get(i).getMetaInfo();
            if (meta != null && meta.url != null && meta.url.length() > 0 && meta.size != null) {
                long size = Long.parseLong(meta.size);
                allDownloadSize += size;
            }
        }

        // Dedupes again through a HashSet, which loses the list order.
        HashSet<String> hSet = new HashSet<>(mDownloadList);
        mDownloadList.clear();
        mDownloadList.addAll(hSet);

        mDownloadCount = mDownloadList.size();
        if (mDownloadStat != null) {
            // Registers URLs and bytes to fetch next to the group's asset count and bytes; 3
            // unique of 10 assets at 100 bytes each give 3, 300, 10, 1000.
            mDownloadStat.register(getName(), mDownloadCount, mDownloadSize, oList.size(), allDownloadSize);
        }
    }

    @Override
    protected void onStart() {
        Log.w("sync", "mAssetList.size() = " + mAssetList.size());
        if (mDownloadStat != null) {
            // Earlier failures are cleared so this attempt starts with none recorded.
            mDownloadStat.clearFailed(getName());
        }
        mFailedList.clear();
        if (mDownloadStat != null) {
            ArrayList<String> downloaded = mDownloadStat.getDownloadedList(getName());
            ArrayList<IMAsset> aList = getDownloadAsset();

            // With a downloaded list from the stats, mAssetList is rebuilt from getDownloadAsset()
            // minus those URLs, so a restarted run fetches only the rest; assets with null meta or
            // URL are dropped.
            if (downloaded != null) {
                mAssetList.clear();
                for (int i = 0; i < aList.size(); i++) {
                    Meta meta = aList.get(i).getMetaInfo();
                    if (meta != null && meta.url != null && !downloaded.contains(meta.url)) {
                        mAssetList.add(aList.get(i));
                    }
                }
            }
        }
        ArrayList<DownloadTask> taskList = new ArrayList<>();
        for (int i = 0; i < mAssetList.size(); i++) {
            IMAsset iAsset = mAssetList.get(i);
            // Only assets whose URL made it into mDownloadList are queued.
            if (iAsset != null && iAsset.getMetaInfo() != null && iAsset.getMetaInfo().url != null && mDownloadList.contains(iAsset.getMetaInfo().url)){
                Log.w("sync", "添加任务 " + iAsset.getMetaInfo().url);
                taskList.add(new DownloadTask(iAsset, this));
            }
        }
        Downloader.getInstance().addTasks(taskList);
    }

    @Override
    protected void onCancel() {
        for (int i = 0; i < mAssetList.size(); i++) {
            IMAsset iAsset = mAssetList.get(i);
            if (iAsset != null && iAsset.getMetaInfo() != null && iAsset.getMetaInfo().url != null && mDownloadList.contains(iAsset.getMetaInfo().url)){
                // Cancels by asset, where the API delegate cancels by URL hash.
                Downloader.getInstance().cancelTask(mAssetList.get(i), null);
            }
        }
    }

    @Override
    public void onDelete() {
        Log.w("sync", getName() + "  onDelete");
        FileArrangeData fileArrangeData = mUpdateListener.getFileArrangeData(getName());
        ArrayList<IMAsset> oList = fileArrangeData.allList;
        ArrayList<String> urlList = new ArrayList<>();
        ArrayList<String> idList = new ArrayList<>();
        for (int i = 0; i < oList.size(); i++) {
            Meta meta = oList.get(i).getMetaInfo();
            if (meta != null && meta.url != null) {
                urlList.add(meta.url);
            }
            if (oList.get(i).getUuid() != null) {
                idList.add(oList.get(i).getUuid());
            }
        }
        CacheService cacheService = new CacheService();
        DownloadsService downloadsService = new DownloadsService();
        try {
            // Cache rows go by URL and download records by uuid; both services close even if a
            // delete throws.
            cacheService.deleteList(urlList);
            downloadsService.deleteList(idList);
        } finally {
            cacheService.close();
            downloadsService.close();
        }

        for (int i = 0; i < oList.size(); i++) {
            Meta meta = oList.get(i).getMetaInfo();
            if (meta != null && meta.url != null) {
                // Target files are found by the hash string of the URL.
                String id  = BaseTool.getHashString(meta.url);
                File file = Downloader.getInstance().getTargetFile(id);
                if (file.exists()) {
                    file.delete();
                    Log.w("sync", "删除文件");
                }
            }
        }
        // Every asset becomes due again and the size is reset to the full size before
        // initDownloadFile rebuilds the list, since getDownloadAsset in the shown subclasses
        // returns this downloadList.
        fileArrangeData.downloadList.clear();
        fileArrangeData.downloadList.addAll(fileArrangeData.allList);
        Log.w("sync", "删除文件后 downloadList.size() = " + fileArrangeData.downloadList.size());
        fileArrangeData.downloadSize = fileArrangeData.allSize;
        initDownloadFile();

        if (mDownloadStat != null) {
            mDownloadStat.delete(getName());
        }
    }

    /**
     * Assets this group should fetch; read at init and again in onStart when resuming.
     */
    protected abstract ArrayList<IMAsset> getDownloadAsset();
}
