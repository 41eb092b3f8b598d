/*
 * Signal-only Main-type message named BuildHistory. It carries no data, so getBody returns null
 * and only the header name carries meaning.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

/**
 * @doc 通知 Main 生成 History 了
 **/
public class BuildHistoryMessage implements IMessage {
    public static final String NAME = "BuildHistory";

    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Main, NAME);
    }

    @Override
    public MessageBody getBody() {
        return null;
    }
}
