/*
 * Configures the shared Downloader when the service starts, pointing it at a per-tenant, per-user
 * folder inside the app's private files directory, and stops the Downloader when the service is
 * destroyed.
 */
package com.dordero.orbitframework.services;

import android.util.Log;

import com.dordero.app.application.ContextDelegate;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.core.Service;
import com.dordero.orbitframework.modules.downloader.Downloader;

public class DownloadService extends Service{

    @Override
    public void onCreate() {
        Log.w("service", "DownloadService");
        String tenantId = OrbitConfig.getString("currentTenant");
        String username = OrbitConfig.getString("currentUser");
        String downloadDir = ContextDelegate.getInstance().getApplication().getFilesDir().getAbsolutePath();
        // For example, tenant t1 and user bob give <filesDir>/t1_bob, which keeps each account's
        // downloads in a separate folder.
        downloadDir = downloadDir + "/"+tenantId+"_" + username;

        Downloader.getInstance().init(ContextDelegate.getInstance().getApplication(),5);
        Downloader.getInstance().setDownloadDir(downloadDir);
    }

    @Override
    public void onDestroy() {
        Downloader.getInstance().stop();
    }
}
