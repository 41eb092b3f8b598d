/*
 * Main-type message whose body wraps the uuid string passed to the constructor. A new header and
 * body are built on each call.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

/**
 * @doc 下载资源更新
 **/
public class DownloadsAssetUpdateMessage implements IMessage {
    /**
     * This value ends in Message, so any match must use the full string rather than the class name
     * without that suffix.
     */
    public static final String NAME = "DownloadsAssetUpdateMessage";

    protected String uuid;
    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Main, NAME);
    }

    @Override
    public MessageBody getBody() {
        return new MessageBody(uuid);
    }

    public DownloadsAssetUpdateMessage(String id){
        uuid = id;
    }
}
