package com.dordero.app.utility.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Downloads a new version of the app through Android's DownloadManager. The download's id is kept
 * in default preferences under DownloadManager.EXTRA_DOWNLOAD_ID, where ApkInstallReceiver looks
 * for it when a download completes; its description is the version it holds.
 */
public class UpdateDownload {

    /**
     * True when the last update download holds this version and has completed.
     */
    public static boolean checkout(Context context, String version) {
        long downloadId = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadId == -1) {
            return false;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
                    && version != null && version.equals(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)));
        } finally {
            cursor.close();
        }
    }

    /**
     * Starts the installer when this version is downloaded already, else downloads it to
     * Downloads/<name>_<version>.apk with a notification, titled with the app's name.
     */
    public static void download(Context context, String url, String title, String version, String name) {
        if (checkout(context, version)) {
            // The same install as when the download completed.
            long downloadId = PreferenceManager.getDefaultSharedPreferences(context)
                    .getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            new ApkInstallReceiver().onReceive(context, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(version);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name + "_" + version + ".apk");
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = manager.enqueue(request);
        Log.w("update", "开始下载新版本 " + version + ", id = " + downloadId);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId).apply();
    }
}
