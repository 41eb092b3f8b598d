package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), a share service that can't be had here: the content of a share.
 */
public class WXMediaMessage {
    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public interface IMediaObject {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
