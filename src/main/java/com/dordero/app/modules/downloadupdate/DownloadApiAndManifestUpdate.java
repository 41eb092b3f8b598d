/*
 * Runs the same flow as the init download under the name "UpdateDownload".
 */
package com.dordero.app.modules.downloadupdate;

public class DownloadApiAndManifestUpdate extends DownloadApiAndManifest {
    @Override
    protected String getName() {
        return "UpdateDownload";
    }
}
