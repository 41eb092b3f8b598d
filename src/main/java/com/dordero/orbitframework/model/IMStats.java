package com.dordero.orbitframework.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stats record kept in Realm until it is sent. Superseded by IMStatsLog.
 */
public class IMStats extends RealmObject {
    @PrimaryKey
    private String uuid;
    private boolean send;

    public IMStats() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setSend(boolean send) {
        this.send = send;
    }
}
