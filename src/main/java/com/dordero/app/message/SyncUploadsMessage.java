/*
 * A Background-type message whose header name is "SyncUploadsMessage", matching the class name; it
 * has no payload.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

public class SyncUploadsMessage implements IMessage {
    public static final String NAME = "SyncUploadsMessage";
	@Override
	public MessageHeader getHeader() {
		return new MessageHeader(MessageType.Background, NAME);
	}

	@Override
	public MessageBody getBody() {
		// Null body, so only the header identifies the event.
		return null;
	}
}
