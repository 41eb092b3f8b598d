/*
 * Declares an empty public class with no fields or methods.
 */
package com.dordero.orbitframework.modules.checkupdates;

public class UserDataUpdateListener {
}
