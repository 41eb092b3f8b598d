/*
 * A payload-free Main-type message named "ShowCaseUpdate"; receivers learn only that the event
 * happened.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

public class ShowCaseUpdateMessage implements IMessage{
    public static final String NAME = "ShowCaseUpdate";
    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Main, NAME);
    }

    @Override
    public MessageBody getBody() {
        // Always null, so handlers must rely on the header name alone.
        return null;
    }
}
