/*
 * Carries an IMCollection as a Main-type message named "RenameCollection"; the constructor takes
 * the collection, and getBody wraps that same reference in a new MessageBody.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;
import com.dordero.orbitframework.model.IMCollection;

public class RenameCollectionMessage implements IMessage {
    public static final String NAME = "RenameCollection";
    public RenameCollectionMessage(
            IMCollection collection) {
        this.collection = collection;
    }

	@Override
	public MessageHeader getHeader() {
		return new MessageHeader(MessageType.Main, NAME);
	}

	@Override
	public MessageBody getBody() {
		return new MessageBody(collection);
	}

    /**
     * Holds the caller's reference rather than a copy, so later changes to the collection show up
     * in bodies built afterwards.
     */
    protected IMCollection collection;
}
