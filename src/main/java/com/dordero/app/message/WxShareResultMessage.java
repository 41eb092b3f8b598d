/*
 * Carries a share result as a Main-type message named "WxShareResultMessage"; the constructor's
 * flag and text become the success and body fields of a new body built on each getBody call.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

public class WxShareResultMessage implements IMessage {
    public static final String NAME = "WxShareResultMessage";

    protected boolean success;
    protected String str;

    public WxShareResultMessage(boolean result, String text) {
        super();

        this.success = result;
        this.str = text;
    }
	@Override
	public MessageHeader getHeader() {
		return new MessageHeader(MessageType.Main, NAME);
	}

	@Override
	public MessageBody getBody() {
        MessageBody body = new MessageBody();
        body.success = success;
        // The text goes into the generic body field next to success, not through a body
        // constructor.
        body.body = str;

        return body;
	}
}
