package com.avos.avoscloud;

import java.util.UUID;

/**
 * Stand-in for the LeanCloud push SDK (com.avos.avoscloud), a push service that can't be had here: this device's installation, with an id made for the life of the process. Saving it has
 * nowhere to go, so it succeeds at once.
 */
public class AVInstallation {
    private static AVInstallation mCurrent;
    private final String mInstallationId = UUID.randomUUID().toString();

    public static synchronized AVInstallation getCurrentInstallation() {
        if (mCurrent == null) {
            mCurrent = new AVInstallation();
        }
        return mCurrent;
    }

    public void saveInBackground(SaveCallback callback) {
        callback.done(null);
    }

    public String getInstallationId() {
        return mInstallationId;
    }
}
