package com.avos.avoscloud;

/**
 * Stand-in for the LeanCloud push SDK (com.avos.avoscloud), a push service that can't be had here: told when a save ends, with null on success.
 */
public abstract class SaveCallback {
    public abstract void done(AVException e);
}
