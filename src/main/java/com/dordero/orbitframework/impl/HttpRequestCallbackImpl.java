/*
 * No-op implementation of IHttpRequestCallback: every method does nothing, so a subclass can
 * override only the outcomes it handles and ignore the others.
 */
package com.dordero.orbitframework.impl;

import com.dordero.orbitframework.core.IHttpRequestCallback;
import com.dordero.orbitframework.model.OkHttpResponse;

public class HttpRequestCallbackImpl implements IHttpRequestCallback {

    @Override
    public void onSuccess(OkHttpResponse respond) {

    }

    @Override
    public void onFailed(OkHttpResponse respond) {

    }

    @Override
    public void onMatch(OkHttpResponse respond) {

    }

    @Override
    public void onNetWorkUnavailable() {

    }
}
