/*
 * String values for a header's type; ShowGuideViewMessage uses Main.
 */
package com.dordero.orbitframework.message.base;

public class MessageType {
    public static String Main = "Main";
    public static String Background = "Background";
}
