/*
 * Maps a delegate tag to a new asset download delegate and, in the second overload, also wires in
 * the shared download stats and update listener, returning null for tags it does not know.
 */
package com.dordero.app.modules.downloadupdate;

import com.dordero.orbitframework.modules.checkupdates.IUpdateListener;

public class DownloadFactory {

    /**
     * 创建下载代理
     * @param tag 代理名字
     * @return 返回下载代理，名字未知时为 null
     */
    public static DownloadFileDelegate createFileDownloader(String tag) {
        DownloadFileDelegate downloadFileDelegate = null;
        // Tags include the getName() values of the document and 3D delegates; a null tag makes the
        // String switch throw NullPointerException.
        switch (tag) {
            case "ThumbnailDownload":
                downloadFileDelegate = new DownloadThumbnail();
                break;
            case "ImageDownload":
                downloadFileDelegate = new DownloadImageAsset();
                break;
            case "VideoDownload":
                downloadFileDelegate = new DownloadVideoAsset();
                break;
            case "DocumentDownload":
                downloadFileDelegate = new DownloadDocumentAsset();
                break;
            case "Asset3DDownload":
                downloadFileDelegate = new Download3dAsset();
                break;
            default:
                downloadFileDelegate = null;

        }
        return downloadFileDelegate;
    }

    /**
     * 创建下载代理，并设置下载统计和更新接口监听
     * @param tag 代理名字
     * @param progress 下载统计
     * @param iUpdateListener 更新接口监听
     * @return 返回下载代理
     */
    public static DownloadFileDelegate createFileDownloader(String tag, DownloadStat progress, IUpdateListener iUpdateListener) {
        DownloadFileDelegate downloadFileDelegate = createFileDownloader(tag);
        // Stats and listener are set only when the delegate exists and both are given; otherwise
        // the delegate is returned without them, and initDownloadFile then does nothing for lack
        // of a listener.
        if (downloadFileDelegate != null && progress != null && iUpdateListener != null) {
            downloadFileDelegate.setDownloadStat(progress);
            downloadFileDelegate.setUpdateListener(iUpdateListener);
        }
        return downloadFileDelegate;
    }
}
