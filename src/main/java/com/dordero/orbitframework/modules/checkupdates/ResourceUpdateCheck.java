/*
 * Base for the update checks: subclasses fill the ETag and response body in checkUpdate, and wrap
 * turns the body into the list returned by getUpdateList.
 */
package com.dordero.orbitframework.modules.checkupdates;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class ResourceUpdateCheck<T> {
    /**
     * One queued download: a URL, its expected hash and a size used for totals.
     */
    public class UrlHash {
        public String url;
        public String hash;
        public long size;
        public UrlHash(String url, String hash, long size){
            this.url = url;
            this.hash = hash;
            this.size = size;
        }
    }

    protected ArrayList<T> mUpdateList;
    protected String mETag;
    protected JSONObject mRespondBody;

    public ResourceUpdateCheck() {
        mUpdateList = new ArrayList<T>();
    }

    public abstract boolean checkUpdate();

    // 将请求的json内容整理成更新列表（Model）
    protected void wrap(){}

    // 获取最新更新列表（Model）
    public ArrayList<T> getUpdateList() {
        return mUpdateList;
    }

    public String getETag() {
        return mETag;
    }
}
