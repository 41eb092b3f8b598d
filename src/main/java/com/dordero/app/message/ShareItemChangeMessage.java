/*
 * Carries a list of IMCollectionItem objects as a Main-type message named "ShareItemChange";
 * getBody wraps the list passed to the constructor.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;
import com.dordero.orbitframework.model.IMCollectionItem;

import java.util.ArrayList;

public class ShareItemChangeMessage implements IMessage {
    public static final String NAME = "ShareItemChange";
	@Override
	public MessageHeader getHeader() {
		return new MessageHeader(MessageType.Main, NAME);
	}

	@Override
	public MessageBody getBody() {
		return new MessageBody(shareItems);
	}

    /**
     * The list reference is kept as is, so items the caller adds or removes after construction
     * appear in any body built later.
     */
    protected ArrayList<IMCollectionItem> shareItems;

    public ShareItemChangeMessage(ArrayList<IMCollectionItem> shareItems) {
        super();

        this.shareItems = shareItems;
    }
}
