package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), a share service that can't be had here: a request to WeChat.
 */
public abstract class BaseReq {
    public String transaction;
}
