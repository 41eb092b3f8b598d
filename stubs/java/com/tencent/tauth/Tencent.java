package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the QQ SDK (com.tencent.tauth), a share service that can't be had here. Without
 * QQ, a share goes nowhere. QQ answers a share with an activity result whose data holds the
 * string extra "result": "complete", "cancel" or "error"; onActivityResultData hands it to the
 * listener.
 */
public class Tencent {
    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Log.w("Tencent", "QQ is not available here; share of " + params.getString("targetUrl") + " for app " + mAppId + " not sent");
    }

    /**
     * False when the result is not QQ's answer.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        String result = data != null ? data.getStringExtra("result") : null;
        if (result == null || listener == null) {
            return false;
        }
        if ("complete".equals(result)) {
            listener.onComplete(data.getExtras());
        } else if ("cancel".equals(result)) {
            listener.onCancel();
        } else {
            listener.onError(new UiError());
        }
        return true;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
    }
}
