/*
 * Runs a worker loop that takes tasks from the Downloader singleton, registers a fresh
 * DownloadProgress as a working task, fetches the URL with OKHttpTool and streams the body into a
 * temp file. When the download ends it moves the file to its target (auto-rename) or leaves it in
 * place, then reports success, failure or cancel through the progress callback and unregisters the
 * task. A paused task is put back in the queue with high priority, and a cancelled one is dropped.
 * mDownloadTask and mDownloadProgress hold the current task and are replaced for each new one.
 */
package com.dordero.orbitframework.modules.downloader;

import android.content.Context;
import android.util.Log;

import com.dordero.orbitframework.toolkit.FileTool;
import com.dordero.orbitframework.toolkit.OKHttpTool;
import com.dordero.orbitframework.toolkit.SentryTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Response;

public class DownloadThread extends Thread {
    private Context mContext;
    private Downloader mDownloader;
    private DownloadProgress mDownloadProgress;
    private DownloadTask mDownloadTask;
    /**
     * Used only in log messages; setId stores it apart from the thread's own id.
     */
    private String mThreadId;//thread id
    private long mBeginTime;
    /**
     * Last progress value sent; onProgress compares against it to throttle callbacks. It is reset
     * to 0 at start and on failure.
     */
    private double mLastProgress = 0.0;
    /**
     * Volatile so a stopThread call from another thread is seen. It is checked only at the top of
     * the task loop, so a running download goes to its end before the thread exits.
     */
    protected volatile boolean mStop = false; //关闭thread

    public DownloadThread(Context context) {
        mContext = context;
        mDownloader = Downloader.getInstance();
    }

    public void setId(String id) {
        mThreadId = id;
    }

    public void stopThread() {
        mStop = true;
    }

    /**
     * Called after a successful response and before any bytes are read, so this first callback has
     * status download_start and any ETag.
     */
    protected void onStart() {
        Log.w("download-test", "(开始)当前线程ID =  " + mThreadId);
        mLastProgress = 0;
        mBeginTime = System.currentTimeMillis();
        mDownloadProgress.updateProgress();
    }
    protected void onFinish() {
        // Drops the per-task progress; run builds a new one for the next task.
        mDownloadProgress = null;
        Log.w("download-test", "(结束)当前线程ID =  " + mThreadId);
        //thread sleep 1ms before picking up the next task
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
    }
    protected void onSuccess(String contenttype, long count) {
        Log.w("download-test", "线程" + mThreadId + "removeWorkingTask");
        //移除工作中的任务
        mDownloader.removeWorkingTask(mDownloadProgress.getDownloadId());
        Log.w("download-test", "线程" + mThreadId + "removeWorkingTask完成");
        long time = System.currentTimeMillis() - mBeginTime;
        // Bytes per second: 5,000,000 bytes in 2,500 ms gives 5,000,000 * 1000 / 2500 = 2,000,000.
        // A zero elapsed time yields 0 instead of dividing by zero.
        long speed = (time==0)?0:count * 1000 / time;
        mDownloadProgress.setProgress(1.0);
        mDownloadProgress.setSpeed(speed);
        mDownloadProgress.setStatus("downloaded");
        mDownloadProgress.setContentType(contenttype);
        mDownloadProgress.updateProgress();
        Log.w("download-test", "线程" + mThreadId + "下载文件" + mDownloadTask.getUrl() + "完成------------------>");
        onFinish();
    }

    /**
     * Failure without HTTP details: status code and respond keep their current values.
     */
    protected void onFailed() {
        //移除工作中的任务
        mDownloader.removeWorkingTask(mDownloadProgress.getDownloadId());
        mLastProgress = 0;
        mDownloadProgress.setProgress(0.0);
        mDownloadProgress.setStatus("failed");
        mDownloadProgress.updateProgress();
        Log.w("download-test", "下载文件" + mDownloadTask.getUrl() + "失败------------------>");
        onFinish();
    }
    /**
     * Used for HTTP errors, IO errors and an invalid URL; code -1 marks failures that have no HTTP
     * status.
     */
    protected void onFailed(int code, String respond) {
        //移除工作中的任务
        mDownloader.removeWorkingTask(mDownloadProgress.getDownloadId());
        mLastProgress = 0;
        mDownloadProgress.setProgress(0.0);
        mDownloadProgress.setStatusCode(code);
        mDownloadProgress.setRespond(respond);
        mDownloadProgress.setStatus("failed");
        mDownloadProgress.updateProgress();
        Log.w("download-test", "下载文件" + mDownloadTask.getUrl() + "失败------------------> respond = " + respond);
        onFinish();
    }

    protected void onProgress(long currCount, long totalCount) {
        // With totalCount 200,000 and a 2048-byte first read, 2048 / 200000 = 0.01024, enough to
        // report. When the length is unknown (-1) the value is negative, so no downloading update
        // is ever sent.
        double currProgress = (currCount * 1.0f) / totalCount;
        double deltaProgress = currProgress - mLastProgress;
        // Reports only after a gain of at least 0.01, so at most about 100 progress callbacks per
        // download.
        if (deltaProgress >= 0.01) {
            mLastProgress = currProgress;
            mDownloadProgress.setProgress(currProgress);
            mDownloadProgress.setStatus("downloading");
            //向调用层，报告进度结果
            mDownloadProgress.updateProgress();
        }
    }

    /**
     * "text/html; charset=utf-8" gives "text/html"; a missing header gives "text/plain".
     */
    private String getMimeType(String s){
        if(s == null){
            return "text/plain";
        }
        if(s.contains(";")){
            return s.split(";")[0];
        }else{
            return s;
        }
    }

    /**
     * Builds an SSLContext from the platform's default trust managers (a null KeyStore picks the
     * default) and installs its socket factory as the HttpsURLConnection default. Any exception is
     * printed and swallowed.
     */
    public void trustAllCertificates() throws Exception {
        // 安装trustManager
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            TrustManager[] trustManager = tmf.getTrustManagers();
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustManager, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    @Override
    public void run() {
        OKHttpTool okHttpTool = OKHttpTool.getInstance();
        while (!mStop) {
            //读取下一个下载任务
            Log.w("download-test", "线程" + mThreadId + "开始getTask------------->>");
            // A null task skips straight to the next loop pass.
            final DownloadTask downloadTask = mDownloader.getTask();

            if (downloadTask != null) {
                mDownloadTask = downloadTask;
                Log.w("download-test", "线程" + mThreadId + "完成getTask------------->>");
                //建立 进度报列表 ---->进度
                mDownloadProgress = new DownloadProgress(downloadTask, "download_start");
                //加入工作任务队列
                mDownloader.addWorkingTask(downloadTask.getID(), mDownloadProgress);
                Log.w("download-test", "下载文件" + downloadTask.getUrl() + "开始------------------>");
                try {
                    //下载资源
                    if(downloadTask.getUrl()==null || downloadTask.getUrl().length()==0) {
                        onFailed(-1,"Url不合法");
                        continue;
                    }
                    Response response = null;
                    try {
                        // Exceptions are printed and swallowed; a null response then fails the
                        // task with code -1 below.
                        response = okHttpTool.downloadSync(downloadTask.getUrl());
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    if(response != null) {
                        Log.w("debug_download", "url : " + downloadTask.getUrl());
                        if (response.isSuccessful()) {
                            String etag = response.header("ETag");
                            String contentType = response.header("Content-Type");
                            // Stored before onStart so the download_start callback already carries
                            // the ETag.
                            if (etag != null) {
                                mDownloadProgress.setETag(etag);
                            }
                            //下载开始
                            onStart();
                            FileOutputStream fos = null;
                            InputStream is = null;
                            int len = 0;
                            long count = 0;
                            long totalCount = 0;
                            byte[] buf = new byte[2048];
                            try {
                                // -1 when the server sent no length.
                                totalCount = response.body().contentLength();
                                //下载
                                is = response.body().byteStream();
                                //生成临时文件
                                File tempFile = mDownloader.createTmpFile(mDownloadTask.getID());
                                fos = new FileOutputStream(tempFile);
                                while ((len = is.read(buf)) != -1) {
                                    //检测用户是否取消、暂停
                                    if (mDownloadProgress.isCancel() || mDownloadProgress.isPause()) {
                                        break;
                                    }
                                    fos.write(buf, 0, len);
                                    count += len;
                                    //减少报进度频率
                                    onProgress(count, totalCount);
                                }
                                fos.flush();
                                // Completeness is only checked when the server sent a length. With
                                // -1 (unknown), whatever arrived is treated as complete unless the
                                // user paused, or cancelled a task without auto-rename.
                                if (response.body().contentLength() != -1 ? totalCount != count
                                        : (mDownloadProgress.isPause() || (mDownloadProgress.isCancel() && !mDownloadTask.autoRename()))) {
                                    //下载不完整
                                    Log.w("debug", "下载文件count = " + totalCount);
                                    //用户操作中断
                                    if (mDownloadProgress.isPause()) {
                                        Log.w("pause", "该文件下载被暂停 ------------->>");
                                        //任务被暂停，重新加入队列
                                        mDownloader.removeWorkingTask(mDownloadProgress.getDownloadId());
                                        downloadTask.setHighPriority();
                                        mDownloader.addTask(downloadTask);
                                    } else if (mDownloadProgress.isCancel()) {
                                        Log.w("pause", "该文件下载被取消 ------------->>");
                                        //任务被取消，不需要状态更新
                                        mDownloader.removeWorkingTask(mDownloadProgress.getDownloadId());
                                    } else {
                                        // A length mismatch with no user action is reported as a
                                        // plain failure.
                                        onFailed();
                                    }
                                } else if (mDownloadTask.autoRename()) {
                                    Log.w("debug", "线程" + mThreadId + "该文件自动重命名");
                                    // A cancel still reaches this branch when the length is
                                    // unknown or every byte had already arrived; the file is then
                                    // left in place and a cancel status is sent.
                                    if (!mDownloadProgress.isCancel()) {
                                        //重命名文件
                                        File targetFile = Downloader.getInstance().getTargetFile(mDownloadTask.getID());
                                        // Copies the temp file to the target file named from the
                                        // same id and deletes the source; a false result fails the
                                        // task.
                                        if (FileTool.copyFileAndDeleteSource(tempFile, targetFile)) {
                                            Log.w("download", "重命名文件成功");
                                            File cacheFile = Downloader.getInstance().getTargetFile(mDownloadTask.getID());
                                            // Only logs; success is reported whether or not this
                                            // check passes.
                                            if (cacheFile.exists()) {
                                                Log.w("download", "当前文件存在");
                                            }
                                            //任务完成
                                            onSuccess(getMimeType(contentType), count);
                                        } else {
                                            Log.w("download", "重命名文件失败");
                                            onFailed();
                                        }
                                    } else {
                                        mDownloadProgress.setStatus("cancel");
                                        mDownloadProgress.updateProgress();
                                    }
                                } else {
                                    // Without auto-rename the data stays in the temp file, and
                                    // success is still reported with its byte count.
                                    Log.w("debug", "线程" + mThreadId + "该文件手动重命名");
                                    //任务完成
                                    onSuccess(getMimeType(contentType), count);
                                }
                            } catch (IOException e) {
                                Log.w("download", "Catch到错误" + e.getMessage());
                                // Reported with the response's HTTP code, which was a success code
                                // on this path, plus the IOException message.
                                onFailed(response.code(), e.getMessage());
                            } finally {
                                // Both streams are closed on every path; close errors are logged
                                // and sent to SentryTool without changing the reported result.
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        SentryTool.uploadErrorMessage(e);
                                    }
                                }
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        SentryTool.uploadErrorMessage(e);
                                    }
                                }
                            }
                        } else {
                            Log.w("download", "OKHttp Respond 失败");
                            // OkHttp treats anything outside 200–299 as unsuccessful; the task
                            // fails with that code and the status message.
                            onFailed(response.code(), response.message());
                        }
                    }else{
                        onFailed(-1,"Catch 到 错误");
                    }
                    //用完响应，必须关闭，避免连接泄露
                    if(response!=null) {
                        response.close();
                    }
                } catch (Exception e) {
                    // Any other exception fails the task with code -1 and the exception message.
                    Log.w("download", "Catch 到 错误");
                    //统计异常错误
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                    onFailed(-1, e.getMessage());
                }
            }
        }
    }
}
