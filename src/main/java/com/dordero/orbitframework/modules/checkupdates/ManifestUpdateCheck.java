/*
 * Checks the server for a changed resource manifest and lists the files whose cached copy is
 * missing or outdated. checkUpdate fetches the manifest, stores its ETag and JSON body under a
 * class-wide lock and calls wrap, which reads a version string and an items array of url, hash and
 * size. It reads the stored manifest_version from MapService but does not write it, and exposes
 * the server's version through getManifestVersion.
 */
package com.dordero.orbitframework.modules.checkupdates;

import android.util.Log;

import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.model.IMCache;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.modules.dataservice.CacheService;
import com.dordero.orbitframework.modules.dataservice.MapService;
import com.dordero.orbitframework.toolkit.SentryTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManifestUpdateCheck extends ResourceUpdateCheck {
    protected String mManifestVersion;

    @Override
    public boolean checkUpdate() {
        CacheService cacheService = new CacheService();
        boolean checkResult = false;
        try {
            OkHttpResponse checkManifestUpdateRespond = OKHttpApi.getInstance().checkManifestUpdateSync();
            synchronized (ManifestUpdateCheck.class){
                if (checkManifestUpdateRespond.success) {
                    if (checkManifestUpdateRespond.code != 304) {

                        mETag = checkManifestUpdateRespond.headers.get("ETag");
                        mRespondBody = new JSONObject(checkManifestUpdateRespond.body);
                        wrap();
                    }
                    checkResult = true;
                } else {
                    // 返回304状态码表示没有更新
                    if (checkManifestUpdateRespond.code == 304) {
                        Log.w("debug", "API 没有更新，跳过检查");
                        checkResult = true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
            return false;
        } finally {
            cacheService.close();
        }

        return checkResult;
    }

    @Override
    protected void wrap(){
        MapService mapService = new MapService();
        CacheService cacheService = new CacheService();
        try {
            mUpdateList.clear();
            // A missing version raises JSONException, which is caught below and leaves the list
            // empty.
            mManifestVersion = mRespondBody.getString("version");

            //检查 Manifest 版本是否一致
            String localManifestVersion = mapService.get("manifest_version");
            // Example: local version 3 and remote version 4 walk every item; equal versions skip
            // the walk, so the list stays empty even if single files differ.
            if(localManifestVersion== null || mManifestVersion ==null || !mManifestVersion.equals(localManifestVersion)) {
                JSONArray items = mRespondBody.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);

                    String url = item.getString("url");
                    String hash = item.getString("hash");
                    long size = item.getLong("size");

                    // Manifest URLs are looked up as given, without the apiBase prefix that API
                    // entries get.
                    IMCache singleApiUpdateCache = cacheService.findByUrl(url);

                    if (singleApiUpdateCache == null || !singleApiUpdateCache.getHash().equals(hash)){
                        // Unlike API entries, each file keeps the size the manifest reports, which
                        // feeds the download total.
                        mUpdateList.add(new UrlHash(url, hash, size));
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }finally {
            mapService.close();
            cacheService.close();
        }
    }

    /**
     * Null until wrap has run; a 304 reply leaves the value from the previous check.
     */
    public String getManifestVersion() {
        return mManifestVersion;
    }
}
