/*
 * Main-type message named Countdown whose body wraps the int count set at construction. A new
 * header and body are built on each call.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

/**
 * @doc 倒计时
 **/
public class CountdownMessage implements IMessage{

    public static final String NAME = "Countdown";

    /**
     * Not range-checked, so zero or negative counts reach the body unchanged.
     */
    protected int count;

    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Main, NAME);
    }

    @Override
    public MessageBody getBody() {
        return new MessageBody(count);
    }

    public CountdownMessage(int count){
        this.count = count;
    }
}
