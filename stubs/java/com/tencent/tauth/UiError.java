package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK (com.tencent.tauth), a share service that can't be had here: a failed share, handed to IUiListener.onError.
 */
public class UiError {
}
