/*
 * Holds one lazily created instance that wraps a Tencent SDK client. init must run before share,
 * because share calls the client that init creates. share packs the title, summary, target URL and
 * image URL into a Bundle and hands it to shareToQQ.
 */
package com.dordero.orbitframework.toolkit;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.Tencent;

public class QQApiTool {
    protected Tencent mTencent;
    private String mAppId;
    private static QQApiTool mInstance = null;

    public static QQApiTool getInstance(){
        if(mInstance == null){
            mInstance = new QQApiTool();
        }
        return mInstance;
    }

    private QQApiTool(){
    }

    public void init(Context ctx, String appId){
        mTencent = Tencent.createInstance(appId, ctx);
    }

    public void share(Activity activity, String url, String title, String content, String thumbnailUrl) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", content);
        params.putString("targetUrl", url);
        params.putString("imageUrl", thumbnailUrl);

        // No listener is passed, so the caller gets no report of whether the share succeeded.
        mTencent.shareToQQ(activity, params, null);
    }

}
