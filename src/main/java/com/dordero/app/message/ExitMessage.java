/*
 * Main-type message named Exit with no payload.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

/**
 * @doc 退出消息
 **/
public class ExitMessage implements IMessage {
    public static final String NAME = "Exit";

    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Main,NAME);
    }

    @Override
    public MessageBody getBody() {
        // Returns an empty MessageBody rather than null, unlike the signal-only messages above, so
        // code reading the body gets an object, not null.
        return new MessageBody();
    }
}
