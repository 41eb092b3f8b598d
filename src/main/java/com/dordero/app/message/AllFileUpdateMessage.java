/*
 * Signal-only Main-type message named AllFileUpdate. It has no payload, so getBody returns null
 * and only the header name tells this message apart from others.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

/**
 * @doc 全部 item 更新
 **/
public class AllFileUpdateMessage implements IMessage {
    public static final String NAME = "AllFileUpdate";
    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Main, NAME);
    }

    @Override
    public MessageBody getBody() {
        return null;
    }
}
