/*
 * Image variant of the asset download: it returns the name "ImageDownload", used to look up its
 * FileArrangeData and to tag events and stats, and the stats label "images".
 */
package com.dordero.app.modules.downloadupdate;

import com.dordero.orbitframework.model.IMAsset;

import java.util.ArrayList;

/**
 * 图片同步逻辑的主体
 *
 */
public class DownloadImageAsset extends DownloadAssetDelegate {

    @Override
    protected String getName() {
        return "ImageDownload";
    }

    @Override
    public String getLabel() {
        return "images";
    }

    @Override
    protected ArrayList<IMAsset> getDownloadAsset() {
        return mUpdateListener.getFileArrangeData(getName()).downloadList;
    }
}
