package com.dordero.orbitframework.widget.recyclerview.wrapper;

import com.dordero.orbitframework.toolkit.IAsyncCallback;

/**
 * Loads a list's rows. BaseWrapper calls onLoad(callback) for the first load and for each further
 * page; the implementor reports the end through the callback, then refreshes the wrapper.
 */
public interface ILoad {

    void onLoad(ILoadCallback callback);

    void onLoad(ILoadCallback callback, IAsyncCallback asyncCallback);
}
