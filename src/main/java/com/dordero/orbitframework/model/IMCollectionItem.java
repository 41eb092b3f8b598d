/*
 * Models one entry of a collection, which is either a file entry wrapping an IMAsset (type "file")
 * or a link entry carrying href, title, thumbnail and optional resource fields. A file entry
 * shares its asset's uuid, and its href holds the asset's JSON text so getAsset can rebuild the
 * asset when none is stored. Entries come from an asset, an upload record or server JSON, and
 * toJson writes only the fields that match the entry's type. Link entries parsed from JSON take a
 * uuid hashed from href, so the same link always gets the same key for the collection's duplicate
 * check.
 */
package com.dordero.orbitframework.model;

import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.toolkit.SentryTool;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class IMCollectionItem extends RealmObject {

    @PrimaryKey
    private String uuid;
    private IMAsset asset;
    /**
     * Holds a Type string; the display getters, toJson and the JSON constructor branch on it.
     */
    private String type;
    private String pages;
    private String href;
    private String title;
    private String thumbnail;

    private String resourceId;
    private String resourceType;

    private String createAt;
    private String updatedAt;

    /**
     * File entries read the thumbnail from the asset's meta info and others use the stored field;
     * type must be set, since equals is called on it.
     */
    public String getItemThumbnail() {
        if ( getType().equals(Type.asset) ) {
            return getAsset().getMetaInfo() != null ? getAsset().getMetaInfo().thumbnail : null;
        }

        return getThumbnail();
    }

    /**
     * Mirrors getItemThumbnail: file entries take the name from asset meta info, link entries
     * their title.
     */
    public String getItemName() {
        if ( getType().equals(Type.asset) ) {
            return getAsset().getMetaInfo() != null ? getAsset().getMetaInfo().name : null;
        }

        return getTitle();
    }

    /**
     * The asset constant's wire value is "file", which is what toJson writes and the JSON
     * constructor expects.
     */
    public static class Type {
        final public static String link = "link";
        final public static String asset = "file";
    }


    /**
     * Shares the asset's uuid, so a collection treats the asset and this entry as the same item;
     * href holds the asset's JSON as a fallback for getAsset. The title is left unset.
     */
    public static IMCollectionItem createFromAsset(IMAsset asset) {
        IMCollectionItem collectionItem = new IMCollectionItem();
        collectionItem.setUuid(asset.getUuid());
        collectionItem.setType(Type.asset);
        collectionItem.setAsset(asset);
        collectionItem.setHref(asset.toJson().toString());

        return collectionItem;
    }

    /**
     * Null in gives null out. Asset, resourceId and resourceType are not copied, so a cloned file
     * entry reaches its asset only by reparsing href through getAsset.
     */
    public static IMCollectionItem clone(IMCollectionItem item) {
        IMCollectionItem clonedItem = null;
        if ( item != null ) {
            clonedItem  = new IMCollectionItem();
            clonedItem.setUuid(item.getUuid());
            clonedItem.setHref(item.getHref());
            clonedItem.setType(item.getType());
            clonedItem.setCreateAt(item.getCreateAt());
            clonedItem.setUpdatedAt(item.getUpdatedAt());
            clonedItem.setPages(item.getPages());
            clonedItem.setTitle(item.getTitle());
            clonedItem.setThumbnail(item.getThumbnail());
        }

        return clonedItem;
    }


    /**
     * Creates an item with a new random uuid.
     */
    public static IMCollectionItem create() {
        IMCollectionItem item = new IMCollectionItem();
        item.setUuid(BaseTool.createUuid());
        return item;
    }

    public IMCollectionItem() {

    }

    /**
     * href is first set to the uuid and then replaced by the asset's JSON, which is the value that
     * remains; the title comes from the asset's meta name.
     */
    public IMCollectionItem(IMAsset asset) {
        this.uuid = asset.getUuid();
        this.type = Type.asset;
        this.href = this.uuid;

        Meta meta = new Meta(asset.getMeta());
        this.title = meta.name;

        this.asset = asset;
        this.href = this.asset.toJson().toString();
    }

    /**
     * Creates an instance of IMCollectionItem from an IMUploads object.
     *
     * @param upload The IMUploads object to create the collection item from.
     */
    public IMCollectionItem(IMUploads upload) {
        // If the parsed asset has no meta info, or the upload's JSON fails to parse, every field
        // stays null; parse errors are printed and reported.
        try {
            IMAsset asset = new IMAsset(new JSONObject(upload.getAsset()));
            if ( asset != null && asset.getMetaInfo() != null ) {
                this.uuid = asset.getUuid();
                this.type = Type.asset;
                this.href = upload.getAsset();

                Meta meta = new Meta(asset.getMeta());
                this.title = meta.name;

                this.asset = asset;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
    }

    /**
     * Convert to JSON
     */
    public JSONObject toJson() {
        // Link entries also write href, title and thumbnail, plus resourceId and resourceType only
        // when set; uuid is never written. A type matching neither constant yields just "type" and
        // the timestamps.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", this.type);
            if ( getType().equals(Type.asset)) {
                jsonObject.put("asset", getAsset().toJson());
            } else if ( getType().equals(Type.link)) {
                jsonObject.put("href", getHref());
                jsonObject.put("title", getTitle());
                jsonObject.put("thumbnail", getThumbnail());

                if (resourceId != null) jsonObject.put("resourceId", resourceId);
                if (resourceType != null) jsonObject.put("resourceType", resourceType);
            }
            if (getCreateAt() != null) jsonObject.put("createdAt", getCreateAt());
            if (getUpdatedAt() != null) jsonObject.put("updatedAt", getUpdatedAt());
        } catch ( JSONException e ) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }

        return jsonObject;
    }

    /**
     * Instantiate from JSONObject
     * @param obj
     */
    public IMCollectionItem(JSONObject obj) {
        // For links, uuid is a hash of href, and an "id" key overrides whatever uuid was derived.
        // Both timestamps are required: a missing "updatedAt" throws into the empty catch after
        // everything else is set, leaving only updatedAt null, while a missing "type" leaves every
        // field null.
        try {
            type = obj.getString("type");

            if ( getType().equals(Type.asset) ) {
                this.asset = new IMAsset(obj.getJSONObject("asset"));
                this.uuid = getAsset().getUuid();
                this.href = getAsset().toJson().toString();
            } else if ( getType().equals(Type.link)) {
                this.href = obj.getString("href");
                if (getHref() != null) {
                    this.uuid = BaseTool.getHashString(getHref());
                } else {
                    this.uuid = BaseTool.createUuid();
                }
                if (obj.has("title")) this.title = obj.getString("title");
                if (obj.has("thumbnail")) this.thumbnail = obj.getString("thumbnail");
                if (obj.has("resourceId")) this.resourceId = obj.getString("resourceId");
                if (obj.has("resourceType")) this.resourceType = obj.getString("resourceType");
            }

            if ( obj.has("id")) this.uuid = obj.getString("id");
            this.createAt = obj.getString("createdAt");
            this.updatedAt = obj.getString("updatedAt");
        } catch ( JSONException e ) {

        }
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * A fresh IMAsset is parsed from href on each call and never stored, so edits to the returned
     * object are lost. For a link entry whose href is a plain URL, parsing fails and is reported,
     * and the null asset field is returned.
     */
    public IMAsset getAsset() {
        try {
            // Without a stored asset, parse one from the JSON kept in href
            if ( this.asset == null && this.href != null ) {
                return new IMAsset(new JSONObject(getHref()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        return asset;
    }

    public void setAsset(IMAsset asset) {
        this.asset = asset;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPages() {
        return pages;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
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

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }
}
