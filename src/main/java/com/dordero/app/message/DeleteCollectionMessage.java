/*
 * Main-type message named DeleteCollection whose body wraps an int position fixed at construction.
 * A new header and body are built on each call.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

/**
 * @doc 删除集合
 **/
public class DeleteCollectionMessage implements IMessage{
    public static final String NAME = "DeleteCollection";
    /**
     * Not checked against any list size, so an out-of-range or negative position is passed on
     * unchanged.
     */
    protected int position;

    public DeleteCollectionMessage(int position){
        this.position = position;
    }

    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Main, NAME);
    }

    @Override
    public MessageBody getBody() {
        return new MessageBody(position);
    }
}
