/*
 * Pairs a message's type, such as a MessageType value, with its name.
 */
package com.dordero.orbitframework.message.base;

public class MessageHeader {
    public MessageHeader(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String type;
    public String name;
}
