/*
 * Keeps one uploaded asset as a Realm row keyed by the JSON "_id". The asset itself is held as a
 * JSON string built by IMAsset, next to a deleted flag that starts false.
 */
package com.dordero.orbitframework.model;

import com.dordero.orbitframework.toolkit.JsonTool;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

public class IMUploads extends RealmObject {

    @PrimaryKey
    private String uuid;

    private String asset;

    private boolean deleted;

    public IMUploads() {
    }

    public IMUploads(JSONObject jsonObject) {
        this.uuid = JsonTool.get(jsonObject, "_id", "");
        // The whole JSON object goes through IMAsset and is serialized again, so the stored string
        // is IMAsset's output, not the raw input.
        this.asset = new IMAsset(jsonObject).toJson().toString();
        this.deleted = false;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAsset() {
        return asset;
    }

    public void setAsset(String asset) {
        this.asset = asset;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
