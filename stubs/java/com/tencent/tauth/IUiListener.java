package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK (com.tencent.tauth), a share service that can't be had here: the outcome of a share.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
