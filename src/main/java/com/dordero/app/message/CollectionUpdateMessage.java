/*
 * Signal-only Main-type message named CollectionUpdate. It carries no data, so getBody returns
 * null and only the header name carries meaning.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

/**
 * @doc 生成集合完毕
 **/
public class CollectionUpdateMessage implements IMessage {
    public static final String NAME = "CollectionUpdate";

    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Main, NAME);
    }

    @Override
    public MessageBody getBody() {
        return null;
    }
}
