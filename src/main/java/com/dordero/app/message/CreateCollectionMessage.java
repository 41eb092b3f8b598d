/*
 * Main-type message named CreateCollection whose body wraps the IMCollection given at
 * construction. A new header and body are built on each call.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;
import com.dordero.orbitframework.model.IMCollection;

/**
 * 创建集合
 */
public class CreateCollectionMessage implements IMessage {
    public static final String NAME = "CreateCollection";

    /**
     * Only the reference is kept, so later changes the caller makes to the same collection object
     * show up in what getBody wraps.
     */
    protected IMCollection collection;

    public CreateCollectionMessage(IMCollection collection){
        this.collection = collection;
    }

    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Main, NAME);
    }

    @Override
    public MessageBody getBody() {
        return new MessageBody(collection);
    }
}
