/*
 * Bridges JavaScript running in a Cordova web view to native screens, downloads and local storage.
 * Every JavaScript request arrives as the action "invoke" with a sub-command name in args[0] and,
 * for most sub-commands, a JSON payload in args[1]; execute dispatches on that name in one long
 * if/else chain. Some branches reply at once through the CallbackContext, some reply later from
 * download or file-open callbacks, and others only start an activity or post an event.
 * Database-backed services are created per request and closed in finally blocks, and the shared
 * download path goes through the Downloader singleton, with cached files located by a hash of
 * their source URL.
 */
package com.dordero.orbitframework.bridge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.dordero.app.application.ContextDelegate;
import com.dordero.app.callback.IAssetDownloadCallBack;
import com.dordero.app.callback.IDownloadCallBack;
import com.dordero.app.message.ActivityFinishMessage;
import com.dordero.app.utility.Utils;
import com.dordero.app.view.activities.AddToCollectionActivity;
import com.dordero.app.view.activities.DownloadsActivity;
import com.dordero.app.view.activities.GalleryActivity;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.app.view.activities.ShareActivity;
import com.dordero.app.view.activities.VideoActivity;
import com.dordero.app.view.activities.WebBrowseActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.impl.OrbitFrameworkImpl;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.model.IMDownloads;
import com.dordero.orbitframework.model.Meta;
import com.dordero.orbitframework.model.PersonalInfo;
import com.dordero.orbitframework.modules.dataservice.AssetService;
import com.dordero.orbitframework.modules.dataservice.DownloadsService;
import com.dordero.orbitframework.modules.dataservice.MapService;
import com.dordero.orbitframework.modules.downloader.DownloadProgress;
import com.dordero.orbitframework.modules.downloader.DownloadTask;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.modules.downloader.callback.AssetDownloadCallback;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.services.CategoryUpdateService;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.NetworkTool;
import com.dordero.orbitframework.toolkit.ResourceTool;

import io.realm.RealmResults;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这里定义的方法，是给JavaScript调用的。
 * <p/>
 * 方法名严格区分大小写。
 */
public class Orbit extends CordovaPlugin {
    /**
     * Sub-command names that JavaScript passes as args[0]; they are compared with String.equals,
     * so case must match exactly.
     */
    public static final String TOGGLE_SIDEBAR = "toggleNavbar";
    public static final String MARK_AS_READ = "markAsRead";
    public static final String FETCH_UNREAD_STATUS = "fetchUnreadStatus";
    public static final String FETCH_DOWNLOAD_STATUS = "fetchDownloadStatus";

    /**
     * These open native viewers: a gallery activity, a video activity, or the file opener chosen
     * by Utils.openFile.
     */
    public static final String OPEN_IMAGES = "openImages";
    public static final String OPEN_VIDEO = "openVideo";
    public static final String OPEN_ASSET = "openAsset";

    /**
     * SHARE and ADD_TO_COLLECTION take a payload with an "items" array, each element turned into
     * an IMCollectionItem.
     */
    public static final String SHARE_TO = "shareTo";
    public static final String SHARE = "share";
    public static final String GOTO_NATIVE = "goBackToNative";
    public static final String ADD_TO_COLLECTION = "addTo";
    public static final String GOTO_DOWNLOADS = "gotoDownloads";

    /**
     * READ, IS_READ and SET_MENU_BADGE match branches with empty bodies, so these names are
     * accepted and execute still returns true.
     */
    public static final String IS_READ = "isRead";
    public static final String READ = "read";

    public static final String SET_MENU_BADGE = "setMenuBadge";

    public static final String GET_USER_PROFILE = "getUserProfile";
    public static final String SAVE_DATA = "saveData";
    public static final String GET_DATA = "getData";

    /**
     * Names for session, local asset, URL, download and PDF requests; CANCEL_DOWNLOAD_ASSET
     * matches a branch that does nothing.
     */
    public static final String GET_SESSION_TOKEN = "getSessionToken";
    public static final String LOCAL_ASSETS = "localAssets";
    public static final String OPEN_URL = "openURL";
    public static final String DOWNLOAD_ASSET = "downloadAsset";
    public static final String CANCEL_DOWNLOAD_ASSET = "cancelDownloadAsset";
    public static final String OPEN_PDF = "openPDF";
    /**
     * Both locale names read the same "currentLanguage" setting but answer in different formats:
     * GET_APP_LOCALE gives "en" or "zh-cn", GET_APP_LOCAL gives "en" or "zh".
     */
    public static final String GET_APP_LOCALE = "getAppLocale";
    public static final String GET_APP_LOCAL = "getAppLocal";

    /**
     * Keys inside each OPEN_IMAGES item and in the OPEN_URL payload; "url" is the only required
     * one for images.
     */
    public static final String PARAM_TITLE_NAME = "title";
    public static final String PARAM_PATH_NAME = "path";
    public static final String PARAM_PATH_URL = "url";
    public static final String PARAM_ASSET = "asset";
    /**
     * Optional per-image key; when it is missing or empty, the image URL itself is used as the
     * thumbnail.
     */
    public static final String PARAM_THUMBNAIL_URL = "thumbnail";

    /**
     * Returns true for every action, including unknown ones and actions other than "invoke"; the
     * only false return is an OPEN_IMAGES item without "url". A JSONException from a missing args
     * entry or a missing required key is thrown to Cordova rather than caught, except in
     * GOTO_DOWNLOADS and inside the asynchronous callbacks.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        /*
          根据javascript返回的特定action和参数，在Android上进行special handling.
         */
        if (action.equals("invoke")) {
            // args[0] must be present; args.getString throws JSONException if the array is empty.
            String param = args.getString(0);
            if (param.equals(GOTO_DOWNLOADS)) {
                Log.w("bridge", "打开资料下载");
                // id and title stay null unless the payload has both keys, so DownloadsActivity
                // receives either both values or neither; a malformed payload is logged and also
                // falls back to nulls.
                String id = null;
                String title = null;
                try {
                    if (args.length() > 1) {
                        JSONObject obj = args.getJSONObject(1);
                        if (obj.has("id") && obj.has("title")) {
                            id = obj.getString("id");
                            title = obj.getString("title");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.w("goto_downloads", "id = " + id);
                Log.w("goto_downloads", "title = " + title);
                // Opens the downloads screen and answers OK with no payload straight away, without
                // waiting for the screen.
                DownloadsActivity.openDownloads(cordova.getActivity(), id, title);
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(pluginResult);
            } else if (param.equals(GET_APP_LOCALE)) {
                Log.w("bridge", "获取当前语言");
                String currentLanguage = OrbitConfig.getString("currentLanguage");
                // Any value other than exactly "English", including null, yields "zh-cn".
                String locale = "zh-cn";
                if ("English".equals(currentLanguage)) {
                    locale = "en";
                }
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, locale);
                callbackContext.sendPluginResult(pluginResult);
            } else if (param.equals(MARK_AS_READ)) {
                // 获取nodeId，在CategoryUpdateService标记为已读
                JSONObject obj = args.getJSONObject(1);
                // The OK reply is sent only when the payload has "id"; without it the JavaScript
                // callback gets no answer.
                if (obj != null && obj.has("id")) {
                    String id = obj.getString("id");
                    Log.w("read-status", "标记Id = " + id + "的资源为已读");
                    // The service is looked up in the framework engine; when it is not registered
                    // the node is not marked, yet OK is still returned.
                    if (OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class) != null) {
                        CategoryUpdateService service = (CategoryUpdateService) OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class);
                        service.updateNodeStatus(id, true);
                    }
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                    callbackContext.sendPluginResult(pluginResult);
                }
            } else if (param.equals(FETCH_UNREAD_STATUS)) {
                // Builds a map from each requested id to its read flag, e.g. ids ["a","b"] could
                // give {"a":true,"b":false}; if CategoryUpdateService is not registered the reply
                // is an empty object.
                JSONObject return_result = new JSONObject();
                JSONArray array = args.getJSONArray(1);
                ArrayList<String> ids = new ArrayList<>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        ids.add(array.getString(i));
                    }
                }
                // Each id is queried separately; a duplicate id simply overwrites the same key
                // with the same value.
                if (OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class) != null) {
                    CategoryUpdateService service = (CategoryUpdateService) OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class);
                    for (int i = 0; i < ids.size(); i++) {
                        return_result.put(ids.get(i), service.isRead(ids.get(i)));
                    }
                }
                Log.w("read-status", "result = " + return_result.toString());
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, return_result);
                callbackContext.sendPluginResult(pluginResult);
            } else if (param.equals(FETCH_DOWNLOAD_STATUS)) {
                ///  通过id查询数据库获取下载状态
                JSONObject return_result = new JSONObject();
                JSONArray array = args.getJSONArray(1);
                ArrayList<String> ids = new ArrayList<>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        ids.add(array.getString(i));
                    }
                }
                // A fresh DownloadsService is opened for this request and closed in finally even
                // if isDownloaded throws; the reply maps each id to its downloaded flag in the
                // same way as FETCH_UNREAD_STATUS.
                DownloadsService service = new DownloadsService();
                try {
                    for (int i = 0; i < ids.size(); i++) {
                        return_result.put(ids.get(i), service.isDownloaded(ids.get(i)));
                    }
                } finally {
                    service.close();
                }
                Log.w("download-status", "result = " + return_result.toString());
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, return_result);
                callbackContext.sendPluginResult(pluginResult);
            } else if (param.equals(GOTO_NATIVE)) {
                // Closing is done by posting an ActivityFinishMessage for WebBrowseActivity on the
                // default EventBus; whichever subscriber handles it does the finishing. No plugin
                // result is sent.
                Log.w("bridge", "关闭当前Activity");
                // 处理关闭当前界面逻辑
                EventBus.getDefault().post(new ActivityFinishMessage(WebBrowseActivity.class));
            } else if (param.equals(TOGGLE_SIDEBAR)) {
                Log.w("bridge", "开启侧边栏");
                // The drawer must be touched on the UI thread; the check runs there too, and if
                // the current activity is not a MainActivity nothing happens.
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ContextDelegate.getInstance().getCurrentActivity() instanceof MainActivity) {
                            ((MainActivity) ContextDelegate.getInstance().getCurrentActivity()).openDrawer();
                        }
                    }
                });
            } else if (param.equals(SHARE_TO)) {
                /// 分享/下载分享
                JSONObject obj = args.getJSONObject(1);
                // "items" is required; each element is logged and converted to an IMCollectionItem
                // in order before ShareActivity receives the whole list.
                JSONArray items = obj.getJSONArray("items");
                ArrayList<IMCollectionItem> items_result = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    Log.w("addto", items.getJSONObject(i).toString());
                    items_result.add(new IMCollectionItem(items.getJSONObject(i)));
                }
                // No plugin result is sent; the share screen handles the rest.
                ShareActivity.share(cordova.getActivity(), items_result);
            } else if (param.equals(SHARE)) {
            } else if (param.equals(ADD_TO_COLLECTION)) {
                ///  JS调用收藏
                JSONObject obj = args.getJSONObject(1);
                JSONArray items = obj.getJSONArray("items");
                ArrayList<IMCollectionItem> items_result = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    items_result.add(new IMCollectionItem(items.getJSONObject(i)));
                }
                // Same item conversion as SHARE_TO, but handed to the add-to-collection screen; no
                // plugin result is sent.
                AddToCollectionActivity.add(cordova.getActivity(), items_result);
            } else if (param.equals(SAVE_DATA)) {
                ///   JS要求Native存储key／value
                JSONObject obj = args.getJSONObject(1);
                String key = obj.getString("key");
                String value = obj.getString("value");
                // Both "key" and "value" must be strings in the payload; the reply carries the
                // boolean returned by MapService.set, and the service is closed in finally.
                MapService mapService = new MapService();
                try {
                    boolean isSuccess = mapService.set(key, value);
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, isSuccess);
                    callbackContext.sendPluginResult(pluginResult);
                } finally {
                    mapService.close();
                }
            } else if (param.equals(GET_DATA)) {
                ///   JS请求Native key／value
                MapService mapService = new MapService();
                try {
                    // The payload is parsed inside the try, so the MapService is still closed when
                    // "key" is missing and a JSONException propagates.
                    JSONObject obj = args.getJSONObject(1);
                    String key = obj.getString("key");
                    String result = mapService.get(key);
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
                    callbackContext.sendPluginResult(pluginResult);
                } finally {
                    mapService.close();
                }

            } else if (param.equals(DOWNLOAD_ASSET)) {
                /// JS调用Native下载Asset
                JSONObject json = args.getJSONObject(1);
                // The asset is built from the JSON payload, not read from the database, so it
                // carries whatever meta the page sends.
                final IMAsset asset = new IMAsset(json);
                // Cordova calls execute off the UI thread, and download builds and shows a
                // ProgressDialog, so the call is moved onto the UI thread of the plugin's
                // activity.
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is attached to the current activity from ContextDelegate,
                        // which may differ from the Cordova activity.
                        download(ContextDelegate.getInstance().getCurrentActivity(), asset, new IDownloadCallBack() {
                            @Override
                            public void onResult(String result, String path) {
                                try {
                                    // Reply shape: {"id": asset uuid, "result": "success" | "fail"
                                    // | "cancel", "message": local file URL on success, else ""}.
                                    JSONObject return_result = new JSONObject();
                                    return_result.put("id", asset.getUuid());
                                    return_result.put("result", result);
                                    return_result.put("message", path);
                                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, return_result);
                                    callbackContext.sendPluginResult(pluginResult);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });

            } else if (param.equals(CANCEL_DOWNLOAD_ASSET)) {
                ///  JS取消Native下载Asset
            } else if (param.equals(OPEN_PDF)) {
                ///  JS请求Native打开PDF
                JSONObject json = args.getJSONObject(1);
                String id = json.getString("id");
                // Only assets already stored through AssetService can be opened; an unknown id or
                // an asset without meta produces no reply at all.
                AssetService service = new AssetService();
                try {
                    IMAsset asset = service.getUnManagedObject(service.findAssetById(id));
                    // The unmanaged copy is what Utils.openFile and its callback use, so they do
                    // not depend on the service that is closed in finally.
                    if (asset != null && asset.getMeta() != null) {
                        // openFile is called on the calling thread here, unlike OPEN_ASSET, which
                        // posts it to the UI thread; the callback answers {"id", "result":
                        // "success" | "fail"}.
                        Utils.openFile(asset, asset.getUuid(), new IAssetDownloadCallBack() {
                            @Override
                            public void onResult(boolean flag, String id) {
                                try {
                                    JSONObject return_result = new JSONObject();
                                    return_result.put("id", id);
                                    return_result.put("result", flag ? "success" : "fail");
                                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, return_result);
                                    callbackContext.sendPluginResult(pluginResult);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } finally {
                    service.close();
                }
            } else if (param.equals(OPEN_IMAGES)) {
                ///  JS打开图片
                // items [{url: url, title: title, thumbnail: thumbnail, asset: asset}]

                JSONObject json = args.getJSONObject(1);
                JSONArray items = json.getJSONArray("items");
                // Start position in the gallery; defaults to the first image when "index" is
                // absent.
                int index = 0;
                if (json.has("index")) {
                    index = json.getInt("index");
                }
                // Seven parallel values per image are built by index i: title, asset JSON, URL,
                // thumbnail, downloaded flag and shareable flag, plus the single start index;
                // GalleryActivity reads them as extras with matching positions.
                String titles[] = new String[items.length()];
                String assets_json[] = new String[items.length()];
                String urls[] = new String[items.length()];
                String thumbnails[] = new String[items.length()];
                boolean flags[] = new boolean[items.length()];
                boolean shareables[] = new boolean[items.length()];
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    // flags[i] becomes true only when the item has an asset whose file is already
                    // cached.
                    flags[i] = false;
                    // The whole request is rejected at the first item without "url": the error
                    // goes to JavaScript and the gallery is not opened, even if earlier items were
                    // valid.
                    if (!item.has(PARAM_PATH_URL)) {
                        callbackContext.error("no [path] param at index " + Integer.toString(i));
                        return false;
                    }

                    String url = item.getString(PARAM_PATH_URL);
                    String title = "";
                    if (item.has(PARAM_TITLE_NAME)) {
                        title = item.getString(PARAM_TITLE_NAME);
                    }
                    // A title key holding an empty string is normalised to "" so titles[i] is
                    // never null here.
                    if (title == null || "".equals(title)) {
                        title = "";
                    }
                    titles[i] = title;
                    // A Base64 image string is replaced by whatever decoder.decode() returns; if
                    // decoding throws, the error is printed and the original string is kept.
                    if (Base64Decoder.isBase64Image(url)) {
                        Base64Decoder decoder = new Base64Decoder(url);
                        try {
                            url = decoder.decode();
                        } catch (Exception e) {
                            System.out.println(e);
                        }
                    }
                    // 是缓存文件
                    if (Downloader.getInstance().getTargetFile(BaseTool.getHashString(url)).exists()) {
                        url = "file:///" + Downloader.getInstance().getTargetFile(BaseTool.getHashString(url)).getAbsolutePath();
                    }
                    urls[i] = url;
                    // The thumbnail defaults to the resolved image URL and is replaced only by a
                    // non-empty "thumbnail" value.
                    thumbnails[i] = url;
                    if (item.has(PARAM_THUMBNAIL_URL)) {
                        String thumbnail = item.getString(PARAM_THUMBNAIL_URL);
                        if (thumbnail != null && !"".equals(thumbnail)) {
                            if (Base64Decoder.isBase64Image(thumbnail)) {
                                Base64Decoder decoder = new Base64Decoder(thumbnail);
                                try {
                                    thumbnail = decoder.decode();
                                } catch (Exception e) {
                                    System.out.println(e);
                                }
                            }
                            // The thumbnail goes through the same Base64 and cache steps as the
                            // image URL, but is keyed by its own hash.
                            if (Downloader.getInstance().getTargetFile(BaseTool.getHashString(thumbnail)).exists()) {
                                thumbnail = "file:///" + Downloader.getInstance().getTargetFile(BaseTool.getHashString(thumbnail)).getAbsolutePath();
                            }
                            thumbnails[i] = thumbnail;
                        }
                    }
                    // With an attached asset, its meta overrides the item: the title becomes
                    // meta.name and the URL and thumbnail come from meta, discarding the values
                    // resolved above.
                    if (item.has(PARAM_ASSET)) {
                        IMAsset asset = new IMAsset(item.getJSONObject(PARAM_ASSET));
                        assets_json[i] = asset.toJson().toString();
                        Meta meta = new Meta(asset.getMeta());
                        titles[i] = meta.name;
                        if (Downloader.getInstance().getTargetFile(BaseTool.getHashString(meta.url)).exists()) {
                            flags[i] = true;
                            urls[i] = "file:///" + Downloader.getInstance().getTargetFile(BaseTool.getHashString(meta.url)).getAbsolutePath();
                        } else {
                            flags[i] = false;
                            urls[i] = meta.url;
                        }
                        // Thumbnail priority: cached thumbnail file, then a non-empty
                        // meta.thumbnail, then meta.url itself.
                        if (Downloader.getInstance().getTargetFile(BaseTool.getHashString(meta.thumbnail)).exists()) {
                            thumbnails[i] = "file:///" + Downloader.getInstance().getTargetFile(BaseTool.getHashString(meta.thumbnail)).getAbsolutePath();
                        } else if (meta.thumbnail != null && !"".equals(meta.thumbnail)) {
                            thumbnails[i] = meta.thumbnail;
                        } else {
                            thumbnails[i] = meta.url;
                        }
                        // Only items with an asset can be marked shareable; plain URL items get an
                        // empty asset JSON string and false flags.
                        shareables[i] = asset.isShareable();
                    } else {
                        assets_json[i] = "";
                        flags[i] = false;
                        shareables[i] = false;
                    }

                }
                // The callback is handed to GalleryActivity through a static setter before the
                // activity starts, so downloads triggered from the gallery can report {"id",
                // "result"} back to this JavaScript call; a later OPEN_IMAGES replaces it.
                GalleryActivity.setDownloadCallBack(new IAssetDownloadCallBack() {
                    @Override
                    public void onResult(boolean flag, String id) {
                        try {
                            JSONObject return_result = new JSONObject();
                            return_result.put("id", id);
                            return_result.put("result", flag ? "success" : "fail");
                            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, return_result);
                            callbackContext.sendPluginResult(pluginResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Extras keys must match what GalleryActivity reads: "titles", "urls", "data",
                // "flags", "shareables", "startpos" and "thumbnails".
                Intent intent = new Intent(cordova.getActivity(), GalleryActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra("titles", titles);
                intent.putExtra("urls", urls);
                intent.putExtra("data", assets_json);
                intent.putExtra("flags", flags);
                intent.putExtra("shareables", shareables);
                intent.putExtra("startpos", index);
                intent.putExtra("thumbnails", thumbnails);
                cordova.getActivity().startActivity(intent);
                // Returns directly; the earlier return false for a missing "url" is the only other
                // exit from this branch.
                return true;
            } else if (param.equals(OPEN_VIDEO)) {
                ///   JS打开视频
                JSONObject json = args.getJSONObject(1);
                String url = "";
                if (json.has("url")) {
                    url = json.getString("url");
                    if (Downloader.getInstance().getTargetFile(BaseTool.getHashString(url)).exists()) {
                        url = Downloader.getInstance().getTargetFile(BaseTool.getHashString(url)).getAbsolutePath();
                    }
                }
                // An "id" takes precedence over "url" when the asset is found in the database.
                if (json.has("id")) {
                    AssetService service = new AssetService();
                    try {
                        final IMAsset asset = service.getUnManagedObject(service.findAssetById(json.getString("id")));
                        if (asset != null) {
                            final Meta meta = new Meta(asset.getMeta());
                            // If the Downloader does not report the asset as "downloaded",
                            // playback uses the remote meta.url while a background download may
                            // run; otherwise the cached file for meta.url is played.
                            if (!Downloader.getInstance().getDownloadStatus(asset).equals("downloaded")) {
                                url = meta.url;
                                // The background download starts only on Wi-Fi; on other networks
                                // the video only streams and the callback gets no reply.
                                if (NetworkTool.isWifi(ContextDelegate.getInstance().getCurrentActivity())) {
                                    final long start_time = System.currentTimeMillis();
                                    // The callback replies {"id", "result": "success"} only once
                                    // the download finishes; a failure is recorded in statistics
                                    // but not sent to JavaScript. Both outcomes log the elapsed
                                    // time measured from start_time.
                                    Downloader.getInstance().addTask(new DownloadTask(asset, new AssetDownloadCallback() {
                                        @Override
                                        public void onProgress(final DownloadProgress progress) {
                                            super.onProgress(progress);
                                            String status = progress.getStatus();
                                            if (status.equals("downloaded")) {
                                                Log.w("debug", "下载成功");
                                                try {
                                                    JSONObject return_result = new JSONObject();
                                                    return_result.put("id", asset.getUuid());
                                                    return_result.put("result", "success");
                                                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, return_result);
                                                    callbackContext.sendPluginResult(pluginResult);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                StatsParamGen.getInstance().localizeStatsParam("asset",
                                                        "download",
                                                        mAssetId,
                                                        StatsParamGen.StatsValueFactory.createDownloadValue(true,
                                                                start_time, meta.name));
                                            } else if (status.equals("failed")) {
                                                StatsParamGen.getInstance().localizeStatsParam("asset",
                                                        "download",
                                                        mAssetId,
                                                        StatsParamGen.StatsValueFactory.createDownloadValue(false,
                                                                start_time, meta.name));
                                            }
                                        }
                                    }, true));
                                }
                            } else {
                                // This branch uses asset.getMetaInfo().url, whereas the other
                                // branch builds Meta from getMeta(); both name the same cached
                                // file through its hash.
                                url = Downloader.getInstance().getTargetFile(BaseTool.getHashString(asset.getMetaInfo().url)).getAbsolutePath();
                            }
                        }
                    } finally {
                        service.close();
                    }
                }
                // The player opens only when a path was resolved; with neither a usable "url" nor
                // a known asset, nothing is shown and no reply is sent.
                if (url.length() > 0) {
                    Intent intent = new Intent(cordova.getActivity(), VideoActivity.class);
                    intent.putExtra("path", url);
                    cordova.getActivity().startActivity(intent);
                }
            } else if (param.equals(OPEN_ASSET)) {
                JSONObject json = args.getJSONObject(1);
                // Without "id", or when no stored asset matches it, the request does nothing and
                // sends no reply.
                if (json.has("id")) {
                    AssetService service = new AssetService();
                    final IMAsset asset;
                    try {
                        // The asset is an unmanaged copy, so the runnable below can still use it
                        // after service.close() runs in finally, which happens before the posted
                        // runnable executes.
                        asset = service.getUnManagedObject(service.findAssetById(json.getString("id")));
                        if (asset != null) {
                            // openFile is posted to the UI thread of the current activity, and its
                            // callback answers {"id", "result": "success" | "fail"}.
                            ContextDelegate.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.openFile(asset, asset.getUuid(), new IAssetDownloadCallBack() {
                                        @Override
                                        public void onResult(boolean flag, String id) {
                                            try {
                                                JSONObject return_result = new JSONObject();
                                                return_result.put("id", id);
                                                return_result.put("result", flag ? "success" : "fail");
                                                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, return_result);
                                                callbackContext.sendPluginResult(pluginResult);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    } finally {
                        service.close();
                    }
                }
            } else if (param.equals(GET_SESSION_TOKEN)) {
                /// Token
                String token = OrbitConfig.getString("Token");
                // A missing token becomes an empty string, so the reply always has a "token" key.
                if (token == null) {
                    token = "";
                }
                JSONObject return_token = new JSONObject();
                // Every occurrence of "Bearer " is removed, e.g. "Bearer abc123" is sent as
                // {"token":"abc123"}.
                return_token.put("token", token.replace("Bearer ", ""));
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, return_token);
                callbackContext.sendPluginResult(pluginResult);
            } else if (param.equals(SET_MENU_BADGE)) {

            } else if (param.equals(LOCAL_ASSETS)) {
                ///  本地资料
                JSONArray returnJSON = new JSONArray();
                DownloadsService service = new DownloadsService();
                try {
                    // Each downloaded record's asset is turned into JSON in result order; the list
                    // is fully read before service.close() runs in finally, and an empty result
                    // gives an empty array.
                    RealmResults<IMDownloads> results = service.findAllDownloaded();
                    for (int i = 0; i < results.size(); i++) {
                        returnJSON.put(results.get(i).getAsset().toJson());
                    }
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, returnJSON);
                    callbackContext.sendPluginResult(pluginResult);
                } finally {
                    service.close();
                }
            } else if (param.equals(OPEN_URL)) {
                JSONObject json = args.getJSONObject(1);
                // The title value is read and discarded, but getString still throws if "title" is
                // missing, so both "title" and "url" are required.
                json.getString(PARAM_TITLE_NAME);
                String url = json.getString(PARAM_PATH_URL);
                WebBrowseActivity.openWithBrowser(ContextDelegate.getInstance().getCurrentActivity(), url);
            } else if (param.equals(GET_USER_PROFILE)) {
                PersonalInfo personalInfo = OrbitCache.personalInfo;
                // When no profile is cached, only a log line is written and the JavaScript
                // callback gets no answer.
                if (personalInfo != null) {
                    Log.w("init", "GET_USER_PROFILE OK");
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, personalInfo.toJson());
                    callbackContext.sendPluginResult(pluginResult);
                } else {
                    Log.w("init", "GET_USER_PROFILE NUll");
                }
            } else if (param.equals(GET_APP_LOCAL)) {
                String language = OrbitConfig.getString("currentLanguage");
                // A null setting is treated as "Chinese", which then maps to "zh" like every value
                // other than "English".
                if (language == null) {
                    language = "Chinese";
                }
                if ("English".equals(language)) {
                    language = "en";
                } else {
                    language = "zh";
                }
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, language);
                callbackContext.sendPluginResult(pluginResult);
            } else if (param.equals(READ)) {
            } else if (param.equals(IS_READ)) {
            }
        }
        // Reached by every branch except OPEN_IMAGES, which returns on its own.
        return true;
    }


    /**
     * Downloads one asset while showing a modal progress dialog, and reports exactly one of
     * "success", "fail" or "cancel" through callBack, with a file URL only for success. Must run
     * on a thread that can show a dialog, as DOWNLOAD_ASSET arranges.
     */
    public void download(Context context, final IMAsset asset, final IDownloadCallBack callBack) {
        // meta.url names the cached file through its hash, and meta.name goes into the download
        // statistics.
        final Meta meta = new Meta(asset.getMeta());
        final long start_time = System.currentTimeMillis();
        // The progress bar runs from 0 to 100, matching the scaling applied in onProgress.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(ResourceTool.getString(R.string.DOWNLOADING));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        // Cancel stops the task in the Downloader, closes the dialog and tells the caller "cancel"
        // with an empty path.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ResourceTool.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                Downloader.getInstance().cancelTask(asset, null);
                dialog.dismiss();
                callBack.onResult("cancel", "");
            }
        });
        // Back can dismiss the dialog, but touches outside it cannot; dismissing with back does
        // not cancel the download or call callBack.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIndeterminate(false);
        dialog.show();
        // The task is queued on the shared Downloader with the same constructor flag used by
        // OPEN_VIDEO.
        Downloader.getInstance().addTask(new DownloadTask(asset, new AssetDownloadCallback() {
            @Override
            public void onProgress(DownloadProgress progress) {
                super.onProgress(progress);
                String status = progress.getStatus();
                double value = progress.getProgress();
                // Progress is a fraction scaled to the 0–100 bar and truncated, e.g. 0.376 becomes
                // 37.
                dialog.setProgress((int) (value * 100));
                if (status.equals("downloaded")) {
                    dialog.dismiss();
                    String url = "file:///" + Downloader.getInstance().getTargetFile(BaseTool.getHashString(meta.url)).getAbsolutePath();
                    Log.w("debug_gallery", "下载成功");
                    callBack.onResult("success", url);
                    StatsParamGen.getInstance().localizeStatsParam("asset",
                            "download",
                            mAssetId,
                            StatsParamGen.StatsValueFactory.createDownloadValue(true,
                                    start_time, meta.name));
                } else if (status.equals("failed")) {
                    // On failure the dialog closes, the caller gets "fail" with an empty path, and
                    // a hint is shown.
                    dialog.dismiss();
                    callBack.onResult("fail", "");
                    // The hint is posted to the current activity's UI thread because onProgress
                    // gives no guarantee of running there.
                    ContextDelegate.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HintTool.hint(ContextDelegate.getInstance().getCurrentActivity(), ResourceTool.getString(R.string.ERROR_DOWNLOAD_FAILED));
                        }
                    });
                    // Failures are recorded in statistics the same way as successes, with the
                    // success flag set to false.
                    StatsParamGen.getInstance().localizeStatsParam("asset",
                            "download",
                            mAssetId,
                            StatsParamGen.StatsValueFactory.createDownloadValue(false,
                                    start_time, meta.name));
                }
            }
        }, true));
    }
}
