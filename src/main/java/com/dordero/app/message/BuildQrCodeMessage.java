/*
 * Signal-only Main-type message named BuildQrCode. It carries no data, so getBody returns null and
 * only the header name carries meaning.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

/**
 * @doc 通知Main,需要生成二维码
 **/
public class BuildQrCodeMessage  implements IMessage {
    public static final String NAME = "BuildQrCode";

    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Main, NAME);
    }

    @Override
    public MessageBody getBody() {
        return null;
    }
}
