/*
 * Receives the result of an HTTP request: three callbacks carry an OkHttpResponse, and
 * onNetWorkUnavailable carries none.
 */
package com.dordero.orbitframework.core;

import com.dordero.orbitframework.model.OkHttpResponse;

public interface IHttpRequestCallback {
    void onSuccess(OkHttpResponse respond);

    void onFailed(OkHttpResponse respond);

    void onMatch(OkHttpResponse respond);

    void onNetWorkUnavailable();

}
