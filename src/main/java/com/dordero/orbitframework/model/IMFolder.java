package com.dordero.orbitframework.model;

import com.dordero.orbitframework.toolkit.SentryTool;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A folder of the folders tree, read from the cached "/folders/<id>" response. Its subfolders and
 * assets are kept as JSON array text, its cover as JSON object text.
 */
public class IMFolder extends RealmObject {
    @PrimaryKey
    private String uuid;
    private String name;
    private String folders = "[]";
    private String assets = "[]";
    private String cover;
    private String createAt;
    private String updatedAt;
    private boolean shareable;

    public IMFolder() {
    }

    /**
     * "_id" is required. shareable defaults to true and only an acl object with "shareable" can
     * override it. A JSONException stops parsing at that point and is reported.
     */
    public IMFolder(JSONObject jsonObject) {
        try {
            this.uuid = jsonObject.getString("_id");
            this.shareable = true;
            if (jsonObject.has("name"))
                this.name = jsonObject.getString("name");
            if (jsonObject.has("folders"))
                this.folders = jsonObject.getJSONArray("folders").toString();
            if (jsonObject.has("assets"))
                this.assets = jsonObject.getJSONArray("assets").toString();
            if (jsonObject.has("cover") && !jsonObject.isNull("cover"))
                this.cover = jsonObject.getJSONObject("cover").toString();
            if (jsonObject.has("createdAt"))
                this.createAt = jsonObject.getString("createdAt");
            if (jsonObject.has("updatedAt"))
                this.updatedAt = jsonObject.getString("updatedAt");
            // A JSON null acl reads as the string "null" and is skipped, as in IMAsset.
            if (jsonObject.has("acl") && !"null".equals(jsonObject.getString("acl"))) {
                JSONObject acl = jsonObject.getJSONObject("acl");
                if (acl.has("shareable"))
                    this.shareable = acl.getBoolean("shareable");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    /**
     * Never null: "[]" when the folder has no subfolders.
     */
    public String getFolders() {
        return folders;
    }

    /**
     * Never null: "[]" when the folder has no assets.
     */
    public String getAssets() {
        return assets;
    }

    /**
     * Null when the folder has no cover.
     */
    public String getCover() {
        return cover;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public boolean isShareable() {
        return shareable;
    }
}
