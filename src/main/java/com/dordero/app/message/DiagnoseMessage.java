/*
 * Main-type message named Diagnose whose body wraps the int index fixed at construction. A new
 * header and body are built on each call.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

public class DiagnoseMessage implements IMessage {
    public static final String NAME = "Diagnose";

    /**
     * Not range-checked, so any int passes through unchanged.
     */
    protected int index;

    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Main, NAME);
    }

    @Override
    public MessageBody getBody() {
        return new MessageBody(index);
    }

    public DiagnoseMessage(int index){
        this.index = index;
    }
}
