package com.dordero.orbitframework.toolkit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * Singleton around the WeChat SDK. init must run before handleIntent and sendReq, like
 * QQApiTool's.
 */
public class WxApiTool {
    /**
     * WeChat refuses a thumbnail above 32 KB.
     */
    private static final int THUMB_MAX_BYTES = 32 * 1024;
    private static WxApiTool mInstance = null;
    protected IWXAPI mApi;

    public static WxApiTool getInstance() {
        if (mInstance == null) {
            mInstance = new WxApiTool();
        }
        return mInstance;
    }

    private WxApiTool() {
    }

    public void init(Context ctx, String appId) {
        mApi = WXAPIFactory.createWXAPI(ctx, appId);
        mApi.registerApp(appId);
    }

    /**
     * Hands WeChat's answer in intent on to handler (onReq or onResp).
     */
    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        mApi.handleIntent(intent, handler);
    }

    /**
     * Shares the web page url to the moments when timeline is true, else to a chat. thumb may be
     * null.
     */
    public void sendReq(String url, String title, String description, Bitmap thumb, boolean timeline) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        if (thumb != null) {
            message.thumbData = compress(thumb);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        mApi.sendReq(req);
    }

    /**
     * The thumbnail as a JPEG, at lower quality until it fits WeChat's limit.
     */
    private static byte[] compress(Bitmap thumb) {
        byte[] data;
        int quality = 90;
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            data = out.toByteArray();
            quality -= 20;
        } while (data.length > THUMB_MAX_BYTES && quality > 0);
        return data;
    }
}
