/*
 * Carries a name string as a Background-type message named "SyncFile"; the constructor stores it,
 * and getBody wraps it in a fresh MessageBody.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

public class SyncFileMessage implements IMessage {
    public static final String NAME = "SyncFile";

    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Background, NAME);
    }

    @Override
    public MessageBody getBody() {
        return new MessageBody(name);
    }

    /**
     * Set from the constructor's n argument and never changed afterwards within this class.
     */
    protected String name;

    public SyncFileMessage(String n) {
        super();

        this.name = n;
    }
}
