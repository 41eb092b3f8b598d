/*
 * Payload for messages, filled with a free extra value, a success flag, or the fields copied from
 * an OkHttpResponse.
 */
package com.dordero.orbitframework.message.base;

import com.dordero.orbitframework.model.OkHttpResponse;

public class MessageBody {
    public MessageBody() {

    }

    public MessageBody(Object extra) {
        this.extra = extra;
    }

    public MessageBody(boolean success) {
        this.success = success;
    }

    public MessageBody(OkHttpResponse response) {
        this.success = response.success;
        this.body = response.body;
        this.code = response.code;
        this.apiCode = response.apiCode;
    }

    public MessageBody(OkHttpResponse response, Object extra) {
        // Copies the response fields first, then adds the extra value.
        this(response);
        this.extra = extra;
    }

    public Object extra;
    public boolean success;
    public String body;
    public int code;
    public int apiCode;
}
