/*
 * Tracks the download of one asset in Realm, keyed by that asset's uuid, with a status taken from
 * the Status strings. downloadType is a free string that neither constructor sets.
 */
package com.dordero.orbitframework.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class IMDownloads extends RealmObject {

    @PrimaryKey
    private String uuid;

    private IMAsset asset;
    private String status;
    private String downloadType;

    /**
     * Status values are stored and compared as plain strings.
     */
    public static class Status {
        public final static String waiting = "waiting";
        public final static String downloading = "downloading";
        public final static String downloaded = "downloaded";
        public final static String update_available = "update_available";
    }

    public IMDownloads() {

    }

    /**
     * Because uuid is the asset's uuid, there is one record per asset; every new record starts as
     * "waiting".
     */
    public IMDownloads(IMAsset asset) {
        this.uuid = asset.getUuid();
        this.asset = asset;
        this.status = Status.waiting;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public IMAsset getAsset() {
        return asset;
    }

    public void setAsset(IMAsset asset) {
        this.asset = asset;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(String downloadType) {
        this.downloadType = downloadType;
    }
}
