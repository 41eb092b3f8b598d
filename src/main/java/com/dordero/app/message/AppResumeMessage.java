/*
 * Signal-only message named appResume with a null body, built with a Background header rather than
 * Main.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

/**
 * @doc APP前台
 **/
public class AppResumeMessage implements IMessage{
    public static final String NAME = "appResume";

    @Override
    public MessageHeader getHeader() {
        // Among these messages, this is the only header built with Background instead of Main.
        return new MessageHeader(MessageType.Background, NAME);
    }

    @Override
    public MessageBody getBody() {
        return null;
    }
}
