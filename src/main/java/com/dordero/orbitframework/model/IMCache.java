/*
 * Realm-stored record describing a cached download for a URL: its content type, length, etag, hash
 * and timestamps. The primary key is derived from the URL through BaseTool.getHashString, so every
 * constructor that takes a URL gives the same key for the same URL. The constructors differ only
 * in how many of hash, content type and etag they fill, and clone copies an entry into a new
 * unmanaged instance.
 */
package com.dordero.orbitframework.model;

import com.dordero.orbitframework.toolkit.BaseTool;

import io.realm.IMCacheRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class IMCache extends RealmObject implements IMCacheRealmProxyInterface {
    @PrimaryKey
    private String uuid;
    private String url;
    private String content_type;
    private int content_length;
    private String etag;
    /**
     * Separate from uuid: uuid is the hash of the URL, while this is whatever hash value the
     * caller passes in.
     */
    private String hash;
    /**
     * Stored as a string; nothing here parses it or compares it with the current time.
     */
    private String expired_at;
    private String created_at;
    private String updated_at;
    /**
     * No constructor sets this; only setDownload_type or its realmSet$ accessor writes it.
     */
    protected String download_type;

    /**
     * getId and getUuid both read the same uuid field, and setId likewise writes it.
     */
    public String getId() {
        return realmGet$uuid();
    }

    public void setId(String id) {
        realmSet$uuid(id);
    }

    public String getUrl() {
        return realmGet$url();
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public String getContent_type() {
        return realmGet$content_type();
    }

    public void setContent_type(String content_type) {
        realmSet$content_type(content_type);
    }

    /**
     * Stays 0 until set, because no constructor fills it.
     */
    public int getContent_length() {
        return realmGet$content_length();
    }

    public void setContent_length(int content_length) {
        realmSet$content_length(content_length);
    }

    public String getEtag() {
        return realmGet$etag();
    }

    public void setEtag(String etag) {
        realmSet$etag(etag);
    }

    public String getHash() {
        return realmGet$hash();
    }

    public void setHash(String hash) {
        realmSet$hash(hash);
    }

    public String getExpired_at() {
        return realmGet$expired_at();
    }

    public void setExpired_at(String expired_at) {
        realmSet$expired_at(expired_at);
    }

    public String getCreated_at() {
        return realmGet$created_at();
    }

    public void setCreated_at(String created_at) {
        realmSet$created_at(created_at);
    }

    public String getUpdated_at() {
        return realmGet$updated_at();
    }

    public void setUpdated_at(String updated_at) {
        realmSet$updated_at(updated_at);
    }

    public String getUuid() {
        return realmGet$uuid();
    }

    public void setUuid(String uuid) {
        realmSet$uuid(uuid);
    }

    public String getDownload_type() {
        return realmGet$download_type();
    }

    public void setDownload_type(String download_type) {
        this.realmSet$download_type(download_type);
    }

    /**
     * Lets a Realm proxy subclass set up its object context before fields are written; a plain
     * instance skips this step.
     */
    public IMCache() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Leaves hash, content type, etag, length and timestamps unset.
     */
    public IMCache(String url) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.realmSet$uuid(BaseTool.getHashString(url));
        this.realmSet$url(url);
    }

    /**
     * Dereferences im without a null check, so null input throws a NullPointerException. Reads
     * through realmGet$ so that a managed source yields its stored values.
     */
    public static IMCache clone(IMCache im) {
        IMCache imCache = new IMCache();
        imCache.realmSet$uuid(im.realmGet$uuid());
        imCache.realmSet$content_type(im.realmGet$content_type());
        imCache.realmSet$content_length(im.realmGet$content_length());
        imCache.realmSet$etag(im.realmGet$etag());
        imCache.realmSet$hash(im.realmGet$hash());
        imCache.realmSet$expired_at(im.realmGet$expired_at());
        imCache.realmSet$created_at(im.realmGet$created_at());
        imCache.realmSet$updated_at(im.realmGet$updated_at());

        return imCache;
    }

    /**
     * Same key derivation as the single-argument constructor, plus the given hash.
     */
    public IMCache(String url, String hash) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.realmSet$uuid(BaseTool.getHashString(url));
        this.realmSet$url(url);
        this.realmSet$hash(hash);
    }

    /**
     * Adds the content type to the url-and-hash form.
     */
    public IMCache(String url, String hash, String contentType) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.realmSet$uuid(BaseTool.getHashString(url));
        this.realmSet$url(url);
        this.realmSet$hash(hash);
        this.realmSet$content_type(contentType);
    }

    /**
     * The fullest constructor: it sets key, url, hash, content type and etag, and leaves length,
     * expiry, timestamps and download_type unset.
     */
    public IMCache(String url, String hash, String contentType, String etag) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.realmSet$uuid(BaseTool.getHashString(url));
        this.realmSet$url(url);
        this.realmSet$hash(hash);
        this.realmSet$content_type(contentType);
        this.realmSet$etag(etag);
    }

    /**
     * Plain field storage for unmanaged instances; a Realm proxy can override these to read and
     * write the database.
     */
    @Override
    public int realmGet$content_length() {
        return content_length;
    }

    @Override
    public String realmGet$content_type() {
        return content_type;
    }

    @Override
    public String realmGet$created_at() {
        return created_at;
    }

    @Override
    public String realmGet$download_type() {
        return download_type;
    }

    @Override
    public String realmGet$etag() {
        return etag;
    }

    @Override
    public String realmGet$expired_at() {
        return expired_at;
    }

    @Override
    public String realmGet$hash() {
        return hash;
    }

    @Override
    public String realmGet$updated_at() {
        return updated_at;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public String realmGet$uuid() {
        return uuid;
    }

    @Override
    public void realmSet$content_length(int value) {
        content_length = value;
    }

    @Override
    public void realmSet$content_type(String value) {
        content_type = value;
    }

    @Override
    public void realmSet$created_at(String value) {
        created_at = value;
    }

    @Override
    public void realmSet$download_type(String value) {
        download_type = value;
    }

    @Override
    public void realmSet$etag(String value) {
        etag = value;
    }

    @Override
    public void realmSet$expired_at(String value) {
        expired_at = value;
    }

    @Override
    public void realmSet$hash(String value) {
        hash = value;
    }

    @Override
    public void realmSet$updated_at(String value) {
        updated_at = value;
    }

    @Override
    public void realmSet$url(String value) {
        url = value;
    }

    @Override
    public void realmSet$uuid(String value) {
        uuid = value;
    }
}
