/*
 * Carries a success flag as a Main-type message named "SyncData", whose body wraps the boolean
 * given to the constructor.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

public class SyncDataMessage implements IMessage {
    public static final String NAME = "SyncData";
	@Override
	public MessageHeader getHeader() {
		return new MessageHeader(MessageType.Main, NAME);
	}

	@Override
	public MessageBody getBody() {
        // The flag goes in through the body constructor, not by setting a success field as
        // ResetPwdMessage does.
        return new MessageBody(success);
	}

    protected boolean success;

    public SyncDataMessage(boolean success) {
        super();

        this.success = success;
    }
}
