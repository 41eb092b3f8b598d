/*
 * Carries an int percent as a Main-type message named "UploadProgress"; getBody wraps the value
 * given to the constructor.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

public class UploadProgressMessage implements IMessage {
    public static final String NAME = "UploadProgress";
	@Override
	public MessageHeader getHeader() {
		return new MessageHeader(MessageType.Main, NAME);
	}

	@Override
	public MessageBody getBody() {
		return new MessageBody(percent);
	}

    /**
     * Stored as given with no range check, so values below 0 or above 100 pass straight into the
     * body.
     */
    protected int percent;

    public UploadProgressMessage(int percent) {
        super();

        this.percent = percent;
    }
}
