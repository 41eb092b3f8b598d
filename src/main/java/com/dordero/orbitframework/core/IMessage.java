/*
 * A message made of a MessageHeader and a MessageBody, each read through its own getter.
 */
package com.dordero.orbitframework.core;

import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;

public interface IMessage {
    MessageHeader getHeader();
    MessageBody getBody();
}
