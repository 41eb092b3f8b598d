/*
 * A payload-free Background-type message whose header name is "test_activity" rather than the
 * class name.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

public class TestMessage implements IMessage {
    public static final String NAME = "test_activity";
    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Background, NAME);
    }

    @Override
    public MessageBody getBody() {
        // Null body, so only the header type and name reach a receiver.
        return null;
    }
}
