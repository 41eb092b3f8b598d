/*
 * Main-type message with no payload and a null body.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

/**
 * Fragment后退
 */

public class FragmentBackMessage implements IMessage {
    @Override
    public MessageHeader getHeader() {
        // No NAME constant exists here, so code matching this message has to repeat the literal
        // fragment_back.
        return new MessageHeader(MessageType.Main,"fragment_back");
    }

    @Override
    public MessageBody getBody() {
        return null;
    }
}
