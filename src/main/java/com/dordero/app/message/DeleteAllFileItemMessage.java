/*
 * Main-type message named DeleteAllFileItem whose body wraps an int position fixed at
 * construction. A new header and body are built on each call.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

/**
 * @doc 删除全部文件列表中指定位置的一项
 **/
public class DeleteAllFileItemMessage implements IMessage{
    public static final String NAME = "DeleteAllFileItem";
    /**
     * Not checked against any list size, so an out-of-range or negative position is passed on
     * unchanged.
     */
    protected int position;

    public DeleteAllFileItemMessage(int position){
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
