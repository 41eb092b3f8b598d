/*
 * Realm-persisted pair holding one string value under a string key; the key is the primary key, so
 * each key has at most one row.
 */
package com.dordero.orbitframework.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One key/value pair of the MapService table.
 */
public class IMMap extends RealmObject {
    @PrimaryKey
    private String key;
    private String value;

    /**
     * Realm needs this no-argument constructor to build objects when it reads rows.
     */
    public IMMap() {
    }

    public IMMap(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
