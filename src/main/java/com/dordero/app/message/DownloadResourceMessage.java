/*
 * Main-type message named DownloadResource whose body wraps the list of strings given at
 * construction. A new header and body are built on each call.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

import java.util.ArrayList;

/**
 * @doc 下载资源
 **/
public class DownloadResourceMessage implements IMessage{
    public static final String NAME = "DownloadResource";

    /**
     * Only the reference is stored, not a copy, so later edits the caller makes to the same list
     * are visible through this field.
     */
    protected ArrayList<String> downloadList;

    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Main, NAME);
    }

    @Override
    public MessageBody getBody() {
        return new MessageBody(downloadList);
    }

    public DownloadResourceMessage(ArrayList<String> list){
        downloadList = list;
    }
}
