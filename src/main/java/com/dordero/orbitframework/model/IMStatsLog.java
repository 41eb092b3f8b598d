/*
 * Stores one analytics event as a Realm row, together with a snapshot of tenant, member, device,
 * app and network context. The four-argument constructor builds a fresh event from OrbitConfig and
 * OrbitCache at the moment of the call. toString turns a row into a JSON string, and the
 * single-string constructor turns such a string back into an unmanaged instance. ts and send
 * travel with the row in both directions, so a row rebuilt from toString keeps its timestamp and
 * flag.
 */
package com.dordero.orbitframework.model;

import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.toolkit.BaseTool;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class IMStatsLog extends RealmObject {

    /**
     * Realm primary key, so no two stored rows may share a uuid. The event constructor fills it
     * from BaseTool.createUuid; the other constructors leave it null unless the JSON supplies it.
     */
    @PrimaryKey
    protected String uuid;
    protected String tenant_id;
    protected String member_id;
    protected String udid;
    protected String platform;
    protected String ua;
    protected String app_version;
    protected String channel;
    protected String os_version;
    protected String device_brand;
    protected String device_model;
    protected String device_resolution;
    protected String network_access;
    protected String network_carrier;
    protected String event_category;
    protected String event_action;
    protected String event_label;
    protected String event_value;
    /**
     * Milliseconds since the epoch when set by the event constructor. It stays 0 for the
     * no-argument constructor and for JSON without a "ts" key.
     */
    protected long ts;
    /**
     * Starts false in every constructor. In this class it changes only through the JSON
     * constructor or setSend.
     */
    protected boolean send;

    /**
     * Public no-argument constructor that Realm uses when it creates instances; every string field
     * stays null.
     */
    public IMStatsLog() {
        this.ts = 0;
        this.send = false;
    }

    /**
     * Reads each key that is present with getString, getLong or getBoolean, and leaves absent keys
     * at null, 0 or false; this mirrors toString dropping empty strings. If the text is not valid
     * JSON, nothing is set. If one value fails to convert, e.g. "ts":"abc", the fields read before
     * it keep their values and the rest stay unset. The exception is only printed, so callers get
     * a partly filled object rather than an error.
     */
    public IMStatsLog(String value) {
        this.ts = 0;
        this.send = false;
        try {
            JSONObject json = new JSONObject(value);
            if (json.has("uuid")) {
                this.uuid = json.getString("uuid");
            }if (json.has("tenant_id")) {
                this.tenant_id = json.getString("tenant_id");
            }if (json.has("udid")) {
                this.udid = json.getString("udid");
            }if (json.has("member_id")) {
                this.member_id = json.getString("member_id");
            }if (json.has("platform")) {
                this.platform = json.getString("platform");
            }if (json.has("ua")) {
                this.ua = json.getString("ua");
            }if (json.has("app_version")) {
                this.app_version = json.getString("app_version");
            }if (json.has("channel")) {
                this.channel = json.getString("channel");
            }if (json.has("os_version")) {
                this.os_version = json.getString("os_version");
            }if (json.has("device_brand")) {
                this.device_brand = json.getString("device_brand");
            }if (json.has("device_model")) {
                this.device_model = json.getString("device_model");
            }if (json.has("device_resolution")) {
                this.device_resolution = json.getString("device_resolution");
            }if (json.has("network_access")) {
                this.network_access = json.getString("network_access");
            }if (json.has("network_carrier")) {
                this.network_carrier = json.getString("network_carrier");
            }if (json.has("event_category")) {
                this.event_category = json.getString("event_category");
            }if (json.has("event_action")) {
                this.event_action = json.getString("event_action");
            }if (json.has("event_label")) {
                this.event_label = json.getString("event_label");
            }if (json.has("event_value")) {
                this.event_value = json.getString("event_value");
            }if (json.has("ts")) {
                this.ts = json.getLong("ts");
            }if (json.has("send")) {
                this.send = json.getBoolean("send");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The four arguments become the event fields as given. Everything else is captured now: tenant
     * and member from OrbitConfig, device and app details from OrbitCache.appInfo.
     */
    public IMStatsLog(String category, String action, String label, String value) {
        this.ts = 0;
        this.send = false;
        this.uuid = BaseTool.createUuid();
        // Read once at construction, so a later tenant or user switch leaves logs already built
        // with the old values.
        this.tenant_id = OrbitConfig.getString("currentTenant");
        this.member_id = OrbitConfig.getString("currentUser");
        // OrbitCache.appInfo must be set before this runs, because each of the following fields is
        // read through it.
        this.udid = OrbitCache.appInfo.udid;
        this.platform = OrbitCache.appInfo.platform;
        this.ua = OrbitCache.appInfo.userAgent;
        this.app_version = OrbitCache.appInfo.app_version;
        this.channel = OrbitCache.appInfo.channel;
        this.os_version = OrbitCache.appInfo.os_version;
        this.device_brand = OrbitCache.appInfo.device_brand;
        this.device_model = OrbitCache.appInfo.device_model;
        this.device_resolution = OrbitCache.appInfo.device_resolution;
        this.network_access = OrbitCache.appInfo.network_access;
        this.network_carrier = OrbitCache.appInfo.network_carrier;
        this.event_category = category;
        this.event_action = action;
        this.event_label = label;
        this.event_value = value;
        // Overwrites the 0 set above with the wall-clock creation time.
        this.ts = System.currentTimeMillis();
        this.send = false;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            if (uuid != null && uuid.length() > 0) {
                json.put("uuid", uuid);
            }if (tenant_id != null && tenant_id.length() > 0) {
                json.put("tenant_id", tenant_id);
            }if (udid != null && udid.length() > 0) {
                json.put("udid", udid);
            }if (member_id != null && member_id.length() > 0) {
                json.put("member_id", member_id);
            }if (platform != null && platform.length() > 0) {
                json.put("platform", platform);
            }if (ua != null && ua.length() > 0) {
                json.put("ua", ua);
            }if (app_version != null && app_version.length() > 0) {
                json.put("app_version", app_version);
            }if (channel != null && channel.length() > 0) {
                json.put("channel", channel);
            }if (os_version != null && os_version.length() > 0) {
                json.put("os_version", os_version);
            }if (device_brand != null && device_brand.length() > 0) {
                json.put("device_brand", device_brand);
            }if (device_model != null && device_model.length() > 0) {
                json.put("device_model", device_model);
            }if (device_resolution != null && device_resolution.length() > 0) {
                json.put("device_resolution", device_resolution);
            }if (network_access != null && network_access.length() > 0) {
                json.put("network_access", network_access);
            }if (network_carrier != null && network_carrier.length() > 0) {
                json.put("network_carrier", network_carrier);
            }if (event_category != null && event_category.length() > 0) {
                json.put("event_category", event_category);
            }if (event_action != null && event_action.length() > 0) {
                json.put("event_action", event_action);
            }if (event_label != null && event_label.length() > 0) {
                json.put("event_label", event_label);
            }if (event_value != null && event_value.length() > 0) {
                json.put("event_value", event_value);
            }
            // Written unconditionally, so a log that never got a timestamp still serializes
            // "ts":0.
            json.put("ts", ts);
            json.put("send", send);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns whatever was put before any exception, since the exception is only printed.
        return json.toString();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTenant_id() {
        return tenant_id;
    }

    public void setTenant_id(String tenant_id) {
        this.tenant_id = tenant_id;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getDevice_brand() {
        return device_brand;
    }

    public void setDevice_brand(String device_brand) {
        this.device_brand = device_brand;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getDevice_resolution() {
        return device_resolution;
    }

    public void setDevice_resolution(String device_resolution) {
        this.device_resolution = device_resolution;
    }

    public String getNetwork_access() {
        return network_access;
    }

    public void setNetwork_access(String network_access) {
        this.network_access = network_access;
    }

    public String getNetwork_carrier() {
        return network_carrier;
    }

    public void setNetwork_carrier(String network_carrier) {
        this.network_carrier = network_carrier;
    }

    public String getEvent_category() {
        return event_category;
    }

    public void setEvent_category(String event_category) {
        this.event_category = event_category;
    }

    public String getEvent_action() {
        return event_action;
    }

    public void setEvent_action(String event_action) {
        this.event_action = event_action;
    }

    public String getEvent_label() {
        return event_label;
    }

    public void setEvent_label(String event_label) {
        this.event_label = event_label;
    }

    public String getEvent_value() {
        return event_value;
    }

    public void setEvent_value(String event_value) {
        this.event_value = event_value;
    }

    /**
     * Milliseconds since the epoch, or 0 when no time was ever set.
     */
    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public boolean isSend() {
        return send;
    }

    /**
     * Plain flag; nothing in this class acts on it, but toString carries it into the JSON.
     */
    public void setSend(boolean send) {
        this.send = send;
    }
}
