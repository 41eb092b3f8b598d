package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), a share service that can't be had
 * here. sendReq hands a shared page to WeChat (package com.tencent.mm) when it is installed, as
 * a text share with the page's address; without WeChat nothing is sent. WeChat answers by opening
 * the app's WXEntryActivity with its result code in the int extra "errCode" (0 sent, -2
 * cancelled, -4 refused); handleIntent hands that answer on.
 */
public class WXAPIFactory {
    private static final String WECHAT = "com.tencent.mm";

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("errCode")) {
                    return false;
                }
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = intent.getIntExtra("errCode", 0);
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w("WXAPI", "WeChat is not installed; request " + req.transaction + " not sent");
                    return false;
                }
                SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT).setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, share.message.title)
                        .putExtra(Intent.EXTRA_TEXT, ((WXWebpageObject) share.message.mediaObject).webpageUrl)
                        .putExtra("scene", share.scene)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        };
    }
}
