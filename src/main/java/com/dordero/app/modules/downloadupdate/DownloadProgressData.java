/*
 * Pairs one download progress report with a type string that marks whether it came from a video or
 * an image download.
 */
package com.dordero.app.modules.downloadupdate;

import com.dordero.orbitframework.modules.downloader.DownloadProgress;

/**
 * 下载asset的数据类
 *
 */
public class DownloadProgressData {

    public DownloadProgressData(String type,DownloadProgress progress){
        this.type = type;
        this.progress = progress;
    }
    public DownloadProgress progress;
    //区分是video还是image
    public String type;
}
