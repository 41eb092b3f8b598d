/*
 * Carries an email address as a Main-type message named "SelectEmail"; getBody wraps the address
 * stored by the constructor.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

public class SelectEmailMessage implements IMessage {
    public static final String NAME = "SelectEmail";
	@Override
	public MessageHeader getHeader() {
		return new MessageHeader(MessageType.Main, NAME);
	}

	@Override
	public MessageBody getBody() {
		return new MessageBody(email);
	}

    /**
     * Stored as given with no check, so a null argument stays null in the body.
     */
    protected String email;

    public SelectEmailMessage(String email) {
        super();

        this.email = email;
    }
}
