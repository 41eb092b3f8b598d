/*
 * Announces a profile update as a Main-type message whose header name is "ProfileUpdate", not the
 * class name, and carries no payload.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

public class PersonalInfoUpdateMessage implements IMessage{
	public static final String NAME = "ProfileUpdate";

	@Override
	public MessageHeader getHeader() {
		return new MessageHeader(MessageType.Main, NAME);
	}

	@Override
	public MessageBody getBody() {
		// Receivers get a null body, so they must not read from it.
		return null;
	}
}
