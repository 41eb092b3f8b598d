/*
 * Carries a URL string as a Main-type message named "QrShare"; getBody wraps the URL stored by the
 * constructor in a new MessageBody.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

public class QrShareMessage implements IMessage {
    public static final String NAME = "QrShare";
	@Override
	public MessageHeader getHeader() {
		return new MessageHeader(MessageType.Main, NAME);
	}

	@Override
	public MessageBody getBody() {
		return new MessageBody(url);
	}

    /**
     * Set once by the constructor and read each time getBody runs.
     */
    protected String url;

    public QrShareMessage(String url) {
        super();

        this.url = url;
    }
}
