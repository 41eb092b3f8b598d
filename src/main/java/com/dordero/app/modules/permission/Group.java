/*
 * Group name strings that GroupControl switches on.
 */
package com.dordero.app.modules.permission;

public class Group {
    public static final String Paying = "Paying";
    public static final String Free = "Free";
    public static final String Anonymous = "Anonymous";
}
