/*
 * Stores a flat snapshot of an asset in Realm, keeping meta and history as raw strings copied from
 * an IMAsset. toJson turns the snapshot back into asset-style JSON, parsing meta through Meta into
 * a "current" object and falling back to createAt when updatedAt is null.
 */
package com.dordero.orbitframework.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class IMDownloadAsset extends RealmObject {

    @PrimaryKey
    protected String uuid;
    protected String createAt;
    protected String updatedAt;
    protected String meta;
    protected String history;
    protected String type;


    public IMDownloadAsset() {

    }

    /**
     * Copies the asset's uuid, type, timestamps and its meta and history strings as they are,
     * without parsing them.
     */
    public IMDownloadAsset(IMAsset asset) {
        this.uuid = asset.getUuid();
        this.type = asset.getType();
        this.createAt = asset.getCreateAt();
        this.updatedAt = asset.getUpdatedAt();

        this.meta = asset.getMeta();

        this.history = asset.getHistory();
    }

    /**
     * History goes out as the stored string under "histories", not as parsed JSON. A JSONException
     * is swallowed, returning whatever keys were put before it.
     */
    public JSONObject toJson() {
        JSONObject assetJson = new JSONObject();
        Meta meta = new Meta(this.meta);

        try {
            assetJson.put("_id", this.uuid);
            assetJson.put("type", type);
            assetJson.put("current", meta.toJson());
            assetJson.put("histories", history);
            assetJson.put("createdAt", createAt);
            if ( updatedAt != null ) {
                assetJson.put("updatedAt", updatedAt);
            } else {
                assetJson.put("updatedAt", createAt);
            }
        } catch (JSONException e) {

        }

        return assetJson;
    }

    /**
     * Only the uuid is set; every other field stays null until set.
     */
    public IMDownloadAsset(String uuid) {
        this.uuid = uuid;
    }

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }


    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }




}
