/*
 * Realm-stored asset record that round-trips with a server JSON shape. The JSON constructor stores
 * the current object and the histories array as JSON strings in meta and history, and toJson
 * rebuilds the JSON from those strings, passing meta through Meta. getMetaInfo builds a Meta on
 * demand, and create makes a new unmanaged asset with a fresh uuid. Accessors go through realmGet$
 * and realmSet$ so a Realm proxy can back them.
 */
package com.dordero.orbitframework.model;

import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.toolkit.SentryTool;

import io.realm.IMAssetRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMAsset extends RealmObject implements IMAssetRealmProxyInterface {
    @PrimaryKey
    protected String uuid;
    protected String history;
    protected String meta;
    protected String createAt;
    protected String updatedAt;
    protected String type;
    protected boolean invalid;
    private boolean shareable;

    /**
     * Only the uuid is set; type, meta and timestamps stay null until the caller fills them.
     */
    public static IMAsset create() {
        IMAsset asset = new IMAsset();
        asset.setUuid(BaseTool.createUuid());
        return asset;
    }

    public IMAsset() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Returns null when no meta string is stored, so callers must check before use; otherwise each
     * call builds a new Meta from the string.
     */
    public Meta getMetaInfo() {
        Meta meta = null;
        String metaString = realmGet$meta();
        if (metaString != null) {
            meta = new Meta(realmGet$meta());
        }
        return meta;
    }

    @Deprecated
    public static IMAsset clone(IMAsset im) {
        IMAsset imAsset = null;
        if (im != null) {
            imAsset = new IMAsset();
            imAsset.setUuid(im.getUuid());
            imAsset.setCreateAt(im.getCreateAt());
            imAsset.setUpdatedAt(im.getUpdatedAt());
            imAsset.setMeta(im.getMeta());
            imAsset.setHistory(im.getHistory());
        }
        return imAsset;
    }

    public IMAsset(JSONObject jsonObject) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        try {
            // Set first so that a parsed asset is marked valid even if a later key is missing.
            this.setInvalid(false);
            this.setUuid(jsonObject.getString("_id"));
            // A missing type defaults to Type.asset.
            if(jsonObject.has("type"))
                this.setType(jsonObject.getString("type"));
            else
                this.setType(Type.asset);
            // current is required: without it a JSONException ends parsing here, leaving
            // createdAt, updatedAt, histories and acl unread and shareable false.
            this.setMeta(jsonObject.getJSONObject("current").toString());
            if (jsonObject.has("createdAt"))
                this.setCreateAt(jsonObject.getString("createdAt"));


            if (jsonObject.has("updatedAt"))
                this.setUpdatedAt(jsonObject.getString("updatedAt"));
            if (jsonObject.has("histories")) {
                JSONArray jsonArray = jsonObject.getJSONArray("histories");
                if (jsonArray != null) {
                    this.setHistory(jsonArray.toString());
                }
            }
            // Shareable defaults to true and is overridden only by an acl object that carries a
            // shareable key.
            this.setShareable(true);
            // org.json reports a JSON null as the string "null", so this check skips an explicit
            // null acl that getJSONObject would reject.
            if(jsonObject.has("acl") && !"null".equals(jsonObject.getString("acl"))) {
                JSONObject acl = jsonObject.getJSONObject("acl");
                if(acl.has("shareable"))
                    this.setShareable(acl.getBoolean("shareable"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        Meta meta = new Meta(realmGet$meta());
        try {
            jsonObject.put("_id", realmGet$uuid());
            jsonObject.put("type", realmGet$type());
            jsonObject.put("current", meta.toJson());
            // History is parsed back from its stored string only when present, so the histories
            // key is left out rather than set to null.
            if (realmGet$history() != null) {
                JSONArray jsonArray = new JSONArray(realmGet$history());
                jsonObject.put("histories", jsonArray);
            }
            // In org.json, putting a null value removes the key, so an unset createdAt leaves
            // createdAt out of the output.
            jsonObject.put("createdAt", realmGet$createAt());
            // When updatedAt was never set, createdAt is sent in its place; for example, createdAt
            // "t1" with no updatedAt yields both fields as "t1".
            if (realmGet$updatedAt() != null) {
                jsonObject.put("updatedAt", realmGet$updatedAt());
            } else {
                jsonObject.put("updatedAt", realmGet$createAt());
            }
            // The acl is always rebuilt with shareable as its only key, whatever other acl keys
            // the source JSON had.
            JSONObject acl = new JSONObject();
            acl.put("shareable", realmGet$shareable());
            jsonObject.put("acl", acl);
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        // On a JSONException the partly filled object is still returned.
        return jsonObject;
    }

    public String getMeta() {
        return realmGet$meta();
    }

    public void setMeta(String meta) {
        realmSet$meta(meta);
    }

    public String getHistory() {
        return realmGet$history();
    }

    public void setHistory(String history) {
        realmSet$history(history);
    }

    public String getUuid() {
        return realmGet$uuid();
    }

    public void setUuid(String uuid) {
        realmSet$uuid(uuid);
    }

    public String getCreateAt() {
        return realmGet$createAt();
    }

    public void setCreateAt(String createAt) {
        realmSet$createAt(createAt);
    }

    public String getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public void setUpdatedAt(String updatedAt) {
        realmSet$updatedAt(updatedAt);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public boolean isInvalid() {
        return realmGet$invalid();
    }

    public boolean isShareable(){
        return realmGet$shareable();
    }

    public void setShareable(boolean shareable) {
        realmSet$shareable(shareable);
    }

    public void setInvalid(boolean invalid) {
        realmSet$invalid(invalid);
    }

    @Override
    public String realmGet$createAt() {
        return createAt;
    }

    @Override
    public String realmGet$history() {
        return history;
    }

    @Override
    public boolean realmGet$invalid() {
        return invalid;
    }

    @Override
    public String realmGet$meta() {
        return meta;
    }

    @Override
    public boolean realmGet$shareable() {
        return shareable;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public String realmGet$uuid() {
        return uuid;
    }

    @Override
    public void realmSet$createAt(String value) {
        createAt = value;
    }

    @Override
    public void realmSet$history(String value) {
        history = value;
    }

    @Override
    public void realmSet$invalid(boolean value) {
        invalid = value;
    }

    @Override
    public void realmSet$meta(String value) {
        meta = value;
    }

    @Override
    public void realmSet$shareable(boolean value) {
        shareable = value;
    }

    @Override
    public void realmSet$type(String value) {
        type = value;
    }

    @Override
    public void realmSet$updatedAt(String value) {
        updatedAt = value;
    }

    @Override
    public void realmSet$uuid(String value) {
        uuid = value;
    }

    /**
     * Values for the type field; Type.asset is the default when the JSON has no type.
     */
    public static class Type {
        public static final String asset = "asset";
        public static final String asset_3d = "asset-";
    }
}
