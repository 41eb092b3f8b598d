/*
 * Handles the download manager's completion broadcast. When the finished download has the id
 * stored in default shared preferences, it launches the package installer on the downloaded file.
 * Any other completed download is ignored. A matching download that has no file URI shows a
 * failure hint on the current activity instead.
 */
package com.dordero.app.utility.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dordero.app.application.ContextDelegate;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.ResourceTool;

public class ApkInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            installApk(context, downloadApkId);
        }
    }

    private void installApk(Context context, long downloadApkId) {
        // The id is saved under the same key name as the broadcast extra and identifies this app's
        // own update download.
        long downId = PreferenceManager.getDefaultSharedPreferences(context).getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadApkId == downId) {
            DownloadManager downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri downloadFileUri = downManager.getUriForDownloadedFile(downloadApkId);
            if (downloadFileUri != null) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
                // NEW_TASK is needed because a receiver's context is not an activity, and the read
                // grant lets the installer open the content URI.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(install);
            } else {
                HintTool.hint(ContextDelegate.getInstance().getCurrentActivity(), ResourceTool.getString(R.string.ERROR_DOWNLOAD_FAILED));
            }
        }
    }
}
