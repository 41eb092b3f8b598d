/*
 * Builds a Main-type message named by NAME whose body carries the given name string as its extra
 * payload; a new header and body are created on every call.
 */
package com.dordero.orbitframework.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

public class ShowGuideViewMessage implements IMessage {
    public static final String NAME = "ShowGuideView";

    @Override
    public MessageHeader getHeader(){
        return new MessageHeader(MessageType.Main, NAME);
    }

    @Override
    public MessageBody getBody(){
        return new MessageBody(name);
    }

    protected String name;
    public ShowGuideViewMessage(String name){
        this.name = name;
    }
}
