/*
 * Base for each kind of sync download and the callback given to the downloader. Subclasses supply
 * the name, the file list and the lifecycle hooks. setUpdateListener stores the listener and calls
 * initDownloadFile; download stamps the start time and calls onStart; cancel and delete forward to
 * onCancel and onDelete. Subclass progress handling calls onDownloadSuccess or onDownloadFailed,
 * and both lead to downloadResult. downloadResult starts a background Sentry report, posts a
 * SyncFileMessage and calls afterDownload. Counters, lists and flags are protected state that
 * subclasses read and write.
 */
package com.dordero.app.modules.downloadupdate;

import android.os.AsyncTask;
import android.util.Log;

import com.getsentry.raven.event.Event;
import com.dordero.app.message.SyncFileMessage;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.modules.checkupdates.IUpdateListener;
import com.dordero.orbitframework.modules.downloader.DownloadProgress;
import com.dordero.orbitframework.modules.downloader.callback.IDownloadCallback;
import com.dordero.orbitframework.toolkit.NetworkTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源的总类，manifest<html看作一类>，asset分两类: image视频
 *
 */
public abstract class DownloadUpdate implements IDownloadCallback {
    //下载文件总数目
    protected int mDownloadCount = 0;

    //下载成功
    protected int mDownloaded = 0;

    //下载列表
    protected ArrayList<String> mDownloadList = new ArrayList<String>();
    /**
     * URLs downloaded so far; DownloadUserData moves their temporary files into place when the run
     * completes.
     */
    protected ArrayList<String> mDownloadedList = new ArrayList<String>();

    //下载失败list
    protected ArrayList<String> mRetryList = new ArrayList<String>();
    //最终失败列表
    public class DownloadFailedData{
        public DownloadFailedData(String url,int statusCode,String response){
            this.url = url;
            this.statusCode = statusCode;
            this.respond = response;
        }
        public String url;
        public int statusCode;
        public String respond;
    }
    /**
     * One entry per file that finally failed; getErrorMessage writes each url, status code and
     * response into the report.
     */
    protected ArrayList<DownloadFailedData> mFailedList = new ArrayList<DownloadFailedData>();

    //重试次数
    protected int mRetryCount = 3;
    protected int mRetryTime = 0;


    //DownResult是否完成
    protected boolean mDownloadCompleted = false;

    //DownloadResult是否失败
    protected boolean mDownloadFailed = false;

    //是否已经回调
    protected boolean mIsUpload = false;

    //封装所有的下载文件操作权限
    protected IUpdateListener mUpdateListener;

    protected abstract void onFailed(DownloadProgress progress);
    protected abstract void onUpdate(DownloadProgress progress);
    protected abstract void onDelete();
    protected abstract void onStart();
    protected abstract  void onCancel();
    protected abstract String getName();
    protected abstract void initDownloadFile();

    /**
     * Set by download() and used for the report's duration and the subclasses' stats.
     */
    protected long mStartTime  ;

    public void download(){
        mStartTime = System.currentTimeMillis();
        onStart();

    }

    public long getStartTime(){
        return mStartTime;
    }

    public void cancel(){
        onCancel();
    }

    protected DownloadStat mDownloadStat;

    public void delete(){
        onDelete();
    }

    public void setDownloadStat(DownloadStat stat){
        mDownloadStat = stat;
    }

    protected void onDownloadSuccess(){
        downloadResult(true);

    }

    protected void downloadResult(boolean isSuccess){
        // mIsUpload is never reset here, so only the first success or failure for this object is
        // handled and later ones are ignored.
        if(!mIsUpload) {
            mIsUpload = true;
            //此处将执行函数一并封装在网络上传方法中
            uploadDownloadMessage(isSuccess);
            EventBus.getDefault().post(new SyncFileMessage(getName()));
            afterDownload(isSuccess);
        }
    }
    protected void onDownloadFailed(){
        downloadResult(false);

    }

    protected void afterDownload(boolean isSuccess){

    }

    public int getDownloadCount(){
        return mDownloadCount;
    }

    public int getDownloaded(){
        return mDownloaded;
    }

    public void setUpdateListener(IUpdateListener updateListener){
        if(updateListener != null){
            mUpdateListener = updateListener;

            // initDownloadFile runs only when a non-null listener is given; a null argument keeps
            // the previous listener and changes nothing.
            initDownloadFile();
        }
    }

    protected boolean isFinish(){
        return mDownloaded == mDownloadCount || mDownloadCompleted;
    }

    public String getErrorMessage(boolean isSuccessful){
        JSONObject info = new JSONObject();
        try{
            if(isSuccessful){
                info.put("status","success");
            }else{
                info.put("status","fail");
            }
            info.put("type",getName());
            // Integer percent: 7 of 8 files gives "87%".
            info.put("progress",mDownloaded * 100 / mDownloadCount + "%");
            info.put("totalFiles",mDownloadCount);
            JSONArray failedFiles = new JSONArray();
            for(int i=0; i<mFailedList.size(); i++){
                JSONObject obj = new JSONObject();
                obj.put("url", mFailedList.get(i).url);
                obj.put("statusCode",mFailedList.get(i).statusCode);
                obj.put("response",mFailedList.get(i).respond);
                failedFiles.put(obj);
            }
            info.put("errorFiles",failedFiles);
            // Example: 90000 ms gives 1.5, which is formatted as "1.50 minutes".
            double timeMinutes = (System.currentTimeMillis() - mStartTime)/ 60000.0;

            DecimalFormat df = new DecimalFormat("0.00");
            String costTime = df.format(timeMinutes)+" minutes";
            Log.w("debug","下载耗时 = "+(System.currentTimeMillis() - mStartTime)+"ms");
            info.put("duration",costTime);
            String local_dns="";
            info.put("local_dns",local_dns);
            JSONObject resolved_dns = new JSONObject();
            // These DNS lookups are network calls; the method is called from the background task
            // in uploadDownloadMessage.
            String prod_dns = NetworkTool.dnsAnalysis("api.service-host.example");
            resolved_dns.put("api.service-host.example",prod_dns);
            String cms_dns = NetworkTool.dnsAnalysis(OrbitConfig.getString("currentDomain")+".cms-host.example");
            resolved_dns.put(OrbitConfig.getString("currentDomain")+".cms-host.example",cms_dns);
            String local_dns2 = NetworkTool.dnsAnalysis("cms-host.example");
            resolved_dns.put("cms-host.example",local_dns2);
            info.put("dns_resolved",resolved_dns);
        }catch(JSONException e) {
            e.printStackTrace();
        }

        return info.toString();
    }

    //上传errorDownload日志，异步调用SentryTool中的uploadMessage功能
    protected void uploadDownloadMessage(final boolean isSuccessful){
        AsyncTask<Void,Void,Void> task  = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Log.w("debug","上报下载信息");
                Event.Level msgLevel;
                // Success is sent at INFO level and failure at FATAL.
                if (isSuccessful){
                    msgLevel = Event.Level.INFO;
                }else{
                    msgLevel = Event.Level.FATAL;
                }
                SentryTool.uploadMessage(getName(),getErrorMessage(isSuccessful),msgLevel);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

            }
        };
        // Runs on the shared pool's executor rather than AsyncTask's default one.
        task.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }

    protected boolean isNecessaryFile(String url){
        // Plain substring matches, so "x.json" also counts as necessary because it contains ".js";
        // any URL containing the API base is necessary too.
        return url.contains(".js")
                || url.contains(".css")
                || url.contains(".html")
                || url.contains(".eot")
                || url.contains(".ttf")
                || url.contains(".svg")
                || url.contains(".woff")
                || (OrbitCache.apiBase != null && url != null && url.contains(OrbitCache.apiBase));

    }
}
