/*
 * Hooks for a login flow, with success and failure handlers that each receive the server's
 * OkHttpResponse.
 */
package com.dordero.orbitframework.core.delegate;

import com.dordero.orbitframework.model.OkHttpResponse;

public interface ILogin {
    void login();

    void beforeLogin();

    void onLoginFailed(OkHttpResponse respond);

    void onLoginSuccess(OkHttpResponse respond);
}
