/*
 * Base class for engine-managed services: subclasses implement onCreate and onDestroy, and the
 * default tag is the simple class name.
 */
package com.dordero.orbitframework.core;

public abstract class Service {

    public String getTag(){
        return this.getClass().getSimpleName();
    }

    public abstract void onCreate();

    public abstract void onDestroy();

}
