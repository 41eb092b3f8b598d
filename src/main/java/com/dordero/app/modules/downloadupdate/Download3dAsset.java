/*
 * Downloads the 3D asset group: the name "Asset3DDownload" selects its arrange data and stats
 * entry, and the assets to fetch are that data's downloadList.
 */
package com.dordero.app.modules.downloadupdate;

import com.dordero.orbitframework.model.IMAsset;

import java.util.ArrayList;

public class Download3dAsset extends DownloadAssetDelegate {
    @Override
    protected String getName() {
        return "Asset3DDownload";
    }

    @Override
    public String getLabel() {
        return "3d";
    }

    @Override
    protected ArrayList<IMAsset> getDownloadAsset() {
        return mUpdateListener.getFileArrangeData(getName()).downloadList;
    }
}
