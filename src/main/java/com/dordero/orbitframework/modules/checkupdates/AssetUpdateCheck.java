/*
 * Checks the server for changed asset metadata and writes a changed list straight into the local
 * asset store through AssetService, rather than building an update list. It does not call wrap, so
 * getUpdateList stays empty and ResourceUpdateListener.sortFile reads the stored assets instead.
 */
package com.dordero.orbitframework.modules.checkupdates;

import android.util.Log;

import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.modules.dataservice.AssetService;
import com.dordero.orbitframework.toolkit.SentryTool;

import org.json.JSONArray;

public class AssetUpdateCheck extends ResourceUpdateCheck {

    @Override
    public boolean checkUpdate() {
        AssetService assetService = new AssetService();
        boolean checkResult = false;
        try {
            OkHttpResponse checkAssetUpdateRespond = OKHttpApi.getInstance().checkAssetUpdateSync();
            // Unlike the API and manifest checks, this lock is per instance, not per class.
            synchronized (this){
                if (checkAssetUpdateRespond.success) {
                    if (checkAssetUpdateRespond.code != 304) {
                        String eTag = checkAssetUpdateRespond.headers.get("ETag");
                        // A reply without an ETag keeps the previous mETag, though the null value
                        // is still passed to createFromJsonArray.
                        if(eTag != null) {
                            mETag = eTag;
                        }
                        Log.w("asset-ETag", "rsp header eTag = " + eTag);

                        JSONArray assets = new JSONArray(checkAssetUpdateRespond.body);

                        assetService.createFromJsonArray(assets, eTag);
                    }
                    Log.w("update", "Asset 有更新");
                    checkResult = true;
                } else {
                    // 返回304状态码表示没有更新
                    if (checkAssetUpdateRespond.code == 304) {
                        Log.w("update", "Asset 没有更新");
                        checkResult = true;
                    } else {
                        Log.w("update", "Asset 检查更新出错");
                        checkResult = false;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
            // checkResult is still false here, since it is only set after every step that can
            // throw.
            return checkResult;
        } finally {
            assetService.close();
        }

        return checkResult;
    }
}
