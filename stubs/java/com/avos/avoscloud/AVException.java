package com.avos.avoscloud;

/**
 * Stand-in for the LeanCloud push SDK (com.avos.avoscloud), a push service that can't be had here: a failed call.
 */
public class AVException extends Exception {
}
