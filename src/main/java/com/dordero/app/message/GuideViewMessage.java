/*
 * Main-type message named GuideView that carries one GuideViewData, stored without checks.
 */
package com.dordero.app.message;

import com.dordero.app.model.GuideViewData;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

public class GuideViewMessage implements IMessage {
    public static final String NAME = "GuideView";
    private GuideViewData mData;

    public GuideViewMessage(GuideViewData data) {
        mData = data;
    }

    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Main,NAME);
    }

    @Override
    public MessageBody getBody() {
        // As in CountrySelectMessage, the data goes into the extra field of an empty MessageBody,
        // not its constructor. Code reading the body must look in extra, which is null if null was
        // passed in.
        MessageBody messageBody = new MessageBody();
        messageBody.extra = mData;
        return messageBody;
    }
}
