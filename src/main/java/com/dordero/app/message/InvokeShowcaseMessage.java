/*
 * Main-type message named InvokeShowcase whose body wraps the showcase id string given to the
 * constructor. A new header and body are built on each call.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

/**
 * @doc  发送请求，显示某项
 **/
public class InvokeShowcaseMessage implements IMessage{

    public static final String NAME = "InvokeShowcase";

    /**
     * Stored without checks, so null or empty ids reach the body unchanged.
     */
    protected String showcaseId;

    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Main, NAME);
    }

    @Override
    public MessageBody getBody() {
        return new MessageBody(showcaseId);
    }

    public InvokeShowcaseMessage(String showcaseId){
        this.showcaseId = showcaseId;
    }

}
