/*
 * Asks the server whether the API data set changed and, if so, turns the JSON reply into a list of
 * relative URL and hash entries that still need fetching. checkUpdate makes a blocking request,
 * stores the ETag and body in the inherited fields under a class-wide lock, and calls wrap, which
 * checks each entry against CacheService and MapService. CategoryUpdateService, when the framework
 * engine has one, receives both the raw body and the finished list.
 */
package com.dordero.orbitframework.modules.checkupdates;

import android.util.Log;

import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.impl.OrbitFrameworkImpl;
import com.dordero.orbitframework.model.IMCache;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.model.PersonalInfo;
import com.dordero.orbitframework.modules.dataservice.CacheService;
import com.dordero.orbitframework.modules.dataservice.MapService;
import com.dordero.orbitframework.services.CategoryUpdateService;
import com.dordero.orbitframework.toolkit.SentryTool;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiUpdateCheck extends ResourceUpdateCheck {
    /**
     * Returns true for a successful reply or a 304, and false on other failures or exceptions;
     * only a successful non-304 reply rebuilds the list, so after a 304 the previous list stays.
     */
    @Override
    public boolean checkUpdate() {
        CacheService cacheService = new CacheService();
        boolean checkResult = false;

        try {
            // The request runs outside the lock, so only the field updates and wrap are
            // serialized.
            OkHttpResponse checkApiUpdateRespond = OKHttpApi.getInstance().checkApiUpdateSync();
            synchronized (ApiUpdateCheck.class){
                if (checkApiUpdateRespond.success) {
                    if (checkApiUpdateRespond.code != 304) {
                        mETag = checkApiUpdateRespond.headers.get("ETag");
                        mRespondBody = new JSONObject(checkApiUpdateRespond.body);
                        if (OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class) != null ) {
                            CategoryUpdateService service = (CategoryUpdateService) OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class);
                            service.setCurrentApiUpdateRespond(mRespondBody);
                        }

                        // wrap rebuilds mUpdateList, so a repeated check lists each entry once.
                        wrap();
                    }

                    checkResult = true;
                } else {
                    // 返回304状态码表示没有更新
                    if (checkApiUpdateRespond.code == 304) {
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

    /**
     * An entry is queued when its cached copy is missing or has another hash, or when the hash
     * matches but the groups changed and checkVerify on it succeeds. A JSONException ends the
     * walk, keeps what was gathered and skips handing the list on.
     */
    @Override
    protected void wrap(){
        CacheService cacheService = new CacheService();
        MapService mapService = new MapService();
        try {
            mUpdateList.clear();
            // The cached /sync/data record holds the earlier ETag; when it equals mETag the walk
            // is skipped and the list stays empty.
            IMCache apiUpdateCache = cacheService.findByUrl(OrbitCache.apiBase + "/sync/data");
            //检查 apiUpdate ETag 是否一致
            //检查请求项请求
            if (mETag == null || apiUpdateCache == null || apiUpdateCache.getEtag() ==null || !apiUpdateCache.getEtag().equals(mETag)) {

                // Each key of the body maps to an array of objects with url and hash.
                Iterator<String> iterator = mRespondBody.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONArray items = mRespondBody.getJSONArray(key);
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        String url = item.getString("url");
                        String hash = item.getString("hash");
                        IMCache singleApiUpdateCache = cacheService.findByUrl(OrbitCache.apiBase + url);
                        //更新API
                        OKHttpApi api = OKHttpApi.getInstance();
                        // Example: with hash h1 cached for /x, a reply entry /x with h1 is only
                        // queued if the groups test below finds a change, while h2 queues it at
                        // once.
                        if (singleApiUpdateCache != null && singleApiUpdateCache.getHash().equals(hash)){
                            //更新member_info内容
                            String localGroups = mapService.get("Groups");
                            boolean groupChange = false;
                            // Groups count as changed when none are stored locally, or when stored
                            // MemberInfo has a different groups string; with no MemberInfo, stored
                            // groups count as unchanged.
                            if(localGroups == null || localGroups.length() == 0){
                                groupChange = true;
                            }else{
                                if(OrbitConfig.getString("MemberInfo") != null){
                                    PersonalInfo personalInfo = new PersonalInfo(new JSONObject(OrbitConfig.getString("MemberInfo")));
                                    if(!localGroups.equals(personalInfo.groups)){
                                        groupChange = true;
                                    }
                                }
                            }

                            // Overwritten for each hash-matched entry, so it ends up holding the
                            // last such entry's outcome.
                            OrbitCache.groupsChange = groupChange;
                            if(groupChange){
                                try {
                                    OkHttpResponse response = api.checkVerify(OrbitCache.apiBase + url);
                                    // A failed verify or an IOException skips only this entry, and
                                    // the loop goes on.
                                    if(response.success){
                                        mUpdateList.add(new UrlHash(url, hash, (long)50000));
                                    }else{
                                        Log.w("groups", "没有更新---------->");
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }else{
                            // Every API entry gets the fixed size 50000, which
                            // ResourceUpdateListener adds to its download total.
                            mUpdateList.add(new UrlHash(url, hash, (long)50000));
                        }
                    }
                }

                if (OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class) != null ) {
                    CategoryUpdateService service = (CategoryUpdateService) OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class);
                    service.setUpdateList(mUpdateList);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }finally {
            cacheService.close();
            mapService.close();
        }
    }
}
