/*
 * Signals a network change as a Main-type message named "NetworkChange", whose body wraps the type
 * string given to the constructor.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

public class NetworkChangeMessage implements IMessage {
    public static final String NAME = "NetworkChange";
	@Override
	public MessageHeader getHeader() {
		return new MessageHeader(MessageType.Main, NAME);
	}

	@Override
	public MessageBody getBody() {
		// A new body is built on every call from the stored field, so it reflects the field's
		// current value.
		return new MessageBody(type);
	}

    protected String type;

    public NetworkChangeMessage(String type) {
        super();

        this.type = type;
    }
}
