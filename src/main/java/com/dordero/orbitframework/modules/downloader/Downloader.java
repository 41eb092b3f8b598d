/*
 * Runs one shared download queue that a pool of DownloadThread workers serves. Tasks come in
 * through addTask or addTasks and wait in mWaitingTask until a worker takes one with getTask.
 * While a task runs, its progress is kept in mWorkingTask under the task ID, and mLock guards both
 * collections. A task's status comes from the file system first and these collections second, so a
 * target file already on disk counts as downloaded. setDownloadDir must run before any path
 * method, and init starts the workers.
 */
package com.dordero.orbitframework.modules.downloader;

import android.content.Context;
import android.util.Log;

import com.dordero.app.message.DownloadPauseMessage;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.model.Meta;
import com.dordero.orbitframework.modules.downloader.callback.IDownloadCallback;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * generate turns a URI into the same IMAssets_ path that getTargetFile gives for the URI's hash,
 * so cached files and downloads share one naming scheme.
 */
public class Downloader implements FileNameGenerator {

    /**
     * Created lazily on the first getInstance call.
     */
    private static Downloader mInstance = null;

    /**
     * Sized by init; stop walks this array, so stop needs init to have run first.
     */
    private DownloadThread[] mDownloadThread;
    private Object mLock = new Object();
    /**
     * Running tasks keyed by ID; the progress object lets callers swap callbacks, cancel or pause
     * a running download.
     */
    private HashMap<String, DownloadProgress> mWorkingTask = new HashMap<>();
    /**
     * Consumed from index 0; high-priority tasks are inserted at the front.
     */
    private List<DownloadTask> mWaitingTask = new ArrayList<>();
    private boolean mInit = false;
    private String mDownloadDir;
    /**
     * Read by getTask; while true, no further task is handed to a worker.
     */
    private boolean mPause = false;


    private Downloader() {
    }

    public static Downloader getInstance() {
        if (mInstance == null) {
            mInstance = new Downloader();

        }
        return mInstance;
    }

    /**
     * Hashes the URI and keeps only the text after the last '/', so a hash "ab/cd" gives
     * <dir>/IMAssets_cd.
     */
    public String generate(String imageUri) {
        String remoteUrlHash = BaseTool.getHashString(imageUri);
        String id = remoteUrlHash;
        if (remoteUrlHash.lastIndexOf("/") > -1) {
            id = remoteUrlHash.substring((remoteUrlHash.lastIndexOf("/") + 1), remoteUrlHash.length());
        }
        File mediaStorageDir = new File(mDownloadDir, "IMAssets_"
                + id);
        return mediaStorageDir.getAbsolutePath();
    }


    /**
     * mkdir creates only the last directory level, so the parent of downloadDir must already
     * exist.
     */
    public void setDownloadDir(String downloadDir) {
        File dir = new File(downloadDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        mDownloadDir = downloadDir;

        File rootDir = new File(mDownloadDir);

        if (!rootDir.exists()) {
            rootDir.mkdir();
        }

    }

    /**
     * Only the last path segment of assetId is used, so "x/y/abc" maps to IMAssets_abc, and IDs
     * that share a last segment share one file.
     */
    public File getTargetFile(String assetId) {
        String id = assetId;
        if (assetId.lastIndexOf("/") > -1) {
            id = assetId.substring((assetId.lastIndexOf("/") + 1), assetId.length());
        }
        File downloadDir = new File(mDownloadDir, "IMAssets_"
                + id);
        return downloadDir;
    }

    /**
     * Deletes any leftover temp file so the download starts from an empty file; the returned File
     * itself is not created on disk.
     */
    public File createTmpFile(String assetId) {
        String id = assetId;
        if (id.lastIndexOf("/") > -1) {
            id = assetId.substring((assetId.lastIndexOf("/") + 1), assetId.length());
        }
        File downloadDir = new File(mDownloadDir, "IMAssets_"
                + id + ".tmp");
        if (downloadDir.exists()) {
            downloadDir.delete();
        }
        downloadDir = new File(mDownloadDir, "IMAssets_"
                + id + ".tmp");
        return downloadDir;
    }

    /**
     * Unlike createTmpFile, this leaves an existing partial file in place.
     */
    public File getTmpFile(String assetId) {
        String id = assetId;
        if (assetId.lastIndexOf("/") > -1) {
            id = assetId.substring((assetId.lastIndexOf("/") + 1), assetId.length());
        }
        File downloadDir = new File(mDownloadDir, "IMAssets_"
                + id + ".tmp");
        return downloadDir;
    }

    /**
     * The ID is the hash of the asset's meta URL, the same derivation that cancelTask(IMAsset,
     * ...) uses.
     */
    public String getDownloadStatus(IMAsset asset) {
        Meta meta = new Meta(asset.getMeta());
        String id = BaseTool.getHashString(meta.url);
        return getDownloadStatus(id);
    }

    /**
     * Checks in order: file on disk, then the working map, then a linear scan of the waiting list.
     * An existing target file wins even if the ID is also queued. mLock is reentrant, so methods
     * that already hold it can call this.
     */
    public String getDownloadStatus(String id) {
        File file = getTargetFile(id);
        String status;
        synchronized (mLock) {
            if (file.exists()) {
                status = DownloadStatus.DOWNLOADED;
            } else if (mWorkingTask.containsKey(id)) {
                status = DownloadStatus.DOWNLOADING;
            } else {
                for (int i = 0; i < mWaitingTask.size(); i++) {
                    DownloadTask task = mWaitingTask.get(i);
                    if (task.getID().equals(id)) {
                        status = DownloadStatus.WAITING;
                        return status;
                    }
                }

                status = DownloadStatus.NOT_DOWNLOADED;
            }
        }

        return status;
    }

    /**
     * True while anything is queued or in progress.
     */
    public boolean isDownloading() {
        return mWaitingTask.size() != 0 || mWorkingTask.size() != 0;
    }

    /**
     * Any earlier progress stored under the same ID is replaced.
     */
    public void addWorkingTask(String id, DownloadProgress downloadProgress) {
        synchronized (mLock) {
            if (mWorkingTask.containsKey(id)) {
                mWorkingTask.remove(id);
            }
            mWorkingTask.put(id, downloadProgress);
        }
    }

    public void removeWorkingTask(String id) {
        synchronized (mLock) {
            if (mWorkingTask.containsKey(id)) {
                mWorkingTask.remove(id);
            }
        }
    }

    /**
     * Blocks a worker until a task is queued; wait releases mLock so that addTask and addTasks can
     * enter and wake it with notifyAll. Returns null when paused or interrupted. The pause flag is
     * checked only before waiting, so a thread already waiting still dequeues once it is woken.
     */
    public DownloadTask getTask() {
        Log.w("download-test", "mWaitingTask.size() = " + String.valueOf(mWaitingTask.size()));
        synchronized (mLock) {
            if (mPause) {
                return null;
            }
            try {
                // The loop re-checks after each wake-up, because another worker may have taken the
                // only task first.
                while (mWaitingTask.size() == 0) {
                    mLock.wait();
                }
                return mWaitingTask.remove(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
        }
        return null;
    }


    /**
     * Batch form of addTask. New tasks are collected in addedTask, then appended together with one
     * notifyAll. Priority applies only within the batch: queue [A] plus batch [B normal, C high]
     * becomes [A, C, B]. Tasks queued here get no WAITING progress report.
     */
    public void addTasks(ArrayList<DownloadTask> tasks) {
        synchronized (mLock) {
            ArrayList<DownloadTask> addedTask = new ArrayList<>();
            for (int i1 = 0; i1 < tasks.size(); i1++) {
                if (getDownloadStatus(tasks.get(i1).getID()).equals(DownloadStatus.WAITING)) {
                    for (int i = 0; i < mWaitingTask.size(); i++) {
                        if (mWaitingTask.get(i).getID().equals(tasks.get(i1).getID())) {
                            Log.w("exist", tasks.get(i1).getUrl());
                            mWaitingTask.get(i).updateCallback(tasks.get(i1).getCallback());
                        }
                    }
                } else if (getDownloadStatus(tasks.get(i1).getID()).equals(DownloadStatus.DOWNLOADING)) {
                    if (mWorkingTask.containsKey(tasks.get(i1).getID())) {
                        mWorkingTask.get(tasks.get(i1).getID()).updateCallback(tasks.get(i1).getCallback());
                    }
                } else if (getDownloadStatus(tasks.get(i1).getID()) == DownloadStatus.NOT_DOWNLOADED) {
                    if (tasks.get(i1).isHighPriority()) {
                        addedTask.add(0, tasks.get(i1));
                    } else {
                        addedTask.add(tasks.get(i1));
                    }
                } else {
                    // The target file already exists: autoRename tasks report DOWNLOADED at once,
                    // and other tasks are queued again.
                    if (tasks.get(i1).autoRename()) {
                        Log.w("sync", "当前文件已经下载");
                        DownloadProgress progress = new DownloadProgress(tasks.get(i1), DownloadStatus.DOWNLOADED);
                        progress.updateProgress();
                    } else {
                        addedTask.add(tasks.get(i1));
                    }
                }
            }


            if (addedTask.size() > 0) {
                mWaitingTask.addAll(addedTask);
                mLock.notifyAll();
            }
        }
    }

    /**
     * For an ID already waiting or running, only the callback is swapped, so one download serves
     * the latest caller. A new task reports WAITING through its progress and wakes a worker.
     */
    public void addTask(DownloadTask task) {
        synchronized (mLock) {

            if (getDownloadStatus(task.getID()).equals(DownloadStatus.WAITING)) {
                for (int i = 0; i < mWaitingTask.size(); i++) {
                    if (mWaitingTask.get(i).getID().equals(task.getID())) {
                        Log.w("exist", task.getUrl());
                        mWaitingTask.get(i).updateCallback(task.getCallback());
                        return;
                    }
                }

            } else if (getDownloadStatus(task.getID()).equals(DownloadStatus.DOWNLOADING)) {
                if (mWorkingTask.containsKey(task.getID())) {
                    mWorkingTask.get(task.getID()).updateCallback(task.getCallback());
                }
            } else if (getDownloadStatus(task.getID()) == DownloadStatus.NOT_DOWNLOADED) {
                if (task.isHighPriority()) {
                    mWaitingTask.add(0, task);
                } else {
                    mWaitingTask.add(task);
                }
                DownloadProgress progress = new DownloadProgress(task, DownloadStatus.WAITING);
                progress.updateProgress();
                mLock.notifyAll();
            } else {
                // The file already exists, but a task without autoRename is still queued, at the
                // tail.
                if (!task.autoRename()) {
                    mWaitingTask.add(task);
                    DownloadProgress progress = new DownloadProgress(task, DownloadStatus.WAITING);
                    progress.updateProgress();
                    mLock.notifyAll();
                } else {
                    Log.w("sync", "当前文件已经下载");
                    DownloadProgress progress = new DownloadProgress(task, DownloadStatus.DOWNLOADED);
                    progress.updateProgress();
                }
            }
        }
    }


    /**
     * A null asset is ignored.
     */
    public void cancelTask(IMAsset asset, IDownloadCallback callback) {
        if (asset != null) {
            Meta meta = new Meta(asset.getMeta());
            String id = BaseTool.getHashString(meta.url);
            cancelTask(id, callback);
        }


    }

    /**
     * A running task is cancelled and removed from the map at once. A waiting task is removed, and
     * a CANCEL progress is sent to the given callback. Any other status only produces a log line.
     */
    public void cancelTask(String id, IDownloadCallback callback) {
        synchronized (mLock) {
            if (getDownloadStatus(id).equals(DownloadStatus.DOWNLOADING)) {
                Log.w("debug", "状态为DOWNLOADING的任务Id = " + id + "  被取消");
                DownloadProgress progress = mWorkingTask.get(id);
                progress.cancel();
                progress.updateCallback(callback);
                mWorkingTask.remove(id);
            } else if (getDownloadStatus(id).equals(DownloadStatus.WAITING)) {
                for (int i = 0; i < mWaitingTask.size(); i++) {
                    DownloadTask task = mWaitingTask.get(i);
                    if (task.getID().equals(id)) {
                        Log.w("debug", "状态为WAITING的任务任务Id = " + id + "  被取消");
                        mWaitingTask.remove(task);
                        DownloadProgress progress = new DownloadProgress(id, callback);
                        progress.setStatus(DownloadStatus.CANCEL);
                        progress.updateProgress();
                    }
                }


            } else {
                Log.w("debug", "status != DOWNLOADING && status != WAITING");
            }
        }
    }


    /**
     * Drops queued tasks without notifying their callbacks; running downloads go on.
     */
    public void cleanAllTask() {
        synchronized (mLock) {
            mWaitingTask.clear();
        }
    }

    /**
     * Stops every worker and resets mInit so that init can start a new pool.
     */
    public void stop() {
        for (int i = 0; i < mDownloadThread.length; i++) {
            mDownloadThread[i].stopThread();

            Log.w("sync", "停止线程");

        }

        mInit = false;
    }

    public boolean isPause() {
        return mPause;
    }

    /**
     * The flag is set before the lock is taken, so getTask returns null from then on. Each running
     * download is paused, and then a DownloadPauseMessage is posted on the default EventBus.
     */
    public void pause() {


        mPause = true;
        synchronized (mLock) {
            Iterator<Map.Entry<String, DownloadProgress>> iter = mWorkingTask.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, DownloadProgress> entry = iter.next();
                DownloadProgress progress = entry.getValue();
                progress.pause();
            }
        }

        EventBus.getDefault().post(new DownloadPauseMessage());
    }

    /**
     * Only clears the flag; paused downloads are not requeued or restarted here.
     */
    public void resume() {
        mPause = false;
    }

    /**
     * Starts threadSize workers, each with its index as ID; further calls do nothing until stop
     * resets mInit.
     */
    public void init(Context context, int threadSize) {
        if (!mInit) {
            mDownloadThread = new DownloadThread[threadSize];
            for (int i = 0; i < threadSize; i++) {
                mDownloadThread[i] = new DownloadThread(context);
                mDownloadThread[i].setId("" + i);
                mDownloadThread[i].start();
                Log.w("sync", "下载线程 " + i + "开启");
            }
            mInit = true;
        }

    }


    /**
     * Status values are plain strings, so callers compare them with equals.
     */
    public static class DownloadStatus {
        public static final String NOT_DOWNLOADED = "not_downloaded";
        public static final String DOWNLOADED = "downloaded";
        public static final String DOWNLOADING = "downloading";
        public static final String DOWNLOAD_START = "download_start";
        public static final String FAILED = "failed";
        public static final String WAITING = "waiting";
        public static final String CANCEL = "cancel";
    }

}
