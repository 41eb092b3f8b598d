/*
 * Registry of Service objects, found by tag or by class, and started and stopped together.
 */
package com.dordero.orbitframework.core;

public interface IFrameworkEngine<E extends Service> {
    void launch();
    void shutdown();
    void add(E service);
    void add(String tag,E service);
    E get(Class<E> eClass);
    E get(String tag);
}
