/*
 * Reports a password reset result as a Main-type message named "reset_pwd"; the constructor's flag
 * becomes the body's success field.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

public class ResetPwdMessage implements IMessage {

    public static final String NAME = "reset_pwd";

    /**
     * The false default is always overwritten, since the only constructor assigns the flag.
     */
    boolean result = false;

    public ResetPwdMessage(boolean flag) {
        result = flag;
    }

    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Main, NAME);
    }

    @Override
    public MessageBody getBody() {
        // Uses the no-argument body and sets only success, leaving other body fields at their
        // defaults.
        MessageBody body = new MessageBody();
        body.success = result;
        return body;
    }
}
