/*
 * Main-type message named DownloadUpdate that keeps a type string and a DownloadProgress
 * separately and pairs them only when the body is requested.
 */
package com.dordero.app.message;

import com.dordero.app.modules.downloadupdate.DownloadProgressData;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;
import com.dordero.orbitframework.modules.downloader.DownloadProgress;

/**
 * @doc 下载进度更新
 **/
public class DownloadUpdateMessage implements IMessage {
    public static final String NAME = "DownloadUpdate";

    protected String type;
    protected DownloadProgress progress;

    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Main, NAME);
    }

    @Override
    public MessageBody getBody() {
        // Each call builds a fresh DownloadProgressData from the two fields, so two getBody calls
        // return different wrapper objects that hold the same type and progress references.
        return new MessageBody(new DownloadProgressData(type,progress));
    }

    public DownloadUpdateMessage(String type, DownloadProgress progress){
        this.type = type;
        this.progress = progress;
    }
}
