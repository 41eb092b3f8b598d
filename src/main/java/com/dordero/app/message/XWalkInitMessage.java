/*
 * A Main-type message named "XWalkInit" with no payload; constructing an instance itself sets
 * OrbitCache.xwalkInit to true, whether or not the message is ever sent.
 */
package com.dordero.app.message;

import android.util.Log;

import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.message.base.MessageHeader;
import com.dordero.orbitframework.message.base.MessageType;

public class XWalkInitMessage implements IMessage {
    public static final String NAME = "XWalkInit";
    @Override
    public MessageHeader getHeader() {
        return new MessageHeader(MessageType.Main, NAME);
    }

    public XWalkInitMessage() {
        // Writes a warning-level log line under the tag "xwalk_init" each time an instance is
        // made.
        Log.w("xwalk_init", "xwalk已经初始化好，可以打开网页了");
        OrbitCache.xwalkInit = true;
    }

    @Override
    public MessageBody getBody() {
        return null;
    }
}
