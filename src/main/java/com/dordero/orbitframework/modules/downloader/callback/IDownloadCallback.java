/*
 * Receives download updates, one DownloadProgress per report.
 */
package com.dordero.orbitframework.modules.downloader.callback;

import com.dordero.orbitframework.modules.downloader.DownloadProgress;

public interface IDownloadCallback {
    public void onProgress(DownloadProgress progress);
}
