/*
 * Public-field holder for a traced file's uuid, name, thumbnail, count and duration, with either
 * an href or a pages object plus asset. The two longer constructors chain to the five-argument
 * one, so any field they do not set stays null.
 */
package com.dordero.app.model;

import org.json.JSONObject;

public class FileTraceData {

    public FileTraceData(String uuid, String name, String thumbnail, int count, double duration) {
        this.uuid = uuid;
        this.name = name;
        this.thumbnail = thumbnail;
        this.count = count;
        this.duration = duration;
    }

    public FileTraceData(String uuid, String name, String thumbnail, int count, double duration, String href) {
        this(uuid, name, thumbnail, count, duration);
        this.href = href;
    }

    /**
     * Chains through the base constructor before setting pages and asset.
     */
    public FileTraceData(String uuid, String name, String thumbnail, int count, double duration, JSONObject pages, String asset) {
        this(uuid, name, thumbnail, count, duration);
        this.pages = pages;
        this.asset = asset;
    }

    public String uuid;
    public String name;
    public String thumbnail;
    public int count;
    public double duration;
    /**
     * Set only by the href constructor; null after either other constructor.
     */
    public String href;
    public JSONObject pages;
    public String asset;
}
