/*
 * Declares the calls a download flow uses to run the update checks and read the file lists they
 * produce.
 */
package com.dordero.orbitframework.modules.checkupdates;

import com.dordero.app.modules.downloadupdate.FileArrangeData;

import java.util.ArrayList;

public interface IUpdateListener {
    ResourceUpdateCheck getUpdateCheckDelegate(String type);
    boolean checkApiAndManifestUpdate();
    boolean checkAssetUpdate();
    FileArrangeData getFileArrangeData(String type);
    ArrayList<String> getInitFileList();
}
