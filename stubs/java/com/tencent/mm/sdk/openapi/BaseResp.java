package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), a share service that can't be had here: WeChat's answer; errCode 0 is success.
 */
public abstract class BaseResp {
    public int errCode;
}
