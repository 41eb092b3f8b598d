/*
 * Main-type message named BuildContact whose body wraps the int progress value fixed at
 * construction. A new header and body are built on each call.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

public class BuildContactMessage implements IMessage{
    public static final String NAME = "BuildContact";

    /**
     * Not range-checked, so any int, including a negative one, reaches the body as given.
     */
    protected int progress;

    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Main, NAME);
    }

    @Override
    public MessageBody getBody() {
        return new MessageBody(progress);
    }

    public BuildContactMessage(int progress){
        this.progress = progress;
    }
}
