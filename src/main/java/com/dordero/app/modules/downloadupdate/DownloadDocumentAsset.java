/*
 * Downloads the document asset group: the name "DocumentDownload" selects its arrange data and
 * stats entry, and the assets to fetch are that data's downloadList.
 */
package com.dordero.app.modules.downloadupdate;

import com.dordero.orbitframework.model.IMAsset;

import java.util.ArrayList;

public class DownloadDocumentAsset extends DownloadAssetDelegate {
    @Override
    protected String getName() {
        return "DocumentDownload";
    }

    @Override
    public String getLabel() {
        return "docs";
    }

    @Override
    protected ArrayList<IMAsset> getDownloadAsset() {
        return mUpdateListener.getFileArrangeData(getName()).downloadList;
    }
}
