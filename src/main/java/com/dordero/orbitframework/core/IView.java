/*
 * A receiver that is handed IMessage objects through onMessage.
 */
package com.dordero.orbitframework.core;

public interface IView {
    void onMessage(IMessage message);
}
