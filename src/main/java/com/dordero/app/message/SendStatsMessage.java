/*
 * A Background-type message named "SendStats" that carries no payload, so only its header
 * identifies it.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

public class SendStatsMessage implements IMessage{
    public static final String NAME = "SendStats";
    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Background, NAME);
    }

    @Override
    public MessageBody getBody() {
        // Null body, so the header type and name are all a receiver gets.
        return null;
    }
}
