/*
 * Holds, for one kind of download, the list still to fetch with its size and the full list with
 * its total size. It is generic in the element type, which is URL strings for thumbnails and
 * IMAsset for assets. Its public fields are changed in place, as DownloadThumbnail.onDelete does.
 */
package com.dordero.app.modules.downloadupdate;

import java.util.ArrayList;

/**
 * 数据类，包括下载数目和总数目
 *
 */
public class FileArrangeData<T> {

    public FileArrangeData(ArrayList<T> downloadList,ArrayList<T> allList,long size,long allSize){
        this.downloadList = downloadList;
        this.allList = allList;
        this.downloadSize=size;
        this.allSize = allSize;
    }

    public void setDownloadList(ArrayList downloadList){
        this.downloadList = downloadList;
    }
    public void setAllList(ArrayList allList){
        this.allList = allList;
    }
    public ArrayList<T> downloadList;
    public ArrayList<T> allList;
    public long downloadSize = 0;
    public long allSize = 0;
}
