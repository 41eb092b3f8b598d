package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), a share service that can't be had here. Without WeChat, nothing is sent and no answer ever comes back: sendReq and handleIntent
 * return false.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.w("WXAPI", "WeChat is not available here; request " + req.transaction + " not sent");
                return false;
            }
        };
    }
}
