/*
 * Realm row holding one version string. The constructor always uses the primary key "Version", so
 * every instance built through it names the same row.
 */
package com.dordero.orbitframework.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class IMVersion extends RealmObject {

    @PrimaryKey
    private String key;

    private String version;


    public IMVersion() {
    }

    public IMVersion(String version) {
        this.key = "Version";
        this.version = version;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
