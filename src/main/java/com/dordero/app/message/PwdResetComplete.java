/*
 * Marks a completed password reset as a Main-type message named "pwd_reset_complete" with no
 * payload.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

public class PwdResetComplete implements IMessage {
    public static final String NAME = "pwd_reset_complete";

    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Main, NAME);
    }

    @Override
    public MessageBody getBody() {
        // No payload, so only the header type and name reach a receiver.
        return null;
    }
}
