/*
 * Builds a Main-type message named Finish whose body wraps the Class object given to the
 * constructor. Each getHeader or getBody call creates a new header or body.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

/**
 * @doc Activity的finish消息
 **/
public class ActivityFinishMessage implements IMessage{
    public static final String NAME = "Finish";

    /**
     * Stored as given, without checks, so a null class is passed to MessageBody unchanged.
     */
    protected Class<?> classType;

    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Main, NAME);
    }

    @Override
    public MessageBody getBody() {
        return new MessageBody(classType);
    }

    public ActivityFinishMessage(Class<?> cls){
        this.classType = cls;
    }
}
