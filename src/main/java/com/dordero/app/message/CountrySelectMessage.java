/*
 * Main-type message named CountrySelect that carries one Country chosen by the caller, stored
 * without checks.
 */
package com.dordero.app.message;

import com.dordero.app.beans.Country;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

/**
 * 选择国家编码
 */

public class CountrySelectMessage implements IMessage {
    public static final String NAME = "CountrySelect";

    private Country country;

    public CountrySelectMessage(Country country) {
        this.country = country;
    }

    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Main,NAME);
    }

    @Override
    public MessageBody getBody() {
        // The payload goes into the extra field of an empty MessageBody rather than its
        // constructor. The Country is found only in extra, and extra is null if the constructor
        // got null.
        MessageBody messageBody = new MessageBody();
        messageBody.extra = country;
        return messageBody;
    }
}
