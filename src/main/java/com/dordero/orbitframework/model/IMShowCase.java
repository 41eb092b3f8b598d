package com.dordero.orbitframework.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The local shadow of a showcase: whether it has news the user has not opened yet.
 */
public class IMShowCase extends RealmObject {
    @PrimaryKey
    private String uuid;
    private boolean changed;

    public IMShowCase() {
    }

    public IMShowCase(String uuid, boolean changed) {
        this.uuid = uuid;
        this.changed = changed;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isChanged() {
        return changed;
    }
}
