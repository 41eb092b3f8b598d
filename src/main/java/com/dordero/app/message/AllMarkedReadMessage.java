/*
 * Signal-only Main-type message whose name is all_marked_read. getBody returns null, so only the
 * header carries meaning.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

/**
 * @doc 所有未读消息标记已读
 **/
public class AllMarkedReadMessage implements IMessage {
    /**
     * Any match on this name must use this exact lower-case, underscored spelling.
     */
    public static final String NAME = "all_marked_read";
    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Main, NAME);
    }

    @Override
    public MessageBody getBody() {
        return null;
    }
}
