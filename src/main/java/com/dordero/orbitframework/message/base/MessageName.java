/*
 * Holds a message name string for reuse across the code.
 */
package com.dordero.orbitframework.message.base;

public class MessageName {
    public static String LoginMessage = "LoginMessage";
}
