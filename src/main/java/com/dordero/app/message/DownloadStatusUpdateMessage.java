/*
 * Signal-only Main-type message named DownloadStatusUpdate. It carries no data, so getBody returns
 * null and only the header name carries meaning.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

/**
 * @doc 下载状态更新
 **/
public class DownloadStatusUpdateMessage implements IMessage{
    public static final String NAME = "DownloadStatusUpdate";

    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Main, NAME);
    }

    @Override
    public MessageBody getBody() {
        return null;
    }
}
