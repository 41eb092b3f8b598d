/*
 * Top-level lifecycle: start and stop the framework, and create or fetch its engine.
 */
package com.dordero.orbitframework.core;

public interface IOrbitFramework {
    void start();

    void stop();

    IFrameworkEngine createEngine();

    IFrameworkEngine getEngine();
}
