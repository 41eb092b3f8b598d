/*
 * Video variant of the asset download: it returns the name "VideoDownload", used to look up its
 * FileArrangeData and to tag events and stats, and the stats label "videos".
 */
package com.dordero.app.modules.downloadupdate;

import com.dordero.orbitframework.model.IMAsset;

import java.util.ArrayList;

/**
 * 视频同步逻辑的主体
 *
 */
public class DownloadVideoAsset extends DownloadAssetDelegate{
    @Override
    protected String getName() {
        return "VideoDownload";
    }

    @Override
    public String getLabel() {
        return "videos";
    }

    @Override
    protected ArrayList<IMAsset> getDownloadAsset() {
        return mUpdateListener.getFileArrangeData(getName()).downloadList;
    }

}
