/*
 * Carries a name and an update count as a Main-type message named "SidebarUpdate"; getBody packs
 * both into a new SidebarUpdateInfo inside a new MessageBody on every call.
 */
package com.dordero.app.message;

import com.dordero.app.model.SidebarUpdateInfo;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

public class SidebarUpdateMessage implements IMessage {
    public static final String NAME = "SidebarUpdate";
	@Override
	public MessageHeader getHeader() {
		return new MessageHeader(MessageType.Main, NAME);
	}

	@Override
	public MessageBody getBody() {
		return new MessageBody(new SidebarUpdateInfo(name,updateCount));
	}

    protected String name;
    protected int updateCount;

    public SidebarUpdateMessage(String name, int updateCount) {
        super();

        this.name = name;
        this.updateCount = updateCount;
    }

    /**
     * Leaves name null and updateCount 0, so the body then holds a SidebarUpdateInfo built from
     * those defaults, for example (null, 0).
     */
    public SidebarUpdateMessage() {

    }
}
