/*
 * Main-type message whose body wraps an int position fixed at construction. A new header and body
 * are built on each call.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

/**
 * @doc  删除上传列表中指定位置的一项
 **/
public class DeleteUploadsItemMessage implements IMessage {
    /**
     * Unlike most names here, this value ends in Message, so any match must use the full string.
     */
    public final static String NAME = "DeleteUploadsItemMessage";

    /**
     * Not checked against any list size, so out-of-range positions pass through.
     */
    protected int position;

    public DeleteUploadsItemMessage(int position){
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
