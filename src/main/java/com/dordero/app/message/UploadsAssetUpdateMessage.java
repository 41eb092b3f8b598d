/*
 * Carries a uuid string as a Main-type message whose header name is "UploadsAssetUpdateMessage";
 * getBody wraps the stored uuid in a new MessageBody.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

public class UploadsAssetUpdateMessage implements IMessage {
    public static final String NAME = "UploadsAssetUpdateMessage";
	@Override
	public MessageHeader getHeader() {
		return new MessageHeader(MessageType.Main, NAME);
	}

	@Override
	public MessageBody getBody() {
		return new MessageBody(uuid);
	}

    /**
     * Set once by the constructor; a null argument is stored as null.
     */
    protected String uuid;

    public UploadsAssetUpdateMessage(String uuid) {
        super();

        this.uuid = uuid;
    }
}
