/*
 * Main-type message named CreateTenant whose body wraps the OkHttpResponse given at construction.
 * A new header and body are built on each call.
 */
package com.dordero.app.message;

import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;
import com.dordero.orbitframework.model.OkHttpResponse;

/**
 * @doc  创建租客成功 注册成功，验证成功
 **/
public class CreateTenantMessage implements IMessage {
    public static final String NAME = "CreateTenant";

    /**
     * Only the reference is kept, without a null check, so a receiver sees the same response
     * object the sender passed in.
     */
    protected OkHttpResponse mBody;

    public CreateTenantMessage(OkHttpResponse body) {
        this.mBody = body;
    }

    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Main,NAME);
    }

    @Override
    public MessageBody getBody() {
        return new MessageBody(mBody);
    }
}
