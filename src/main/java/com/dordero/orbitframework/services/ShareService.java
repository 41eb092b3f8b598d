/*
 * A Service subclass whose create and destroy hooks do nothing.
 */
package com.dordero.orbitframework.services;

import com.dordero.orbitframework.core.Service;

public class ShareService extends Service {
    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {

    }

}
