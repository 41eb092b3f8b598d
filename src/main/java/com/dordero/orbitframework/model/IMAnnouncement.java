/*
 * Realm-stored announcement record, built from a server JSON object and read back through plain
 * getters and setters. Each public accessor goes through a realmGet$ or realmSet$ method, so a
 * Realm-managed proxy can serve the value from storage while an unmanaged instance uses its own
 * field. The uuid is the primary key, so it must be unique among stored announcements.
 */
package com.dordero.orbitframework.model;

import com.dordero.orbitframework.toolkit.SentryTool;

import io.realm.IMAnnouncementRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class IMAnnouncement extends RealmObject implements IMAnnouncementRealmProxyInterface {
    @PrimaryKey
    protected String uuid;
    protected String type;
    protected String title;
    protected String content;
    protected boolean read;
    protected boolean send;
    protected String createAt;
    protected String updatedAt;

    public IMAnnouncement() {
        // Lets a Realm proxy subclass set up its object context before any field is touched; for a
        // plain instance the check is false and nothing happens.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public IMAnnouncement(JSONObject jsonObject) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Fields are set in order, and the first missing or unconvertible key throws: fields set
        // before it keep their values and the rest stay at defaults. The error is printed and
        // reported instead of being thrown.
        try {
            // The server's _id becomes the primary key uuid.
            this.setUuid(jsonObject.getString("_id"));
            this.setType(jsonObject.getString("type"));
            this.setTitle(jsonObject.getString("title"));
            this.setContent(jsonObject.getString("content"));
            this.setRead(jsonObject.getBoolean("read"));
            // The JSON key is createdAt while the field is createAt.
            this.setCreateAt(jsonObject.getString("createdAt"));
            this.setUpdatedAt(jsonObject.getString("updatedAt"));
            // send is never read from JSON, so a freshly parsed announcement always starts with
            // send false.
            this.setSend(false);
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
    }

    public String getUuid() {
        return realmGet$uuid();
    }

    public void setUuid(String uuid) {
        realmSet$uuid(uuid);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public String getContent() {
        return realmGet$content();
    }

    public void setContent(String content) {
        realmSet$content(content);
    }

    public boolean isRead() {
        return realmGet$read();
    }

    public void setRead(boolean read) {
        realmSet$read(read);
    }

    public boolean isSend() {
        return realmGet$send();
    }

    public void setSend(boolean send) {
        realmSet$send(send);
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

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    /**
     * Plain field access for an unmanaged instance; the getters and setters above call these
     * rather than touching the fields.
     */
    @Override
    public String realmGet$content() {
        return content;
    }

    @Override
    public String realmGet$createAt() {
        return createAt;
    }

    @Override
    public boolean realmGet$read() {
        return read;
    }

    @Override
    public boolean realmGet$send() {
        return send;
    }

    @Override
    public String realmGet$title() {
        return title;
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
    public void realmSet$content(String value) {
        content = value;
    }

    @Override
    public void realmSet$createAt(String value) {
        createAt = value;
    }

    @Override
    public void realmSet$read(boolean value) {
        read = value;
    }

    @Override
    public void realmSet$send(boolean value) {
        send = value;
    }

    @Override
    public void realmSet$title(String value) {
        title = value;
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
     * Constants for the type field; the constructor stores whatever type the JSON gives without
     * checking it against these.
     */
    public static class Type {
        public static final String message = "message";
        public static final String other = "other";
    }
}
