/*
 * Runs a staged network diagnosis when the start button is pressed and keeps a text report of it
 * that can be shared. The button fills a queue of six hosts, and LDNetDiagnoTest runs the
 * NetDiagno service on them one at a time; each finished callback starts the next host, and once
 * the queue is empty a DiagnoseMessage with index 0 is posted. onMessage then runs steps 0 to 3 as
 * background tasks: device and DNS details, manifest downloads, sync/data downloads and asset
 * thumbnail downloads. Each of these steps posts the next index from onPostExecute, and step 4
 * saves the gathered text and closes the progress dialog. All output goes through writeLog, which
 * colours it in the TextView and also appends it to mAllLogText, the report that the menu action
 * shares from a file named after the run's start time.
 */
package com.dordero.app.view.fragments;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dordero.app.application.ContextDelegate;
import com.dordero.app.message.DiagnoseMessage;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.toolkit.AppInfoTool;
import com.dordero.orbitframework.toolkit.DeviceInfoTool;
import com.dordero.orbitframework.toolkit.FileTool;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.NetworkTool;
import com.dordero.orbitframework.toolkit.OKHttpTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.toolkit.TimeTool;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;
import com.netease.LDNetDiagnoService.LDNetDiagnoListener;
import com.netease.LDNetDiagnoService.LDNetDiagnoService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import okhttp3.Headers;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own NetDiagno listener, since initContentView sets mListener to this. The service's
 * progress therefore lands in the on-screen log, and its completion drives the next host in the
 * queue.
 */
public class DiagnoseFragment extends NormalFragment implements LDNetDiagnoListener {

    /**
     * Set to this in initContentView and handed to each new LDNetDiagnoService; it is null until
     * that method has run.
     */
    private LDNetDiagnoListener mListener;
    /**
     * Holds the service for the host currently being tested, and each LDNetDiagnoTest call
     * replaces it. Step 0 therefore reads the local IP and gateway from the last host's service,
     * and skips those two fields while this is still null.
     */
    private LDNetDiagnoService mNetDiagnoService;

    protected TextView mLog;
    protected ProgressDialog mProgressDialog;
    /**
     * Plain-text copy of everything written to the view, saved as the report in step 4. clearLog
     * resets it, so each run's report holds only that run's text.
     */
    private String mAllLogText = "";
    protected Button mStartBtn;
    /**
     * Queue of hosts still to diagnose. The button fills it and LDNetDiagnoTest removes from the
     * front, so hosts run in insertion order and an empty list marks the end of the NetDiagno
     * stage.
     */
    protected ArrayList<String> mDomainList = new ArrayList<String>();
    /**
     * Start time of the current run, used in the report file name. Until a run starts it is
     * "default", so the menu looks for DiagnoseLog-default.txt.
     */
    protected String mStartTimeFormat = "default";

    @Override
    protected String getTitleName() {
        return "网络诊断";
    }

    @Override
    protected String getMenuText() {
        return ResourceTool.getString(R.string.SHARE_TITLE);
    }

    @Override
    protected boolean showMenu() {
        return true;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.diagnose_tool_fragment;
    }

    /**
     * Shares only the latest run's report, because getLogFile derives the name from
     * mStartTimeFormat. When no file by that name exists yet, such as before step 4 has saved it,
     * a hint is shown instead.
     */
    @Override
    protected void menuAction() {
        if (getLogFile().exists()) {
            Intent getImageFromAlbum = new Intent(Intent.ACTION_SEND);
            // Handed on through the app's file provider, which lets the chosen app read it.
            getImageFromAlbum.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", getLogFile()));
            getImageFromAlbum.setType("text/plain");
            getImageFromAlbum.putExtra(Intent.EXTRA_SUBJECT, "分享诊断报告");
            getImageFromAlbum.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Added after setFlags because setFlags replaces the whole flag set; calling it
            // afterwards would drop this read grant on the shared file.
            getImageFromAlbum.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(getImageFromAlbum, "选择分享渠道"));
        }else {
            HintTool.hint(getActivity(), "未生成诊断报告");
        }
    }

    /**
     * Pretty-prints JSON text one character at a time. It breaks the line after each opening
     * bracket or comma, breaks and outdents before each closing bracket, and indents each new line
     * with level tabs. Quotes are not tracked, so brackets or commas inside string values are laid
     * out the same way. Example: {"a":1,"b":[2]} becomes {, then tab "a":1, then tab "b":[, then
     * two tabs 2, then tab ], then }, each on its own line.
     */
    public static String format(String jsonStr) {
        int level = 0;
        StringBuffer jsonForMatStr = new StringBuffer();
        for (int i = 0; i < jsonStr.length(); i++) {
            char c = jsonStr.charAt(i);
            // When level is positive the buffer already holds at least the opening bracket,
            // because level only rises after one is appended, so charAt is in range. The check
            // indents the first character written after a line break.
            if (level > 0
                    && '\n' == jsonForMatStr.charAt(jsonForMatStr
                    .length() - 1)) {
                jsonForMatStr.append(getLevelStr(level));
            }
            switch (c) {
                case '{':
                case '[':
                    jsonForMatStr.append(c + "\n");
                    level++;
                    break;
                case ',':
                    jsonForMatStr.append(c + "\n");
                    break;
                case '}':
                case ']':
                    // A closing bracket goes on its own line at the outer level. Because level is
                    // lowered before the tabs are added, a ] closing a level-1 array gets one tab,
                    // not two. Unbalanced input can push level below zero, which getLevelStr turns
                    // into no tabs.
                    jsonForMatStr.append("\n");
                    level--;
                    jsonForMatStr.append(getLevelStr(level));
                    jsonForMatStr.append(c);
                    break;
                default:
                    jsonForMatStr.append(c);
                    break;
            }
        }

        return jsonForMatStr.toString();

    }

    /**
     * Returns level tab characters; zero or a negative level gives the empty string.
     */
    private static String getLevelStr(int level) {
        StringBuffer levelStr = new StringBuffer();
        for (int levelI = 0; levelI < level; levelI++) {
            levelStr.append("\t");
        }
        return levelStr.toString();
    }

    @Override
    protected void bindContentView() {
        mStartBtn = (Button) mRoot.findViewById(R.id.start);
        mLog = (TextView) mRoot.findViewById(R.id.log);
    }

    /**
     * Appends the raw text to the report first, then adds it to the view as HTML in the given
     * colour. Newlines become <br /> because Html.fromHtml treats a bare newline as ordinary
     * whitespace. The text is placed into markup unescaped, so the view reads any angle brackets
     * in it as HTML, while the report keeps the raw characters.
     */
    protected void writeLog(String log, String color) {
        // String concatenation turns a null log into the text "null" here, even though the null
        // check below keeps it out of the view.
        mAllLogText += log;
        String message = String.format("<font color=%1$s>%2$s", color, log);
        if (log != null) {
            mLog.append(Html.fromHtml(message.replace("\n", "<br />")));
        }
    }

    protected void writeLog(String log) {
        // Default blue, used for the NetDiagno progress lines and for the asset step.
        writeLog(log, "#4fa5d5");
    }

    /**
     * Empties the view and mAllLogText.
     */
    protected void clearLog() {
        mLog.setText("");
        mAllLogText = "";
    }

    @Override
    protected void initContentView() {
        // Must run before any diagnosis starts, since this is the listener each LDNetDiagnoService
        // reports to.
        mListener = this;
    }

    /**
     * Advances the host queue by one: it removes the first host and starts a fresh NetDiagno run
     * on it, whose OnNetDiagnoFinished calls back here. With the six hosts queued by the button,
     * this makes six runs, and the seventh call posts DiagnoseMessage(0) to begin the app-level
     * steps.
     */
    private void LDNetDiagnoTest() {
        if (mDomainList.size() > 0) {
            String domain = mDomainList.remove(0);
            if (domain != null) {
                Application app = ContextDelegate.getInstance().getApplication();
                // Built from app, device and carrier details plus the host under test; the final
                // listener argument is what routes progress and completion back to this fragment.
                mNetDiagnoService = new LDNetDiagnoService(app,
                        app.getPackageName(),
                        ResourceTool.getString(R.string.app_name),
                        AppInfoTool.getAppVersionName(app),
                        DeviceInfoTool.getUdid(app),
                        DeviceInfoTool.getDevice(app),
                        domain,
                        OrbitCache.appInfo.network_carrier,
                        "ISOCountyCode",
                        "MobilCountryCode",
                        "MobileNetCode",
                        mListener);
                mNetDiagnoService.setIfUseJNICTrace(true);
                mNetDiagnoService.execute();
            }
        }else {
            EventBus.getDefault().post(new DiagnoseMessage(0));
        }
    }

    @Override
    protected void bindContentListener() {
        // Guarded because bindContentView may not have found the button in the layout.
        if (mStartBtn != null) {
            mStartBtn.setOnClickListener(new AvoidDoubleClickListener() {
                @Override
                public void onAvoidDoubleClick(View v) {
                    // Needs a network connection; otherwise only a hint is shown and nothing is
                    // queued or cleared.
                    if (NetworkTool.isNetworkAvailable(getActivity())) {
                        mProgressDialog = new ProgressDialog(getActivity());
                        mProgressDialog.setMessage(ResourceTool.getString(R.string.WAITING));
                        // The user cannot cancel the dialog. Only step 4 dismisses it, in its
                        // finally block, so it stays up for the whole chain of steps.
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();
                        // Taken before clearLog and the header lines, so the logged start time and
                        // the report file name use the same value.
                        mStartTimeFormat = TimeTool.formatTime(TimeTool.getCurrentTimeFormat());
                        // Resets the on-screen log and the report text, so the saved file covers
                        // only this run.
                        clearLog();
                        writeLog("开始时间: " + mStartTimeFormat + "\n");
                        writeLog("开始使用NetDiagnoSDK进行诊断-------->\n");
                        writeLog(" \n");
                        writeLog(" \n");

                        /*start detect*/
                        mDomainList.clear();
                        // The list was just cleared, so no entries from an earlier run remain. The
                        // app's own hosts, including the tenant host built from the stored
                        // currentDomain, are tested first and two public sites last, since
                        // LDNetDiagnoTest takes hosts from the front.
                        mDomainList.add("api.sampleapp.example");
                        String domain = OrbitConfig.getString("currentDomain") + ".tenants.example";
                        mDomainList.add(domain);
                        mDomainList.add("static-cdn.sampleapp.example");
                        mDomainList.add("assets-cdn.sampleapp.example");
                        mDomainList.add("www.taobao.com");
                        mDomainList.add("www.baidu.com");
                        // Starts the first host; the rest of the chain continues from the listener
                        // callbacks and posted messages.
                        LDNetDiagnoTest();
                    } else {
                        HintTool.hint(getActivity(),
                                ResourceTool.getString(R.string.ERROR_OFFLINE));
                    }
                }
            });
        }
    }

    /**
     * Step dispatcher for the report. For messages named "Diagnose", the body's extra is read as a
     * step index from 0 to 4. Steps 0 to 3 each run a background task whose onPostExecute writes
     * its text and posts DiagnoseMessage with the next index. Other names only reach the
     * superclass handler.
     */
    @Override
    public void onMessage(IMessage message) {
        super.onMessage(message);
        switch (message.getHeader().name) {
            case "Diagnose":
                int index = (int)message.getBody().extra;
                if (index == 0) {
                    /*获取基本信息*/
                    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            Application app = ContextDelegate.getInstance().getApplication();
                            JSONObject message = new JSONObject();
                            try {
                                message.put("App名称", ResourceTool.getString(R.string.app_name));
                                message.put("App版本号", AppInfoTool.getAppVersionName(app));
                                // Build.VERSION.SDK is the API level as a string, for example
                                // "28".
                                message.put("系统版本", android.os.Build.VERSION.SDK);
                                message.put("设备类型", android.os.Build.MODEL);
                                message.put("BundleID", app.getPackageName());
                                // The stored member and tenant info must parse as JSON objects. If
                                // either fails, the JSONException skips every later field, yet the
                                // object built so far is still returned and logged.
                                message.put("完整的 Member 信息",
                                        new JSONObject(OrbitConfig.getString("MemberInfo")));
                                message.put("完整的 Tenant 信息",
                                        new JSONObject(OrbitConfig.getString("TenantInfo")));
                                message.put("运营商", OrbitCache.appInfo.network_carrier);
                                message.put("网络类型", NetworkTool.getNetworkType(app));
                                // These come from the last host's service, so they are missing
                                // only when no service was ever created.
                                if (mNetDiagnoService != null) {
                                    message.put("本地 IP", mNetDiagnoService.getlocalIp());
                                    message.put("本地网关", mNetDiagnoService.getgateWay());
                                }
                                // Resolves the main API host, the tenant host and the tenant root
                                // through NetworkTool.dnsAnalysis, keyed by host name.
                                JSONObject dns_resolved = new JSONObject();
                                dns_resolved.put("api.sampleapp.example", NetworkTool.dnsAnalysis("api.sampleapp.example"));
                                String domain = OrbitConfig.getString("currentDomain") + ".tenants.example";
                                dns_resolved.put(domain, NetworkTool.dnsAnalysis(domain));
                                dns_resolved.put("tenants.example", NetworkTool.dnsAnalysis("tenants.example"));
                                message.put("本地 DNS", dns_resolved);
                                String local_dns = "";
                                // Has its own catch for any exception, so a failed request or an
                                // unexpected body leaves the external DNS field as an empty string
                                // instead of ending the object early.
                                try {
                                    OkHttpResponse response = OKHttpTool.getInstance().getDNS();
                                    // The field is filled only when a successful response has a
                                    // dns object with an ip value.
                                    if (response.success) {
                                        JSONObject dnsRespond = new JSONObject(response.body);
                                        if (dnsRespond.has("dns")) {
                                            JSONObject dnsObject = dnsRespond.getJSONObject("dns");
                                            if (dnsObject.has("ip")) {
                                                local_dns = dnsObject.getString("ip");
                                            }
                                        }

                                    }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                    SentryTool.uploadErrorMessage(e);
                                }
                                message.put("外部 DNS", local_dns);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                SentryTool.uploadErrorMessage(e);
                            }
                            // Returns whatever fields were added before any exception.
                            return message.toString();
                        }

                        @Override
                        protected void onPostExecute(String message) {
                            super.onPostExecute(message);
                            // Runs on the UI thread, where writeLog may update the TextView. Index
                            // 1 is posted only after the text is written, so the report stays in
                            // step order.
                            writeLog("获取网络基本信息-------->\n", "#009688");
                            writeLog(" \n", "#009688");
                            writeLog(format(message), "#009688");
                            writeLog(" \n", "#009688");
                            EventBus.getDefault().post(new DiagnoseMessage(1));
                        }
                    };

                    // Runs on the executor returned by ThreadPoolTool.getSingleExecutor rather
                    // than AsyncTask's default one.
                    task.executeOnExecutor(ThreadPoolTool.getInstance().getSingleExecutor());
                }else if (index == 1) {
                    /*检测 Manifest*/
                    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            String message = "Manifest测试-------->\n";
                            message += " \n";
                            OkHttpResponse response = null;
                            try {
                                // An IOException only leaves response null, which is then reported
                                // as a failed manifest request.
                                response = OKHttpApi.getInstance().checkManifestUpdateWithNoETag();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (response != null && response.success) {
                                try {
                                    JSONObject respondBody = new JSONObject(response.body);
                                    message += format(response.body);
                                    // The body must be an object with an items array, and each
                                    // item must have url and hash strings. Any missing piece
                                    // throws JSONException, and the remaining step is replaced by
                                    // the invalid-manifest line, though the formatted manifest may
                                    // already be in the message.
                                    JSONArray items = respondBody.getJSONArray("items");
                                    ArrayList<String> downloadList = new ArrayList<>();
                                    // With more than two items, the first, the last and one random
                                    // index are kept. For 5 items, nextInt(4) gives 0 to 3, so the
                                    // random pick never equals the last index; if it is 0, only
                                    // two URLs are collected, since this loop tests each index
                                    // once.
                                    if (items.length() > 2) {
                                        /*随机抽取第一条, 最后一条 和 中间一条文件进行下载*/
                                        Random rand = new Random();
                                        int firstIndex = 0;
                                        int midIndex = rand.nextInt(items.length() - 1);
                                        int lastIndex = items.length() - 1;
                                        for (int itemIndex = 0; itemIndex < items.length(); itemIndex++ ) {
                                            JSONObject item = items.getJSONObject(itemIndex);
                                            String url = item.getString("url");
                                            // getString throws JSONException when hash is absent,
                                            // so such an item ends the step with the
                                            // invalid-manifest line.
                                            item.getString("hash");
                                            if (itemIndex == firstIndex || itemIndex == midIndex || itemIndex == lastIndex) {
                                                downloadList.add(url);
                                            }
                                        }
                                    }else {
                                        // Two or fewer items are all downloaded, and an empty
                                        // items array downloads nothing.
                                        for (int i = 0; i < items.length(); i++) {
                                            JSONObject item = items.getJSONObject(i);
                                            String url = item.getString("url");
                                            item.getString("hash");
                                            downloadList.add(url);
                                        }
                                    }
                                    // Each URL is downloaded synchronously on this background
                                    // thread. A response is logged as a success only when
                                    // isSuccessful reports a 2xx code; otherwise it is logged as a
                                    // failure. An IOException skips the remaining lines for that
                                    // URL and the loop moves on.
                                    for (int i = 0; i < downloadList.size(); i++) {
                                        Response downloadRespond = null;
                                        try {
                                            downloadRespond = OKHttpTool.getInstance().downloadSync(downloadList.get(i));
                                            Headers reqHeaders = OKHttpTool.getInstance().getDownloadHeader(downloadList.get(i));
                                            if (downloadRespond != null && downloadRespond.isSuccessful()) {
                                                String downloadMessage = String.format("\n下载文件%1$s 成功 \n", downloadList.get(i));
                                                message += downloadMessage;
                                            }else {
                                                String downloadMessage = String.format("\n下载文件%1$s 失败\n", downloadList.get(i));
                                                message += downloadMessage;
                                            }
                                            Headers rspHeaders = downloadRespond.headers();
                                            if (reqHeaders != null) {
                                                message += "\n请求Headers: \n";
                                                JSONObject req = new JSONObject();
                                                // Headers are copied into a JSONObject only to print
                                                // them through format. A header name that repeats
                                                // keeps just its last value, since put overwrites
                                                // earlier ones.
                                                for (int k = 0; k < reqHeaders.size(); k++) {
                                                    req.put(reqHeaders.name(k), reqHeaders.value(k));
                                                }
                                                message += format(req.toString());
                                            }
                                            if (rspHeaders != null) {
                                                message += "\n响应Headers: \n";
                                                JSONObject rsp = new JSONObject();
                                                for (int k = 0; k < rspHeaders.size(); k++) {
                                                    rsp.put(rspHeaders.name(k), rspHeaders.value(k));
                                                }
                                                message += format(rsp.toString());
                                            }

                                        } catch (IOException e) {
                                            e.printStackTrace();

                                        } finally {
                                            // Closes the response in the finally block, so its
                                            // body and connection are released even when logging
                                            // throws.
                                            if (downloadRespond != null) {
                                                downloadRespond.close();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    message += "Manifest 不合法\n";
                                }
                            }else {
                                message += "Manifest 请求失败\n";
                            }
                            return message;
                        }

                        @Override
                        protected void onPostExecute(String message) {
                            super.onPostExecute(message);
                            writeLog(message, "#003044");
                            // Posted only after this step's text is written, which starts the
                            // sync/data step.
                            EventBus.getDefault().post(new DiagnoseMessage(2));
                        }
                    };
                    task.executeOnExecutor(ThreadPoolTool.getInstance().getSingleExecutor());
                }else if (index == 2) {
                    // Fetches sync/data without an ETag, logs it, and samples download URLs from
                    // every array in the response.
                    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            String message = "\n Api请求测试-------->\n";
                            // The heading shows the URL being checked, built from apiBase.
                            message += OrbitCache.apiBase + "/sync/data";
                            message += " \n";
                            OkHttpResponse response = null;
                            try {
                                response = OKHttpApi.getInstance().checkApiUpdateSyncWithNoETag();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (response != null && response.success) {
                                try {
                                    JSONObject respondBody = new JSONObject(response.body);
                                    message += format(response.body);
                                    ArrayList<String> mAllList = new ArrayList<>();
                                    ArrayList<String> downloadList = new ArrayList<>();
                                    // Every top-level key must map to an array of items with url
                                    // and hash. Any other value throws JSONException and ends the
                                    // step with the invalid sync/data line. URLs are collected in
                                    // the order that keys returns, so which ones count as first
                                    // and last depends on that order.
                                    Iterator<String> iterator = respondBody.keys();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        JSONArray items = respondBody.getJSONArray(key);
                                        for (int i = 0; i < items.length(); i++) {
                                            JSONObject item = items.getJSONObject(i);
                                            String url = item.getString("url");
                                            item.getString("hash");
                                            if (url != null) {
                                                // URLs that do not start with http are treated as
                                                // relative and prefixed with apiBase; for example,
                                                // /files/a.png becomes apiBase followed by
                                                // /files/a.png.
                                                if (!url.startsWith("http")) {
                                                    url = OrbitCache.apiBase + url;
                                                }
                                                mAllList.add(url);
                                            }
                                        }

                                    }
                                    // Uses the same first, random and last sample as the manifest
                                    // step, but picks by direct index. When nextInt returns 0, the
                                    // first URL is added and downloaded twice. Two or fewer URLs
                                    // are all kept.
                                    if (mAllList.size() > 2) {
                                        Random rand = new Random();
                                        int firstIndex = 0;
                                        int midIndex = rand.nextInt(mAllList.size() - 1);
                                        int lastIndex = mAllList.size() - 1;
                                        downloadList.add(mAllList.get(firstIndex));
                                        downloadList.add(mAllList.get(midIndex));
                                        downloadList.add(mAllList.get(lastIndex));
                                    }else {
                                        for (int i = 0; i < mAllList.size(); i++) {
                                            downloadList.add(mAllList.get(i));
                                        }
                                    }

                                    // Downloading and header logging work as in the manifest step.
                                    for (int i = 0; i < downloadList.size(); i++) {
                                        Response downloadRespond = null;
                                        try {
                                            downloadRespond = OKHttpTool.getInstance().downloadSync(downloadList.get(i));
                                            Headers reqHeaders = OKHttpTool.getInstance().getDownloadHeader(downloadList.get(i));
                                            if (downloadRespond != null && downloadRespond.isSuccessful()) {
                                                String downloadMessage = String.format("\n下载文件%1$s 成功 \n", downloadList.get(i));
                                                message += downloadMessage;
                                            }else {
                                                String downloadMessage = String.format("\n下载文件%1$s 失败\n", downloadList.get(i));
                                                message += downloadMessage;
                                            }
                                            Headers rspHeaders = downloadRespond.headers();
                                            if (reqHeaders != null) {
                                                message += "\n请求Headers: \n";
                                                JSONObject req = new JSONObject();
                                                for (int k = 0; k < reqHeaders.size(); k++) {
                                                    req.put(reqHeaders.name(k), reqHeaders.value(k));
                                                }
                                                message += format(req.toString());
                                            }
                                            if (rspHeaders != null) {
                                                message += "\n响应Headers: \n";
                                                JSONObject rsp = new JSONObject();
                                                for (int k = 0; k < rspHeaders.size(); k++) {
                                                    rsp.put(rspHeaders.name(k), rspHeaders.value(k));
                                                }
                                                message += format(rsp.toString());
                                            }

                                        } catch (IOException e) {
                                            e.printStackTrace();

                                        } finally {
                                            if (downloadRespond != null) {
                                                downloadRespond.close();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    message += "sync/data 返回值 不合法\n";
                                }
                            }else {
                                message += "sync/data  请求失败\n";
                            }
                            return message;
                        }

                        @Override
                        protected void onPostExecute(String message) {
                            super.onPostExecute(message);
                            writeLog(message, "#CF00EF");
                            // Posted after the sync/data text is written, which starts the asset
                            // step.
                            EventBus.getDefault().post(new DiagnoseMessage(3));
                        }
                    };
                    task.executeOnExecutor(ThreadPoolTool.getInstance().getSingleExecutor());
                }else if (index == 3) {
                    // Fetches the asset list without an ETag and downloads a sample of the asset
                    // thumbnails.
                    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            String message = "\n Assets 下载测试-------->\n";
                            message += " \n";
                            ArrayList<String> mAllList = new ArrayList<>();
                            ArrayList<String> downloadList = new ArrayList<>();
                            // The outer catch handles only an IOException from the asset request.
                            // The message then holds just the heading, and onPostExecute still
                            // moves the chain on to step 4.
                            try {
                                OkHttpResponse response = OKHttpApi.getInstance().checkAssetUpdateSyncWithNoETag();
                                if (response != null && response.success) {
                                    try {
                                        // The body must be a JSON array of objects. Each object
                                        // becomes an IMAsset, and only thumbnails that start with
                                        // http are collected.
                                        JSONArray assets = new JSONArray(response.body);
                                        for (int i = 0; i < assets.length(); i++) {
                                            JSONObject obj = assets.getJSONObject(i);
                                            IMAsset asset = new IMAsset(obj);
                                            if (asset != null && asset.getMetaInfo() != null && asset.getMetaInfo().thumbnail != null && asset.getMetaInfo().thumbnail.startsWith("http")) {
                                                mAllList.add(asset.getMetaInfo().thumbnail);
                                            }
                                        }
                                        // Same direct-index sample as in the sync/data step, so a
                                        // random pick of 0 repeats the first thumbnail.
                                        if (mAllList.size() > 2) {
                                            Random rand = new Random();
                                            int firstIndex = 0;
                                            int midIndex = rand.nextInt(mAllList.size() - 1);
                                            int lastIndex = mAllList.size() - 1;
                                            downloadList.add(mAllList.get(firstIndex));
                                            downloadList.add(mAllList.get(midIndex));
                                            downloadList.add(mAllList.get(lastIndex));
                                        }else {
                                            for (int i = 0; i < mAllList.size(); i++) {
                                                downloadList.add(mAllList.get(i));
                                            }
                                        }

                                        for (int i = 0; i < downloadList.size(); i++) {
                                            Response downloadRespond = null;
                                            try {
                                                downloadRespond = OKHttpTool.getInstance().downloadSync(downloadList.get(i));
                                                Headers reqHeaders = OKHttpTool.getInstance().getDownloadHeader(downloadList.get(i));
                                                if (downloadRespond != null && downloadRespond.isSuccessful()) {
                                                    String downloadMessage = String.format("\n下载文件%1$s 成功 \n", downloadList.get(i));
                                                    message += downloadMessage;
                                                }else {
                                                    String downloadMessage = String.format("\n下载文件%1$s 失败\n", downloadList.get(i));
                                                    message += downloadMessage;
                                                }
                                                Headers rspHeaders = downloadRespond.headers();
                                                if (reqHeaders != null) {
                                                    message += "\n请求Headers: \n";
                                                    JSONObject req = new JSONObject();
                                                    for (int k = 0; k < reqHeaders.size(); k++) {
                                                        req.put(reqHeaders.name(k), reqHeaders.value(k));
                                                    }
                                                    message += format(req.toString());
                                                }
                                                if (rspHeaders != null) {
                                                    message += "\n响应Headers: \n";
                                                    JSONObject rsp = new JSONObject();
                                                    for (int k = 0; k < rspHeaders.size(); k++) {
                                                        rsp.put(rspHeaders.name(k), rspHeaders.value(k));
                                                    }
                                                    message += format(rsp.toString());
                                                }

                                            } catch (IOException e) {
                                                e.printStackTrace();

                                            } finally {
                                                if (downloadRespond != null) {
                                                    downloadRespond.close();
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        message += "sync/asset 返回值 不合法\n";
                                    }
                                }else if (response != null){
                                    // A response that is not a success but is not null gets its
                                    // body logged in formatted form instead of a failure line.
                                    message += format(response.body);
                                }else {
                                    message += "sync/asset  请求失败\n";
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            return message;
                        }

                        @Override
                        protected void onPostExecute(String message) {
                            super.onPostExecute(message);
                            writeLog(message);
                            // Index 4 is posted last, after the asset text, so the saved report
                            // includes every step.
                            EventBus.getDefault().post(new DiagnoseMessage(4));
                        }
                    };
                    task.executeOnExecutor(ThreadPoolTool.getInstance().getSingleExecutor());
                }else if (index == 4) {
                    try {
                        // Writes the whole report text under this run's file name, which
                        // menuAction later looks up by the same name.
                        FileTool.save(getContext(), getLogFileName(), mAllLogText);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On failure the user gets a hint, and the menu keeps reporting that no
                        // report exists for this run.
                        HintTool.hint(getActivity(), "生成诊断报告失败");
                    }finally {
                        // Dismissing the dialog in the finally block ends the run whether or not
                        // saving succeeded.
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private File getLogFile() {
        // Resolves the report name in the app's private files directory through getFileStreamPath;
        // menuAction checks this file and shares it.
        return getActivity().getFileStreamPath(getLogFileName());
    }

    private String getLogFileName() {
        // The name changes with each run's start time, so each run writes its own file and the
        // menu finds only the newest run's report.
        return "DiagnoseLog-" + mStartTimeFormat + ".txt";
    }

    @Override
    public void OnNetDiagnoFinished(String log) {
        // The service's final log goes only to logcat, not to the on-screen report.
        Log.w("Diagno", log);
        // Starts the next queued host, or posts step 0 once the queue is empty.
        LDNetDiagnoTest();
    }

    @Override
    public void OnNetDiagnoUpdated(String log) {
        Log.w("Diagno", log);
        // Progress lines from the service go both to logcat and to the on-screen report in the
        // default colour.
        writeLog(log);
    }
}
