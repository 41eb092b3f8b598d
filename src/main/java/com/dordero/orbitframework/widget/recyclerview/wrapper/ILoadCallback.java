package com.dordero.orbitframework.widget.recyclerview.wrapper;

/**
 * End of a load, on the UI thread: onSuccess when rows came back, onFailure when none did.
 */
public interface ILoadCallback {

    void onSuccess();

    void onFailure();
}
